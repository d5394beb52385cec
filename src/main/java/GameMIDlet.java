/*
 * Starts the game by creating the canvas once and showing it, then runs a thread that repaints
 * about every 80 ms while GameCanvas.running is true. exitGame clears that flag and ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet instance;
	GameCanvas canvas;
	Thread loop;

	public GameMIDlet() {
		GameMIDlet.instance = this;
	}

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
		// The loop thread starts only once, so a later startApp does not add a second one.
		if (this.loop == null) {
			GameCanvas.running = true;
			this.loop = new Thread(this);
			this.loop.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
		GameCanvas.running = false;
	}

	public void run() {
		while (GameCanvas.running) {
			this.canvas.repaint();
			this.canvas.serviceRepaints();
			try {
				Thread.sleep(80);
			}
			catch (final InterruptedException e) {
				return;
			}
		}
	}

	public static void exitGame() {
		GameMIDlet.instance.destroyApp(true);
		GameMIDlet.instance.notifyDestroyed();
	}
}
