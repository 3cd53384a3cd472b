package unnamed;

import static unnamed.App.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.lanrivo.MIDlet.Main;

/** Job 4: the right soft key on the main menu exits the app (once a JVM: the MIDlet is gone after). */
public class MainMenuExitTest
{
    @Test
    public void rightSoftKeyExitsTheApp() throws Exception
    {
        // In its own class, since the exit destroys the MIDlet that the other tests in this JVM
        // need.
        App.start();
        mainMenu();
        key(RIGHT_SOFT);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Main.instance);
    }
}
