package unnamed;

/**
 * The game's animations, one for each entry of TableData.frameTable.
 */
public class AnimTable {
    public static Animation[] animations = createAnimations();

    private static Animation[] createAnimations() {
        Animation[] animations = new Animation[TableData.frameTable.length];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new Animation();
        }
        return animations;
    }
}
