/*
 * Tests the objects on the stages: enemy walking, contact damage and punches, skill items whose
 * move works only after their dialog, notes that add to the score, and the grace period after a
 * hit. Objects are found by type in the world's actor list and moved next to the player by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThingsTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		ThingsTest.canvas = Play.start();
	}

	/**
	 * Returns the first actor of the type in list order, or null.
	 */
	static Actor first(final GameWorld game, final int type) {
		for (int i = 0; i < game.actors.size(); ++i) {
			final Actor a = (Actor)game.actors.elementAt(i);
			if (a.type == type) {
				return a;
			}
		}
		return null;
	}

	static void closeDialog() {
		// Presses fire up to 60 times so a dialog with several pages can close, then expects play.
		for (int i = 0; i < 60 && GameCanvas.currentState == GameCanvas.STATE_DIALOG; ++i) {
			Play.key(GameCanvas.KEY_FIRE);
			Play.paint(1);
		}
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
	}

	// tries the stage's skill from where the player stands
	static boolean skillWorks(final GameWorld game, final int level) {
		final Actor p = game.player;
		if (level == 0) {
			// Level 0: a second fire during the punch becomes state 5 only once skill 1 is known.
			Play.key(GameCanvas.KEY_FIRE);
			Play.paint(1);
			Play.key(GameCanvas.KEY_FIRE);
			return p.state == 5;
		}
		if (level == 1) {
			// Level 1: the player stands against the wall at 376 and jumps again in the air, which
			// becomes state 10 only with the wall jump.
			p.x = 24 * 16 - 8;
			Play.key(GameCanvas.KEY_UP);
			Play.paint(2);
			Play.key(GameCanvas.KEY_UP);
			return p.state == 10;
		}
		// Other levels: a second down while crouched slides.
		Play.key(GameCanvas.KEY_DOWN);
		Play.key(GameCanvas.KEY_DOWN);
		return p.state == 9;
	}

	@Test
	public void enemiesWalkHurtOnTouchAndFallToPunches() {
		final GameWorld game = Play.toStage(0);
		final Actor e = ThingsTest.first(game, 0);
		final int x = e.x;
		Play.paint(3);
		// Enemies walk 1 px a frame.
		assertEquals(x + 3, e.x);
		e.facing = 2;
		e.x = game.player.x + 12;
		// lastSelection 1 makes a touch cost 5 * 2 = 10 hp and leaves the player in hurt state 8.
		ThingsTest.canvas.lastSelection = 1;
		Play.paint(1);
		assertEquals(GameWorld.MAX_HP - 10, game.player.hp);
		assertEquals(8, game.player.state);
		e.x = game.player.x + 100;
		// Moves the enemy away and waits out the hurt state before punching.
		Play.paint(10);
		game.player.facing = 3;
		final int enemies = game.actors.size();
		for (int i = 0; i < 2; ++i) {
			e.x = game.player.x + 20;
			Play.key(GameCanvas.KEY_FIRE);
			// Each punch hits on its second frame, and two of them remove the enemy and add its
			// value, 50.
			Play.paint(5);
		}
		assertEquals(enemies - 1, game.actors.size());
		assertEquals(50, game.score);
		// Keeps an enemy on the player and clears the hurt state each frame, so every frame costs
		// hp until play ends.
		for (int i = 0; i < 20 && GameCanvas.currentState == GameCanvas.STATE_PLAYING; ++i) {
			game.player.setState((byte)0);
			final Actor other = ThingsTest.first(game, 0);
			other.x = game.player.x;
			Play.paint(1);
		}
		Play.paintUntil(GameCanvas.STATE_GAME_OVER);
	}

	@Test
	public void eachSkillItemOpensItsDialogAndOnlyThenTheSkillWorks() {
		for (int level = 0; level < 3; ++level) {
			final GameWorld game = Play.toStage(level);
			// On each of the first three levels the move fails first, the item's dialog number is
			// level + 1, and afterwards the move works.
			assertFalse("before " + level, ThingsTest.skillWorks(game, level));
			Play.paint(20);
			final Actor item = ThingsTest.first(game, 1);
			game.player.x = item.x;
			game.player.y = item.y;
			Play.paint(1);
			Play.key(GameCanvas.KEY_FIRE);
			assertEquals(GameCanvas.STATE_DIALOG, GameCanvas.currentState);
			assertEquals(level + 1, ThingsTest.canvas.dialogMode);
			ThingsTest.closeDialog();
			assertTrue("after " + level, ThingsTest.skillWorks(game, level));
		}
	}

	@Test
	public void notesAddToTheScoreAndTheLastOpensItsDialog() {
		final GameWorld game = Play.toStage(3);
		for (int n = 1; n <= 3; ++n) {
			final Actor note = ThingsTest.first(game, 2);
			game.player.x = note.x;
			game.player.y = note.y;
			Play.key(GameCanvas.KEY_FIRE);
			// Each note adds 10, and the third is the last, so it opens dialog 4.
			assertEquals(n * 10, game.score);
		}
		assertEquals(GameCanvas.STATE_DIALOG, GameCanvas.currentState);
		assertEquals(4, ThingsTest.canvas.dialogMode);
		ThingsTest.closeDialog();
	}

	@Test
	public void aTouchDuringTheHurtMomentCostsNothingMore() {
		final GameWorld game = Play.toStage(0);
		final Actor e = ThingsTest.first(game, 0);
		ThingsTest.canvas.lastSelection = 1;
		// Eight frames of constant touch cost only 10, because hurt lasts until its timer passes
		// 8; two more frames end it, and the next touch costs another 10.
		for (int i = 0; i < 8; ++i) {
			e.x = game.player.x;
			Play.paint(1);
		}
		assertEquals(GameWorld.MAX_HP - 10, game.player.hp);
		Play.paint(2);
		e.x = game.player.x;
		Play.paint(1);
		assertEquals(GameWorld.MAX_HP - 20, game.player.hp);
	}
}
