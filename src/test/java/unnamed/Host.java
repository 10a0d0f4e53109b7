package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless host, once a JVM, and reads the game's state.
 */
final class Host {
    static GameMidlet start() {
        if (GameEngine.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMidlet"});
        }
        await(() -> GameEngine.canvas != null && GameEngine.canvas.isShown() && !GameEngine.midlet.paused);
        return GameEngine.midlet;
    }

    // Polls the condition for up to ten seconds
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // A pixel of the last frame the engine drew, as 0xRRGGBB
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) field(GameEngine.engine, "image")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
