package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The running game in MicroEmulator's headless host: start, input, pause, repaint and effects.
 */
public class GameMidletTest {
    private GameMidlet midlet;

    @Before
    public void start() {
        this.midlet = Host.start();
    }

    @Test
    public void startShowsTheBoardAtTheFramePace() {
        assertSame(GameEngine.canvas, Display.getDisplay(this.midlet).getCurrent());
        assertSame(GameEngine.level, GameEngine.context.world);
        // Five frames take at least about five frame delays of game time
        int first = GameEngine.canvas.frameTime;
        int last = first;
        for (int frames = 0; frames < 5; frames++) {
            int previous = last;
            Host.await(() -> GameEngine.canvas.frameTime != previous);
            last = GameEngine.canvas.frameTime;
        }
        assertTrue("5 frames in " + (last - first) + " ms", last - first >= 4 * GameEngine.frameDelay);
        // Every cell of the 3 x 11 board holds an idle sprite and has its box drawn. The game
        // thread may be drawing the next frame while a cell is read, so each read is retried.
        for (int i = 0; i < 33; i++) {
            assertEquals(0, GameEngine.level.sprites[i].getAction());
            int cell = i;
            Host.await(() -> {
                int dark = 0;
                for (int y = 0; y < 15; y++) {
                    for (int x = 0; x < 15; x++) {
                        dark += Host.pixel(cell % 11 * 15 + x, cell / 11 * 15 + y) == 0 ? 1 : 0;
                    }
                }
                return dark >= 14;
            });
        }
    }

    @Test
    public void keysReachEverySprite() {
        GameEngine.canvas.keyPressed(999);
        GameEngine.canvas.keyPressed(TableData.keyCodes[2]);
        awaitKeys(1 << 17);
        GameEngine.canvas.keyReleased(TableData.keyCodes[2]);
        awaitKeys(0);
        // A negative key code comes back whole from the event queue
        short code = TableData.keyCodes[7];
        TableData.keyCodes[7] = -6;
        try {
            GameEngine.canvas.keyPressed(-6);
            awaitKeys(1 << 22);
            GameEngine.canvas.keyReleased(-6);
            awaitKeys(0);
        } finally {
            TableData.keyCodes[7] = code;
        }
    }

    private static void awaitKeys(int keys) {
        Host.await(() -> {
            for (int i = 0; i < 33; i++) {
                if ((Integer) Host.field(GameEngine.level.sprites[i], "keysPressed") != keys) {
                    return false;
                }
            }
            return true;
        });
    }

    // Events are drained in order, so once a key round trip is seen the ones before it are done
    private static void drainEvents() {
        GameEngine.canvas.keyPressed(TableData.keyCodes[0]);
        awaitKeys(1 << 15);
        GameEngine.canvas.keyReleased(TableData.keyCodes[0]);
        awaitKeys(0);
    }

    @Test
    public void pointerSelectsTheCellUnderIt() {
        LevelState level = GameEngine.level;
        // Cell 14 is row 1, column 2
        GameEngine.canvas.pointerDragged(2 * 15 + 3, 15 + 3);
        Host.await(() -> level.focusCell == 14);
        Host.await(() -> Host.pixel(2 * 15 - 1, 15 + 7) == 0xFF0000);
        Host.await(() -> level.focusTimer >= 0 && level.focusTimer != Integer.MAX_VALUE);
        // Dragging over the focused cell leaves the blink running
        GameEngine.canvas.pointerDragged(2 * 15 + 10, 15 + 10);
        drainEvents();
        assertTrue(level.focusTimer >= 0 && level.focusTimer != Integer.MAX_VALUE);
        // Points off the board select nothing
        GameEngine.canvas.pointerPressed(11 * 15, 5);
        GameEngine.canvas.pointerPressed(5, 3 * 15);
        GameEngine.canvas.pointerDragged(-1, 5);
        drainEvents();
        assertEquals(14, level.focusCell);
        // Pressing the focused cell restarts the blink
        GameEngine.canvas.pointerPressed(2 * 15 + 3, 15 + 3);
        Host.await(() -> level.focusTimer < 0 || level.focusTimer == Integer.MAX_VALUE);
        assertEquals(14, level.focusCell);
    }

    @Test
    public void pauseHoldsGameTimeUntilResume() throws Exception {
        LevelState level = GameEngine.level;
        level.camera.panX = 5;
        long pausedTime = level.pausedTime;
        long timed = level.timestamps[0];
        int before = GameEngine.canvas.frameTime;
        Host.await(() -> GameEngine.canvas.frameTime != before);
        long wallStart = System.currentTimeMillis();
        int gameStart = GameEngine.canvas.frameTime;

        MIDletBridge.getMIDletAccess().pauseApp();
        Host.await(() -> this.midlet.paused);
        Thread.sleep(300); // a pause long enough to measure
        MIDletBridge.getMIDletAccess().startApp();
        Host.await(() -> !this.midlet.paused);
        int resumed = GameEngine.canvas.frameTime;
        Host.await(() -> GameEngine.canvas.frameTime != resumed);
        long wall = System.currentTimeMillis() - wallStart;
        int game = GameEngine.canvas.frameTime - gameStart;

        assertTrue("game " + game + " ms of " + wall, game <= wall - 200);
        assertTrue(level.timestamps[0] >= timed + 300);
        assertTrue(level.pausedTime > pausedTime);
        assertEquals(0, level.camera.panX);
        assertEquals(-1, this.midlet.pauseStartTime);
    }

    @Test
    public void hiddenCanvasPausesAndResumesOnceShown() {
        Display display = Display.getDisplay(this.midlet);
        display.setCurrent(new Form("other"));
        Host.await(() -> this.midlet.paused && this.midlet.waitingForShow);
        display.setCurrent(GameEngine.canvas);
        Host.await(() -> !this.midlet.paused);
        assertTrue(GameEngine.canvas.isShown());
    }

    @Test
    public void showNotifyRequestsARepaint() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        Host.await(() -> this.midlet.paused);
        GameEngine.renderPending = false;
        GameEngine.level.dirty = false;
        GameEngine.canvas.showNotify();
        Host.await(() -> GameEngine.renderPending && GameEngine.level.dirty);
        MIDletBridge.getMIDletAccess().startApp();
        Host.await(() -> !this.midlet.paused);
    }

    @Test
    public void effectIsDrawnWhereSpawnedUntilItEnds() {
        Effect effect = new Effect();
        effect.setup(1, 22, 100, 100, 0, 0, 0);
        GameUtil.addEffect(effect);
        // The box's left edge, below the board
        Host.await(() -> Host.pixel(93, 100) == 0);
        Host.await(() -> !GameEngine.level.effects.contains(effect));
        Host.await(() -> Host.pixel(93, 100) == 0xFFFFFF);
        assertTrue(effect.anim.ended);
    }
}
