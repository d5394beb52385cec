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
		GameCanvas.setState((byte)-2);
		Play.paintUntil(-1);
		Play.paintUntil(12);
		Play.paintUntil(20);
		Play.key(-6);
		assertNotNull(ScreensTest.canvas.sound.player);
		Play.paintUntil(21);
		Play.paintUntil(2);
		assertNotNull(ScreensTest.canvas.game.mapTable);
		assertNotNull(ScreensTest.canvas.game.objectData);
		assertEquals(14, ScreensTest.canvas.frameData.length);
		ScreensTest.canvas.sound.stop();
		GameCanvas.setState((byte)20);
		Play.key(-7);
		assertTrue(ScreensTest.canvas.musicOff);
		assertNull(ScreensTest.canvas.sound.player);
	}

	@Test
	public void menuCyclesAndOpensAboutHelpAndSound() {
		Play.toMenu();
		for (int i = 0; i < 5; ++i) {
			Play.key(-2);
		}
		assertEquals(0, GameCanvas.selectedIndex);
		Play.key(-1);
		assertEquals(4, GameCanvas.selectedIndex);
		Play.choose(1);
		assertEquals(6, GameCanvas.currentState);
		Play.key(-7);
		assertEquals(2, GameCanvas.currentState);
		Play.choose(2);
		assertEquals(5, GameCanvas.currentState);
		Play.paint(1);
		Play.key(-4);
		Play.paint(1);
		assertEquals(1, GameCanvas.frameCounter);
		Play.key(-7);
		assertEquals(2, GameCanvas.currentState);
		Play.choose(3);
		Play.key(-2);
		Play.key(-5);
		assertEquals(2, GameCanvas.currentState);
		assertNull(ScreensTest.canvas.sound.player);
		Play.choose(3);
		Play.key(-5);
		assertNotNull(ScreensTest.canvas.sound.player);
		ScreensTest.canvas.sound.stop();
	}

	@Test
	public void turningLeftOnTheFirstHelpPageStaysThere() {
		Play.toMenu();
		Play.choose(2);
		Play.key(-3);
		Play.paint(1);
		assertEquals(0, GameCanvas.frameCounter);
		for (int i = 0; i < 6; ++i) {
			Play.key(-4);
		}
		assertEquals(5, GameCanvas.frameCounter);
	}
}
