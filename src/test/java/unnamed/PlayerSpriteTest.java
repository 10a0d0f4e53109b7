/*
 * Drives PlayerSprite directly, without the run loop, and reads its private animation slots
 * through Host.field. Each test builds a sprite with the sprite helper and calls step repeatedly,
 * which ticks it and places its animations. It then compares the body animation's x and y with
 * offsets from the cell's resting point, and checks the action, subType or facing the ticks leave
 * behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sprite's actions through its public calls, on a sprite at row 2, column 3: x 52, y 37.
 */
public class PlayerSpriteTest {
    /**
     * Sets position and direction before the action, with zero offsets, power 2, and 0 for the
     * first and third setAction arguments.
     */
    private PlayerSprite sprite(int action, int direction) {
        PlayerSprite sprite = new PlayerSprite();
        sprite.setCellPosition(2, 3, 0, 0);
        sprite.setDirectionAndPower((byte) direction, (byte) 2);
        sprite.setAction((byte) 0, action, (byte) 0);
        return sprite;
    }

    /**
     * Going through Number lets the field be a byte, short or int.
     */
    private static int get(Object object, String name) {
        return ((Number) Host.field(object, name)).intValue();
    }

    // Ticks and places the sprite, then gives the body's x and y
    private static int[] step(PlayerSprite sprite) {
        // Placing after the tick means the body position read back reflects the state this tick
        // produced.
        sprite.tick();
        sprite.placeAnimations();
        Object body = Host.field(sprite, "bodyAnim");
        return new int[] {get(body, "x"), get(body, "y")};
    }

    private static void assertBody(int x, int y, int[] body) {
        assertEquals(x, body[0]);
        assertEquals(y, body[1]);
    }

    @Test
    public void bounceAndWobbleMoveAlongTheDirection() {
        // Direction 4 moves the body down: it starts 16 below and closes in as 16, 10, 5, 0 over
        // four ticks, then the sprite returns to action 0.
        PlayerSprite bounce = sprite(3, 4);
        assertBody(52, 37 + 16, step(bounce));
        assertBody(52, 37 + 10, step(bounce));
        assertBody(52, 37 + 5, step(bounce));
        assertBody(52, 37, step(bounce));
        assertEquals(0, bounce.getAction());
        // Direction 2 gives the same first offset, but to the left along x.
        bounce = sprite(3, 2);
        assertBody(52 - 16, 37, step(bounce));

        PlayerSprite wobble = sprite(4, 3);
        // Eleven ticks swing the body out to 16 and back, overshooting to -1 at each end, and the
        // sprite stays in action 4 throughout.
        int[] expected = {0, -1, 4, 9, 14, 16, 10, 5, 0, -1, 0};
        for (int i = 0; i < expected.length; i++) {
            assertBody(52 + expected[i], 37, step(wobble));
            assertEquals(4, wobble.getAction());
        }
        // The twelfth tick ends the wobble.
        step(wobble);
        assertEquals(0, wobble.getAction());
    }

    @Test
    public void riseClimbsToZeroThenIdles() {
        PlayerSprite rise = sprite(5, 0);
        // From 40 above the cell, the first tick lands 23 to 25 above it, and each later tick may
        // only come closer, never past 0, ending within ten ticks.
        rise.setOffsetY(-40);
        int y = step(rise)[1] - 37;
        assertTrue(y >= -25 && y <= -23);
        for (int i = 0; i < 10 && rise.getAction() == 5; i++) {
            int next = step(rise)[1] - 37;
            assertTrue(next >= y && next <= 0);
            y = next;
        }
        assertEquals(0, rise.getAction());
        // A zero offset ends the rise on its first tick
        rise = sprite(5, 0);
        step(rise);
        assertEquals(0, rise.getAction());
    }

    @Test
    public void pushWaitsThenMovesByPowerAndVanishes() {
        PlayerSprite push = sprite(0, 4);
        push.setOffsetY(5);
        // Action 13 waits: right after the change the body still shows the 5-pixel offset, and the
        // third tick switches to action 6.
        push.changeAction(13);
        push.placeAnimations();
        assertEquals(37 + 5, get(Host.field(push, "bodyAnim"), "y"));
        step(push);
        step(push);
        assertEquals(13, push.getAction());
        step(push);
        assertEquals(6, push.getAction());
        // At power 2 the body moves down in steps of 10: 0, 10, 20.
        assertBody(52, 37, step(push));
        assertBody(52, 37 + 10, step(push));
        assertBody(52, 37 + 20, step(push));
        // The next tick makes the sprite vanish, with facing -1 and action 12.
        step(push);
        assertEquals(-1, push.getFacing());
        assertEquals(12, push.getAction());
        // With stance 1 the push ends at once while the body animation runs
        push = sprite(0, 4);
        push.setStance(1);
        push.changeAction(6);
        step(push);
        assertEquals(12, push.getAction());
    }

