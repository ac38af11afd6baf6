import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        GameCanvas canvas = Player.start();
        for(int i = 0; i < 4; i++)
            Player.key(Player.DOWN);
        assertEquals(5, canvas.menu.menuItem);
        Player.key(Player.FIRE);
        Player.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != canvas.midlet);
    }
}
