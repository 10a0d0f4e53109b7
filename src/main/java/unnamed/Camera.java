package unnamed;

/**
 * The level's camera state, reset by the run loop on resume.
 */
public class Camera {
    public int shakeTicks;
    public int panX;
    public int panY;
    public int zoom;
}
