package unnamed;

/**
 * Board geometry, the sprites' slot flags and the level's effects.
 */
public class GameUtil {
    public static int floorY = 0; // top edge of the board

    // Whether a sprite of this subType has the slot: 2 head, 4 weapon, 8 effect
    public static boolean checkFlag(byte facing, byte subType, int flag) {
        if (facing == -1) {
            return false;
        }
        return (TableData.slotFlags[subType] & flag) != 0;
    }

    // Adds an effect to those the level ticks and draws
    public static void addEffect(Effect effect) {
        GameEngine.currentLevel().effects.addElement(effect);
    }
}
