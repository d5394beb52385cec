/*
 * Collects draw commands for a frame in fixed arrays, each tagged with a layer, so they can be
 * ordered by layer before render paints each slot. add stores up to CAPACITY commands in the next
 * free slot, and queue holds slot indexes in arrival order for that ordering. Images load on first
 * use from /id.png and stay cached in images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {
	public static final int CAPACITY = 512;
	/**
	 * queue[i] names a slot, so the order can change without moving the slot's values.
	 */
	public static int[] queue = new int[Renderer.CAPACITY];
	public static int queueSize = 0;
	public static int[] layers = new int[Renderer.CAPACITY];
	static byte[] kinds = new byte[Renderer.CAPACITY];
	/**
	 * Holds nine ints per slot whose meaning depends on the kind; render shows how each kind
	 * unpacks them.
	 */
	static int[][] values = new int[Renderer.CAPACITY][9];
	static String[] texts = new String[Renderer.CAPACITY];
	static Image[] images = new Image[128];

	public static Image loadImage(final int id) {
		// A failed load returns null and leaves the cache empty, so the next call tries again.
		if (Renderer.images[id] == null) {
			try {
				Renderer.images[id] = Image.createImage("/" + id + ".png");
			}
			catch (final IOException e) {
				return null;
			}
		}
		return Renderer.images[id];
	}

	// kinds: 0 round rectangle, 1 rectangle, 2 arc, 3 image region, 4 text
	private static void add(final byte kind, final int a, final int b, final int c, final int d, final int e, final int f, final int g, final int h, final int i, final String text, final int layer) {
		// Beyond CAPACITY, commands are dropped without notice.
		if (Renderer.queueSize >= Renderer.CAPACITY) {
			return;
		}
		final int slot = Renderer.queueSize++;
		Renderer.queue[slot] = slot;
		Renderer.layers[slot] = layer;
		Renderer.kinds[slot] = kind;
		Renderer.texts[slot] = text;
		final int[] v = Renderer.values[slot];
		v[0] = a;
		v[1] = b;
		v[2] = c;
		v[3] = d;
		v[4] = e;
		v[5] = f;
		v[6] = g;
		v[7] = h;
		v[8] = i;
	}

	public static void addRegion(final int id, final int x, final int y, final int sx, final int sy, final int width, final int height, final int anchor, final byte transform, final int layer) {
		// Region slots hold id, x, y, source x, source y, width, height, anchor and transform, in
		// v[0] to v[8].
		Renderer.add((byte)3, id, x, y, sx, sy, width, height, anchor, transform, null, layer);
	}

	public static void addImage(final int id, final int x, final int y, final int anchor, final byte transform, final int layer) {
		final Image image = Renderer.loadImage(id);
		// The whole image becomes a region starting at source 0,0, at its full size.
		Renderer.addRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
	}

	public static void addFrame(final int id, final int x, final int y, final short[] frame, final int anchor, final byte transform, final int layer) {
		Renderer.addRegion(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	public static void addIntFrame(final int id, final int x, final int y, final int[] frame, final int anchor, final byte transform, final int layer) {
		Renderer.addRegion(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	public static void addByteFrame(final int id, final int x, final int y, final byte[] frame, final int anchor, final byte transform, final int layer) {
		Renderer.addRegion(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	public static void addText(final byte kind, final String text, final int x, final int y, final int anchor, final int color, final int layer) {
		// Text slots keep x, y, anchor and color, and the string goes in texts; render draws it as
		// text only when kind is 4.
		Renderer.add(kind, x, y, anchor, color, 0, 0, 0, 0, 0, text, layer);
	}

	public static void addRect(final byte kind, final int x, final int y, final int width, final int height, final boolean fill, final int anchor, final int color, final int layer) {
		Renderer.addShape(kind, x, y, width, height, 0, 0, fill, anchor, color, layer);
	}

	public static void addShape(final byte kind, final int x, final int y, final int width, final int height, final int a, final int b, final boolean fill, final int anchor, final int color, final int layer) {
		// Shape slots hold x, y, width, height, two corner or arc values, the fill flag, color and
		// anchor.
		Renderer.add(kind, x, y, width, height, a, b, fill ? 1 : 0, color, anchor, null, layer);
	}

	public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor, final int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void render(final Graphics g, final int slot) {
		final int[] v = Renderer.values[slot];
		switch (Renderer.kinds[slot]) {
			case 0: {
				g.setColor(v[7]);
				// v[6] is the fill flag that addShape stored as 1 or 0.
				if (v[6] == 1) {
					g.fillRoundRect(v[0], v[1], v[2], v[3], v[4], v[5]);
					break;
				}
				g.drawRoundRect(v[0], v[1], v[2], v[3], v[4], v[5]);
				break;
			}
			case 1: {
				g.setColor(v[7]);
				if (v[6] == 1) {
					g.fillRect(v[0], v[1], v[2], v[3]);
					break;
				}
				g.drawRect(v[0], v[1], v[2], v[3]);
				break;
			}
			case 2: {
				g.setColor(v[7]);
				if (v[6] == 1) {
					g.fillArc(v[0], v[1], v[2], v[3], v[4], v[5]);
					break;
				}
				g.drawArc(v[0], v[1], v[2], v[3], v[4], v[5]);
				break;
			}
			case 3: {
				// Maps the stored fields to drawRegion's source rectangle, then transform,
				// destination and anchor.
				g.drawRegion(Renderer.loadImage(v[0]), v[3], v[4], v[5], v[6], v[8], v[1], v[2], v[7]);
				break;
			}
			case 4: {
				Renderer.drawText(g, Renderer.texts[slot], v[0], v[1], v[2], v[3]);
				break;
			}
		}
	}
}
