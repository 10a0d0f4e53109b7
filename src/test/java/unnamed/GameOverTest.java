package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Game over ends the MIDlet; the queue it leaves undrained then shows how events are packed.
 */
public class GameOverTest {
    @Test
    public void gameOverDestroysTheMidlet() {
        GameMidlet midlet = Host.start();
        LevelState level = GameEngine.level;
        PlayerSprite sprite = level.sprites[0];
        sprite.setSubType((byte) 7);
        sprite.changeAction(14);
        Host.await(() -> !GameEngine.threads[1].isAlive());
        assertTrue(level.over);
        assertTrue(midlet.destroyed);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(1, level.effects.size());

        // With the loop gone nothing drains the queue
        midlet.eventCount = 0;
        RandomUtil.post((short) 3, 0x1FFFA);
        RandomUtil.post((short) 1, -6);
        assertEquals(3L << 48 | 0x1FFFAL << 16, midlet.eventQueue[0]);
        assertEquals(1L << 48 | 0xFFFFFFFAL << 16, midlet.eventQueue[1]);
        // A subType-7 sprite ends its push at step 3 with its effect and a game over
        PlayerSprite pushed = new PlayerSprite();
        pushed.setAction((byte) 0, 6, (byte) 7);
        pushed.tick();
        pushed.tick();
        assertEquals(2, midlet.eventCount);
        pushed.tick();
        assertEquals(8L << 48, midlet.eventQueue[2]);
        assertEquals(2, level.effects.size());
        assertEquals(-1, pushed.getFacing());
        // A full queue drops the next event
        for (int i = 3; i < 8; i++) {
            RandomUtil.post((short) 7, i);
        }
        RandomUtil.post((short) 2, 99);
        assertEquals(8, midlet.eventCount);
        assertEquals(7L << 48 | 7L << 16, midlet.eventQueue[7]);
        assertFalse(GameEngine.threads[1].isAlive());
    }
}
