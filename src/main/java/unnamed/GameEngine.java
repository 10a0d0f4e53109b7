package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine. Its state lives in statics shared by GameMidlet, the canvas and the sprites; an
 * instance keeps the off-screen image a frame is drawn into.
 */
public class GameEngine {
    // One slot for each registered thread: the constructing thread and the game thread
    public static Thread[] threads = new Thread[2];
    public static int threadCount;
    public static GameMidlet midlet;
    public static GameContext context;
    public static GameEngine engine;
    public static LevelState level;
    public static GameCanvas canvas;
    public static boolean renderPending;
    public static int frameDelay = 50;
    private static int keyState; // bits 15 to 22 for the keys of TableData.keyCodes
    private static boolean initialized;
    private Image image;

    public GameEngine(Image image) {
        this.image = image;
    }

    // The off-screen image a frame is drawn into
    public static Image createFrameImage() {
        // The size of the default device's screen
        return Image.createImage(176, 220);
    }

    // Draws the level into the off-screen image, then the image onto the screen
    public final void render(Graphics screen) {
        Graphics g = this.image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
        g.setColor(0x000000);
        LevelState level = currentLevel();
        for (int i = 0; i < level.sprites.length; i++) {
            level.sprites[i].paint(g);
        }
        for (int i = 0; i < level.effects.size(); i++) {
            ((Effect) level.effects.elementAt(i)).anim.paint(g);
        }
        // The focus frame shows for the first half of each 150 ms blink cycle
        if (level.focusCell != 0 && level.focusTimer < 75) {
            int cell = level.focusCell - 1;
            g.setColor(0xFF0000);
            g.drawRect((cell % 11) * 15 - 1, GameUtil.floorY + (cell / 11) * 15 - 1, 16, 16);
        }
        screen.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Queues an event for the run loop: type in bits 48-63, high and low as unsigned 16 bits in
     * 32-47 and 16-31. With all eight slots live the event is dropped.
     */
    public static void postEvent(short type, short high, short low, GameMidlet midlet) {
        synchronized (midlet.eventQueue) {
            if (midlet.eventCount < midlet.eventQueue.length) {
                midlet.eventQueue[midlet.eventCount++] = (long) type << 48
                        | (long) (high & 0xFFFF) << 32 | (long) (low & 0xFFFF) << 16;
            }
        }
    }

    // Holds game time from now and queues the pause
    public static void pauseGame(GameMidlet m) {
        if (m.pauseStartTime == -1) {
            m.pauseStartTime = System.currentTimeMillis();
        }
        // A startApp before the pause is drained still queues a resume
        m.resumeRequested = true;
        postEvent((short) 5, (short) 0, (short) 0, m);
    }

    // Makes the canvas current again. The host hides and shows a canvas that is set current while
    // it is current already, which would pause the game again, so that one is left alone.
    public static void resumeGame() {
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
    }

    public static void setInitialized(boolean initialized) {
        GameEngine.initialized = initialized;
    }

    public static void destroyGame(GameMidlet m) {
        m.destroyApp(true);
        m.notifyDestroyed();
    }

    public static void keyPressed(int keyCode) {
        keyState |= keyBit(keyCode);
    }

    public static void keyReleased(int keyCode) {
        keyState &= ~keyBit(keyCode);
    }

    // Bit 15 + i for the key code at index i of TableData.keyCodes, 0 for other codes
    private static int keyBit(int keyCode) {
        for (int i = 0; i < TableData.keyCodes.length; i++) {
            if (TableData.keyCodes[i] == keyCode) {
                return 1 << (15 + i);
            }
        }
        return 0;
    }

    // Hands the key state to every sprite of the level
    public static void updateInput() {
        LevelState level = currentLevel();
        for (int i = 0; i < level.sprites.length; i++) {
            level.sprites[i].setKeys(keyState);
        }
    }

    // Focuses the cell, restarting its blink, unless it is focused already and force is false
    public static void selectCell(int cellId, boolean force, World world) {
        if (force || world.focusCell != cellId) {
            world.focusCell = cellId;
            world.focusTimer = Integer.MAX_VALUE;
        }
        world.dirty = true;
    }

    public static LevelState currentLevel() {
        return (LevelState) context.world;
    }

    // One step of the level: the sprites, then the effects, dropping those that have ended
    public static void tickWorld() {
        LevelState level = currentLevel();
        for (int i = 0; i < level.sprites.length; i++) {
            level.sprites[i].tick();
            level.sprites[i].placeAnimations();
            level.sprites[i].placeEffect();
        }
        for (int i = level.effects.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) level.effects.elementAt(i);
            effect.anim.advance();
            if (effect.anim.ended) {
                level.effects.removeElementAt(i);
            }
        }
    }
}
