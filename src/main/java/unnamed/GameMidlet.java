/*
 * Runs the MIDlet lifecycle and the single game thread that drives the engine. The constructor
 * registers the launching thread and publishes the midlet as GameEngine.midlet. On its first call,
 * startApp builds the game thread, context, engine and level; on later calls it posts a resume
 * event. The game thread's loop drains a small packed event queue and ticks the world. While not
 * paused, it also paces frames, updates the level timeline and repaints the canvas. Pauses are
 * kept out of two clocks: startTime is shifted forward by the paused span for game time, and the
 * level's pausedTime grows so the timeline does not advance.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
    private long startTime; // reference start time, shifted forward by time spent paused
    public long pauseStartTime;       // timestamp when pause started, -1 if not
    /**
     * Fixed eight-slot FIFO of packed events: bits 48-63 hold the event type and bits 16-47 the
     * argument, and slot 0 is the next one to run.
     */
    public long[] eventQueue;
    /**
     * Number of filled slots in eventQueue; the run loop keeps taking events while it is above
     * zero.
     */
    public int eventCount;
    /**
     * Set by event 5 and cleared by event 6; while it is set, a loop pass only handles events,
     * ticks the world and sleeps 100 ms.
     */
    public volatile boolean paused;
    /**
     * Lets startOrResume build the game thread; run clears it once the canvas has been made
     * current.
     */
    public boolean canStart;
    /**
     * When set, startOrResume posts a resume event even if the game is not paused; event 5 clears
     * it.
     */
    public volatile boolean resumeRequested;
    /**
     * Passed to GameEngine.setInitialized after each resume.
     */
    public boolean initialized;
    /**
     * Time of the last event 6; for two seconds after it, every frame is forced to repaint.
     */
    private long lastResumeTime;
    /**
     * Checked at the top of each loop pass and again after the frame's tickWorld, so the thread
     * ends within one pass of destroyApp.
     */
    public volatile boolean destroyed;
    public boolean frameReady;
    /**
     * While paused, the loop calls startOrResume once this is set and the canvas is visible.
     */
    public boolean waitingForShow;
    private Thread gameThread;

    public GameMidlet() {
        // Game time is measured from construction; startOrResume removes paused spans from it.
        this.startTime = System.currentTimeMillis();
        this.pauseStartTime = -1;
        this.eventQueue = new long[8];
        this.lastResumeTime = System.currentTimeMillis();

        // Register the constructing thread
        // The constructing thread takes a slot in GameEngine.threads next to the game thread, one
        // slot per thread.
        GameEngine.threads[GameEngine.threadCount++] = Thread.currentThread();

        // Ready to start the game thread
        this.canStart = true;

        // Set the midlet reference
        GameEngine.midlet = this;
    }

    // Starts or resumes the game
    public void startApp() {
        startOrResume();
    }

    public final void startOrResume() {
        // If we were paused, account for the time spent paused so the run loop's
        // elapsed-time calculation doesn't include the pause duration.
        if (this.pauseStartTime != -1) {
            // Example: started at 1000 and paused from 5000 to 8000, startTime becomes 4000, so at
            // 9000 the game time is 5000 rather than 8000.
            this.startTime += System.currentTimeMillis() - this.pauseStartTime;
            this.pauseStartTime = -1;
        }

        // Taken on the first call only, because gameThread stays null until here and canStart
        // stays true until run starts.
        if (this.gameThread == null && this.canStart) {
            // First launch - create the game thread
            this.gameThread = new Thread(this);
            // The game thread takes the next registry slot after the constructing thread.
            GameEngine.threads[GameEngine.threadCount++] = this.gameThread;

            // Initialize game engine state
            GameEngine.context = new GameContext();
            // Context, engine and level are created before start, since run reads
            // GameEngine.context and GameEngine.level on its first pass.
            GameEngine.context.owner = this;
            GameEngine.engine = new GameEngine(GameEngine.createFrameImage());
            GameEngine.level = new LevelState();

            // Start the game thread
            this.gameThread.start();
        } else if (this.resumeRequested || this.paused) {
            // Later calls hand the resume to the game thread as event 6 instead of changing state
            // on this thread.
            GameEngine.postEvent((short) 6, (short) 0, (short) 0, this);
        }
    }

    // Pauses the game
    public void pauseApp() {
        GameEngine.pauseGame(this);
    }

    // Flags the game loop to stop
    public void destroyApp(boolean unconditional) {
        if (!this.destroyed) {
            this.destroyed = true;
        }
    }

    // Game thread main loop
    public void run() {
        // The canvas is built on the game thread and made current before the loop, so repaint
        // requests from events find it in place.
        GameEngine.canvas = new GameCanvas();
        GameEngine.renderPending = false;
        Display.getDisplay(this).setCurrent(GameEngine.canvas);
        this.canStart = false;
        while (!this.destroyed) {
            long loopStart = System.currentTimeMillis();
            GameEngine.updateInput();

            // Event processing
            while (this.eventCount > 0) {
                short eventType;
                int eventArg;
                // Other threads post into the queue, so the take holds the queue's lock.
                synchronized (this.eventQueue) {
                    // Example: 0x0003000000050000 yields type 3 and argument 5.
                    eventType = (short) (this.eventQueue[0] >>> 48);
                    eventArg = (int) ((this.eventQueue[0] & 0x0000FFFFFFFF0000L) >>> 16);
                    // Moves slots 1-7 down one place so the next event sits in slot 0; with a
                    // single event left, nothing needs moving.
                    if (this.eventCount > 1) {
                        for (int i = 0; i < 7; i++) {
                            this.eventQueue[i] = this.eventQueue[i + 1];
                        }
                    }
                    this.eventCount--;
                }
                switch (eventType) {
                    case 1:
                        GameEngine.keyPressed(eventArg);
                        break;
                    case 2:
                        GameEngine.keyReleased(eventArg);
                        break;
                    case 3:
                        // Select the cell only if it isn't focused already
                        if (GameEngine.level.focusCell != eventArg) {
                            GameEngine.selectCell(eventArg, false, GameEngine.level);
                        }
                        break;
                    // Unlike type 3, this runs even when the cell already has focus.
                    case 4:
                        // Handle cell selection with force
                        GameEngine.selectCell(eventArg, true, GameEngine.level);
                        break;
                    case 5:
                        // Pause
                        this.resumeRequested = false;
                        // Event 5 unfreezes the world and restarts timing and the level timeline;
                        // event 6 reverses each of these steps.
                        this.paused = true;
                        if (GameEngine.context.world.frozen) {
                            GameEngine.context.world.frozen = false;
                            GameEngine.context.world.dirty = true;
                            // Force-select every cell again
                            for (int i = 0; i < 33; i++) {
                                GameEngine.selectCell(GameEngine.context.world.cellIds[i], true, GameEngine.context.world);
                            }
                        }
                        // Start timing if it isn't running
                        if (!GameEngine.context.world.timing) {
                            GameEngine.context.world.timing = true;
                            // timestamps[1] marks the start of the span that event 6 later adds to
                            // timestamps[0].
                            GameEngine.context.world.timestamps[1] = System.currentTimeMillis();
                            LevelState levelState = (LevelState) GameEngine.context.world;
                            if (!levelState.suspended) {
                                // Guarded by suspended, so the timeline is started once and a
                                // repeated event 5 does nothing here.
                                levelState.timeline.start();
                                levelState.suspended = true;
                            }
                        }
                        break;
                    case 6:
                        // Resume
                        this.lastResumeTime = System.currentTimeMillis();
                        if (this.paused) {
                            if (!GameEngine.context.world.frozen) {
                                GameEngine.context.world.frozen = true;
                                GameEngine.context.world.dirty = true;
                            }
                            // Stop timing and add the elapsed span to timestamps[0]
                            if (GameEngine.context.world.timing) {
                                GameEngine.context.world.timing = false;
                                // Example: if timing began at 10000 and the resume comes at 13000,
                                // timestamps[0] grows by 3000 and timestamps[1] returns to 0.
                                GameEngine.context.world.timestamps[0] += System.currentTimeMillis() - GameEngine.context.world.timestamps[1];
                                GameEngine.context.world.timestamps[1] = 0;
                                LevelState levelState = (LevelState) GameEngine.context.world;
                                if (levelState.suspended) {
                                    // pausedTime grows by the span since the last frame began, so
                                    // timeline.update(frameTime - pausedTime) in the frame branch
                                    // resumes from the last frame's time instead of jumping across
                                    // the suspension.
                                    levelState.pausedTime += System.currentTimeMillis() - levelState.frameStart;
                                    // Camera shake, pan and zoom are zeroed so they do not carry
                                    // over the suspension.
                                    levelState.camera.shakeTicks = 0;
                                    levelState.camera.panX = 0;
                                    levelState.camera.panY = 0;
                                    levelState.camera.zoom = 0;
                                    levelState.suspended = false;
                                    levelState.timeline.stop();
                                }
                            }
                            GameEngine.resumeGame();
                            GameEngine.setInitialized(this.initialized);
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException e) {
                            }
                            this.paused = false;
                            this.frameReady = true;
                        }
                        break;
                    case 7:
                        // Event 7 only requests a redraw; the repaint happens in the frame branch
                        // when both flags are set.
                        GameEngine.renderPending = true;
                        GameEngine.context.world.dirty = true;
                        break;
                    case 8:
                        if (!GameEngine.context.world.over) {
                            GameEngine.context.world.over = true;
                        }
                        // Event 8 marks the world over before handing the midlet to
                        // GameEngine.destroyGame.
                        GameEngine.destroyGame(GameEngine.midlet);
                        break;
                }
            }
            // The world is ticked on every pass, paused or not; unpaused passes tick it a second
            // time after the frame update.
            GameEngine.tickWorld();
            if (this.paused) {
                if (this.waitingForShow && GameEngine.canvas.isShown()) {
                    this.waitingForShow = false;
                    startOrResume();
                }
                try {
                    // Paused passes poll ten times a second.
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            } else {
                GameEngine.updateInput();
                GameCanvas gameCanvas = GameEngine.canvas;
                // Game time freezes at pauseStartTime while a pause is pending; otherwise it runs
                // from the shifted startTime.
                int gameTime = this.pauseStartTime == -1 ? (int) (System.currentTimeMillis() - this.startTime) : (int) (this.pauseStartTime - this.startTime);
                GameContext gameContext = GameEngine.context;
                // frameDelta is the game time since the frameTime stored at the end of the
                // previous frame.
                int frameDelta = gameTime - gameCanvas.frameTime;
                if (gameContext.world.focusCell != 0) {
                    // Integer.MAX_VALUE marks a fresh focus and starts the timer at -350; after
                    // that the timer adds frame time and resets to 0 once it would pass 150.
                    // Example: 140 plus a 20 ms delta gives 160, so it resets to 0.
                    if (gameContext.world.focusTimer == Integer.MAX_VALUE) {
                        gameContext.world.focusTimer = -350;
                    } else if (gameContext.world.focusTimer + frameDelta > 150) {
                        gameContext.world.focusTimer = 0;
                    } else {
                        gameContext.world.focusTimer += frameDelta;
                    }
                }
                // Keep at least 25 ms between world frames
                LevelState world = (LevelState) gameContext.world;
                long frameTime = System.currentTimeMillis();
                // Example: if 10 ms have passed since the last frame, the thread sleeps 15 ms.
                long sinceLastFrame = frameTime - world.lastFrameTime;
                if (sinceLastFrame < 25L) {
                    try {
                        Thread.sleep(25L - sinceLastFrame);
                    } catch (InterruptedException e) {
                    }
                }
                // lastFrameTime is taken after the sleep, while frameStart keeps the pre-sleep
                // time that a resume uses to extend pausedTime.
                world.lastFrameTime = System.currentTimeMillis();
                world.frameStart = frameTime;
                // Subtracting pausedTime keeps suspended spans out of the timeline's clock.
                world.timeline.update(frameTime - world.pausedTime);
                world.dirty = true;
                if (world.camera.shakeTicks > 0) {
                    world.camera.shakeTicks--;
                }
                // Vertical pan and zoom are cleared every frame, while panX is left as it is here.
                world.camera.panY = 0;
                world.camera.zoom = 0;
                gameCanvas.frameTime = gameTime;
                GameEngine.renderPending = true;
                GameEngine.tickWorld();
                if (this.destroyed) {
                    return;
                }
                // For two seconds after the last resume, every frame is repainted whether or not
                // the world reports changes.
                if (loopStart - this.lastResumeTime < 2000) {
                    GameEngine.renderPending = true;
                    GameEngine.context.world.dirty = true;
                }
                if (GameEngine.renderPending && GameEngine.context.world.dirty) {
                    GameEngine.canvas.repaint();
                    try {
                        // serviceRepaints makes the paint finish before the pass is timed; any
                        // exception it throws is ignored.
                        GameEngine.canvas.serviceRepaints();
                    } catch (Exception e) {
                    }
                }
                int elapsed = (int) (System.currentTimeMillis() - loopStart);
                // Pads the pass out to GameEngine.frameDelay, and sleeps never less than 1 ms even
                // when the pass ran over. Example: with a delay of 50 and 30 ms used, it sleeps 20
                // ms.
                long sleepTime = GameEngine.frameDelay - elapsed;
                try {
                    if (sleepTime < 1) {
                        sleepTime = 1;
                    }
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
