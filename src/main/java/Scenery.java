/*
 * Places fixed scenery objects for the current map and floor: it loads their images, decides from
 * story flags which are shown, and draws them relative to the camera. layouts lists, for each map
 * and floor, the object indices present there. Each object index selects an image id list in
 * imageIds and a position with a show flag and a hide flag in rects. loadImages fills
 * game.thingImages and update recomputes visible from game.storyFlags, and draw reads both, so
 * both must run before draw shows anything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scenery {
	/**
	 * Indexed by mapId, then floor. The first byte of each row counts the object indices that
	 * follow, so {3, 14, 15, 16} lists objects 14, 15 and 16, and {0} is a floor with no scenery.
	 */
	public static final byte layouts[][][] = {
			{
					{ 0 }
			},
			{
					{ 2, 0, 1 }
			},
			{
					{ 1, 2 },
					{ 3, 3, 4, 30 },
					{ 2, 5, 29 },
					{ 1, 6 },
					{ 0 },
					{ 5, 7, 8, 9, 10, 11 },
					{ 1, 12 },
					{ 1, 13 },
					{ 3, 14, 15, 16 }
			},
			{
					{ 1, 28 },
					{ 4, 17, 18, 19, 20 },
					{ 0 },
					{ 0 },
					{ 3, 21, 22, 23 },
					{ 3, 24, 25, 32 },
					{ 1, 26 },
					{ 0 }
			}, { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 1, 27 }, { 0 }, { 0 } },
			{
					{ 1, 33 },
					{ 3, 36, 37, 38 },
					{ 3, 34, 35, 39 }
			}, { { 1, 31 } } };
	/**
	 * For each object, the thingImages slots it uses: one id draws a still image and three ids are
	 * animation frames. All ids stay below 36, the size of the array that loadImages allocates.
	 */
	public static final byte imageIds[][] = { { 0 }, { 1 }, { 2 }, { 3 },
			{ 3 }, { 4 }, { 5 }, { 3 }, { 3 }, { 3 }, { 6 }, { 7 }, { 8 },
			{ 9 }, { 3 }, { 10, 11, 27 }, { 12, 13, 28 }, { 14 }, { 15 },
			{ 16 }, { 17 }, { 18 }, { 18 }, { 18 }, { 19 }, { 20 }, { 21 },
			{ 22 }, { 23 }, { 4 }, { 24 }, { 25 }, { 26 }, { 29 }, { 30 },
			{ 31 }, { 32 }, { 33 }, { 34 }, { 35 } };
	/**
	 * For each object: world x, world y, the story flag that must be set for it to appear, and the
	 * story flag that hides it; -1 means no flag.
	 */
	public static final short rects[][] = { { 32, 48, -1, 4 },
			{ 64, 56, -1, -1 }, { 24, 64, -1, 5 }, { 16, 0, 39, -1 },
			{ 128, 0, -1, -1 }, { 107, 0, -1, 11 }, { 48, 80, 12, -1 },
			{ 16, 0, -1, -1 }, { 64, 0, -1, -1 }, { 128, 0, -1, -1 },
			{ 16, 16, -1, 13 }, { 16, 48, 13, -1 }, { 24, 32, -1, 15 },
			{ 30, 90, -1, 16 }, { 128, 0, 41, -1 }, { 22, 72, -1, -1 },
			{ 62, 98, -1, -1 }, { 112, 16, -1, 23 }, { 128, 16, -1, 23 },
			{ 144, 16, -1, 23 }, { 128, 16, 23, -1 }, { 32, 16, -1, -1 },
			{ 80, 16, 37, -1 }, { 128, 16, -1, -1 }, { 48, 16, -1, 37 },
			{ 50, 19, 37, -1 }, { 112, 128, -1, 38 }, { 96, 112, 67, 68 },
			{ 64, 32, 40, -1 }, { 75, 0, 11, -1 }, { 32, 112, -1, 10 },
			{ 34, 50, -1, 19 }, { 144, 144, -1, 34 }, { 16, 96, 71, -1 },
			{ 848, 32, -1, 74 }, { 96, 0, -1, -1 }, { 80, 128, -1, -1 },
			{ 96, 112, -1, -1 }, { 128, 112, -1, -1 }, { 192, 48, -1, 75 } };
	public static final byte entries[][] = { { 10, 2, 5, 1, 3 },
			{ 10, 2, 5, 1, 4 }, { 10, 2, 5, 2, 3 }, { 10, 2, 5, 2, 4 },
			{ 24, 3, 5, 3, 2 }, { 24, 3, 5, 4, 2 }, { 34, 5, 2, 53, 3 },
			{ 36, 5, 1, 5, 8 }, { 36, 5, 1, 5, 9 }, { 37, 5, 1, 6, 7 },
			{ 37, 5, 1, 6, 8 }, { 37, 5, 1, 6, 9 }, { 37, 5, 1, 7, 7 },
			{ 37, 5, 1, 7, 8 }, { 37, 5, 1, 7, 9 }, { 38, 5, 1, 8, 7 },
			{ 38, 5, 1, 8, 8 }, { 38, 5, 1, 8, 9 }, { 38, 5, 1, 9, 7 },
			{ 38, 5, 1, 9, 8 }, { 38, 5, 1, 9, 9 }, { 39, 5, 2, 12, 3 },
			{ 39, 5, 2, 13, 3 } };
	public GameCanvas game;
	/**
	 * Indexed by object index; every entry is false until update first runs.
	 */
	public boolean visible[];

	public Scenery(GameCanvas gamecanvas) {
		visible = new boolean[imageIds.length];
		game = gamecanvas;
	}

	public void loadImages() {
		game.thingImages = new Image[36];
		// Covers every floor up to floorCount, so changing floor needs no reload; layouts[mapId]
		// must have at least floorCount rows. The null check loads an id shared by several
		// objects, such as 3, only once.
		for (int i = 0; i < game.floorCount; i++) {
			byte entry[] = layouts[game.mapId][i];
			for (int j = 0; j < entry[0]; j++) {
				byte ids[] = imageIds[entry[1 + j]];
				for (int k = 0; k < ids.length; k++) {
					if (game.thingImages[ids[k]] == null) {
						game.thingImages[ids[k]] = game.loadImage("/thing/"
								+ ids[k] + ".png");
					}
				}

			}

		}

	}

	public void unloadImages() {
		game.thingImages = null;
	}

	public void draw(Graphics g2d) {
		byte l[] = layouts[game.mapId][game.floor];
		int cycle = game.nextCycle(30);
		for (int i = 0; i < l[0]; i++) {
			if (!visible[l[1 + i]]) {
				continue;
			}
			// rects holds world coordinates; subtracting the camera offset gives the screen
			// position of the image's top-left corner.
			short sx = rects[l[1 + i]][0];
			short sy = rects[l[1 + i]][1];
			byte ids[] = imageIds[l[1 + i]];
			// Animated objects need an id for every value cycle / 10 can take.
			if (ids.length > 1) {
				g2d.drawImage(game.thingImages[ids[cycle / 10]], sx
						- game.cameraX, sy - game.cameraY, Graphics.TOP
						| Graphics.LEFT);
			} else {
				g2d.drawImage(game.thingImages[ids[0]], sx - game.cameraX, sy
						- game.cameraY, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	public void update() {
		int count = rects.length;
		for (int i = 0; i < count; i++) {
			if (rects[i][2] < 0) {
				visible[i] = true;
			} else if (game.storyFlags.flags[rects[i][2]]) {
				visible[i] = true;
			} else {
				visible[i] = false;
			}
		}

		// This pass runs after the show pass, so a set hide flag wins. Object 27 {96, 112, 67, 68}
		// appears once flag 67 is set and disappears again once flag 68 is set.
		for (int i = 0; i < count; i++) {
			if (rects[i][3] < 0) {
				continue;
			}
			if (game.storyFlags.flags[rects[i][3]]) {
				visible[i] = false;
			}
		}

	}
}
