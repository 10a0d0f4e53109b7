package unnamed;

/**
 * State of a world that the run loop reads: freeze and timing flags, the cells and their focus.
 */
public class World {
    public boolean frozen;
    public boolean dirty;
    public boolean timing;
    public boolean over;
    public int[] cellIds;
    // [0] sums the closed timing spans, [1] holds the open span's start
    public long[] timestamps = new long[2];
    public int focusCell; // 0 means no cell is focused
    public int focusTimer;
}
