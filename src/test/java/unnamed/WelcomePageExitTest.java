package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.App.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.lanrivo.MIDlet.Main;

/** Job 1: the right soft key on the account form's welcome page leaves the app (once a JVM: the MIDlet is gone after). */
public class WelcomePageExitTest
{
    @Test
    public void rightSoftKeyLeavesTheApp() throws Exception
    {
        App.start();
        assertTrue(top() instanceof RegisterForm);
        key(RIGHT_SOFT);
        // Leaving the app shows as the bridge's current MIDlet no longer being Main.instance.
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Main.instance);
    }
}
