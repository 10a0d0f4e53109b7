package unnamed;

import java.util.Random;

/**
 * The game's random source, and event posting for the sprites.
 */
public class RandomUtil {
    public static Random random = new Random();

    // Posts an event with an int argument, split into its high and low 16 bits
    public static void post(short type, int arg) {
        GameEngine.postEvent(type, (short) (arg >> 16), (short) arg, GameEngine.midlet);
    }
}
