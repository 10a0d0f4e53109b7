package unnamed;

/**
 * Ties the running MIDlet to the world it plays.
 */
public class GameContext {
    public GameMidlet owner;
    public World world;
}
