/*
 * Checks that menu entry 4 enters the exit state, and that after eight more painted frames the
 * loop flag is off and the emulator no longer holds this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitShowsTheClosingScreenThenEndsTheMIDlet() throws Exception {
		Play.start();
		Play.toMenu();
		Play.choose(4);
		assertEquals(GameCanvas.STATE_EXIT, GameCanvas.currentState);
		Play.paint(8);
		assertFalse(GameCanvas.running);
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
