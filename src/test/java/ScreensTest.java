/*
 * Walks the screens outside play: the splashes, music prompt and loading, wraparound in the main
 * menu, About, the Help pages and the Sound setting, all on the one shared canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		ScreensTest.canvas = Play.start();
	}

	@Test
	public void splashesMusicPromptAndLoadingReachTheMenu() {
		// Each splash advances on painting alone.
		GameCanvas.setState(GameCanvas.STATE_SPLASH_2);
		Play.paintUntil(GameCanvas.STATE_SPLASH_3);
		Play.paintUntil(GameCanvas.STATE_SPLASH_4);
		Play.paintUntil(GameCanvas.STATE_MUSIC_PROMPT);
		// Soft left accepts music and starts a player; soft right, further down, declines, sets
		// musicOff and leaves no player.
		Play.key(GameCanvas.KEY_SOFT_LEFT);
		assertNotNull(ScreensTest.canvas.sound.player);
		Play.paintUntil(GameCanvas.STATE_LOADING);
		Play.paintUntil(GameCanvas.STATE_MAIN_MENU);
		assertNotNull(ScreensTest.canvas.game.mapTable);
		assertNotNull(ScreensTest.canvas.game.objectData);
		// Loading fills the world's tables and 14 player animation sequences, one for each state.
		assertEquals(14, ScreensTest.canvas.frameData.length);
		ScreensTest.canvas.sound.stop();
		GameCanvas.setState(GameCanvas.STATE_MUSIC_PROMPT);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		assertTrue(ScreensTest.canvas.musicOff);
		assertNull(ScreensTest.canvas.sound.player);
	}

	@Test
	public void menuCyclesAndOpensAboutHelpAndSound() {
		Play.toMenu();
		// Five downs wrap from 0 back to 0, so the menu has five entries, and up from 0 wraps to
		// 4.
		for (int i = 0; i < 5; ++i) {
			Play.key(GameCanvas.KEY_DOWN);
		}
		assertEquals(0, GameCanvas.selectedIndex);
		Play.key(GameCanvas.KEY_UP);
		assertEquals(4, GameCanvas.selectedIndex);
		Play.choose(1);
		assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.currentState);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
		Play.choose(2);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
		Play.paint(1);
		Play.key(GameCanvas.KEY_RIGHT);
		Play.paint(1);
		// Help uses frameCounter as its page index, so one right press moves to page 1.
		assertEquals(1, GameCanvas.frameCounter);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
		Play.choose(3);
		// In Sound, down then fire leaves music off, while fire on the first entry turns it on.
		Play.key(GameCanvas.KEY_DOWN);
		Play.key(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
		assertNull(ScreensTest.canvas.sound.player);
		Play.choose(3);
		Play.key(GameCanvas.KEY_FIRE);
		assertNotNull(ScreensTest.canvas.sound.player);
		ScreensTest.canvas.sound.stop();
	}

	@Test
	public void turningLeftOnTheFirstHelpPageStaysThere() {
		Play.toMenu();
		Play.choose(2);
		Play.key(GameCanvas.KEY_LEFT);
		Play.paint(1);
		// Left on page 0 stays there, and six rights stop at 5, the last page.
		assertEquals(0, GameCanvas.frameCounter);
		for (int i = 0; i < 6; ++i) {
			Play.key(GameCanvas.KEY_RIGHT);
		}
		assertEquals(5, GameCanvas.frameCounter);
	}
}
