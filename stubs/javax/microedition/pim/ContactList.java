/*
 * Stand-in for the device's contact list (javax.microedition.pim), not the real API: the contacts of
 * the file named by the system property pim.contacts, one "name,number" a line (either may be empty). See PIM.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList
{
    private final Vector contacts = new Vector();

    ContactList(String fileName) throws IOException
    {
        if (fileName == null)
            return;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                int comma = line.indexOf(',');
                if (comma >= 0)
                    contacts.addElement(new Contact(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
            }
        }
        finally
        {
            in.close();
        }
    }

    public Enumeration items()
    {
        return contacts.elements();
    }

    /**
     * Does nothing here; the PIM API makes the list unusable after close.
     */
    public void close()
    {
    }
}
