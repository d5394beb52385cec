/**
 * Holds the shared view origin in static fields for drawing.
 */
public final class Camera {
	public static int x = 0;
	public static int y = 0;

	public void setPosition(final int x, final int y) {
		Camera.x = x;
		Camera.y = y;
	}
}
