/*
 * Stand-in for a contact of the device's phone book (javax.microedition.pim), not the real API:
 * a name and one telephone number, either of which may be missing. See PIM.
 */
package javax.microedition.pim;

public class Contact
{
    public static final int FORMATTED_NAME = 1;

    public static final int TEL = 2;

    public static final int ATTR_NONE = 0;

    private final String name;

    private final String number;

    /** an empty name or number is a field with no value */
    Contact(String name, String number)
    {
        this.name = name.length() > 0 ? name : null;
        this.number = number.length() > 0 ? number : null;
    }

    private String value(int field)
    {
        return field == FORMATTED_NAME ? name : field == TEL ? number : null;
    }

    public int countValues(int field)
    {
        // Other fields count 0 here, where the PIM API throws instead.
        return value(field) == null ? 0 : 1;
    }

    /** the value at index; a field with no value there throws, as on the device */
    public String getString(int field, int index)
    {
        if (value(field) == null || index != 0)
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        return value(field);
    }
}
