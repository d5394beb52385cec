/*
 * Test helper shared by every suite. It starts the MIDlet once, after which each step is a direct
 * key call or a paint onto an offscreen image, so tests advance frame by frame. The navigation
 * helpers build on one another: toMenu forces the music prompt, and toStage goes from the menu
 * through level select.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// starts GameMIDlet in MicroEmulator's headless device, stops its loop and drives the canvas by hand
final class Play {
	static Image screen;

	static GameCanvas start() throws Exception {
		// The emulator and MIDlet start only once, and later calls reuse GameCanvas.instance, so
		// tests share state such as GameWorld.level.
		if (GameMIDlet.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			while (GameMIDlet.instance == null || GameMIDlet.instance.loop == null) {
				Thread.sleep(10);
			}
			// Clearing running ends the loop thread, and joining it means no background repaint
			// can run between test steps.
			GameCanvas.running = false;
			GameMIDlet.instance.loop.join();
			Play.screen = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		}
		return GameCanvas.instance;
	}

	static void paint(final int frames) {
		for (int i = 0; i < frames; ++i) {
			GameCanvas.instance.paint(Play.screen.getGraphics());
		}
	}

	static void paintUntil(final int state) {
		// Gives up after 400 frames and lets the assertion report the state actually reached.
		for (int i = 0; i < 400 && GameCanvas.currentState != state; ++i) {
			Play.paint(1);
		}
		assertEquals(state, GameCanvas.currentState);
	}

	static int pixel(final int x, final int y) {
		final int[] rgb = new int[1];
		Play.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so values compare with plain RGB colors.
		return rgb[0] & 16777215;
	}

	static void key(final int n) {
		GameCanvas.instance.keyPressed(n);
	}

	// a menu takes fire once it has shown for eight frames
	static void choose(final int entry) {
		GameCanvas.selectedIndex = entry;
		Play.paint(8);
		Play.key(GameCanvas.KEY_FIRE);
		Play.paint(1);
	}

	static void toMenu() {
		GameCanvas.setState(GameCanvas.STATE_MUSIC_PROMPT);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		Play.paintUntil(GameCanvas.STATE_MAIN_MENU);
	}

	static GameWorld toStage(final int level) {
		Play.toMenu();
		Play.choose(0);
		Play.key(GameCanvas.KEY_FIRE);
		// The level is forced between the two fire presses, so the stage built afterwards is the
		// one requested.
		GameWorld.level = level;
		Play.key(GameCanvas.KEY_FIRE);
		Play.paintUntil(GameCanvas.STATE_PLAYING);
		return GameCanvas.instance.game;
	}
}
