package unnamed;

/**
 * A one-shot animation spawned at a point, dropped by the level once it has ended.
 */
public class Effect {
    public AnimPlayer anim;

    // Plays the sequence of animations[animId] once at x, y. The id and the two middle
    // ints are not used.
    public final void setup(int id, int animId, int x, int y, int arg1, int arg2, int sequence) {
        this.anim = new AnimPlayer();
        this.anim.play(AnimTable.animations[animId], sequence, false, false, false);
        this.anim.setPosition(x, y);
    }
}
