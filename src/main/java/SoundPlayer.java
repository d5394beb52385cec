/*
 * Plays one looping MIDI track from /n.mid at a time, closing the previous one first; if creating
 * or starting it fails, player stays null.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	Player player;

	public void play(final int n) {
		this.stop();
		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + n + ".mid"), "audio/midi");
			this.player.setLoopCount(-1);
			this.player.start();
		}
		catch (final Exception e) {
			this.player = null;
		}
	}

	public void stop() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