    @Test
    public void dropFallsFromAboveOntoItsCell() {
        PlayerSprite drop = sprite(7, 0);
        drop.placeAnimations();
        // With the board's top at 0, the body starts one 15-pixel cell above it.
        assertEquals(-15, get(Host.field(drop, "bodyAnim"), "y"));
        for (int i = 0; i < 20 && drop.getAction() == 7; i++) {
            int[] body = step(drop);
            assertTrue(body[1] <= 37);
        }
        assertEquals(0, drop.getAction());
        assertBody(52, 37, step(drop));
    }

    @Test
    public void keyedChangePicksTheSubTypeByKeyPriority() {
        // Each case pairs key bits with the expected subType. Bit 18 (262144) outranks bits 16 and
        // 17 and gives 3; bit 16 (65536) outranks bit 17 and gives 2; bit 17 (131072) alone gives
        // 4; and no keys give 1.
        int[][] cases = {{262144 | 65536 | 131072, 3}, {65536 | 131072, 2}, {131072, 4}, {0, 1}};
        for (int[] keyed : cases) {
            PlayerSprite sprite = sprite(0, 0);
            sprite.setKeys(keyed[0]);
            sprite.changeAction(14);
            sprite.tick();
            assertEquals(keyed[1], sprite.getSubType());
            assertEquals(0, sprite.getAction());
        }
    }

    @Test
    public void liftRisesAtMostEightAndSinkSettles() {
        PlayerSprite lift = sprite(16, 0);
        // The first tick lifts the body 2, and five more ticks leave it capped at 8 above.
        assertBody(52, 37 - 2, step(lift));
        for (int i = 0; i < 5; i++) {
            step(lift);
        }
        assertBody(52, 37 - 8, step(lift));
        assertEquals(16, lift.getAction());

        // The sink starts 15 below the cell and rises to it, then ends on the next tick
        PlayerSprite sink = sprite(17, 0);
        sink.placeAnimations();
        int y = get(Host.field(sink, "bodyAnim"), "y");
        assertEquals(37 + 15, y);
        // Each tick must raise the body strictly, never above 37, while the action stays 17.
        for (int i = 0; i < 15 && y > 37; i++) {
            int next = step(sink)[1];
            assertTrue(next < y && next >= 37);
            assertEquals(17, sink.getAction());
            y = next;
        }
        assertBody(52, 37, step(sink));
        assertEquals(0, sink.getAction());
    }

    @Test
    public void changeActionPlaysTheSlotsTheSubTypeHas() {
        PlayerSprite sprite = new PlayerSprite();
        // With subType 6, the weapon slot gets animation 20, sequence 7, and the head slot stays
        // empty.
        sprite.setAction((byte) 3, 0, (byte) 6);
        Object weapon = Host.field(sprite, "weaponAnim");
        assertSame(AnimTable.animations[20], Host.field(weapon, "animation"));
        assertEquals(7, get(weapon, "sequence"));
        assertNull(Host.field(Host.field(sprite, "headAnim"), "animation"));

        sprite.setAction((byte) 2, 0, (byte) 7);
        // The weapon object fetched earlier is checked again, so the same slot player is replayed
        // with animation 4, sequence 11.
        assertSame(AnimTable.animations[4], Host.field(weapon, "animation"));
        assertEquals(11, get(weapon, "sequence"));
        Object body = Host.field(sprite, "bodyAnim");
        assertSame(AnimTable.animations[16], Host.field(body, "animation"));
        assertEquals(23, get(body, "sequence"));

        sprite = new PlayerSprite();
        sprite.setAction((byte) 1, 0, (byte) 3);
        // SubType 3 fills both the effect and the weapon slots.
        assertSame(AnimTable.animations[5], Host.field(Host.field(sprite, "effectAnim"), "animation"));
        assertSame(AnimTable.animations[21], Host.field(Host.field(sprite, "weaponAnim"), "animation"));
    }

    @Test
    public void checkFlagReadsTheSubTypesSlots() {
        // A vanished sprite has no slot, even one its subType has
        assertFalse(GameUtil.checkFlag((byte) -1, (byte) 2, 2));
        // SubType 2 has flag 2, the head slot, but not flag 4, the weapon slot.
        assertTrue(GameUtil.checkFlag((byte) 0, (byte) 2, 2));
        assertFalse(GameUtil.checkFlag((byte) 0, (byte) 2, 4));
    }
}
