/*
 * Draws the fixed scenery parts of the current room, each at a set world position shifted by the
 * camera. PART_RECTS gives each part's position and the progress flags that show or hide it.
 * PART_IMAGES gives the image ids each part uses, and PARTS_BY_TYPE lists which parts belong to
 * each room of each stage. loadImages must fill game.thingImages before draw runs, and
 * updateVisibility decides which parts draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PartDrawer {
    public Game game;
    public boolean[] visible;
    // x, y, flag that shows the part (-1: always shown), flag that hides it (-1: never hidden)
    public static final short[][] PART_RECTS = {
        {32, 48, -1, 4},
        {64, 56, -1, -1},
        {24, 64, -1, 5},
        {16, 0, 39, -1},
        {128, 0, -1, -1},
        {107, 0, -1, 11},
        {48, 80, 12, -1},
        {16, 0, -1, -1},
        {64, 0, -1, -1},
        {128, 0, -1, -1},
        {16, 16, -1, 13},
        {16, 48, 13, -1},
        {24, 32, -1, 15},
        {30, 90, -1, 16},
        {128, 0, 41, -1},
        {22, 72, -1, -1},
        {62, 98, -1, -1},
        {112, 16, -1, 23},
        {128, 16, -1, 23},
        {144, 16, -1, 23},
        {128, 16, 23, -1},
        {32, 16, -1, -1},
        {80, 16, 37, -1},
        {128, 16, -1, -1},
        {48, 16, -1, 37},
        {50, 19, 37, -1},
        {112, 128, -1, 38},
        {96, 112, 67, 68},
        {64, 32, 40, -1},
        {75, 0, 11, -1},
        {32, 112, -1, 10},
        {34, 50, -1, 19},
        {144, 144, -1, 34},
        {16, 96, 71, -1},
        {848, 32, -1, 74},
        {96, 0, -1, -1},
        {80, 128, -1, -1},
        {96, 112, -1, -1},
        {128, 112, -1, -1},
        {192, 48, -1, 75}
    };
    public static final byte[][] PART_LAYOUT = {
        {10, 2, 5, 1, 3},
        {10, 2, 5, 1, 4},
        {10, 2, 5, 2, 3},
        {10, 2, 5, 2, 4},
        {24, 3, 5, 3, 2},
        {24, 3, 5, 4, 2},
        {34, 5, 2, 53, 3},
        {36, 5, 1, 5, 8},
        {36, 5, 1, 5, 9},
        {37, 5, 1, 6, 7},
        {37, 5, 1, 6, 8},
        {37, 5, 1, 6, 9},
        {37, 5, 1, 7, 7},
        {37, 5, 1, 7, 8},
        {37, 5, 1, 7, 9},
        {38, 5, 1, 8, 7},
        {38, 5, 1, 8, 8},
        {38, 5, 1, 8, 9},
        {38, 5, 1, 9, 7},
        {38, 5, 1, 9, 8},
        {38, 5, 1, 9, 9},
        {39, 5, 2, 12, 3},
        {39, 5, 2, 13, 3}
    };
    /**
     * Indexed by part number, in the same order as PART_RECTS. A part with three image ids is
     * animated by draw, and the others are static.
     */
    public static final byte[][] PART_IMAGES = {{0}, {1}, {2}, {3}, {3}, {4}, {5}, {3}, {3}, {3}, {6}, {7}, {8}, {9}, {3}, {10, 11, 27}, {12, 13, 28}, {14}, {15}, {16}, {17}, {18}, {18}, {18}, {19}, {20}, {21}, {22}, {23}, {4}, {24}, {25}, {26}, {29}, {30}, {31}, {32}, {33}, {34}, {35}};
    /**
     * Indexed by stage, then by room. Each row starts with a count, followed by that many part
     * numbers, so {3, 3, 4, 30} holds parts 3, 4 and 30, and {0} is a room with no parts.
     */
    public static final byte[][][] PARTS_BY_TYPE = {
        {{0}},
        {{2, 0, 1}},
        {{1, 2}, {3, 3, 4, 30}, {2, 5, 29}, {1, 6}, {0}, {5, 7, 8, 9, 10, 11}, {1, 12}, {1, 13}, {3, 14, 15, 16}},
        {{1, 28}, {4, 17, 18, 19, 20}, {0}, {0}, {3, 21, 22, 23}, {3, 24, 25, 32}, {1, 26}, {0}},
        {{0}, {0}, {0}, {0}, {0}, {1, 27}, {0}, {0}},
        {{1, 33}, {3, 36, 37, 38}, {3, 34, 35, 39}},
        {{1, 31}}
    };

    public PartDrawer(Game game) {
        // PART_IMAGES and PART_RECTS both have 40 rows, and updateVisibility writes one entry for
        // every PART_RECTS row, so the two tables must stay the same length.
        visible = new boolean[PART_IMAGES.length];
        this.game = game;
    }

    public void loadImages() {
        // Image ids in PART_IMAGES run from 0 to 35, so this array must grow if a higher id is
        // added.
        game.thingImages = new Image[36];
        // Loads images for every room of the stage up front, so changing rooms needs no loading.
        // game.roomCount must not exceed the stage's room rows. The null check loads an image
        // shared by several parts only once.
        for (int room = 0; room < game.roomCount; room++) {
            byte[] parts = PARTS_BY_TYPE[game.stage][room];
            for (int index = 0; index < parts[0]; index++) {
                byte[] images = PART_IMAGES[parts[1 + index]];
                for (int imageIndex = 0; imageIndex < images.length; imageIndex++) {
                    if (game.thingImages[images[imageIndex]] == null) {
                        game.thingImages[images[imageIndex]] = game.loadImage("/thing/" + images[imageIndex] + ".png");
                    }
                }
            }
        }
    }

    public void unloadImages() {
        game.thingImages = null;
    }

    public void draw(Graphics graphics) {
        byte[] parts = PARTS_BY_TYPE[game.stage][game.room];
        // Every animated part lists three images, so cycle / 10 must stay below 3. For example, a
        // cycle of 25 selects the third image.
        int cycle = game.frameCycle(30);
        for (int index = 0; index < parts[0]; index++) {
            if (visible[parts[1 + index]]) {
                int x = PART_RECTS[parts[1 + index]][0];
                int y = PART_RECTS[parts[1 + index]][1];
                byte[] images = PART_IMAGES[parts[1 + index]];
                if (images.length > 1) {
                    // Anchor 0 places the image's top-left corner at the part's position.
                    graphics.drawImage(game.thingImages[images[cycle / 10]], x - game.cameraX, y - game.cameraY, 0);
                } else {
                    graphics.drawImage(game.thingImages[images[0]], x - game.cameraX, y - game.cameraY, 0);
                }
            }
        }
    }

    /**
     * The hide pass runs after the show pass, so the hide flag wins. Part 27 ({96, 112, 67, 68})
     * appears once flag 67 is set and vanishes again once flag 68 is set.
     */
    public void updateVisibility() {
        int length = PART_RECTS.length;
        for (int i = 0; i < length; i++) {
            // A negative show flag means the part is always shown.
            if (PART_RECTS[i][2] < 0) {
                visible[i] = true;
            } else if (game.progress.flags[PART_RECTS[i][2]]) {
                visible[i] = true;
            } else {
                visible[i] = false;
            }
        }
        for (int i = 0; i < length; i++) {
            if (PART_RECTS[i][3] >= 0 && game.progress.flags[PART_RECTS[i][3]]) {
                visible[i] = false;
            }
        }
    }
}
