package unnamed;

/**
 * The level's clock: the last time it was given and whether it is started.
 */
public class Timeline {
    public boolean started;
    public long time;

    public final void start() {
        this.started = true;
    }

    public final void stop() {
        this.started = false;
    }

    // Keeps the time given, which is game time less paused time
    public final void update(long time) {
        this.time = time;
    }
}
