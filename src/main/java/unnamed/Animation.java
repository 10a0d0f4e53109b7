package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Placeholder animation data: no art ships with the game. Every sequence of every animation has
 * the same FRAME_COUNT frames, any sequence index is valid, and each frame is drawn as a plain
 * 15 x 15 box outline centred on the given point.
 */
public class Animation {
    public static final int FRAME_COUNT = 4;

    public final int frameCount(int sequence) {
        return FRAME_COUNT;
    }

    public final void drawFrame(Graphics g, int sequence, int frame, int x, int y) {
        g.drawRect(x - 7, y - 7, 14, 14);
    }
}
