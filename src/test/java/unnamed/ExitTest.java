/*
 * Starts the game in the headless host, asks the host to destroy it, then waits for the game
 * thread to stop and checks the midlet's destroyed flag.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void destroyAppEndsTheGameThread() throws Exception {
        GameMidlet midlet = Host.start();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Host.await(() -> !GameEngine.threads[1].isAlive());
        assertTrue(midlet.destroyed);
    }
}
