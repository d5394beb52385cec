/*
 * Plays the stages with direct key presses and frame counts, checking movement distances, the
 * pause menu, stage exits, death and the camera limits. Each test starts again from the menu
 * through Play.toStage. GameWorld.level is static, so each test sets the level it needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		StageTest.canvas = Play.start();
	}

	@Test
	public void newGameGoesFromLevelSelectThroughStoryAndWalkInToPlay() {
		Play.toMenu();
		Play.choose(0);
		assertEquals(GameCanvas.STATE_LEVEL_SELECT, GameCanvas.currentState);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
		Play.choose(0);
		Play.key(GameCanvas.KEY_DOWN);
		Play.key(GameCanvas.KEY_SOFT_LEFT);
		// lastSelection ends at 2 here, and GameWorld scales contact damage by it.
		assertEquals(2, StageTest.canvas.lastSelection);
		assertEquals(GameCanvas.STATE_STORY, GameCanvas.currentState);
		Play.paint(3);
		Play.key(GameCanvas.KEY_FIRE);
		Play.paintUntil(GameCanvas.STATE_INTRO_BURST);
		Play.paintUntil(GameCanvas.STATE_STAGE_ENTRY);
		Play.paint(1);
		// The player has no control during the walk-in and gets it back on reaching play,
		// standing.
		assertFalse(StageTest.canvas.game.player.inputEnabled);
		Play.paintUntil(GameCanvas.STATE_PLAYING);
		final Actor p = StageTest.canvas.game.player;
		assertTrue(p.inputEnabled);
		assertEquals(0, p.state);
		assertTrue(p.x > 24);
	}

	@Test
	public void playerWalksJumpsOntoAPlatformCrouchesPunchesAndKicks() {
		final GameWorld game = Play.toStage(0);
		final Actor p = game.player;
		p.x = 100;
		Play.key(GameCanvas.KEY_RIGHT);
		Play.paint(10);
		// Walking covers 2 px a frame, so ten frames from 100 give 120, and follow puts the camera
		// 88 px left of that.
		assertEquals(120, p.x);
		assertEquals(120 - 88, Camera.x);
		Play.key(GameCanvas.KEY_UP);
		Play.paint(12);
		StageTest.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		Play.paint(12);
		// After the jump and release, the player rests on the platform at y 160 and is standing
		// again.
		assertEquals(160, p.y);
		assertEquals(0, p.state);
		Play.key(GameCanvas.KEY_DOWN);
		assertEquals(3, p.state);
		Play.key(GameCanvas.KEY_FIRE);
		assertEquals(4, p.state);
		// Six frames outlast a punch, which ends when its timer reaches 5, so key 1 finds the
		// player ready and kicks leftward.
		Play.paint(6);
		Play.key(GameCanvas.KEY_1);
		assertEquals(6, p.state);
		assertEquals(2, p.facing);
		Play.paint(1);
		assertTrue(p.y < 160);
		Play.key(GameCanvas.KEY_1);
		assertEquals(7, p.state);
		assertEquals(GameWorld.MAX_HP - GameWorld.KICK_COST, p.hp);
		Play.paint(1);
		// With 90 hp the bar is 45 px wide from x 5, so x 49 is red and x 51 shows the background
		// fill 6324416.
		assertEquals(16711680, Play.pixel(5 + 44, 7));
		assertEquals(6324416, Play.pixel(5 + 46, 7));
	}

	@Test
	public void pauseMenuContinuesWhereItWasAndOpensHelpAndTheMainMenu() {
		final GameWorld game = Play.toStage(0);
		final int x = game.player.x;
		Play.key(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, GameCanvas.currentState);
		Play.key(GameCanvas.KEY_DOWN);
		Play.key(GameCanvas.KEY_DOWN);
		Play.key(GameCanvas.KEY_DOWN);
		// Three downs in the pause menu reach Help, and soft right returns from it to the pause
		// menu.
		Play.choose(GameCanvas.selectedIndex);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.currentState);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, GameCanvas.currentState);
		Play.choose(2);
		assertEquals(GameCanvas.STATE_SOUND, GameCanvas.currentState);
		Play.key(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_PAUSE_MENU, GameCanvas.currentState);
		Play.choose(0);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.currentState);
		// Continue resumes without moving the player, and entry 1 quits to the main menu.
		assertEquals(x, game.player.x);
		Play.key(GameCanvas.KEY_SOFT_LEFT);
		Play.choose(1);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}

	@Test
	public void pauseStopsTheGameUntilF2() {
		final GameWorld game = Play.toStage(0);
		final int x = game.player.x;
		Play.key(GameCanvas.KEY_RIGHT);
		// Soft right pauses even with right held, and x stays put for five frames; unpausing lets
		// one frame move 2 px.
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		Play.paint(5);
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.currentState);
		assertEquals(x, game.player.x);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		Play.paint(1);
		assertEquals(x + 2, game.player.x);
		// hideNotify while paused keeps the game paused.
		StageTest.canvas.hideNotify();
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.currentState);
		StageTest.canvas.keyReleased(GameCanvas.KEY_RIGHT);
	}

	@Test
	public void reachingTheExitClearsTheStageAndTheSixthShowsTheEnding() {
		final GameWorld game = Play.toStage(0);
		// Walking right from 580 reaches the exit tile, which clears the stage and raises level to
		// 1.
		game.player.x = 580;
		Play.key(GameCanvas.KEY_RIGHT);
		Play.paintUntil(GameCanvas.STATE_STAGE_CLEAR);
		StageTest.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		assertEquals(1, GameWorld.level);
		Play.paintUntil(GameCanvas.STATE_STAGE_START);
		Play.paintUntil(GameCanvas.STATE_PLAYING);
		assertTrue(game.player.x < 100);
		// Level 5 is the sixth stage, and its exit leads to the ending instead of another stage.
		GameWorld.level = 5;
		GameCanvas.setState(GameCanvas.STATE_STAGE_START);
		Play.paintUntil(GameCanvas.STATE_PLAYING);
		game.player.x = 590;
		Play.key(GameCanvas.KEY_RIGHT);
		Play.paintUntil(GameCanvas.STATE_ENDING);
		StageTest.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		int shown;
		// Paints until the ending scroll wraps frameCounter to 0, keeping the last value before
		// the wrap.
		do {
			shown = GameCanvas.frameCounter;
			Play.paint(1);
		} while (GameCanvas.frameCounter > 0);
		// the scroll restarts only once its tenth line has left the screen
		assertTrue(GameCanvas.SCREEN_HEIGHT - shown * 2 + 9 * 20 < 0);
		Play.key(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.currentState);
	}

	@Test
	public void strongKickCostsHpAndDeathAtZeroLeadsToGameOver() {
		final GameWorld game = Play.toStage(1);
		game.score = 70;
		// With hp equal to KICK_COST the strong kick leaves exactly 0, and the next update treats
		// that as death.
		game.player.hp = GameWorld.KICK_COST;
		Play.key(GameCanvas.KEY_3);
		Play.paint(1);
		Play.key(GameCanvas.KEY_3);
		assertEquals(0, game.player.hp);
		Play.paint(1);
		assertEquals(GameCanvas.STATE_STAGE_CLEAR, GameCanvas.currentState);
		Play.paintUntil(GameCanvas.STATE_GAME_OVER);
		Play.key(GameCanvas.KEY_FIRE);
		// Fire on game over retries the same level with full hp; soft right later returns to level
		// 0 with score 0.
		Play.paintUntil(GameCanvas.STATE_PLAYING);
		assertEquals(1, GameWorld.level);
		assertEquals(GameWorld.MAX_HP, game.player.hp);
		game.player.hp = 0;
		Play.paintUntil(GameCanvas.STATE_GAME_OVER);
		Play.key(GameCanvas.KEY_SOFT_RIGHT);
		Play.paint(1);
		assertEquals(0, GameWorld.level);
		assertEquals(0, game.score);
	}

	@Test
	public void solidTilesCatchAFallAndBlockAWalk() {
		final GameWorld game = Play.toStage(0);
		final Actor p = game.player;
		p.y = 100;
		Play.paint(20);
		// Falling from y 100 lands on the top of tile row 12, at 192.
		assertEquals(192, p.y);
		assertTrue(p.onGround);
		p.x = 360;
		Play.key(GameCanvas.KEY_RIGHT);
		Play.paint(20);
		StageTest.canvas.keyReleased(GameCanvas.KEY_RIGHT);
		// Walking right from 360 stops flush at 376, half the width left of solid tile 24.
		assertEquals(24 * 16 - 8, p.x);
	}

	@Test
	public void cameraStaysInsideTheMap() {
		final GameWorld game = Play.toStage(0);
		game.player.x = 20;
		Play.paint(1);
		// At x 20 the camera clamps to x 0 and to its largest y for a 14-row map; at x 630 it
		// clamps to the right end of the 40-column map.
		assertEquals(0, Camera.x);
		assertEquals(14 * 16 - GameCanvas.SCREEN_HEIGHT, Camera.y);
		game.player.x = 630;
		Play.paint(1);
		assertEquals(40 * 16 - GameCanvas.SCREEN_WIDTH, Camera.x);
	}
}
