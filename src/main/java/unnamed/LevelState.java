package unnamed;

import java.util.Vector;

/**
 * The level: a board of 33 cells, 3 rows of 11, each holding a sprite, and the effects in play.
 * Constructing it makes it the context's world.
 */
public class LevelState extends World {
    public boolean suspended;
    public Timeline timeline;
    public long pausedTime;
    public long frameStart;
    public long lastFrameTime;
    public Camera camera;
    public PlayerSprite[] sprites;
    public Vector effects;

    public LevelState() {
        this.timeline = new Timeline();
        this.camera = new Camera();
        this.effects = new Vector();
        this.cellIds = new int[33];
        this.sprites = new PlayerSprite[33];
        for (int i = 0; i < 33; i++) {
            // Cell ids start at 1, since focus 0 means none
            this.cellIds[i] = i + 1;
            this.sprites[i] = new PlayerSprite();
            this.sprites[i].setCellPosition(i / 11, i % 11, 0, GameUtil.floorY);
            this.sprites[i].setAction((byte) RandomUtil.random.nextInt(8), 0, (byte) RandomUtil.random.nextInt(8));
        }
        GameEngine.context.world = this;
    }
}
