/*
 * Stand-in for the device's phone book (javax.microedition.pim), not the real API: only the members
 * that MultiPartyCallScreen.loadContacts calls. The one contact list is read from the text file named
 * by the system property pim.contacts, one "name,number" a line; with none set the phone book is empty.
 */
package javax.microedition.pim;

public class PIM
{
    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance()
    {
        return instance;
    }

    public String[] listPIMLists(int pimListType)
    {
        return pimListType == CONTACT_LIST ? new String[] { "contacts" } : new String[0];
    }

    public ContactList openPIMList(int pimListType, int mode, String name) throws java.io.IOException
    {
        return new ContactList(System.getProperty("pim.contacts"));
    }
}
