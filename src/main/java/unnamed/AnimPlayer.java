package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One animation slot: plays a sequence of an animation at a position, looping or once.
 */
public class AnimPlayer {
    public boolean ended; // a sequence played once has stopped on its last frame
    private Animation animation;
    private int sequence;
    private int frame;
    private boolean loop;
    private int x;
    private int y;

    // Restarts at frame 0. The third and fifth flags are false at every call and unused.
    public final void play(Animation animation, int sequence, boolean flag, boolean loop, boolean flag2) {
        this.animation = animation;
        this.sequence = sequence;
        this.loop = loop;
        this.frame = 0;
        this.ended = false;
    }

    // Steps one frame; at the end it loops, or stays on the last frame and ends
    public final void advance() {
        if (this.animation == null) {
            return;
        }
        if (this.frame + 1 < this.animation.frameCount(this.sequence)) {
            this.frame++;
        } else if (this.loop) {
            this.frame = 0;
        } else {
            this.ended = true;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        if (this.animation != null) {
            this.animation.drawFrame(g, this.sequence, this.frame, this.x, this.y);
        }
    }
}
