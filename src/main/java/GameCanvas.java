/*
 * Runs the screen flow of a MIDP game as a byte-valued state machine. paint sends each frame to a
 * draw method for the current state, and keyPressed reads keys differently in each state. Most
 * draw methods queue work through Renderer instead of drawing at once, and paint always ends with
 * flushSprites, which sorts that queue by layer and renders it. The static frameCounter is shared
 * by all states as an animation clock, a delay timer, an option index or a help page number.
 * setState zeroes it on every transition and records the state being left. Menu choices are handed
 * from keyPressed to the next paint through actionPending, and gameplay itself is delegated to the
 * GameWorld in game.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor stores the canvas in the static instance field, and the state fields are static,
 * so there is only one shared state machine however the canvas is reached.
 */
public final class GameCanvas extends Canvas {
	/**
	 * Copied into GameWorld.level when the first main-menu item is confirmed.
	 */
	public static byte startLevel = 0;
	/**
	 * Screen size is fixed at 176 by 220, but most draw calls use the literals 88 and 110 for the
	 * centre instead of these constants, so changing them does not move those calls.
	 */
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 220;
	protected static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font MEDIUM_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * The negative codes are device key codes compared directly with the value keyPressed
	 * receives; the digit constants below are the character codes of '0' to '9', '#' and '*'.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_HASH = 35;
	public static final int KEY_STAR = 42;
	/**
	 * Splash states are negative and the rest run from 0 to 22. STATE_STAGE_LOAD and
	 * STATE_STAGE_END have no case in paint or keyPressed, so in those states paint only flushes
	 * the queue and keys do nothing.
	 */
	protected static final byte STATE_SPLASH_1 = -3;
	protected static final byte STATE_SPLASH_2 = -2;
	protected static final byte STATE_SPLASH_3 = -1;
	protected static final byte STATE_INTRO = 0;
	protected static final byte STATE_STAGE_START = 1;
	protected static final byte STATE_MAIN_MENU = 2;
	protected static final byte STATE_PAUSE_MENU = 3;
	protected static final byte STATE_SOUND = 4;
	protected static final byte STATE_HELP = 5;
	protected static final byte STATE_ABOUT = 6;
	protected static final byte STATE_PLAYING = 7;
	protected static final byte STATE_GAME_OVER = 8;
	protected static final byte STATE_PAUSED = 9;
	protected static final byte STATE_DIALOG = 10;
	protected static final byte STATE_STORY = 11;
	protected static final byte STATE_SPLASH_4 = 12;
	protected static final byte STATE_STAGE_LOAD = 13;
	protected static final byte STATE_INTRO_BURST = 14;
	protected static final byte STATE_STAGE_CLEAR = 15;
	protected static final byte STATE_STAGE_ENTRY = 16;
	protected static final byte STATE_STAGE_END = 17;
	protected static final byte STATE_ENDING = 18;
	protected static final byte STATE_EXIT = 19;
	protected static final byte STATE_MUSIC_PROMPT = 20;
	protected static final byte STATE_LOADING = 21;
	protected static final byte STATE_LEVEL_SELECT = 22;
	/**
	 * The program starts in STATE_SPLASH_2, so the logo chain runs SPLASH_2, SPLASH_3, SPLASH_4
	 * and then the music prompt.
	 */
	static byte currentState = GameCanvas.STATE_SPLASH_2;
	static byte previousState = GameCanvas.STATE_SPLASH_2;
	/**
	 * Reused by the states in different ways: a per-frame timer in splash, intro, wipe and
	 * loading, the highlighted option on the sound screen, and the page number on the help screen.
	 * setState resets it to 0 on every transition.
	 */
	static int frameCounter = 0;
	/**
	 * Cursor for the main menu (0 to 4), the pause menu (0 to 3) and the level select (0 to 2); it
	 * is reset to 0 after each confirmed choice, so a menu always opens on its first item.
	 */
	static int selectedIndex = 0;
	/**
	 * Set on every main-menu frame and cleared once a stage finishes loading; the sound screen
	 * starts track 0 right away only while this is true.
	 */
	static boolean inMenus = true;
	/**
	 * Counts only frames painted in STATE_PLAYING and STATE_DIALOG.
	 */
	public static int totalFrames = 0;
	public static boolean stageCleared = false;
	/**
	 * keyPressed raises this and the next paint of the matching menu or prompt acts on it and
	 * clears it, so a choice takes effect one frame after the key.
	 */
	public static boolean actionPending = false;
	GameWorld game;
	SoundPlayer sound = new SoundPlayer();
	static GameCanvas instance;
	/**
	 * The entries differ only in the second value, which grows by the fourth value (20 here, 16
	 * and 12 in the two arrays below); a label number from the menus picks the row, so a label
	 * keeps its row index in all three sizes.
	 */
	short[][] largeLabelFrames = {{0, 0, 80, 20}, {0, 20, 80, 20}, {0, 40, 80, 20}, {0, 60, 80, 20}, {0, 80, 80, 20}, {0, 100, 80, 20}, {0, 120, 80, 20}, {0, 140, 80, 20}};
	short[][] mediumLabelFrames = {{0, 0, 64, 16}, {0, 16, 64, 16}, {0, 32, 64, 16}, {0, 48, 64, 16}, {0, 64, 64, 16}, {0, 80, 64, 16}, {0, 96, 64, 16}, {0, 112, 64, 16}};
	short[][] smallLabelFrames = {{0, 0, 48, 12}, {0, 12, 48, 12}, {0, 24, 48, 12}, {0, 36, 48, 12}, {0, 48, 48, 12}, {0, 60, 48, 12}, {0, 72, 48, 12}, {0, 84, 48, 12}, {0, 96, 48, 12}, {0, 108, 48, 12}, {0, 120, 48, 12}, {0, 132, 48, 12}};
	/**
	 * Level-select cursor saved when a level is confirmed; starts at 1.
	 */
	int lastSelection = 1;
	/**
	 * Index of the first 7-character line that the dialogue box shows; zeroed while the box opens.
	 */
	byte scrollOffset;
	/**
	 * Picks which text drawDialogue builds (0 to 4) and whether closing the box returns to play.
	 */
	byte dialogMode;
	String[] dialogLines;
	/**
	 * False while the dialogue box is open and true once the last line has been paged past, which
	 * makes drawDialogue run the closing animation.
	 */
	boolean dialogDone = false;
	/**
	 * Decides whether drawDialogue cuts the text into 7-character lines or shows it whole, and
	 * whether left and right flip toggleValue.
	 */
	boolean singleLine = true;
	/**
	 * Flips between 0 and 1 on left or right in a single-line dialogue and resets to 0 while the
	 * box opens.
	 */
	byte toggleValue;
	static boolean running;
	byte keyState;
	/**
	 * The wipe grid is derived from the screen: cellSize 176 / 8 = 22, gridRows 220 / 22 + 1 = 11,
	 * gridLimit 11 * 1 + 11 + 2 = 24 frames; gridThreshold is how far a row must grow before the
	 * next row starts.
	 */
	byte gridCols = 8;
	byte gridThreshold = 1;
	byte gridStep = 3;
	int cellSize = GameCanvas.SCREEN_WIDTH / gridCols;
	int gridRows = GameCanvas.SCREEN_HEIGHT / cellSize + 1;
	int[] gridCounts = new int[gridRows];
	int gridLimit = gridRows * gridThreshold + cellSize / 2 + 2;
	/**
	 * Drawn by drawAbout one entry per 20 pixels, starting at y 40.
	 */
	private static final String[] creditLines = {"",
			"", "", "", "____________",
			"____________"};
	final int spriteCount;
	private int pageCount;
	byte[][] frameData;
	/**
	 * When true, playMusic and playStageMusic return without playing; set by the music prompt and
	 * the sound screen.
	 */
	boolean musicOff;
	/**
	 * Built on demand by drawStoryEnding from endingType and set back to null when its scroll
	 * finishes, so the next visit rebuilds it.
	 */
	String[] storyLines;
	/**
	 * 0 and 1 pick the first two story texts; any other value picks the third.
	 */
	int endingType;
	/**
	 * Set by showNotify to move play into STATE_PAUSED after one painted game frame; cleared by
	 * the STATE_PAUSED paint.
	 */
	boolean showingNotice;
	/**
	 * Left edge of the scrolling intro background; scrollBackground keeps it between -176 and 0,
	 * and scrollY stays at 72 from the constructor.
	 */
	int scrollX;
	int scrollY;

	public GameCanvas() {
		this.spriteCount = 6;
		this.musicOff = false;
		this.storyLines = null;
		this.endingType = 0;
		this.showingNotice = false;
		this.scrollY = 72;
		this.setFullScreenMode(true);
		// The instance field is set before GameWorld is constructed, so it is already non-null
		// while that constructor runs.
		GameCanvas.instance = this;
		this.game = new GameWorld();
	}

	/**
	 * Zeroing frameCounter here gives every new state a fresh timer or cursor. previousState lets
	 * the sound, help and about screens return to whichever state opened them.
	 */
	public static void setState(byte state) {
		GameCanvas.frameCounter = 0;
		GameCanvas.previousState = GameCanvas.currentState;
		GameCanvas.currentState = state;
	}

