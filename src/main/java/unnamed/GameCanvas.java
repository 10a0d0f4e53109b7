package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen. The engine draws each frame; the host's callbacks post the run loop's
 * events.
 */
public class GameCanvas extends Canvas {
    public int frameTime; // game time of the last frame

    protected void paint(Graphics g) {
        GameEngine.engine.render(g);
    }

    protected void keyPressed(int keyCode) {
        RandomUtil.post((short) 1, keyCode);
    }

    protected void keyReleased(int keyCode) {
        RandomUtil.post((short) 2, keyCode);
    }

    // Selects the cell under the pointer unless it is focused already
    protected void pointerDragged(int x, int y) {
        int cellId = cellAt(x, y);
        if (cellId != 0) {
            RandomUtil.post((short) 3, cellId);
        }
    }

    // Selects the cell under the pointer with force
    protected void pointerPressed(int x, int y) {
        int cellId = cellAt(x, y);
        if (cellId != 0) {
            RandomUtil.post((short) 4, cellId);
        }
    }

    protected void showNotify() {
        RandomUtil.post((short) 7, 0);
    }

    // Pauses; the run loop resumes once the canvas is shown again
    protected void hideNotify() {
        GameEngine.pauseGame(GameEngine.midlet);
        GameEngine.midlet.waitingForShow = true;
    }

    // The id of the board cell at x, y, or 0 off the board
    private static int cellAt(int x, int y) {
        y -= GameUtil.floorY;
        if (x < 0 || y < 0 || x >= 11 * 15 || y >= 3 * 15) {
            return 0;
        }
        return GameEngine.currentLevel().cellIds[(y / 15) * 11 + x / 15];
    }
}
