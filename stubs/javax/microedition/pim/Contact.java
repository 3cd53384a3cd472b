/*
 * Stand-in for a contact of the device's phone book (javax.microedition.pim), not the real API:
 * a name and one telephone number. See PIM.
 */
package javax.microedition.pim;

public class Contact
{
    public static final int FORMATTED_NAME = 1;

    public static final int TEL = 2;

    public static final int ATTR_NONE = 0;

    private final String name;

    private final String number;

    Contact(String name, String number)
    {
        this.name = name;
        this.number = number;
    }

    public String getString(int field, int index)
    {
        return field == FORMATTED_NAME ? name : field == TEL ? number : null;
    }
}
