/*
 * Owns one stage. It loads the map, object and frame tables from resources, builds the player and
 * objects for the current level, and runs each frame's movement, fighting and scoring. The canvas
 * drives it through loadStage over several steps, then update and draw every frame and keyPressed
 * and keyReleased for input. update hands control back by setting the canvas state on death or at
 * the exit tile. level is static so it survives a rebuilt world, and the camera follows the player
 * after every update.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameWorld {
	/**
	 * Pixel and tile coordinates are converted with >> 4 and << 4 throughout, which only agree
	 * with a tile size of 16.
	 */
	public static final int TILE = 16;
	public static final int MAX_HP = 100;
	public static final int JUMP = 9;
	public static final int KICK_COST = 10;
	public static int level = 0;
	Camera camera = new Camera();
	int lives;
	int score;
	/**
	 * A bit set of learned moves: 1 allows the second punch, 2 the wall jump and 4 the slide from
	 * a crouch.
	 */
	int skills;
	Actor player;
	Vector actors = new Vector();
	short[][] mapTable;
	byte[] mapData;
	short[][][] roleFrames;
	byte[] roleSizes;
	byte[][] objectFrames;
	short[][] objectTable;
	byte[][] objectData;
	int cols;
	int rows;
	int offset;

	public GameWorld() {
		this.player = new Actor(this, -1);
	}

	// a table: a short count of rows, each a short length and its values
	public short[][] loadTable(final String name) {
		try {
			final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/" + name));
			// Rows may differ in length because each is sized by its own count, and any failed
			// read returns null.
			final short[][] table = new short[in.readShort()][];
			for (int i = 0; i < table.length; ++i) {
				table[i] = new short[in.readShort()];
				for (int j = 0; j < table[i].length; ++j) {
					table[i][j] = in.readShort();
				}
			}
			in.close();
			return table;
		}
		catch (final IOException e) {
			return null;
		}
	}

	public byte[][] loadByteTable(final String name) {
		try {
			final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/" + name));
			// Uses the same layout as loadTable, but with byte values read one row at a time.
			final byte[][] table = new byte[in.readShort()][];
			for (int i = 0; i < table.length; ++i) {
				table[i] = new byte[in.readShort()];
				in.readFully(table[i]);
			}
			in.close();
			return table;
		}
		catch (final IOException e) {
			return null;
		}
	}

	public byte[] loadData(final String name) {
		// Only the first row of the byte table is kept.
		return this.loadByteTable(name)[0];
	}

	// each row holds one role's frames: source x, source y, width, height
	public short[][][] loadFrames(final String name) {
		final short[][] table = this.loadTable(name);
		final short[][][] frames = new short[table.length][][];
		for (int i = 0; i < table.length; ++i) {
			// Groups each row's flat values in fours, so a row of 8 shorts becomes two frames; row
			// lengths are expected to be multiples of four.
			frames[i] = new short[table[i].length / 4][4];
			for (int j = 0; j < table[i].length; ++j) {
				frames[i][j / 4][j % 4] = table[i][j];
			}
		}
		return frames;
	}

	// mapTable row: columns, rows, offset in mapData, start x, start y, music track
	// built at step 2: after the burst the transition's first step is 2
	public boolean loadStage(final int step) {
		// Other steps do no work here; the call reports completion from step 15 on.
		if (step == 2) {
			final short[] stage = this.mapTable[GameWorld.level];
			this.cols = stage[0];
			this.rows = stage[1];
			this.offset = stage[2];
			// Skills reset only on the first level, so moves learned earlier carry into later
			// stages.
			if (GameWorld.level == 0) {
				this.skills = 0;
			}
			this.player.reset(stage[3], stage[4]);
			// Health refills each time a stage is built, including a retry after death.
			this.player.hp = GameWorld.MAX_HP;
			this.actors.removeAllElements();
			final short[] objects = this.objectTable[GameWorld.level];
			// Object rows are triples of kind, x and y; the i + 2 bound ignores a trailing partial
			// triple.
			for (int i = 0; i + 2 < objects.length; i += 3) {
				final Actor actor = new Actor(this, objects[i]);
				actor.reset(objects[i + 1], objects[i + 2]);
				this.actors.addElement(actor);
			}
			// Places the camera before the first frame is drawn.
			this.follow();
			GameCanvas.instance.playStageMusic(stage[5]);
		}
		return step >= 15;
	}

	public int tile(final int x, final int y) {
		// Converts pixels to tiles. Anything left, right or below the map reads as 1, which is
		// solid, and anything above it reads as 0, so the sides and floor act as walls while jumps
		// can leave the top.
		final int c = x >> 4;
		final int r = y >> 4;
		if (c < 0 || c >= this.cols || r >= this.rows) {
			return 1;
		}
		return (r < 0) ? 0 : this.mapData[this.offset + r * this.cols + c];
	}

	public boolean solid(final int x, final int y) {
		// Only tile value 1 blocks; value 2 is the exit tested in update.
		return this.tile(x, y) == 1;
	}

	private void follow() {
		// Keeps the player 88 px right of the view's left edge and 150 px below its top, clamped
		// to the map: e.g. player x 120 gives camera x 32.
		final int x = this.player.x - 88;
		final int y = this.player.y - 150;
		final int maxX = this.cols * GameWorld.TILE - GameCanvas.SCREEN_WIDTH;
		final int maxY = this.rows * GameWorld.TILE - GameCanvas.SCREEN_HEIGHT;
		this.camera.setPosition((x < 0) ? 0 : ((x > maxX) ? maxX : x), (y < 0) ? 0 : ((y > maxY) ? maxY : y));
	}

	public void update() {
		final Actor p = this.player;
		p.update();
		// Walks the list backwards so removing a dead enemy does not skip the next one; only type
		// 0, enemies, move and fight.
		for (int i = this.actors.size() - 1; i >= 0; --i) {
			final Actor a = (Actor)this.actors.elementAt(i);
			if (a.type != 0) {
				continue;
			}
			a.update();
			if (p.hits(a)) {
				// A strong kick (7) does 30 damage, a kick (6) 15 and a punch 10, and each hit
				// puts the enemy in hurt state 8.
				a.hp -= (p.state == 7) ? 30 : ((p.state == 6) ? 15 : 10);
				a.setState((byte)8);
				if (a.hp <= 0) {
					this.actors.removeElementAt(i);
					this.score += a.value;
					continue;
				}
			}
			// Contact hurts only when neither side is already hurt, which gives a short grace
			// period; damage is 5 * (lastSelection + 1), e.g. 10 when lastSelection is 1.
			if (p.state != 8 && a.state != 8 && p.overlaps(a)) {
				p.hp -= 5 * (GameCanvas.instance.lastSelection + 1);
				p.setState((byte)8);
			}
		}
		this.follow();
		// Death and the exit both switch to STATE_STAGE_CLEAR, but only the exit raises level; the
		// exit is tested in the tile just above the feet.
		if (p.hp <= 0) {
			p.setState((byte)12);
			GameCanvas.setState(GameCanvas.STATE_STAGE_CLEAR);
		}
		else if (this.tile(p.x, p.y - 1) == 2) {
			++GameWorld.level;
			GameCanvas.setState(GameCanvas.STATE_STAGE_CLEAR);
		}
	}

	public void draw(final Graphics g, final boolean withActors) {
		// Leaves g translated by exactly minus the camera origin, undoing any earlier translation,
		// so world coordinates land on screen.
		g.translate(-Camera.x - g.getTranslateX(), -Camera.y - g.getTranslateY());
		Renderer.addRect((byte)1, Camera.x, Camera.y, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT, true, Graphics.TOP | Graphics.LEFT, 6324416, 0);
		// These are the last visible column and row; the loops also stop at the map's own size.
		final int c1 = (Camera.x + 175) >> 4;
		final int r1 = (Camera.y + 219) >> 4;
		for (int r = Camera.y >> 4; r <= r1 && r < this.rows; ++r) {
			for (int c = Camera.x >> 4; c <= c1 && c < this.cols; ++c) {
				final int t = this.mapData[this.offset + r * this.cols + c];
				// Tile 0 draws nothing; any other value is an image id drawn on layer 40, below
				// the objects.
				if (t != 0) {
					Renderer.addImage(t, c * GameWorld.TILE, r * GameWorld.TILE, Graphics.TOP | Graphics.LEFT, (byte)0, 40);
				}
			}
		}
		if (withActors) {
			for (int i = 0; i < this.actors.size(); ++i) {
				((Actor)this.actors.elementAt(i)).draw();
			}
			this.player.draw();
		}
	}

	public void drawHud(final Graphics g) {
		Renderer.addRect((byte)1, Camera.x + 4, Camera.y + 4, 51, 6, false, Graphics.TOP | Graphics.LEFT, 16777215, 90);
		// The bar is hp / 2 px wide inside a 51 px frame, so 100 hp fills 50 px and 90 hp fills 45
		// px.
		Renderer.addRect((byte)1, Camera.x + 5, Camera.y + 5, this.player.hp / 2, 5, true, Graphics.TOP | Graphics.LEFT, 16711680, 90);
		for (int i = 0; i < this.lives; ++i) {
			Renderer.addRect((byte)1, Camera.x + 60 + i * 8, Camera.y + 4, 6, 6, true, Graphics.TOP | Graphics.LEFT, 65280, 90);
		}
		Renderer.addText((byte)4, String.valueOf(this.score), Camera.x + 172, Camera.y + 2, Graphics.TOP | Graphics.RIGHT, 16777215, 90);
	}

	public void keyPressed(final int keyCode) {
		final Actor p = this.player;
		if (!p.inputEnabled) {
			return;
		}
		// ready means on the ground and standing, walking or crouching; most actions require it.
		final boolean ready = p.onGround && (p.state <= 1 || p.state == 3);
		switch (keyCode) {
			case GameCanvas.KEY_LEFT:
			case GameCanvas.KEY_4: {
				p.move = -1;
				p.facing = 2;
				break;
			}
			case GameCanvas.KEY_RIGHT:
			case GameCanvas.KEY_6: {
				p.move = 1;
				p.facing = 3;
				break;
			}
			case GameCanvas.KEY_UP:
			case GameCanvas.KEY_2: {
				if (ready) {
					p.vy = -GameWorld.JUMP;
					p.setState((byte)2);
				}
				else if (!p.onGround && (this.skills & 2) != 0 && p.wall() != 0) {
					p.facing = (byte)((p.wall() > 0) ? 2 : 3);
					p.vy = -GameWorld.JUMP;
					p.setState((byte)10);
				}
				break;
			}
			case GameCanvas.KEY_DOWN:
			case GameCanvas.KEY_8: {
				// Down while crouching slides if skill 4 is known; otherwise, when ready, it
				// crouches.
				if (p.state == 3) {
					if ((this.skills & 4) != 0) {
						p.setState((byte)9);
					}
				}
				else if (ready) {
					p.setState((byte)3);
				}
				break;
			}
			case GameCanvas.KEY_FIRE:
			case GameCanvas.KEY_5: {
				// Fire first tries to collect an overlapping item. Only when there is none does it
				// punch, or with skill 1 turn a running first punch into the second.
				if (this.pickUp()) {
					break;
				}
				if (p.state == 4) {
					if ((this.skills & 1) != 0) {
						p.setState((byte)5);
					}
				}
				else if (ready) {
					p.setState((byte)4);
				}
				break;
			}
			case GameCanvas.KEY_1:
			case GameCanvas.KEY_3: {
				if (p.state == 6) {
					// A second kick key during a kick spends KICK_COST hp on the strong kick; key
					// 3 kicks rightward and key 1 leftward.
					p.hp -= GameWorld.KICK_COST;
					p.setState((byte)7);
				}
				else if (ready) {
					p.facing = (byte)((keyCode == GameCanvas.KEY_3) ? 3 : 2);
					p.vy = -GameWorld.JUMP;
					p.setState((byte)6);
				}
				break;
			}
		}
	}

	public void keyReleased() {
		// Releasing any key stops walking.
		this.player.move = 0;
	}

	// items: type 1 teaches skill (value), type 2 is a note worth value
	private boolean pickUp() {
		// Every note except the one picked up is counted, so notes ends as the number still left
		// after this pickup.
		int notes = 0;
		Actor found = null;
		for (int i = 0; i < this.actors.size(); ++i) {
			final Actor a = (Actor)this.actors.elementAt(i);
			if (a.type != 0 && found == null && this.player.overlaps(a)) {
				found = a;
			}
			else if (a.type == 2) {
				++notes;
			}
		}
		if (found == null) {
			return false;
		}
		this.actors.removeElement(found);
		if (found.type == 1) {
			// Skill items set bit value - 1, e.g. value 3 sets 4, and open dialog number value.
			this.skills |= 1 << (found.value - 1);
			GameCanvas.instance.dialogMode = (byte)found.value;
		}
		else {
			this.score += found.value;
			// Notes only add to the score until the last one, which opens dialog 4.
			if (notes > 0) {
				return true;
			}
			GameCanvas.instance.dialogMode = 4;
		}
		GameCanvas.setState(GameCanvas.STATE_DIALOG);
		return true;
	}
}