	/**
	 * Queues image 40 at the camera position on layer 1, under the menu labels and cursor queued
	 * on higher layers.
	 */
	private void drawScene(int x, int y) {
		Renderer.addImage(40, Camera.x, Camera.y, Graphics.TOP | Graphics.LEFT, (byte)0, 1);
	}

	private void drawExit(final Graphics graphics) {
		this.game.camera.setPosition(0, 0);
		graphics.setFont(GameCanvas.LARGE_FONT);
		final String[] lines = { "" };
		for (int i = 0; i < lines.length; i++) {
			Renderer.addText((byte)4, lines[i], 88, 110, Graphics.TOP | Graphics.HCENTER, 1193046, 1);
		}
		// Shows the exit screen for eight frames (counter 1 to 7), then asks GameMIDlet to quit on
		// the eighth.
		if (++GameCanvas.frameCounter > 7) {
			GameMIDlet.exitGame();
		}
	}

	/**
	 * Queues one label frame centred on x,y at layer 20; drawSpriteAt below anchors it top-centre
	 * and takes the layer from the caller.
	 */
	public void drawSprite(final byte id, final int frame, final short[][] frames, final int x, final int y) {
		Renderer.addFrame(id, x, y, frames[frame], Graphics.HCENTER | Graphics.VCENTER, (byte)0, 20);
	}

	public void drawSpriteAt(final byte id, final int frame, final short[][] frames, final int x, final int y, final int layer) {
		Renderer.addFrame(id, x, y, frames[frame], Graphics.HCENTER | Graphics.TOP, (byte)0, layer);
	}

	/**
	 * Positions are relative to the camera x,y passed in, because this is drawn over the game
	 * world; layers 2000 to 2200 keep the panel, labels and cursor above anything the world
	 * queued.
	 */
	public void drawPauseMenu(final int x, final int y) {
		Renderer.addImage(41, x + 88, y + 110, Graphics.HCENTER | Graphics.VCENTER, (byte)0, 2000);
		// Label frames 8 to 11 stacked 28 pixels apart; the cursor uses the same spacing, so
		// selectedIndex k puts it on item k.
		final byte[] items = { 8, 9, 10, 11 };
		for (int k = 0; k < items.length; k++) {
			drawSpriteAt((byte)39, items[k], this.smallLabelFrames, x + 88, y + 50 + 28 * k, 2200);
		}
		final int[][] cursorFrames = {{0, 0, 96, 28}, {96, 0, 96, 28}, {192, 0, 96, 28}};
		// frameCounter % 3 cycles through the three 96-by-28 cursor frames, one step per painted
		// frame.
		Renderer.addIntFrame(9, x + 88, y + 50 + 28 * GameCanvas.selectedIndex, cursorFrames[GameCanvas.frameCounter % 3], Graphics.HCENTER | Graphics.TOP, (byte)0, 2100);
		// Items map to resume, main menu, sound and help in that order; the early return skips the
		// counter increment because setState has just zeroed it.
		if (GameCanvas.actionPending) {
			switch (GameCanvas.selectedIndex) {
				case 0: {
					setState(GameCanvas.STATE_PLAYING);
					break;
				}
				case 1: {
					setState(GameCanvas.STATE_MAIN_MENU);
					break;
				}
				case 2: {
					setState(GameCanvas.STATE_SOUND);
					break;
				}
				case 3: {
					setState(GameCanvas.STATE_HELP);
					break;
				}
			}
			GameCanvas.selectedIndex = 0;
			GameCanvas.actionPending = false;
			return;
		}
		++GameCanvas.frameCounter;
	}

	public void drawLevelSelect() {
		this.drawScene(this.game.camera.x, this.game.camera.y);
		final byte[] labels = { 5, 6, 7 };
		final int last = labels.length - 1;
		// The item above wraps to the last label, so with selectedIndex 0 the order shown is label
		// 7, label 5 large, label 6.
		drawSprite((byte)38, labels[(GameCanvas.selectedIndex - 1 < 0) ? last : (GameCanvas.selectedIndex - 1)], this.mediumLabelFrames, 88, 70);
		drawSprite((byte)37, labels[GameCanvas.selectedIndex], this.largeLabelFrames, 88, 110);
		drawSprite((byte)38, labels[(GameCanvas.selectedIndex + 1 > last) ? 0 : (GameCanvas.selectedIndex + 1)], this.mediumLabelFrames, 88, 150);
		Renderer.addIntFrame(9, 88, 110, (new int[][] {{0, 0, 96, 28}, {96, 0, 96, 28}, {192, 0, 96, 28}})[GameCanvas.frameCounter % 3], Graphics.HCENTER | Graphics.VCENTER, (byte)0, 17);
		++GameCanvas.frameCounter;
	}

	/**
	 * drawMainMenu calls this every frame, so level, lives and score are back at 0, 1 and 0
	 * whenever play is started from the menu.
	 */
	public void resetGameState() {
		GameWorld.level = 0;
		this.game.lives = 1;
		this.game.score = 0;
	}

	/**
	 * Shows five items as a carousel: two small labels at the outer rows, two medium labels next
	 * to them and the selected item large in the middle, all wrapping around the ends.
	 */
	public void drawMainMenu(final Graphics graphics, final boolean b) {
		this.drawScene(this.game.camera.x, this.game.camera.y);
		final byte[] labels = { 0, 1, 2, 3, 4 };
		final int last = labels.length - 1;
		this.resetGameState();
		// Two rows above wrap separately: index 0 shows label 3 and index 1 shows label 4. Index 4
		// shows label 0 at the last row because 4 + 1 wraps to 0 and 4 + 2 is set to 1.
		drawSprite((byte)39, labels[(GameCanvas.selectedIndex - 2 < 0) ? ((GameCanvas.selectedIndex == 0) ? (last - 1) : last) : (GameCanvas.selectedIndex - 2)], this.smallLabelFrames, 88, 50);
		drawSprite((byte)38, labels[(GameCanvas.selectedIndex - 1 < 0) ? last : (GameCanvas.selectedIndex - 1)], this.mediumLabelFrames, 88, 80);
		drawSprite((byte)37, labels[GameCanvas.selectedIndex], this.largeLabelFrames, 88, 110);
		Renderer.addIntFrame(9, 88, 110, (new int[][] {{0, 0, 96, 28}, {96, 0, 96, 28}, {192, 0, 96, 28}})[GameCanvas.frameCounter % 3], Graphics.HCENTER | Graphics.VCENTER, (byte)0, 17);
		drawSprite((byte)38, labels[(GameCanvas.selectedIndex + 1 > last) ? 0 : (GameCanvas.selectedIndex + 1)], this.mediumLabelFrames, 88, 140);
		drawSprite((byte)39, labels[(GameCanvas.selectedIndex + 2 > last) ? ((GameCanvas.selectedIndex == last - 1) ? 0 : 1) : (GameCanvas.selectedIndex + 2)], this.smallLabelFrames, 88, 170);
		if (GameCanvas.actionPending) {
			switch (GameCanvas.selectedIndex) {
				case 0: {
					// Music is stopped before the level select opens, and the exit item also stops
					// it before the exit screen.
					this.sound.stop();
					GameWorld.level = GameCanvas.startLevel;
					setState(GameCanvas.STATE_LEVEL_SELECT);
					break;
				}
				case 1: {
					setState(GameCanvas.STATE_ABOUT);
					break;
				}
				case 2: {
					setState(GameCanvas.STATE_HELP);
					break;
				}
				case 3: {
					setState(GameCanvas.STATE_SOUND);
					break;
				}
				case 4: {
					setState(GameCanvas.STATE_EXIT);
					this.sound.stop();
					break;
				}
			}
			GameCanvas.selectedIndex = 0;
			GameCanvas.actionPending = false;
			return;
		}
		++GameCanvas.frameCounter;
	}

