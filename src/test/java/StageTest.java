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
		assertEquals(22, GameCanvas.currentState);
		Play.key(-7);
		assertEquals(2, GameCanvas.currentState);
		Play.choose(0);
		Play.key(-2);
		Play.key(-6);
		assertEquals(2, StageTest.canvas.lastSelection);
		assertEquals(11, GameCanvas.currentState);
		Play.paint(3);
		Play.key(-5);
		Play.paintUntil(14);
		Play.paintUntil(16);
		Play.paint(1);
		assertFalse(StageTest.canvas.game.player.inputEnabled);
		Play.paintUntil(7);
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
		Play.key(-4);
		Play.paint(10);
		assertEquals(120, p.x);
		assertEquals(120 - 88, Camera.x);
		Play.key(-1);
		Play.paint(12);
		StageTest.canvas.keyReleased(-4);
		Play.paint(12);
		assertEquals(160, p.y);
		assertEquals(0, p.state);
		Play.key(-2);
		assertEquals(3, p.state);
		Play.key(-5);
		assertEquals(4, p.state);
		Play.paint(6);
		Play.key(49);
		assertEquals(6, p.state);
		assertEquals(2, p.facing);
		Play.paint(1);
		assertTrue(p.y < 160);
		Play.key(49);
		assertEquals(7, p.state);
		assertEquals(GameWorld.MAX_HP - GameWorld.KICK_COST, p.hp);
		Play.paint(1);
		assertEquals(16711680, Play.pixel(5 + 44, 7));
		assertEquals(6324416, Play.pixel(5 + 46, 7));
	}

	@Test
	public void pauseMenuContinuesWhereItWasAndOpensHelpAndTheMainMenu() {
		final GameWorld game = Play.toStage(0);
		final int x = game.player.x;
		Play.key(-6);
		assertEquals(3, GameCanvas.currentState);
		Play.key(-2);
		Play.key(-2);
		Play.key(-2);
		Play.choose(GameCanvas.selectedIndex);
		assertEquals(5, GameCanvas.currentState);
		Play.key(-7);
		assertEquals(3, GameCanvas.currentState);
		Play.choose(2);
		assertEquals(4, GameCanvas.currentState);
		Play.key(-5);
		assertEquals(3, GameCanvas.currentState);
		Play.choose(0);
		assertEquals(7, GameCanvas.currentState);
		assertEquals(x, game.player.x);
		Play.key(-6);
		Play.choose(1);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void pauseStopsTheGameUntilF2() {
		final GameWorld game = Play.toStage(0);
		final int x = game.player.x;
		Play.key(-4);
		Play.key(-7);
		Play.paint(5);
		assertEquals(9, GameCanvas.currentState);
		assertEquals(x, game.player.x);
		Play.key(-7);
		Play.paint(1);
		assertEquals(x + 2, game.player.x);
		StageTest.canvas.hideNotify();
		assertEquals(9, GameCanvas.currentState);
		StageTest.canvas.keyReleased(-4);
	}

	@Test
	public void reachingTheExitClearsTheStageAndTheSixthShowsTheEnding() {
		final GameWorld game = Play.toStage(0);
		game.player.x = 580;
		Play.key(-4);
		Play.paintUntil(15);
		StageTest.canvas.keyReleased(-4);
		assertEquals(1, GameWorld.level);
		Play.paintUntil(1);
		Play.paintUntil(7);
		assertTrue(game.player.x < 100);
		GameWorld.level = 5;
		GameCanvas.setState((byte)1);
		Play.paintUntil(7);
		game.player.x = 590;
		Play.key(-4);
		Play.paintUntil(18);
		StageTest.canvas.keyReleased(-4);
		int shown;
		do {
			shown = GameCanvas.frameCounter;
			Play.paint(1);
		} while (GameCanvas.frameCounter > 0);
		// the scroll restarts only once its tenth line has left the screen
		assertTrue(GameCanvas.SCREEN_HEIGHT - shown * 2 + 9 * 20 < 0);
		Play.key(-5);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void strongKickCostsHpAndDeathAtZeroLeadsToGameOver() {
		final GameWorld game = Play.toStage(1);
		game.score = 70;
		game.player.hp = GameWorld.KICK_COST;
		Play.key(51);
		Play.paint(1);
		Play.key(51);
		assertEquals(0, game.player.hp);
		Play.paint(1);
		assertEquals(15, GameCanvas.currentState);
		Play.paintUntil(8);
		Play.key(-5);
		Play.paintUntil(7);
		assertEquals(1, GameWorld.level);
		assertEquals(GameWorld.MAX_HP, game.player.hp);
		game.player.hp = 0;
		Play.paintUntil(8);
		Play.key(-7);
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
		assertEquals(192, p.y);
		assertTrue(p.onGround);
		p.x = 360;
		Play.key(-4);
		Play.paint(20);
		StageTest.canvas.keyReleased(-4);
		assertEquals(24 * 16 - 8, p.x);
	}

	@Test
	public void cameraStaysInsideTheMap() {
		final GameWorld game = Play.toStage(0);
		game.player.x = 20;
		Play.paint(1);
		assertEquals(0, Camera.x);
		assertEquals(14 * 16 - GameCanvas.SCREEN_HEIGHT, Camera.y);
		game.player.x = 630;
		Play.paint(1);
		assertEquals(40 * 16 - GameCanvas.SCREEN_WIDTH, Camera.x);
	}
}
