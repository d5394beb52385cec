/*
 * Holds one moving body, either the player or a map object, and advances it each frame as a small
 * state machine. update picks a horizontal speed from the state and held input. moveBody then
 * applies that speed and gravity against GameWorld.solid, and the landing or falling checks switch
 * the state. Objects only walk and turn at walls or ledges, while the player's states are set by
 * GameWorld.keyPressed and timed out here through stateTimer. hits and overlaps give GameWorld its
 * combat tests, and draw queues the current animation frame with Renderer.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
	GameWorld world;
	int kind;
	int role;
	int type = -1;
	int value;
	int x;
	int y;
	int vx;
	int vy;
	int move;
	int width;
	int height;
	int hp;
	byte state;
	int stateTimer;
	/**
	 * facing holds 2 for left and 3 for right; 5 - facing swaps the two, and only 2 makes draw
	 * mirror the image.
	 */
	byte facing = 3;
	boolean inputEnabled = true;
	boolean onGround;
	boolean blocked;

	// kind -1 is the player; other kinds are rows of objectData: type, role, hp, value
	public Actor(final GameWorld world, final int kind) {
		this.world = world;
		this.kind = kind;
		if (kind >= 0) {
			final byte[] data = world.objectData[kind];
			this.type = data[0];
			this.role = data[1];
			this.hp = data[2];
			this.value = data[3];
		}
	}

	/**
	 * Width and height come from roleSizes as a pair per role, so role 2 reads entries 4 and 5;
	 * the player restarts in state 0 and objects in state 1.
	 */
	public void reset(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.vx = 0;
		this.vy = 0;
		this.move = 0;
		this.facing = 3;
		this.width = this.world.roleSizes[this.role * 2];
		this.height = this.world.roleSizes[this.role * 2 + 1];
		this.setState((byte)((this.kind < 0) ? 0 : 1));
	}

	public void setState(final byte state) {
		this.state = state;
		this.stateTimer = 0;
		// Returning to state 0 is what hands control back to the player.
		if (state == 0) {
			this.inputEnabled = true;
		}
	}

	/**
	 * Called once per frame; stateTimer rises before anything reads it, so a freshly set state
	 * sees 1 on its first update.
	 */
	public void update() {
		++this.stateTimer;
		final int dir = (this.facing == 2) ? -1 : 1;
		if (this.kind >= 0) {
			// Objects stand still while hurt (state 8) and otherwise walk 1 px a frame toward
			// facing; they walk again on the update where the hurt timer passes 6.
			this.vx = (this.state == 8) ? 0 : dir;
			if (this.state == 8 && this.stateTimer > 6) {
				this.setState((byte)1);
			}
			this.moveBody();
			// Turn round when a wall stopped the move, or when standing and the ground tile one
			// pixel past the leading edge is not solid, which keeps walkers on their platform.
			if (this.blocked || (this.onGround && !this.world.solid(this.x + dir * (this.width / 2 + 1), this.y))) {
				this.facing = (byte)(5 - this.facing);
			}
			return;
		}
		switch (this.state) {
			case 13: {
				this.vx = 2;
				break;
			}
			case 0:
			case 1:
			case 3: {
				// Standing, walking and crouching take their speed from the held direction; any
				// movement switches to walking (1), even from a crouch, and letting go while
				// walking switches to standing (0).
				this.vx = this.move * 2;
				if (this.move != 0 && this.state != 1) {
					this.setState((byte)1);
				}
				else if (this.move == 0 && this.state == 1) {
					this.setState((byte)0);
				}
				break;
			}
			case 4:
			case 5:
			case 8: {
				this.vx = 0;
				// Punches (4, 5) end on the update where the timer reaches 5 and hurt ends when it
				// reaches 9, each time back to standing.
				if (this.stateTimer > ((this.state == 8) ? 8 : 4)) {
					this.setState((byte)0);
				}
				break;
			}
			case 9: {
				// The slide moves 4 px a frame toward facing and drops back to a crouch once its
				// timer passes 8.
				this.vx = dir * 4;
				if (this.stateTimer > 8) {
					this.setState((byte)3);
				}
				break;
			}
			case 6:
			case 7:
			case 10: {
				// Jump kicks and wall jumps keep 3 px forward for their whole flight; only the
				// landing check below ends them.
				this.vx = dir * 3;
				break;
			}
			case 12: {
				this.vx = 0;
				break;
			}
			default: {
				this.vx = this.move * 2;
			}
		}
		this.moveBody();
		// Landing ends a jump (2), the kicks (6, 7), a wall jump (10) and a fall (11); standing or
		// walking off a ledge becomes a fall.
		if (this.onGround) {
			if (this.state == 2 || this.state == 6 || this.state == 7 || this.state == 10 || this.state == 11) {
				this.setState((byte)0);
			}
		}
		else if (this.state <= 1) {
			this.setState((byte)11);
		}
	}

	// x is the middle of the box, y the line under its feet
	private void moveBody() {
		final int half = this.width / 2;
		this.blocked = false;
		int nx = this.x + this.vx;
		if (this.vx != 0) {
			// The box spans x - half to x + half - 1, so this is the column of the leading side,
			// tested at head, middle and feet height.
			final int edge = (this.vx > 0) ? (nx + half - 1) : (nx - half);
			if (this.world.solid(edge, this.y - this.height) || this.world.solid(edge, this.y - this.height / 2) || this.world.solid(edge, this.y - 1)) {
				// Snap flush to the blocking tile, whose left pixel is edge >> 4 << 4: e.g. x 376,
				// half 8, vx 2 gives nx 378 and edge 385 in tile 24 (384..399), so nx becomes 384
				// - 8 = 376.
				nx = (this.vx > 0) ? ((edge >> 4 << 4) - half) : ((edge >> 4 << 4) + GameWorld.TILE + half);
				this.blocked = true;
			}
		}
		this.x = nx;
		// Gravity adds 1 each frame up to 8, so one step stays shorter than a 16 px tile.
		this.vy = (this.vy < 8) ? (this.vy + 1) : 8;
		int ny = this.y + this.vy;
		this.onGround = false;
		// Falling tests both bottom corners one pixel above the new feet line, and a hit snaps y
		// to the top of that tile: e.g. ny 197 gives (196 >> 4) << 4 = 192.
		if (this.vy > 0 && (this.world.solid(this.x - half, ny - 1) || this.world.solid(this.x + half - 1, ny - 1))) {
			ny = ny - 1 >> 4 << 4;
			this.vy = 0;
			this.onGround = true;
		}
		else if (this.vy < 0 && (this.world.solid(this.x - half, ny - this.height) || this.world.solid(this.x + half - 1, ny - this.height))) {
			ny = (ny - this.height >> 4 << 4) + GameWorld.TILE + this.height;
			this.vy = 0;
		}
		this.y = ny;
	}

	// 1 a wall touches the right side, -1 the left, 0 none
	public int wall() {
		final int half = this.width / 2;
		final int top = this.y - this.height / 2;
		// Probes at mid-height one pixel outside each side, since x + half - 1 is the last pixel
		// of the box; the right side wins if both are walls.
		return this.world.solid(this.x + half, top) ? 1 : (this.world.solid(this.x - half - 1, top) ? -1 : 0);
	}

	public boolean overlaps(final Actor a) {
		// Boxes overlap when their centres are closer than the two half widths summed and the
		// vertical spans y - height..y meet; touching edges do not count.
		return Math.abs(this.x - a.x) < (this.width + a.width) / 2 && this.y - this.height < a.y && a.y - a.height < this.y;
	}

	// a punch lands on its second frame; a kick on any enemy not already hurt
	public boolean hits(final Actor a) {
		final boolean active = (this.state == 4 || this.state == 5) ? (this.stateTimer == 2) : ((this.state == 6 || this.state == 7) && a.state != 8);
		// The strike point is 8 px past the front edge, and a target counts if its centre lies
		// within 8 + its half width: e.g. x 100, width 16, facing right reaches 116, so a 16-wide
		// enemy is hit at x 101..131.
		final int reach = this.x + ((this.facing == 2) ? -1 : 1) * (this.width / 2 + 8);
		return active && Math.abs(reach - a.x) < 8 + a.width / 2 && this.y - this.height < a.y && a.y - a.height < this.y;
	}

	public void draw() {
		// The player's animation is chosen by state from the canvas's frameData and an object's by
		// kind; each entry shows for two updates and the sequence loops.
		final byte[] sequence = (this.kind < 0) ? GameCanvas.instance.frameData[this.state] : this.world.objectFrames[this.kind];
		final short[] frame = this.world.roleFrames[this.role][sequence[this.stateTimer / 2 % sequence.length]];
		// The image id is 3 + role, transform 2 mirrors a left-facing body, and the player sits on
		// layer 60, above objects at 50.
		Renderer.addFrame(3 + this.role, this.x, this.y, frame, Graphics.BOTTOM | Graphics.HCENTER, (byte)((this.facing == 2) ? 2 : 0), (this.kind < 0) ? 60 : 50);
	}
}