	/**
	 * Fills one screen at the camera position, so in states that translated the Graphics by the
	 * camera it covers exactly the visible area.
	 */
	public void fillScreen(final Graphics graphics, final int color) {
		graphics.setColor(color);
		graphics.fillRect(this.game.camera.x, this.game.camera.y, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}

	/**
	 * Ten lines move up 2 pixels per frame from the bottom edge, 20 pixels apart; line i is at 220
	 * - 2 * frameCounter + 20 * i.
	 */
	public void drawScrollingText() {
		final String[] lines = { "", "\u6211\u5bf9\u9601\u4e0b\u7684\u656c\u4ef0\u6709", "\u5982\u6ed4\u6ed4\u6c5f\u6c34\u8fde\u7ef5\u4e0d", "\u7edd,\u53c8\u5982\u9ec4\u6cb3\u4e4b\u6c34\u6cdb", "\u6ee5\u4e00\u53d1\u4e0d\u53ef\u6536\u62fe", "", "", "", "", "\u5c3d\u5728\u9882\u6b4c\u638c\u4e0a\u65e0\u9650" };
		for (int i = 0; i < lines.length; i++) {
			Renderer.addText((byte)4, lines[i], 88, GameCanvas.SCREEN_HEIGHT - GameCanvas.frameCounter * 2 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
		}
		// The limit is (220 + 200) / 2 + 10 = 220 frames; by then the last line is at 220 - 440 +
		// 180 = -40, above the screen, so the scroll restarts from the bottom.
		if (++GameCanvas.frameCounter > (GameCanvas.SCREEN_HEIGHT + lines.length * 20) / 2 + 10) {
			GameCanvas.frameCounter = 0;
		}
		this.game.camera.setPosition(0, 0);
	}

	/**
	 * Each splash state has its own image, fetched every frame. The logo is drawn for counter
	 * values 1 to 19, and then a key press is faked to move on.
	 */
	private void drawLogo(final Graphics graphics, final int state) {
		Image image = null;

		switch (state) {
			case GameCanvas.STATE_SPLASH_1: {
				image = Renderer.loadImage(35);
				break;
			}
			case GameCanvas.STATE_SPLASH_2: {
				image = Renderer.loadImage(36);
				break;
			}
			case GameCanvas.STATE_SPLASH_3: {
				image = Renderer.loadImage(10);
				break;
			}
			case GameCanvas.STATE_SPLASH_4: {
				image = Renderer.loadImage(64);
				break;
			}
		}
		if (++GameCanvas.frameCounter < 20) {
			this.fillScreen(graphics, 16777215);
			graphics.drawImage(image, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// The splash cases in keyPressed ignore the key code, so any code advances the chain;
		// KEY_0 is only a value to pass.
		this.keyPressed(GameCanvas.KEY_0);
	}

	protected void paint(final Graphics graphics) {
		graphics.setFont(GameCanvas.LARGE_FONT);
		// Every state case only queues or draws; the shared flushSprites call after the switch
		// renders whatever the case queued.
		switch (GameCanvas.currentState) {
			case GameCanvas.STATE_SPLASH_1: {
				this.drawLogo(graphics, GameCanvas.STATE_SPLASH_1);
				break;
			}
			case GameCanvas.STATE_SPLASH_2: {
				this.drawLogo(graphics, GameCanvas.STATE_SPLASH_2);
				break;
			}
			case GameCanvas.STATE_SPLASH_3: {
				this.drawLogo(graphics, GameCanvas.STATE_SPLASH_3);
				break;
			}
			case GameCanvas.STATE_INTRO: {
				this.updateIntro();
				break;
			}
			case GameCanvas.STATE_STAGE_START: {
				// Translating by minus the camera position lets the following calls use world
				// coordinates, which then land on the screen.
				graphics.translate(-Camera.x, -Camera.y);
				this.drawTransitionScene(graphics, Camera.x, Camera.y);
				break;
			}
			case GameCanvas.STATE_MAIN_MENU: {
				// The camera goes to 0,0 before the fill so the black fill and the menu sit on the
				// screen. inMenus and level 0 are forced again on every menu frame.
				this.game.camera.setPosition(0, 0);
				this.fillScreen(graphics, 0);
				this.drawMainMenu(graphics, false);
				GameWorld.level = 0;
				GameCanvas.inMenus = true;
				break;
			}
			case GameCanvas.STATE_PAUSE_MENU: {
				this.game.draw(graphics, false);
				this.drawPauseMenu(this.game.camera.x, this.game.camera.y);
				break;
			}
			case GameCanvas.STATE_SOUND: {
				graphics.translate(-Camera.x, -Camera.y);
				this.fillScreen(graphics, 0);
				this.drawOptionsMenu(Camera.x, Camera.y, graphics);
				break;
			}
			case GameCanvas.STATE_HELP: {
				graphics.translate(-Camera.x, -Camera.y);
				this.fillScreen(graphics, 0);
				this.drawHelpPages(graphics);
				break;
			}
			case GameCanvas.STATE_ABOUT: {
				this.fillScreen(graphics, 0);
				this.drawAbout(graphics);
				break;
			}
			case GameCanvas.STATE_PLAYING: {
				// Game logic advances once per paint, before drawing, so the world moves only
				// while this state is being painted.
				this.game.update();
				this.game.draw(graphics, true);
				this.game.drawHud(graphics);
				++GameCanvas.totalFrames;
				// After showNotify this state runs one update and draw and then returns straight
				// to STATE_PAUSED; currentState is set directly, so frameCounter and previousState
				// are kept.
				if (this.showingNotice) {
					GameCanvas.currentState = GameCanvas.STATE_PAUSED;
					break;
				}
				break;
			}
			case GameCanvas.STATE_GAME_OVER: {
				this.fillScreen(graphics, 0);
				this.drawGameOver();
				break;
			}
			case GameCanvas.STATE_PAUSED: {
				graphics.setColor(16777215);
				graphics.drawString("", 88, 110, Graphics.TOP | Graphics.HCENTER);
				// Clearing the flag here stops the next visit to STATE_PLAYING from bouncing back
				// into this pause.
				this.showingNotice = false;
				break;
			}
			case GameCanvas.STATE_DIALOG: {
				// The world is drawn but game.update is not called, so play is frozen while the
				// dialogue box is up.
				this.game.draw(graphics, true);
				this.drawDialogue(graphics, Camera.x, Camera.y);
				++GameCanvas.totalFrames;
				break;
			}
			case GameCanvas.STATE_STORY: {
				this.fillScreen(graphics, 0);
				this.drawStoryEnding(graphics);
				break;
			}
			case GameCanvas.STATE_SPLASH_4: {
				this.drawLogo(graphics, GameCanvas.STATE_SPLASH_4);
				break;
			}
			case GameCanvas.STATE_INTRO_BURST: {
				this.game.draw(graphics, false);
				this.drawIntroBurst(graphics);
				break;
			}
			case GameCanvas.STATE_STAGE_CLEAR: {
				graphics.translate(-Camera.x, -Camera.y);
				this.drawWipe(this.game.camera.x, this.game.camera.y, graphics);
				break;
			}
			case GameCanvas.STATE_STAGE_ENTRY: {
				this.drawStageEntry(graphics);
				break;
			}
			case GameCanvas.STATE_ENDING: {
				this.fillScreen(graphics, 0);
				this.drawScrollingText();
				break;
			}
			case GameCanvas.STATE_EXIT: {
				this.fillScreen(graphics, 0);
				this.drawExit(graphics);
				break;
			}
			case GameCanvas.STATE_MUSIC_PROMPT: {
				this.drawMusicPrompt(graphics);
				break;
			}
			case GameCanvas.STATE_LOADING: {
				this.drawLoading(graphics, 0, 0);
				break;
			}
			case GameCanvas.STATE_LEVEL_SELECT: {
				this.drawLevelSelect();
				break;
			}
		}
		this.flushSprites(graphics);
	}

	/**
	 * For levels 0 to 5 the player is held in state 13, with input off and facing 3, until its
	 * stateTimer passes 25; then play starts with the player in state 0. setState(13) is guarded
	 * so it runs only on the first frame.
	 */
	private void drawStageEntry(final Graphics graphics) {
		switch (GameWorld.level) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				this.game.player.inputEnabled = false;
				this.game.player.facing = 3;
				if (this.game.player.state != 13) {
					this.game.player.setState((byte)13);
				}
				if (this.game.player.stateTimer > 25) {
					setState(GameCanvas.STATE_PLAYING);
					this.game.player.setState((byte)0);
					break;
				}
				break;
			}
		}
		// The player is updated and the world drawn every frame, whatever the level, with the
		// camera's x pinned to 0.
		this.game.player.update();
		this.game.camera.setPosition(0, this.game.camera.y);
		this.game.draw(graphics, true);
	}

	/**
	 * Two bottom-corner texts sit at x 2 and x 174 with left and right anchors, 2 pixels in from
	 * each side of the 176-pixel screen.
	 */
	private void drawGameOver() {
		this.game.camera.setPosition(0, 0);
		Renderer.addImage(57, 88, 40, Graphics.TOP | Graphics.HCENTER, (byte)0, 0);
		Renderer.addText((byte)4, "", 2, 218, Graphics.BOTTOM | Graphics.LEFT, 16777215, 1);
		Renderer.addText((byte)4, "", 174, 218, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1);
	}

	/**
	 * The fill is steps * 34 pixels wide inside a 136-pixel outline, so steps 4 fills it exactly;
	 * a second, larger rounded rectangle is drawn one pixel outside the first.
	 */
	private void drawProgressBar(final Graphics graphics, final int steps) {
		final int top = 140;
		final int step = 34;
		graphics.setColor(12072128);
		graphics.fillRoundRect(20, top, steps * step, 10, 10, 10);
		graphics.setColor(16777215);
		graphics.drawRoundRect(20, top, 136, 10, 10, 10);
		graphics.drawRoundRect(19, top - 1, 138, 12, 16, 16);
	}

	private void drawTransitionScene(final Graphics graphics, final int x, final int y) {
		this.fillScreen(graphics, 0);
		Renderer.addImage(34, x, y, Graphics.TOP | Graphics.LEFT, (byte)0, 5);
		// The region's height is 147 - (15 - frameCounter) * 8: 27 pixels at counter 0 and the
		// full 147 at counter 15, growing 8 pixels per frame.
		Renderer.addRegion(33, 142 + x, y, 0, 0, 35, 147 - (15 - GameCanvas.frameCounter) * 8, Graphics.TOP | Graphics.LEFT, (byte)0, 10);
		// Pre-increment means loadStage is first called with 1; once it returns true the burst
		// effect starts and inMenus is cleared so menu-only behaviour stops.
		if (this.game.loadStage(++GameCanvas.frameCounter)) {
			setState(GameCanvas.STATE_INTRO_BURST);
			GameCanvas.inMenus = false;
		}
	}

	/**
	 * Runs the box in three phases: it slides open for frameCounter 0 to 3, stays open showing
	 * text while dialogDone is false, and slides closed for four frames after dialogDone is set.
	 */
	private void drawDialogue(final Graphics graphics, final int x, final int y) {
		graphics.setFont(GameCanvas.SMALL_FONT);
		if (!this.dialogDone) {
			// During opening the top edge is 220 - 8 - 8 * frameCounter and the height 10 *
			// frameCounter; at counter 3 that is y 188 with height 30.
			if (GameCanvas.frameCounter < 4) {
				// the box slides up while opening
				this.drawOverlay(graphics, x, y + GameCanvas.SCREEN_HEIGHT - 8 - 8 * GameCanvas.frameCounter, 175, GameCanvas.frameCounter * 10);
				this.scrollOffset = 0;
				this.toggleValue = 0;
			}
			else {
				// Fully open the box is 40 pixels high with its top at 220 - 40 = 180, the same
				// size the closing animation starts from.
				this.drawOverlay(graphics, x, y + GameCanvas.SCREEN_HEIGHT - 8 - 32, 175, 40);
				switch (this.dialogMode) {
					case 0: {
						this.singleLine = false;
						this.dialogLines = new String[] { "" };
						break;
					}
					case 1: {
						this.singleLine = false;
						this.dialogLines = new String[] { "\u5b66\u4f1a2\u8fde\u51fb\u6280\u80fd,\u653b\u51fb\u654c\u4eba\u65f6\u8fde\u7eed\u6309\u653b\u51fb\u952e" };
						break;
					}
					case 2: {
						this.singleLine = false;
						this.dialogLines = new String[] { "\u5b66\u4f1a\u8e6c\u5899\u8df3\u6280\u80fd,\u9047\u5230\u5899\u8fde\u7eed\u6309\u65b9\u5411\u952e\u4e0a\u4f7f\u7528" };
						break;
					}
					case 3: {
						this.singleLine = false;
						this.dialogLines = new String[] { "\u5b66\u4f1a\u6eda\u6280\u80fd,\u5728\u4e0b\u8e72\u72b6\u6001\u6309\u65b9\u5411\u952e\u4e0b\u4f7f\u7528" };
						break;
					}
					case 4: {
						this.singleLine = false;
						this.dialogLines = new String[] { "\u97f3\u7b26\u7ec8\u4e8e\u6536\u96c6\u9f50\u4e86" };
						break;
					}
				}
				if (!this.singleLine) {
					// shows two 7-character lines starting at the current scroll offset
					for (int i = this.scrollOffset; i < 2 + this.scrollOffset; ++i) {
						if (i >= (this.dialogLines[0].toCharArray().length + 6) / 7 - 1) {
							Renderer.addText((byte)4, this.dialogLines[0].substring(i * 7), x + 88, y + GameCanvas.SCREEN_HEIGHT - 36 + 19 * (i - this.scrollOffset), Graphics.TOP | Graphics.HCENTER, 16777215, 103);
							break;
						}
						Renderer.addText((byte)4, this.dialogLines[0].substring(i * 7, i * 7 + 7), x + 88, y + GameCanvas.SCREEN_HEIGHT - 36 + 19 * (i - this.scrollOffset), Graphics.TOP | Graphics.HCENTER, 16777215, 103);
					}
				}
				else {
					// The whole first string goes on the first row and an empty string on the
					// second.
					Renderer.addText((byte)4, this.dialogLines[0], x + 88, y + GameCanvas.SCREEN_HEIGHT - 36, Graphics.TOP | Graphics.HCENTER, 16777215, 103);
					Renderer.addText((byte)4, "", x + 88, y + GameCanvas.SCREEN_HEIGHT - 36 + 19, Graphics.TOP | Graphics.HCENTER, 16777215, 103);
				}
			}
		}
		else if (GameCanvas.frameCounter < 4) {
			// Closing shrinks the height from 40 to 10 as the counter goes from 0 to 3, with the
			// top at 220 - 20 - 5 * (4 - frameCounter), moving down from 180 to 195.
			this.drawOverlay(graphics, x, y + GameCanvas.SCREEN_HEIGHT - 20 - 5 * (4 - GameCanvas.frameCounter), 175, (4 - GameCanvas.frameCounter) * 10);
		}
		else {
			// Only modes 1 to 4 return to play here; in every mode dialogDone is cleared, so the
			// box opens again if the state stays on STATE_DIALOG.
			if (this.dialogMode == 1 || this.dialogMode == 2 || this.dialogMode == 3 || this.dialogMode == 4) {
				setState(GameCanvas.STATE_PLAYING);
				this.game.player.setState((byte)0);
			}
			this.dialogDone = false;
		}
		// Wrapping from above 100 back to 5 keeps the counter at 4 or more, so an open box never
		// falls back into the opening branch.
		GameCanvas.frameCounter = ((GameCanvas.frameCounter > 100) ? 5 : (GameCanvas.frameCounter + 1));
	}

	/**
	 * Covers the screen with squares growing from the centre of each 22-pixel cell, one row later
	 * than the row above, until row 0 has run gridLimit (24) frames; then it picks the next state.
	 */
	private void drawWipe(final int x, final int y, final Graphics graphics) {
		if (this.gridCounts[0] < this.gridLimit) {
			for (int i = 0; i < this.gridRows; ++i) {
				for (int j = 0; j < this.gridCols; ++j) {
					// A row's square is 2 * count pixels wide, capped at cellSize, and its
					// top-left is pulled back by count, capped at half a cell, so it stays
					// centred; at count 5 a 10-pixel square starts 5 pixels up and left of the
					// cell centre.
					Renderer.addRect((byte)1, Camera.x + this.cellSize / 2 + j * this.cellSize - ((this.gridCounts[i] > this.cellSize / 2) ? (this.cellSize / 2) : this.gridCounts[i]), Camera.y + this.cellSize / 2 + i * this.cellSize - ((this.gridCounts[i] > this.cellSize / 2) ? (this.cellSize / 2) : this.gridCounts[i]), (this.gridCounts[i] * 2 > this.cellSize) ? this.cellSize : (this.gridCounts[i] * 2), (this.gridCounts[i] * 2 > this.cellSize) ? this.cellSize : (this.gridCounts[i] * 2), true, Graphics.TOP | Graphics.LEFT, 0, 500);
				}
			}
		}
		else {
			for (int k = 0; k < this.gridRows; ++k) {
				this.gridCounts[k] = 0;
			}
			// Checked in this order: past level 5 goes to the ending, no hit points left goes to
			// game over, anything else starts the next stage; each also puts the camera at 0,0.
			if (GameWorld.level > 5) {
				setState(GameCanvas.STATE_ENDING);
				this.game.camera.setPosition(0, 0);
			}
			else if (this.game.player.hp <= 0) {
				setState(GameCanvas.STATE_GAME_OVER);
				this.game.camera.setPosition(0, 0);
			}
			else {
				setState(GameCanvas.STATE_STAGE_START);
				this.game.camera.setPosition(0, 0);
			}
		}
		++GameCanvas.frameCounter;
		// Row 0 grows every frame. Because the loop below runs top to bottom in the same call, row
		// k ends up exactly k counts behind row 0: when row 0 reaches 24, row 10 holds 14, past
		// half a cell, so every square is full size. The increments also run right after the
		// reset, so the next wipe starts with row 0 at 1.
		++this.gridCounts[0];
		// each row starts growing once the row above has passed the threshold
		for (int l = 0; l < this.gridCounts.length - 1; ++l) {
			if (this.gridCounts[l] > this.gridThreshold) {
				++this.gridCounts[l + 1];
			}
		}
	}

	/**
	 * Four shapes are queued at 90-degree steps, each with an extent of (10 - frameCounter) * 9.
	 * They start at 90 each and shrink to 9 at counter 9, then the stage-entry state takes over.
	 */
	private void drawIntroBurst(final Graphics graphics) {
		if (GameCanvas.frameCounter < 10) {
			for (int i = 0; i < 4; ++i) {
				Renderer.addShape((byte)2, this.game.camera.x - 150 + 88, this.game.camera.y - 150 + 110, 300, 300, 90 * i, (10 - GameCanvas.frameCounter) * 9, true, Graphics.TOP | Graphics.LEFT, 0, 3000);
			}
		}
		else {
			setState(GameCanvas.STATE_STAGE_ENTRY);
		}
		++GameCanvas.frameCounter;
	}

	/**
	 * The heading is queued in the large font set by paint, and setFont switches to the small font
	 * for the credit lines.
	 */
	private void drawAbout(final Graphics graphics) {
		Renderer.addText((byte)4, "", 88, 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
		graphics.setFont(GameCanvas.SMALL_FONT);
		for (int i = 0; i < GameCanvas.creditLines.length; ++i) {
			Renderer.addText((byte)4, GameCanvas.creditLines[i], 88, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
		}
	}

	/**
	 * Cuts text into pieces of at most 6 characters, in order; for example, a 10-character string
	 * gives a piece of 6 and one of 4. An empty string gives an empty Vector, and null throws from
	 * the equals call.
	 */
	public Vector splitText(String text) {
		final Vector vector = new Vector();
		while (!text.equals("")) {
			if (text.length() > 6) {
				vector.addElement(text.substring(0, 6));
				text = text.substring(6);
				continue;
			}
			vector.addElement(text);
			text = "";
		}
		return vector;
	}

	private void drawHelpPages(final Graphics graphics) {
		final String[] lines = { "", "\u81ea\u4ece\u52c7\u632b\u4e03\u5927\u9ad8\u624b,", "\u6700\u5e74\u8f7b\u6562\u6b7b\u961f\u6210\u5458", "\u96fe\u9690\u5e26\u7740\u4ed6\u7684\u59bb\u5b50", "\u767d\u7fbd\u9000\u9690\u6c5f\u6e56,\u8fc7\u7740", "\u4e0e\u4e16\u9694\u7edd\u7684\u751f\u6d3b,", "\u67d0\u591c\u7a81\u7136\u88ab\u5996\u602a\u88ad", "\u51fb,\u767d\u7fbd\u88ab\u6293\u8d70\u4e86", "\u4e3a\u4e86\u6551\u51fa\u81ea\u5df1\u7684\u59bb", "\u5b50\uff0c\u96fe\u9690\u53d6\u51fa\u5c18\u5c01", "\u5df2\u4e45\u7684\u9752\u51a5\u5251,\u8ddf", "\u968f\u7740\u5996\u602a\u7684\u6c14\u606f\uff0c", "\u6d88\u5931\u5728\u9ed1\u6697\u4e4b\u4e2d", "\u2026\u2026", "", "", "\u6570\u5b57\u952e4\u548c\u65b9\u5411\u952e\u5de6:", "", "\u6570\u5b57\u952e6\u548c\u65b9\u5411\u952e\u53f3:", "", "\u6570\u5b572\u548c\u65b9\u5411\u952e\u4e0a:", "", "\u6570\u5b578\u548c\u65b9\u5411\u952e\u4e0b:", "", "\u6570\u5b57\u952e5\u548c\u4e2d\u95f4\u952e:", "\u62f3\u5934\u653b\u51fb/\u5403\u9053\u5177", "\u6570\u5b57\u952e3\u548c1\uff1a\u8df3\u8e22", "\u8fde\u7eed\u6309\u6570\u5b57\u952e3\u548c1:", "", "", "\u9700\u6d88\u8017\u4e00\u5b9a\u751f\u547d\u503c" };
		final int perPage = 6;
		// 31 lines give (31 - 1) / 6 + 1 = 6 pages, numbered 0 to 5.
		this.pageCount = (lines.length - 1) / perPage + 1;
		if (GameCanvas.frameCounter >= this.pageCount || GameCanvas.frameCounter < 0) {
			// Brings the page back into range by wrapping; for example, -1 becomes 5 and 6 becomes
			// 0.
			GameCanvas.frameCounter = (GameCanvas.frameCounter + this.pageCount) % this.pageCount;
		}
		final int first = GameCanvas.frameCounter * perPage;
		graphics.setFont(GameCanvas.SMALL_FONT);
		Renderer.addText((byte)4, "", 88 + 1 + Camera.x, 20 + Camera.y, Graphics.TOP | Graphics.HCENTER, 15790335, 111);
		for (int i = 0; i < perPage && first + i < lines.length; ++i) {
			Renderer.addText((byte)4, lines[first + i], Camera.x + 88, i * 20 + 55 + Camera.y, Graphics.TOP | Graphics.HCENTER, 15790335, 111);
		}
		if (GameCanvas.frameCounter != 0) {
			Renderer.addText((byte)4, "<<", 87 + Camera.x, 174 + Camera.y, Graphics.TOP | Graphics.RIGHT, 15790335, 111);
		}
		if (GameCanvas.frameCounter != this.pageCount - 1) {
			Renderer.addText((byte)4, ">>", 88 + 1 + Camera.x, 174 + Camera.y, Graphics.TOP | Graphics.LEFT, 15790335, 111);
		}
	}

	private void drawOptionsMenu(final int x, final int y, final Graphics graphics) {
		Renderer.addText((byte)4, "", 88 + 1 + x, 30 + y, Graphics.TOP | Graphics.HCENTER, 15790335, 1);
		// Renderer.drawText draws immediately, while addText only queues, so these two option
		// texts are painted before anything flushSprites renders later in the frame.
		Renderer.drawText(graphics, "", 88 + x, 80 + y, Graphics.TOP | Graphics.HCENTER, 15790335);
		Renderer.drawText(graphics, "", 88 + x, 100 + y, Graphics.TOP | Graphics.HCENTER, 15790335);
		final int[][] frames = {{0, 0, 12, 12}, {12, 0, 12, 12}};
		// frameCounter is the chosen option (0 or 1), so the cursor sits at y 82 or 102 beside the
		// texts at 80 and 100, and each option shows a different cursor frame.
		Renderer.addIntFrame(31, x + 40, y + 82 + 20 * GameCanvas.frameCounter, frames[GameCanvas.frameCounter % 2], Graphics.HCENTER | Graphics.TOP, (byte)0, 2100);
	}

	public void drawMusicPrompt(final Graphics graphics) {
		this.fillScreen(graphics, 0);
		Renderer.addText((byte)4, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 88, 110, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 50);
		Renderer.addText((byte)4, "", 10, 205, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 50);
		Renderer.addText((byte)4, "", 166, 205, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 50);
		// actionPending is raised by keyPressed after musicOff is chosen, so the loading screen
		// starts on the frame after the answer.
		if (GameCanvas.actionPending) {
			setState(GameCanvas.STATE_LOADING);
			GameCanvas.actionPending = false;
		}
	}

	public void drawLoading(final Graphics graphics, final int x, final int y) {
		this.fillScreen(graphics, 0);
		Renderer.addRect((byte)1, x + 5, y + GameCanvas.SCREEN_HEIGHT - 20, 162, 4, false, Graphics.TOP | Graphics.LEFT, 16777215, 30);
		// The fill is 162 * frameCounter / 15 pixels wide, so it grows about 11 pixels per frame
		// and is full at counter 15, the last frame drawn before step 16 ends the loading.
		Renderer.addRect((byte)1, x + 5 + 1, y + GameCanvas.SCREEN_HEIGHT - 20 + 1, 162 * GameCanvas.frameCounter / 15, 2, true, Graphics.TOP | Graphics.LEFT, 65280, 30);
		if (this.handleLoadStep(++GameCanvas.frameCounter)) {
			setState(GameCanvas.STATE_MAIN_MENU);
		}
	}

	/**
	 * Each data group loads on its own frame (steps 12 to 15), so a frame with the progress bar is
	 * painted between loads; steps 1 to 11 load nothing and only move the bar, and step 16 reports
	 * the end.
	 */
	public boolean handleLoadStep(final int step) {
		switch (step) {
			case 12: {
				this.game.mapTable = this.game.loadTable("mapTable.dat");
				this.game.mapData = this.game.loadData("mapData.dat");
				break;
			}
			case 13: {
				this.game.roleFrames = this.game.loadFrames("roleframe.dat");
				break;
			}
			case 14: {
				this.frameData = this.game.loadByteTable("characframe.dat");
				this.game.roleSizes = this.game.loadData("roleSize.dat");
				break;
			}
			case 15: {
				this.game.objectFrames = this.game.loadByteTable("objectFrame.dat");
				this.game.objectTable = this.game.loadTable("objectTable.dat");
				this.game.objectData = this.game.loadByteTable("objectData.dat");
				break;
			}
			case 16: {
				return true;
			}
		}
		return false;
	}

	public void playMusic(final int track) {
		// Both play methods only check musicOff before playing the track; neither stops what is
		// already playing.
		if (this.musicOff) {
			return;
		}
		this.sound.play(track);
	}

	public void playStageMusic(final int track) {
		if (this.musicOff) {
			return;
		}
		this.sound.play(track);
	}

	/**
	 * Scrolls the story text up 2 pixels per frame from y 210. A black band covers the top 30
	 * pixels, and five 35-pixel animated frames run along the bottom edge.
	 */
	public void drawStoryEnding(final Graphics graphics) {
		this.fillScreen(graphics, 0);
		graphics.setColor(16777215);
		graphics.setFont(GameCanvas.SMALL_FONT);
		// The text is chosen once per visit from endingType and kept in storyLines until the
		// scroll finishes.
		if (this.storyLines == null) {
			if (this.endingType == 0) {
				this.storyLines = new String[] { "\u81ea\u4ece\u52c7\u632b\u4e03\u5927\u9ad8\u624b,", "\u6700\u5e74\u8f7b\u6562\u6b7b\u961f\u6210\u5458", "\u96fe\u9690\u5e26\u7740\u4ed6\u7684\u59bb\u5b50", "\u767d\u7fbd\u9000\u9690\u6c5f\u6e56,\u8fc7\u7740", "\u4e0e\u4e16\u9694\u7edd\u7684\u751f\u6d3b,", "\u67d0\u591c\u7a81\u7136\u88ab\u5996\u602a\u88ad", "\u51fb,\u767d\u7fbd\u88ab\u6293\u8d70\u4e86", "\u4e3a\u4e86\u6551\u51fa\u81ea\u5df1\u7684\u59bb", "\u5b50\uff0c\u96fe\u9690\u53d6\u51fa\u5c18\u5c01", "\u5df2\u4e45\u7684\u9752\u51a5\u5251,\u8ddf", "\u968f\u7740\u5996\u602a\u7684\u6c14\u606f\uff0c", "\u6d88\u5931\u5728\u9ed1\u6697\u4e4b\u4e2d", "\u2026\u2026" };
			}
			else if (this.endingType == 1) {
				this.storyLines = new String[] { "\u5728\u7b2c\u4e94\u5143\u7d20\u7684\u5e2e\u52a9\u4e0b", "\u5730\u7403\u4eba\u7ec8\u4e8e\u51fb\u9000\u4e86", "\u66fc\u52a0\u6d1b\u96f7\u4eba\u7684\u4fb5\u7565", "\u5730\u7403\u53c8\u6062\u590d\u4e86\u548c\u5e73" };
			}
			else {
				this.storyLines = new String[] { "\u7531\u4e8e\u5730\u7403\u4eba\u7684\u8d2a\u5a6a", "\u7b2c\u4e94\u5143\u7d20\u79bb\u5f00\u4e86\u5730\u7403", "\u4f9d\u9760\u5730\u7403\u81ea\u5df1\u7684\u5b9e\u529b", "\u5730\u7403\u4eba\u80fd\u62b5\u6321\u66fc\u52a0", "\u6d1b\u96f7\u4eba\u7684\u4fb5\u7565\u5417?" };
			}
		}
		// The scroll runs while 200 - frameCounter + 20 * lines > 0; with 13 lines it ends once
		// the counter reaches 460, when the last line is well above the band at the top.
		if (200 - GameCanvas.frameCounter + this.storyLines.length * 20 > 0) {
			for (int i = 0; i < this.storyLines.length; ++i) {
				graphics.drawString(this.storyLines[i], 88, 210 - GameCanvas.frameCounter + i * 20, Graphics.HCENTER | Graphics.TOP);
			}
			GameCanvas.frameCounter += 2;
		}
		else {
			this.storyLines = null;
			// Faking the left soft key uses STATE_STORY's own key handling to move on to stage
			// start, the same path as pressing the key.
			this.keyPressed(GameCanvas.KEY_SOFT_LEFT);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, 30);
		final short[][] frames = {{0, 0, 35, 20}, {35, 0, 35, 20}, {70, 0, 35, 20}};
		for (int i = 0; i < 5; ++i) {
			Renderer.addFrame(27, i * 35, GameCanvas.SCREEN_HEIGHT, frames[GameCanvas.frameCounter % 3], Graphics.BOTTOM | Graphics.LEFT, (byte)0, 5);
		}
	}

	public void keyPressed(final int keyCode) {
		switch (GameCanvas.currentState) {
			case GameCanvas.STATE_SPLASH_1: {
				setState(GameCanvas.STATE_SPLASH_2);
				break;
			}
			case GameCanvas.STATE_SPLASH_2: {
				setState(GameCanvas.STATE_SPLASH_3);
				break;
			}
			case GameCanvas.STATE_SPLASH_3: {
				setState(GameCanvas.STATE_SPLASH_4);
				break;
			}
			case GameCanvas.STATE_INTRO: {
				// After 112 intro frames any key goes to the main menu; fire or 5 skip the intro
				// at any time.
				if (GameCanvas.frameCounter > 112) {
					setState(GameCanvas.STATE_MAIN_MENU);
				}
				switch (keyCode) {
					case GameCanvas.KEY_FIRE:
					case GameCanvas.KEY_5: {
						setState(GameCanvas.STATE_MAIN_MENU);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_MAIN_MENU: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE: {
						// A confirm is taken only after more than seven frames in the menu;
						// zeroing the counter makes the next confirm wait that long again, so a
						// repeated key doesn't pick twice.
						if (GameCanvas.frameCounter > 7) {
							GameCanvas.frameCounter = 0;
							GameCanvas.actionPending = true;
						}
						break;
					}
					case GameCanvas.KEY_DOWN:
					case GameCanvas.KEY_8: {
						// Down wraps from the last item (4) to 0 and up wraps from 0 to 4.
						if (GameCanvas.selectedIndex < 4) {
							++GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 0;
						break;
					}
					case GameCanvas.KEY_UP:
					case GameCanvas.KEY_2: {
						if (GameCanvas.selectedIndex > 0) {
							--GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 4;
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_PAUSE_MENU: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE: {
						if (GameCanvas.frameCounter > 7) {
							GameCanvas.frameCounter = 0;
							GameCanvas.actionPending = true;
						}
						break;
					}
					case GameCanvas.KEY_DOWN:
					case GameCanvas.KEY_8: {
						if (GameCanvas.selectedIndex < 3) {
							++GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 0;
						break;
					}
					case GameCanvas.KEY_UP:
					case GameCanvas.KEY_2: {
						if (GameCanvas.selectedIndex > 0) {
							--GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 3;
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_SOUND: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE: {
						// Sound stops on confirm whatever is chosen. Option 0 turns music on and
						// restarts track 0 only while in the menus; option 1 turns it off. Then
						// the screen returns to the state that opened it.
						this.sound.stop();
						switch (GameCanvas.frameCounter) {
							case 0: {
								this.musicOff = false;
								if (GameCanvas.inMenus) {
									this.playMusic(0);
									break;
								}
								break;
							}
							case 1: {
								this.musicOff = true;
								break;
							}
						}
						setState(GameCanvas.previousState);
						break;
					}
					case GameCanvas.KEY_UP: {
						// Up and down only swap frameCounter between 0 and 1, so it also works as
						// the cursor position drawOptionsMenu reads.
						if (GameCanvas.frameCounter > 0) {
							--GameCanvas.frameCounter;
							break;
						}
						GameCanvas.frameCounter = 1;
						break;
					}
					case GameCanvas.KEY_DOWN: {
						if (GameCanvas.frameCounter < 1) {
							++GameCanvas.frameCounter;
							break;
						}
						GameCanvas.frameCounter = 0;
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_HELP: {
				switch (keyCode) {
					// Paging with left and right stops at the first and last page, and the right
					// soft key returns to the state that opened help.
					case GameCanvas.KEY_SOFT_RIGHT: {
						GameCanvas.frameCounter = 0;
						setState(GameCanvas.previousState);
						break;
					}
					case GameCanvas.KEY_LEFT: {
						if (GameCanvas.frameCounter > 0) {
							--GameCanvas.frameCounter;
							break;
						}
						break;
					}
					case GameCanvas.KEY_RIGHT: {
						if (GameCanvas.frameCounter < this.pageCount - 1) {
							++GameCanvas.frameCounter;
							break;
						}
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_ABOUT: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_RIGHT: {
						setState(GameCanvas.previousState);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_PLAYING: {
				// GameWorld sees every key first, including the soft keys that then open the pause
				// menu or the pause notice here.
				this.game.keyPressed(keyCode);
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT: {
						this.sound.stop();
						setState(GameCanvas.STATE_PAUSE_MENU);
						break;
					}
					case GameCanvas.KEY_SOFT_RIGHT: {
						setState(GameCanvas.STATE_PAUSED);
						this.sound.stop();
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_GAME_OVER: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE: {
						setState(GameCanvas.STATE_STAGE_START);
						break;
					}
					case GameCanvas.KEY_SOFT_RIGHT: {
						setState(GameCanvas.STATE_MAIN_MENU);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_PAUSED: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_RIGHT: {
						setState(GameCanvas.STATE_PLAYING);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_DIALOG: {
				switch (keyCode) {
					case GameCanvas.KEY_FIRE:
					case GameCanvas.KEY_5: {
						if (!this.dialogDone) {
							if (!this.singleLine) {
								// Confirm is ignored until the box has been fully open for a
								// frame. Each press shows the next line until the last one is on
								// screen, and then it starts closing with the counter at 0.
								if (GameCanvas.frameCounter > 4) {
									if (this.scrollOffset < (this.dialogLines[0].toCharArray().length + 6) / 7 - 1) {
										++this.scrollOffset;
										break;
									}
									this.dialogDone = true;
									GameCanvas.frameCounter = 0;
									break;
								}
							}
							else {
								// In single-line dialogue only modes 1 and 2 close on confirm.
								switch (this.dialogMode) {
									case 1: {
										this.dialogDone = true;
										GameCanvas.frameCounter = 0;
										break;
									}
									case 2: {
										this.dialogDone = true;
										GameCanvas.frameCounter = 0;
										break;
									}
								}
								break;
							}
							break;
						}
						break;
					}
					case GameCanvas.KEY_RIGHT: {
						if (this.singleLine) {
							this.toggleValue = ((this.toggleValue == 0) ? ((byte)1) : 0);
							break;
						}
						break;
					}
					case GameCanvas.KEY_LEFT: {
						if (this.singleLine) {
							this.toggleValue = ((this.toggleValue == 0) ? ((byte)1) : 0);
							break;
						}
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_STORY: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_RIGHT:
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE:
					case GameCanvas.KEY_5: {
						setState(GameCanvas.STATE_STAGE_START);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_SPLASH_4: {
				setState(GameCanvas.STATE_MUSIC_PROMPT);
				break;
			}
			case GameCanvas.STATE_ENDING: {
				setState(GameCanvas.STATE_MAIN_MENU);
				break;
			}
			case GameCanvas.STATE_MUSIC_PROMPT: {
				switch (keyCode) {
					// The right soft key answers no to music and the left soft key, fire or 5
					// answer yes and start track 0; either way the prompt paint moves on to
					// loading.
					case GameCanvas.KEY_SOFT_RIGHT: {
						this.musicOff = true;
						GameCanvas.actionPending = true;
						break;
					}
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE:
					case GameCanvas.KEY_5: {
						this.musicOff = false;
						GameCanvas.actionPending = true;
						this.playMusic(0);
						break;
					}
				}
				break;
			}
			case GameCanvas.STATE_LEVEL_SELECT: {
				switch (keyCode) {
					case GameCanvas.KEY_SOFT_RIGHT: {
						setState(GameCanvas.STATE_MAIN_MENU);
						break;
					}
					case GameCanvas.KEY_SOFT_LEFT:
					case GameCanvas.KEY_FIRE: {
						this.lastSelection = GameCanvas.selectedIndex;
						setState(GameCanvas.STATE_STORY);
						GameCanvas.selectedIndex = 0;
						break;
					}
					case GameCanvas.KEY_DOWN:
					case GameCanvas.KEY_8: {
						// Down lowers the index and up raises it, the opposite of the main menu,
						// both wrapping within 0 to 2.
						if (GameCanvas.selectedIndex > 0) {
							--GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 2;
						break;
					}
					case GameCanvas.KEY_UP:
					case GameCanvas.KEY_2: {
						if (GameCanvas.selectedIndex < 2) {
							++GameCanvas.selectedIndex;
							break;
						}
						GameCanvas.selectedIndex = 0;
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Only play reacts to key release, and GameWorld is told of a release without the key code.
	 */
	public void keyReleased(final int keyCode) {
		if (GameCanvas.currentState == GameCanvas.STATE_PLAYING) {
			this.game.keyReleased();
		}
	}

	/**
	 * Three nested rounded shapes are queued on layers 100 to 102, each one pixel further in, all
	 * below the dialogue text on layer 103.
	 */
	public void drawOverlay(final Graphics graphics, final int x, final int y, final int width, final int height) {
		Renderer.addShape((byte)0, x, y, width, height, 3, 3, false, Graphics.TOP | Graphics.LEFT, 16777215, 100);
		Renderer.addShape((byte)0, x + 1, y + 1, width - 2, height - 2, 3, 3, false, Graphics.TOP | Graphics.LEFT, 9079434, 101);
		Renderer.addShape((byte)0, x + 2, y + 2, width - 3, height - 3, 3, 3, true, Graphics.TOP | Graphics.LEFT, 1199984, 102);
	}

	private void flushSprites(final Graphics graphics) {
		this.sortSprites();
		// Slots are rendered in queue order after sorting, so lower layers are painted first and
		// higher layers end up on top.
		for (int i = 0; i < Renderer.queueSize; ++i) {
			Renderer.render(graphics, Renderer.queue[i]);
		}
		// Emptying the queue after each flush means each paint starts with nothing queued.
		Renderer.queueSize = 0;
	}

	// insertion sort of the queued draw calls by their layer
	private void sortSprites() {
		// queue holds slot numbers and layers is read through them. A slot moves left only past
		// entries with a strictly higher layer, so entries with equal layers keep the order in
		// which they were queued.
		for (int i = 1; i < Renderer.queueSize; ++i) {
			if (Renderer.layers[Renderer.queue[i]] < Renderer.layers[Renderer.queue[i - 1]]) {
				final int slot = Renderer.queue[i];
				int j = i - 1;
				while (true) {
					Renderer.queue[j + 1] = Renderer.queue[j];
					--j;
					if (j < 0 || Renderer.layers[slot] >= Renderer.layers[Renderer.queue[j]]) {
						break;
					}
				}
				Renderer.queue[j + 1] = slot;
			}
		}
	}

	/**
	 * When the canvas comes back while paused, play runs for one painted frame and then drops back
	 * into the pause notice through showingNotice.
	 */
	public void showNotify() {
		if (GameCanvas.currentState == GameCanvas.STATE_PAUSED) {
			setState(GameCanvas.STATE_PLAYING);
			this.showingNotice = true;
			this.repaint();
		}
	}

	/**
	 * Leaving the screen during play stops sound and pauses, so play does not run while the canvas
	 * is hidden.
	 */
	public void hideNotify() {
		if (GameCanvas.currentState == GameCanvas.STATE_PLAYING) {
			this.sound.stop();
			setState(GameCanvas.STATE_PAUSED);
		}
	}

	/**
	 * A script keyed by frameCounter. Frames 1 to 20 queue fixed images and moving sprites, frames
	 * 21 to 59 scroll the background, and from 60 on it is held still. Every 20 frames past 21
	 * there is a two-frame flash, and the helper methods add timed effects. Frame 400 goes to the
	 * main menu.
	 */
	public void updateIntro() {
		// Image 56 is queued on every intro frame before the scripted frame adds anything.
		this.drawSpriteType((byte)56, 0, 0);
		switch (GameCanvas.frameCounter) {
			case 1: {
				this.drawSpriteType((byte)56, 0, 0);
				break;
			}
			case 2: {
				this.drawSpriteType((byte)54, 0, 0);
				this.drawSpriteType((byte)45, 0, 0);
				break;
			}
			case 3: {
				this.drawSpriteType((byte)55, 0, 0);
				break;
			}
			case 4: {
				this.drawSpriteType((byte)56, 0, 0);
				break;
			}
			case 5: {
				this.drawSpriteType((byte)54, 0, 0);
				this.drawSpriteType((byte)45, 0, 0);
				break;
			}
			case 6: {
				this.drawSpriteType((byte)55, 0, 0);
				break;
			}
			case 7: {
				this.drawSpriteType((byte)56, 0, 0);
				break;
			}
			case 8: {
				this.drawSpriteType((byte)54, 0, 0);
				this.drawSpriteType((byte)45, 0, 0);
				break;
			}
			case 9: {
				this.drawSpriteType((byte)55, 0, 0);
				break;
			}
			case 10: {
				this.drawSpriteType((byte)56, 0, 0);
				break;
			}
			case 11: {
				this.drawSpriteType((byte)54, 0, 0);
				this.drawSpriteType((byte)45, 0, 0);
				break;
			}
			case 12: {
				this.drawSpriteType((byte)55, 0, 0);
				this.drawSpriteType((byte)46, 0, 0);
				break;
			}
			case 13: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 142, 72);
				break;
			}
			case 14: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 104, 72);
				break;
			}
			case 15: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 65, 72);
				break;
			}
			case 16: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 38, 72);
				this.drawSpriteType((byte)53, 126, 94);
				break;
			}
			case 17: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 27, 72);
				this.drawSpriteType((byte)53, 110, 94);
				break;
			}
			case 18: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 14, 72);
				this.drawSpriteType((byte)53, 85, 94);
				break;
			}
			case 19: {
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)52, 4, 72);
				this.drawSpriteType((byte)53, 69, 94);
				break;
			}
			case 20: {
				this.drawSpriteType((byte)52, 0, 72);
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)53, 65, 94);
				break;
			}
			case 400: {
				setState(GameCanvas.STATE_MAIN_MENU);
				break;
			}
		}
		// From frame 60 the three background copies are drawn at the last scrollX without moving;
		// before that scrollBackground shifts them each frame.
		if (GameCanvas.frameCounter >= 21) {
			if (GameCanvas.frameCounter >= 60) {
				this.drawSpriteType((byte)53, 65, 94);
				for (int i = 0; i < 3; ++i) {
					Renderer.addImage(52, this.scrollX + i * GameCanvas.SCREEN_WIDTH, this.scrollY, Graphics.TOP | Graphics.LEFT, (byte)0, 11);
				}
			}
			else {
				this.scrollBackground((byte)52);
				this.drawSpriteType((byte)56, 0, 0);
				this.drawSpriteType((byte)53, 65, 94 + (new byte[] {})[GameCanvas.frameCounter % 4]);
				Renderer.addRegion(56, 0, 68 * 2 + 1, 0, 68 * 2 + 1, GameCanvas.SCREEN_WIDTH, 200, Graphics.TOP | Graphics.LEFT, (byte)0, 20);
				// These compare against frames 27 and 28, which swap in the other background
				// images for one frame each.
				if (GameCanvas.frameCounter == 51 - 24) {
					this.drawSpriteType((byte)54, 0, 0);
					Renderer.addRegion(54, 0, 68 * 2 + 1, 0, 68 * 2 + 1, GameCanvas.SCREEN_WIDTH, 200, Graphics.TOP | Graphics.LEFT, (byte)0, 20);
					this.drawSpriteType((byte)46, 0, 0);
				}
				if (GameCanvas.frameCounter == 130 - 102) {
					this.drawSpriteType((byte)55, 0, 0);
					Renderer.addRegion(55, 0, 68 * 2 + 1, 0, 68 * 2 + 1, GameCanvas.SCREEN_WIDTH, 200, Graphics.TOP | Graphics.LEFT, (byte)0, 20);
					this.drawSpriteType((byte)45, 0, 0);
				}
			}
		}
		if (GameCanvas.frameCounter > 21) {
			// A frame with a remainder of 0 queues images 54 and 45 and one with a remainder of 1
			// queues 55 and 46, so the images alternate for two frames in every twenty.
			if (GameCanvas.frameCounter % 20 == 0) {
				this.drawSpriteType((byte)54, 0, 0);
				this.drawSpriteType((byte)45, 0, 0);
			}
			if (GameCanvas.frameCounter % 20 == 1) {
				this.drawSpriteType((byte)55, 0, 0);
				this.drawSpriteType((byte)46, 0, 0);
			}
		}
		this.drawFrameEffects(GameCanvas.frameCounter);
		this.drawStageEffects(GameCanvas.frameCounter);
		this.drawCharacterFrames(GameCanvas.frameCounter);
		if (GameCanvas.frameCounter > 112) {
			this.drawEffectSprite(83, 180, GameCanvas.frameCounter);
		}
		++GameCanvas.frameCounter;
	}

	/**
	 * Tiles image 52 three times, one screen width apart, and shifts them 2 pixels left per call.
	 * Jumping back to 0 once past -176 is invisible because a copy sits exactly one screen width
	 * to the right.
	 */
	public void scrollBackground(final byte id) {
		for (int i = 0; i < 3; ++i) {
			Renderer.addImage(52, this.scrollX + i * GameCanvas.SCREEN_WIDTH, this.scrollY, Graphics.TOP | Graphics.LEFT, (byte)0, 11);
		}
		this.scrollX -= 2;
		if (this.scrollX < -GameCanvas.SCREEN_WIDTH) {
			this.scrollX = 0;
		}
	}

	/**
	 * Sprite 43 moves in from x -45 to 83 over frames 76 to 80, bobs between y 70 and 74 over 81
	 * to 83, and then rests at 83,72.
	 */
	public void drawFrameEffects(final int frame) {
		switch (frame) {
			case 76: {
				this.drawSpriteType((byte)43, -45, 72);
				break;
			}
			case 77: {
				this.drawSpriteType((byte)43, -30, 72);
				break;
			}
			case 78: {
				this.drawSpriteType((byte)43, 20, 72);
				break;
			}
			case 79: {
				this.drawSpriteType((byte)43, 65, 72);
				break;
			}
			case 80: {
				this.drawSpriteType((byte)43, 83, 72);
				break;
			}
			case 81: {
				this.drawSpriteType((byte)43, 83, 70);
				break;
			}
			case 82: {
				this.drawSpriteType((byte)43, 83, 72);
				break;
			}
			case 83: {
				this.drawSpriteType((byte)43, 83, 74);
				break;
			}
		}
		if (frame > 83) {
			this.drawSpriteType((byte)43, 83, 72);
		}
	}

	/**
	 * Steps through poses 0 to 9, three frames each from frame 83, moving sprite 50 in from 101
	 * on. After frame 112 it shows pose 10 with sprite 51.
	 */
	public void drawCharacterFrames(final int frame) {
		switch (frame) {
			case 83:
			case 84:
			case 85: {
				this.drawTileLayer(0, 11, 153);
				break;
			}
			case 86:
			case 87:
			case 88: {
				this.drawTileLayer(1, 10, 173);
				break;
			}
			case 89:
			case 90:
			case 91: {
				this.drawTileLayer(2, 10, 177);
				break;
			}
			case 92:
			case 93:
			case 94: {
				this.drawTileLayer(3, 10, 178);
				break;
			}
			case 95:
			case 96:
			case 97: {
				this.drawTileLayer(4, 9, 178);
				break;
			}
			case 98:
			case 99:
			case 100: {
				this.drawTileLayer(5, 9, 178);
				break;
			}
			case 101:
			case 102:
			case 103: {
				this.drawTileLayer(6, 9, 183);
				this.drawSpriteType((byte)50, 141, 77);
				break;
			}
			case 104:
			case 105:
			case 106: {
				this.drawSpriteType((byte)50, 117, 77);
				this.drawTileLayer(7, 9, 183);
				break;
			}
			case 107:
			case 108:
			case 109: {
				this.drawSpriteType((byte)50, 117, 77);
				this.drawTileLayer(8, 9, 183);
				break;
			}
			case 110:
			case 111:
			case 112: {
				this.drawSpriteType((byte)50, 117, 77);
				this.drawTileLayer(9, 9, 183);
				break;
			}
		}
		if (frame > 112) {
			this.drawSpriteType((byte)51, 117, 77);
			this.drawTileLayer(10, 9, 183);
		}
	}

	/**
	 * The source row is frame / 2 % 5 * 13, so the sprite steps through five 13-pixel bands,
	 * changing every two frames; frame 120 uses band 0 and frame 123 band 1.
	 */
	public void drawEffectSprite(final int x, final int y, final int frame) {
		Renderer.addRegion(48, x, y, 0, frame / 2 % 5 * 13, 88, 13, Graphics.TOP | Graphics.LEFT, (byte)0, 30);
	}

	/**
	 * A pose outside 0 to 10 leaves entries null and the loop throws; each entry list must be a
	 * multiple of five bytes long.
	 */
	public void drawTileLayer(final int pose, final int x, final int y) {
		byte[] entries = null;
		switch (pose) {
			case 0: {
				entries = new byte[] { 0, 0, 0, 0, 0 };
				break;
			}
			case 1: {
				entries = new byte[] {};
				break;
			}
			case 2: {
				entries = new byte[] {};
				break;
			}
			case 3: {
				entries = new byte[] {};
				break;
			}
			case 4: {
				entries = new byte[] {};
				break;
			}
			case 5: {
				entries = new byte[] {};
				break;
			}
			case 6: {
				entries = new byte[] {};
				break;
			}
			case 7: {
				entries = new byte[] {};
				break;
			}
			case 8: {
				entries = new byte[] {};
				break;
			}
			case 9: {
				entries = new byte[] {};
				break;
			}
			case 10: {
				entries = new byte[] {};
				break;
			}
		}
		final short[][] frames = {};
		// entries of five bytes: frame index, x offset, y offset, unused, transform
		for (int i = 0; i < entries.length; i += 5) {
			Renderer.addFrame(47, x + entries[i + 1], y + entries[i + 2], frames[entries[i]], Graphics.TOP | Graphics.LEFT, entries[i + 4], 21);
		}
	}

	/**
	 * Parts appear from frames 61 and 64, then from 67 to 79 all six are shown except on frames
	 * divisible by 3, which gives a blink.
	 */
	public void drawStageEffects(final int frame) {
		switch (frame) {
			case 61:
			case 62:
			case 63: {
				this.drawSprites(3, 45, 76);
				break;
			}
			case 64:
			case 65:
			case 66: {
				this.drawSprites(3, 45, 76);
				this.drawSprites(0, 107, 83);
				this.drawSprites(1, 116, 112);
				break;
			}
		}
		if (frame > 66 && frame < 80 && frame % 3 != 0) {
			this.drawSprites(3, 45, 76);
			this.drawSprites(0, 107, 83);
			this.drawSprites(1, 116, 112);
			this.drawSprites(5, 29, 108);
			this.drawSprites(4, 86, 108);
			this.drawSprites(2, 82, 78);
		}
	}

	public void drawSprites(final int frame, final int x, final int y) {
		Renderer.addByteFrame(44, x, y, (new byte[][] {})[frame], Graphics.TOP | Graphics.LEFT, (byte)0, 13);
	}

	/**
	 * Picks a draw layer by image id, 10 unless listed, so background pieces (9, 11, 12) sit under
	 * the sprites (18, 19) in the intro.
	 */
	public void drawSpriteType(final byte id, final int x, final int y) {
		int layer = 10;
		switch (id) {
			case 43: {
				layer = 18;
				break;
			}
			case 44: {
				layer = 13;
				break;
			}
			case 50:
			case 51: {
				layer = 19;
				break;
			}
			case 52: {
				layer = 11;
				break;
			}
			case 53: {
				layer = 12;
				break;
			}
			case 54:
			case 55:
			case 56: {
				layer = 9;
				break;
			}
		}
		Renderer.addImage(id, x, y, Graphics.TOP | Graphics.LEFT, (byte)0, layer);
	}

	/**
	 * Builds a width-by-height RGB image in which every pixel has the same colour. The alpha byte
	 * is integer-divided by alphaDivisor and the low 24 bits are kept; for an alpha of 200 and a
	 * divisor of 4 the result would be 50. A divisor of 0 throws ArithmeticException.
	 */
	public static Image createTintedImage(final int width, final int height, final int alphaDivisor) {
		final int[] array = new int[width * height];
		for (int i = 0; i < array.length; ++i) {
			array[i] = 16711935;
			array[i] = (array[i] >>> 24) / alphaDivisor << 24 | (array[i] & 0xFFFFFF);
		}
		// createRGBImage is called with processAlpha true, so the divided alpha byte is applied
		// when the image is drawn.
		return Image.createRGBImage(array, width, height, true);
	}
}
