/*
 * Animates one player piece on a grid of 15-pixel cells using a body animation plus optional head,
 * weapon and effect slots. Each optional slot is switched on by GameUtil.checkFlag on facing and
 * subType. Callers set position, facing, subType, keys, stance, direction and power; changeAction
 * then restarts the slots for a numbered action and clears the offsets. tick advances the slots
 * and runs the current action's per-tick motion, which moves offsetX and offsetY and can chain
 * into another action. placeAnimations and placeEffect turn screen position plus offset into slot
 * positions, and paint draws the slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite {
    /**
     * -1 means no facing, in which case paint and placeAnimations draw nothing; otherwise it picks
     * the body table as 8 + facing.
     */
    private byte facing = -1;
    /**
     * Stays -1 until the first changeAction, and -1 also suppresses drawing.
     */
    private int currentAction = -1;
    /**
     * Read by action 16 to tell re-entry apart from a first entry.
     */
    private int previousAction;
    private byte subType;
    private int screenX;
    private int screenY;
    /**
     * Pixel displacement from the cell position, driven by the per-action motion in tick.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Queued offsets, copied into offsetX and offsetY on the tick recoverTicks reaches exactly 0.
     */
    private int nextOffsetX;
    private int nextOffsetY;
    private int frameIndex; // Index into AnimTable.animations for the body
    private int stepCounter; // Step counter for current action
    /**
     * Values 1 and 2 give negative motion, 1 and 4 move on Y and others on X; 0 means no push in
     * action 6.
     */
    private byte direction;
    /**
     * Multiplier for the action 6 push distance.
     */
    private byte power;
    /**
     * Key bit mask read by action 14.
     */
    private int keysPressed;
    /**
     * A value of 1 changes action 6's animation and its end rule.
     */
    private int stance;
    private int recoverTicks; // Ticks until the queued offsets take effect
    private AnimPlayer bodyAnim; // Main body animation
    private AnimPlayer headAnim; // Head animation
    private AnimPlayer weaponAnim; // Weapon animation
    private AnimPlayer effectAnim; // Effect animation
    /**
     * Percent of a 15-pixel cell for each step of action 4: an entry v gives 15 * v / 100 pixels,
     * so 65 becomes 9.
     */
    private static byte[] wobbleTable = { 0, -5, -10, 30, 65, 95, 110, 70, 35, 5, -10, 0 };
    /**
     * Same scale, used by action 3: 110 gives 16 pixels.
     */
    private static byte[] bounceTable = { 105, 110, 70, 35 };

    public PlayerSprite() {
        this.bodyAnim = new AnimPlayer();
        this.headAnim = new AnimPlayer();
        this.weaponAnim = new AnimPlayer();
        this.effectAnim = new AnimPlayer();
    }

    // Sets the player position based on grid coordinates and offsets
    public final void setCellPosition(int row, int col, int x0, int y0) {
        // Example: row 2, col 3 with origin (10, 20) gives (62, 57).
        this.screenX = x0 + 7 + (col * 15);
        this.screenY = y0 + 7 + (row * 15);
    }

    // Sets the action and direction with a sub type
    public final void setAction(byte direction, int action, byte subType) {
        // Facing and subType are set first because changeAction reads both when choosing
        // animations.
        setFacing(direction);
        this.subType = subType;
        changeAction(action);
    }

    // Sets the player's facing; -1 also clears the current action
    public final void setFacing(byte direction) {
        this.facing = direction;
        if (this.facing != -1) {
            // Example: facing 2 selects AnimTable.animations[10].
            this.frameIndex = 8 + direction;
        } else {
            this.frameIndex = -1;
            changeAction(-1);
        }
    }

    // Sets the player's sub type
    public final void setSubType(byte subType) {
        this.subType = subType;
    }

    // Updates the player's key state
    public final void setKeys(int keys) {
        this.keysPressed = keys;
    }

    // Sets the player's stance; non-zero values only apply while facing is set
    public final void setStance(int stance) {
        if (stance == 0)
            this.stance = stance;
        if (this.facing != -1)
            this.stance = stance;
    }

    // Sets the direction used for offset movement
    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    // Sets direction and power index
    public final void setDirectionAndPower(byte direction, byte power) {
        this.direction = direction;
        this.power = power;
    }

    // Queues pending Y offset with fulfill tick delay
    public final void setNextOffsetY(int offsetY, int ticks) {
        this.nextOffsetY = offsetY;
        // Both queue setters share recoverTicks, so the later call's delay applies to both
        // offsets.
        this.recoverTicks = ticks;
    }

    // Queues pending X offset with fulfill tick delay
    public final void setNextOffsetX(int offsetX, int ticks) {
        this.nextOffsetX = offsetX;
        this.recoverTicks = ticks;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    // Gets the player's current action
    public final int getAction() {
        return this.currentAction;
    }

    // Gets the player's facing direction
    public final byte getFacing() {
        return this.facing;
    }

    // Gets the player's sub type
    public final byte getSubType() {
        return this.subType;
    }

    /**
     * Each slot flag comes from GameUtil.checkFlag with facing, subType and a mask: 8 for the
     * effect, 2 for the head and 4 for the weapon.
     */
    private boolean hasEffect() {
        return GameUtil.checkFlag(this.facing, this.subType, 8);
    }

    private boolean hasHead() {
        return GameUtil.checkFlag(this.facing, this.subType, 2);
    }

    private boolean hasWeapon() {
        return GameUtil.checkFlag(this.facing, this.subType, 4);
    }

    // Advances all active animation slots and evaluates current action logic
    public final void tick() {
        this.bodyAnim.advance();
        if (hasHead()) {
            this.headAnim.advance();
        }
        if (hasWeapon()) {
            this.weaponAnim.advance();
        }
        if (hasEffect()) {
            this.effectAnim.advance();
        }
        // Actions 3, 4, 5 and 7 set the offsets themselves, so recovery is skipped and the queue
        // is reset with -1 ticks; counting down from there does not reach 0.
        if (this.currentAction != 3 && this.currentAction != 4 && this.currentAction != 5 && this.currentAction != 7) {
            this.recoverTicks--;
            // Queued offsets land only on the tick the count reaches exactly 0.
            if (this.recoverTicks == 0) {
                this.offsetX = this.nextOffsetX;
                this.offsetY = this.nextOffsetY;
                this.nextOffsetX = 0;
                this.nextOffsetY = 0;
            }
            // Ease offsets back towards zero
            if (this.recoverTicks <= 0 && (this.offsetY != 0 || this.offsetX != 0)) {
                int stepX;
                int stepY;
                if (this.offsetY != 0) {
                    if (this.offsetY <= 0) {
                        stepY = 2;
                    } else {
                        stepY = -2;
                    }
                    this.offsetY += stepY;
                    if (Math.abs(this.offsetY) < 2) {
                        this.offsetY = 0;
                    }
                }
                if (this.offsetX != 0) {
                    if (this.offsetX <= 0) {
                        stepX = 2;
                    } else {
                        stepX = -2;
                    }
                    this.offsetX += stepX;
                    if (Math.abs(this.offsetX) < 2) {
                        this.offsetX = 0;
                    }
                }
            }
        } else {
            setNextOffsetX(0, -1);
            setNextOffsetY(0, -1);
        }
        switch (this.currentAction) {
            case 0:
                return;
            case 1:
            case 2:
            case 9:
            case 12:
            case 15:
            default:
                return;
            case 3:
                this.stepCounter++;
                // stepCounter is incremented before indexing, so a run uses entries 1 to 3 and
                // returns to action 0 on the fourth tick.
                if (this.stepCounter >= bounceTable.length) {
                    this.stepCounter = 0;
                    changeAction(0);
                    return;
                }
                int bounceSign = 1;
                if (this.direction == 1 || this.direction == 2) {
                    bounceSign = -1;
                }
                if (this.direction == 1 || this.direction == 4) {
                    // Example: direction 1 at step 2 gives offsetY = -(15 * 70 / 100) = -10.
                    this.offsetY = ((15 * bounceTable[this.stepCounter]) / 100) * bounceSign;
                    return;
                } else {
                    this.offsetX = ((15 * bounceTable[this.stepCounter]) / 100) * bounceSign;
                    return;
                }
            case 4:
                this.stepCounter++;
                // Uses entries 1 to 11, then returns to action 0 on the twelfth tick.
                if (this.stepCounter >= wobbleTable.length) {
                    this.stepCounter = 0;
                    changeAction(0);
                    return;
                }
                int wobbleSign = 1;
                if (this.direction == 1 || this.direction == 2) {
                    wobbleSign = -1;
                }
                if (this.direction == 1 || this.direction == 4) {
                    this.offsetY = ((15 * wobbleTable[this.stepCounter]) / 100) * wobbleSign;
                    return;
                } else {
                    this.offsetX = ((15 * wobbleTable[this.stepCounter]) / 100) * wobbleSign;
                    return;
                }
            case 5:
                // acceleration is 15 to 17, because the absolute remainder of nextInt() by 3 is 0
                // to 2. While offsetY is further below zero than 15 + acceleration, it climbs by
                // acceleration; nearer to zero, it climbs by 7 or 8. Example: -40 rises by 15 to
                // 17.
                int acceleration = 15 + Math.abs(RandomUtil.random.nextInt() % 3);
                if (Math.abs(this.offsetY) > 15 + acceleration) {
                    this.offsetY += acceleration;
                } else {
                    this.offsetY += 7 + Math.abs(RandomUtil.random.nextInt() % 2);
                }
                if (this.offsetY > 0) {
                    this.offsetY = 0;
                    changeAction(0);
                    return;
                }
                return;
            case 6:
                int pushSign = 1;
                if (this.direction == 1 || this.direction == 2) {
                    pushSign = -1;
                }
                // The push uses stepCounter before its increment, so the first tick adds no
                // offset. Example: power 2, direction 3 and stepCounter 2 give offsetX = 20.
                if (this.direction != 0) {
                    if (this.direction == 1 || this.direction == 4) {
                        this.offsetY = pushSign * 5 * this.stepCounter * this.power;
                    } else {
                        this.offsetX = pushSign * 5 * this.stepCounter * this.power;
                    }
                }
                this.stepCounter++;
                // The push ends once stepCounter passes 3. It ends at once if stance is 1 while
                // bodyAnim.ended is false, and after step 2 for subType 7.
                if (this.stepCounter <= 3 && (this.stance != 1 || this.bodyAnim.ended)
                        && (this.subType != 7 || this.stepCounter <= 2)) {
                    return;
                }
                if (this.subType == 7) {
                    spawnEffect(10, 16, this.screenX, this.screenY, this.facing);
                    RandomUtil.post((short) 8, 0);
                }
                // Clearing facing runs changeAction(-1) before action 12 is set, and stance is
                // reset last.
                setFacing((byte) -1);
                changeAction(12);
                setStance(0);
                return;
            case 7:
                // Action 7 starts with offsetY at -15 and offsetX holding screenX, and
                // placeAnimations uses both as absolute coordinates. Each tick drops offsetY by 7
                // to 36 pixels, clamped to screenY, and the action ends once offsetY is within 7
                // of screenY.
                if (this.offsetY + 7 < this.screenY) {
                    this.offsetY += Math.abs(RandomUtil.random.nextInt() % 30) + 7;
                    if (this.offsetY > this.screenY) {
                        this.offsetY = this.screenY;
                        return;
                    }
                    return;
                }
                this.offsetY = 0;
                this.offsetX = 0;
                changeAction(0);
                return;
            case 10:
                // Returns to action 0 on any tick where bodyAnim.ended is false.
                if (!this.bodyAnim.ended) {
                    changeAction(0);
                    return;
                }
                return;
            case 13:
                this.stepCounter++;
                // Moves on to action 6 on the third tick.
                if (this.stepCounter <= 2) {
                    return;
                }
                changeAction(6);
                return;
            case 14:
                this.stepCounter++;
                // On the fourth tick, key bit 32768 spawns an effect at the cell position.
                if (this.stepCounter == 4 && (this.keysPressed & 32768) != 0) {
                    spawnEffect(1, 22, this.screenX, this.screenY, 0);
                }
                if (!this.bodyAnim.ended) {
                    // Key bits are checked in the order 262144, 65536, 131072. The third calls
                    // setAction, setting facing 7 and subType 4, before the final changeAction(0).
                    if ((this.keysPressed & 262144) != 0) {
                        this.subType = 3;
                    } else if ((this.keysPressed & 65536) != 0) {
                        this.subType = 2;
                    } else if ((this.keysPressed & 131072) != 0) {
                        setAction((byte) 7, 0, (byte) 4);
                    } else {
                        this.subType = 1;
                    }
                    changeAction(0);
                    return;
                }
                return;
            case 16:
                this.stepCounter++;
                if (this.stepCounter < 4) {
                    return;
                }
                // The counter stops at 4, which placeAnimations turns into an 8-pixel lift.
                this.stepCounter = 4;
                return;
            case 17:
                // Starting from the 15 set by changeAction(17), offsetY reaches 0 on the fifth
                // tick and snaps back to action 0 on the sixth.
                this.offsetY -= 3;
                if (this.offsetY < 0) {
                    this.offsetY = 0;
                    changeAction(0);
                    return;
                }
                return;
        }
    }

    // Changes action and rebuilds animation slots
    public final void changeAction(int action) {
        this.stepCounter = 0;
        // Action 13 is the only action that keeps the current offsets.
        if (action != 13) {
            this.offsetY = 0;
            this.offsetX = 0;
        }
        boolean keepSequence = false;
        int sequence = -1;
        // previousAction is recorded before the switch so that action 16 can compare against it.
        this.previousAction = this.currentAction;
        this.currentAction = action;
        boolean loopable = false;

        // The head, weapon and effect slots restart on every action change when their flag holds.
        if (hasEffect()) {
            this.effectAnim.play(AnimTable.animations[5], 0, false, true, false);
        }
        if (hasHead()) {
            this.headAnim.play(AnimTable.animations[5], 1, false, true, false);
        }
        if (hasWeapon()) {
            if (this.subType == 5 || this.subType == 6) {
                byte mode = this.subType == 5 ? (byte) 0 : (byte) 1;
                // Example: facing 3 with subType 6 plays sequence 7 of animations[20].
                this.weaponAnim.play(AnimTable.animations[20], (this.facing << 1) + mode, false, true, false);
            } else if (this.subType == 2) {
                this.weaponAnim.play(AnimTable.animations[5], 1, false, true, false);
            } else if (this.subType == 7) {
                this.weaponAnim.play(AnimTable.animations[4], 11, false, true, false);
            } else {
                this.weaponAnim.play(AnimTable.animations[21], 0, false, true, false);
            }
        }
        // With facing -1 this gives 7, but the body animation is not replayed in that case.
        this.frameIndex = 8 + this.facing;
        if (this.subType == 4 && this.facing != -1) {
            this.frameIndex = 15;
            // subType 4 forces table 15 and overwrites facing with 7 while a facing is set.
            this.facing = 7;
        }
        switch (action) {
            case 0:
            case 5:
            case 13:
                sequence = 0;
                if (this.subType == 1) {
                    sequence = 1;
                } else if (this.subType == 4) {
                    this.frameIndex = 15;
                    sequence = 0;
                }
                loopable = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                sequence = 2;
                loopable = true;
                break;
            case 6:
                this.frameIndex = 8 + this.facing;
                if (this.direction == 0) {
                    sequence = 3;
                } else {
                    sequence = 0;
                }
                // Stance 1 switches to table 4 with one sequence per facing, starting at 3.
                if (this.stance == 1) {
                    this.frameIndex = 4;
                    sequence = 3 + this.facing;
                    break;
                }
                break;
            case 7:
                // Sets the absolute start point that action 7's fall in tick works from.
                this.offsetY = -15;
                this.offsetX = this.screenX;
                break;
            case 9:
                this.frameIndex = 8 + this.facing;
                sequence = 0;
                break;
            case 10:
                this.frameIndex = 8 + this.facing;
                sequence = 5;
                break;
            case 14:
                if (this.subType == 7) {
                    spawnEffect(10, 16, this.screenX, this.screenY, this.facing);
                    RandomUtil.post((short) 8, 0);
                    this.subType = 0;
                }
                this.frameIndex = 8 + this.facing;
                sequence = 4;
                setStance(0);
                break;
            case 15:
                keepSequence = true;
                this.frameIndex = 16;
                sequence = this.facing;
                spawnEffect(1, 4, this.screenX, this.screenY, 10);
                break;
            case 16:
                // Re-entering 16 chooses no sequence and leaves keepSequence clear, so only
                // subType 7 replaces the running body animation.
                if (this.previousAction != action) {
                    keepSequence = true;
                    this.frameIndex = 16;
                    sequence = 28 + this.facing;
                    break;
                }
                break;
            case 17:
                keepSequence = true;
                this.frameIndex = 16;
                sequence = this.facing;
                this.offsetY = 15;
                break;
        }
        // subType 7 swaps in table 16, sequence 21 + facing, for every action except 15, 17 and a
        // first entry into 16.
        if (this.subType == 7 && !keepSequence) {
            this.frameIndex = 16;
            sequence = 21 + this.facing;
        }
        // Actions that choose no sequence, such as 7 and 12, leave the running body animation in
        // place unless subType 7 sets one, and so does a cleared facing.
        if (sequence != -1 && this.facing != -1) {
            this.bodyAnim.play(AnimTable.animations[this.frameIndex], sequence, false, loopable, false);
        }
    }

    // Positions all active animation slots at current offset
    public final void placeAnimations() {
        if (this.facing == -1 || this.currentAction == -1) {
            return;
        }
        if (hasHead()) {
            this.headAnim.setPosition(this.screenX + this.offsetX, this.screenY + this.offsetY);
        }
        if (this.subType == 7 && (this.currentAction == 0 || this.currentAction == 2 || this.currentAction == 1)) {
            // Example: with floorY 0 the limit is 22; at screenY 22 the jitter is -1 to 1, and at
            // smaller screenY it is -2 to 2.
            int wallYMin = GameUtil.floorY + 7 + 15;
            if (this.screenY <= wallYMin) {
                int randomRange = 3;
                if (this.screenY == wallYMin) {
                    randomRange = 2;
                }
                this.offsetX = RandomUtil.random.nextInt() % randomRange;
                this.offsetY = RandomUtil.random.nextInt() % randomRange;
            }
        }
        // Most actions draw at cell position plus offset. Action 7 uses the offsets alone, 9, 10
        // and 14 ignore them, 15 and 17 use only offsetY, and 16 rises 2 pixels per step.
        switch (this.currentAction) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 13:
                this.bodyAnim.setPosition(this.screenX + this.offsetX, this.screenY + this.offsetY);
                break;
            case 7:
                this.bodyAnim.setPosition(this.offsetX, this.offsetY);
                break;
            case 9:
            case 10:
            case 14:
                this.bodyAnim.setPosition(this.screenX, this.screenY);
                break;
            case 15:
            case 17:
                this.bodyAnim.setPosition(this.screenX, this.screenY + this.offsetY);
                break;
            case 16:
                this.bodyAnim.setPosition(this.screenX, this.screenY - (this.stepCounter << 1));
                break;
        }
        if (hasWeapon()) {
            this.weaponAnim.setPosition(this.screenX + this.offsetX, this.screenY + this.offsetY);
        }
    }

    // Positions the effect slot at current offset
    public final void placeEffect() {
        if (hasEffect()) {
            this.effectAnim.setPosition(this.screenX + this.offsetX, this.screenY + this.offsetY);
        } else if (this.currentAction == 14) {
            placeAnimations();
        }
    }

    // Draws the body, then the head, weapon and effect slots where their flag holds
    public final void paint(Graphics g) {
        if (this.facing == -1 || this.currentAction == -1) {
            return;
        }
        this.bodyAnim.paint(g);
        if (hasHead()) {
            this.headAnim.paint(g);
        }
        if (hasWeapon()) {
            this.weaponAnim.paint(g);
        }
        if (hasEffect()) {
            this.effectAnim.paint(g);
        }
    }

    private static void spawnEffect(int id, int animId, int screenX, int screenY, int sequence) {
        // Each effect starts with zero for the two values after its coordinates before being
        // handed to GameUtil.addEffect.
        Effect effect = new Effect();
        effect.setup(id, animId, screenX, screenY, 0, 0, sequence);
        GameUtil.addEffect(effect);
    }
}
