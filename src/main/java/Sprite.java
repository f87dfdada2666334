/*
 * Moves an object in a straight line from a start point until it passes its range, keeping an
 * axis-aligned bounding box in step, and draws it by clipping one frame out of game.heroImage.
 * kind selects everything: kind % 4 gives the direction (up, right, down, left) and kind / 4 a
 * tier with higher speed, range and power. reset must be called before update or draw.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
	/**
	 * For each kind: source x, source y, width, height, and the anchor's offset from the frame's
	 * top-left corner.
	 */
	public static final short frames[][] = { { 218, 37, 4, 6, 2, 3 },
			{ 222, 37, 6, 4, 3, 2 }, { 218, 37, 4, 6, 2, 3 },
			{ 222, 37, 6, 4, 3, 2 }, { 218, 43, 4, 6, 2, 3 },
			{ 222, 43, 6, 4, 3, 2 }, { 218, 43, 4, 6, 2, 3 },
			{ 222, 43, 6, 4, 3, 2 }, { 218, 49, 4, 6, 2, 3 },
			{ 222, 49, 6, 4, 3, 2 }, { 218, 49, 4, 6, 2, 3 },
			{ 222, 49, 6, 4, 3, 2 } };
	public static final byte speeds[] = { 4, 4, 4, 4, 6, 6, 6, 6, 7, 7, 7, 7 };
	public static final byte limits[] = { 40, 40, 40, 40, 60, 60, 60, 60, 70,
			70, 70, 70 };
	public static final byte powers[] = { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 };
	public GameCanvas game;
	public boolean active;
	public int startX, startY, x, y;
	public byte kind;
	public byte dx, dy, power;
	public int left, right, top, bottom;

	public Sprite(GameCanvas gamecanvas) {
		game = gamecanvas;
		active = false;
	}

	public void reset(int x, int y, byte kind) {
		active = true;
		this.x = startX = x;
		this.y = startY = y;
		this.kind = kind;
		power = powers[kind];
		switch (kind) {
		case 0:
		case 4:
		case 8:
			dx = 0;
			dy = (byte) (-1 * speeds[kind]);
			break;
		case 1:
		case 5:
		case 9:
			dx = speeds[kind];
			dy = 0;
			break;
		case 2:
		case 6:
		case 10:
			dx = 0;
			dy = speeds[kind];
			break;
		case 3:
		case 7:
		case 11:
			dx = (byte) (-1 * speeds[kind]);
			dy = 0;
			break;
		}
		// The box is placed around the anchor; kind 1 at x 100 gives left 97 and right 103.
		left = x - frames[kind][4];
		right = left + frames[kind][2];
		top = y - frames[kind][5];
		bottom = top + frames[kind][3];
	}

	public void update() {
		// Only one of dx and dy is nonzero, so this equals the distance travelled. The test runs
		// before the move, so the object overshoots: kind 0 moves at speed 4 with limit 40,
		// reaches 44, and is switched off on the next call.
		if (Math.abs((x + y) - startX - startY) > limits[kind]) {
			active = false;
		} else {
			x += dx;
			y += dy;
			left += dx;
			right += dx;
			top += dy;
			bottom += dy;
			return;
		}
	}

	public void draw(Graphics g2d) {
		int sx = (x - frames[kind][4]) - game.cameraX;
		int sy = (y - frames[kind][5]) - game.cameraY;
		short srcx = frames[kind][0];
		short srcy = frames[kind][1];

		// The whole sheet is drawn shifted by the frame's source origin, so only the clipped frame
		// shows; the clip is then reset to the full screen for later drawing.
		g2d.setClip(sx, sy, frames[kind][2], frames[kind][3]);
		g2d.drawImage(game.heroImage, sx - srcx, sy - srcy, Graphics.TOP
				| Graphics.LEFT);
		g2d.setClip(0, 0, game.screenWidth, game.screenHeight);
	}
}
