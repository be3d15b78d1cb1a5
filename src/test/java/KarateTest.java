/*
 * Boots the Karate MIDlet headless through MicroEmulator, keeps that one instance and its canvas
 * in static fields every test shares, and drives the canvas directly through keyPressed,
 * commandAction and paint on an offscreen image. Private GameCanvas fields are read and written by
 * reflection, so a test can put the game into a chosen screen, level, health or score table before
 * acting. Because all tests share one canvas, each test first sets the screenState and fields it
 * relies on instead of depending on test order. Only j12 restarts the MIDlet, with file-backed
 * record storage under a temporary home folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Drives the Karate MIDlet that MicroEmulator starts headless, one test a job of ../shared/JOBS.md,
 * then the rules the jobs rest on. The background repaint loop is stopped, so each test paints.
 */
public class KarateTest {

    // The key codes of MicroEmulator's default device.
    static final int FIRE = -5, UP = -1, DOWN = -2;

    /**
     * Set by start and replaced when j12 starts again, so every helper targets the newest
     * instance.
     */
    static Karate karate;
    static GameCanvas canvas;

    /**
     * A fresh temporary folder per test; only j12 uses it, as the user home for file-backed
     * storage.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Record stores kept in memory, so the class-wide run writes nothing to disk.
        start("memory");
    }

    static void start(String rms) throws Exception {
        // Loading Karate through the system class loader lets the cast below and the tests' direct
        // use of GameCanvas statics refer to the classes the emulator is running.
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Karate"});
        karate = (Karate) MIDletBridge.getCurrentMIDlet();
        canvas = karate.gameCanvas;
        waitForCurrent(canvas);
        // Polls up to 100 × 20 ms = 2 s for loading to reach screen 3; on timeout the loop simply
        // falls through.
        for (int i = 0; i < 100 && GameCanvas.screenState != 3; i++) {
            Thread.sleep(20);
        }
        // Joining after the interrupt ensures no loop-driven repaint is still running;
        // serviceRepaints then flushes any repaint it had already queued.
        canvas.loopThread.interrupt();
        canvas.loopThread.join();
        canvas.serviceRepaints();
    }

    static void waitForCurrent(Displayable shown) throws InterruptedException {
        // Display changes are asynchronous, so this polls for up to 2 s; assertSame then fails
        // with both displayables if the wanted one never became current.
        for (int i = 0; i < 100 && karate.display.getCurrent() != shown; i++) {
            Thread.sleep(20);
        }
        assertSame(shown, karate.display.getCurrent());
    }

    /**
     * getDeclaredField finds only fields declared on GameCanvas itself, not inherited ones;
     * setAccessible lifts private access.
     */
    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static void paint() {
        // A new mutable image supplies the graphics context; the tests treat each paint call as
        // one step of the game.
        canvas.paint(Image.createImage(176, 220).getGraphics());
    }

    static HashSet<?> commands() throws Exception {
        // Displayable offers no public getter for its commands, so its declared getCommands is
        // called by reflection; copying into a set makes comparisons ignore order.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return new HashSet<Object>((List<?>) m.invoke(canvas));
    }

    /** Starts a game from the title, with an AI that never moves by itself, past its intro. */
    static void fight() throws Exception {
        // From selection 0, key 2 then fire must reach the fight screen, state 2, with an 800 ms
        // loop interval.
        GameCanvas.screenState = 3;
        set("menuSelection", 0);
        canvas.keyPressed(Canvas.KEY_NUM2);
        canvas.keyPressed(FIRE);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(800, canvas.gameLoop.intervalMillis);
        // Only nextInt() is overridden; Random.nextInt(int) and other methods draw from next(), so
        // they still return real random values.
        canvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        // Five paints run out the round intro; stepTimer 0 confirms the fight is ready for keys.
        for (int i = 0; i < 5; i++) {
            paint();
        }
        assertEquals(0, get("stepTimer"));
    }

    @Test
    public void j01StartBuildsTheFormAndCanvasAndLoadsToTheTitle() throws Exception {
        assertEquals("Hall Of Fame", karate.nameForm.getTitle());
        assertEquals(new HashSet<Object>(Arrays.asList(karate.soundOffCommand,
            karate.mainPageCommand, karate.pauseCommand, karate.topTenCommand)), commands());
        // Forcing screen 0 and clearing topTenImage replays loading: first paint moves to 1,
        // second to 3 and builds the image, third paints the title.
        GameCanvas.screenState = 0;
        set("topTenImage", null);
        paint();
        assertEquals(1, GameCanvas.screenState);
        paint();
        assertEquals(3, GameCanvas.screenState);
        assertNotNull(get("topTenImage"));
        paint();
    }

    @Test
    public void j02TitleKeysToggleTheSelectionAndFireStartsIt() throws Exception {
        GameCanvas.screenState = 3;
        set("menuSelection", 0);
        // Key 7 toggles the selection 0 → 1 → 0; fire on 0 enters state 7, the demo of j03, at a
        // 100 ms interval.
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(1, get("menuSelection"));
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(0, get("menuSelection"));
        canvas.keyPressed(FIRE);
        assertEquals(7, GameCanvas.screenState);
        assertEquals(100, canvas.gameLoop.intervalMillis);
    }

    @Test
    public void j03DemoPlaysItsHintsThenReturnsToTheTitle() throws Exception {
        GameCanvas.screenState = 3;
        set("menuSelection", 0);
        canvas.keyPressed(FIRE);
        List<Object> hints = new ArrayList<Object>();
        // At most 400 paints; a hint is recorded only when it differs from the last one, so a
        // repeated line such as "press again to attack" appears twice only because other hints
        // separate it.
        for (int i = 0; i < 400 && GameCanvas.screenState == 7; i++) {
            paint();
            if (hints.isEmpty() || !hints.get(hints.size() - 1).equals(get("hintText"))) {
                hints.add(get("hintText"));
            }
        }
        assertEquals(3, GameCanvas.screenState);
        assertEquals(Arrays.asList("        ATTACK DEMO", "     1 for left punch",
            "press again to attack", "", "     3 for right punch", "press again to attack", "",
            "      7 for left kick", "press again to hit", "", "      DEFENCE DEMO",
            "press 4 or 6 to defend", " press again to rebut", "", "        GOOD LUCK"), hints);
    }

    @Test
    public void j04AKeyWindsUpAnAttackAndAgainLandsIt() throws Exception {
        fight();
        assertEquals(1, GameCanvas.level);
        // The first key 1 winds up, action 11; the second lands, action 12. After a paint the
        // opponent drops 45 → 40, the level-1 damage of 5 shown in the resetRound test.
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(11, get("playerAction"));
        paint();
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(12, get("playerAction"));
        paint();
        assertEquals(40, get("opponentHealth"));
        assertEquals(45, get("playerHealth"));
    }

    @Test
    public void j05WinningRaisesTheLevelAndAppliesItsTuning() throws Exception {
        fight();
        set("opponentHealth", 0);
        // With opponentHealth 0, five paints finish the round; level 2 then refills the opponent
        // to 45 with idleChance 6 and stepTimer 5.
        for (int i = 0; i < 5; i++) {
            paint();
        }
        assertEquals(2, GameCanvas.level);
        assertEquals(0, get("roundResult"));
        assertEquals(5, get("stepTimer"));
        assertEquals(45, get("opponentHealth"));
        assertEquals(6, get("idleChance"));
    }

    @Test
    public void j06LosingScoresAndTheNameFormInsertsIt() throws Exception {
        fight();
        GameCanvas.level = 4;
        set("playerHealth", 0);
        for (int i = 0; i < 5; i++) {
            paint();
        }
        // A loss at level 4 must score 52.
        assertEquals(52, canvas.lastScore);
        waitForCurrent(karate.nameForm);
        set("scoreNames", new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"});
        set("scoreValues", new int[] {90, 50, 40, 30, 20, 10, 0, 0, 0, 0});
        // 52 is below 90 but above 50, so ZED must land at index 1 while A stays first.
        karate.nameField.setString("ZED");
        karate.commandAction(karate.submitCommand, karate.nameForm);
        assertEquals(9, GameCanvas.screenState);
        assertEquals("ZED", ((String[]) get("scoreNames"))[1]);
        assertEquals(52, ((int[]) get("scoreValues"))[1]);
        waitForCurrent(canvas);
    }

    @Test
    public void j07TopTenScrollsBetween0And120AndFireGoesBack() throws Exception {
        GameCanvas.screenState = 9;
        canvas.scrollPos = 0;
        // UP at 0 stays at the lower bound; eight DOWNs stop at 120, so the cap holds; key 2 then
        // moves up 20 to 100.
        canvas.keyPressed(UP);
        assertEquals(0, canvas.scrollPos);
        for (int i = 0; i < 8; i++) {
            canvas.keyPressed(DOWN);
        }
        assertEquals(120, canvas.scrollPos);
        canvas.keyPressed(Canvas.KEY_NUM2);
        assertEquals(100, canvas.scrollPos);
        paint();
        // Fire returns to the title and resets the scroll to 0.
        canvas.keyPressed(FIRE);
        assertEquals(3, GameCanvas.screenState);
        assertEquals(0, canvas.scrollPos);
    }

    @Test
    public void j08PauseStopsTheRepaintLoopAndResumeStartsIt() throws Exception {
        GameCanvas.screenState = 3;
        // A 5 ms interval makes the loop's timed sleep visible quickly; a new thread is needed
        // because start stopped the original loop.
        canvas.gameLoop.intervalMillis = 5;
        Thread loop = new Thread(canvas.gameLoop);
        loop.start();
        karate.commandAction(karate.pauseCommand, canvas);
        assertTrue(commands().contains(karate.resumeCommand));
        assertFalse(commands().contains(karate.pauseCommand));
        // For a full second while paused, the loop thread is checked every 10 ms and must never be
        // seen in a timed sleep.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            assertEquals(Thread.State.RUNNABLE, loop.getState());
        }
        karate.commandAction(karate.resumeCommand, canvas);
        assertTrue(commands().contains(karate.pauseCommand));
        // After resume the loop must go back to timed waiting within 1 s; it is then interrupted,
        // joined and flushed so later tests paint alone.
        for (int i = 0; i < 100 && loop.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.TIMED_WAITING, loop.getState());
        loop.interrupt();
        loop.join();
        canvas.serviceRepaints();
    }

    @Test
    public void j09SoundOffAndOnSwitchTheHitSound() throws Exception {
        // Sound off must disable the controller and swap the command to sound on; sound on
        // reverses both.
        karate.commandAction(karate.soundOffCommand, canvas);
        assertFalse(canvas.soundController.enabled);
        assertTrue(commands().contains(karate.soundOnCommand));
        assertFalse(commands().contains(karate.soundOffCommand));
        karate.commandAction(karate.soundOnCommand, canvas);
        assertTrue(canvas.soundController.enabled);
        assertTrue(commands().contains(karate.soundOffCommand));
    }

    @Test
    public void j10MainpageGoesToTheTitleAtLevel1() throws Exception {
        fight();
        GameCanvas.level = 3;
        set("playerHealth", 10);
        // Main page from a fight at level 3 must go to the title at level 1, 100 ms interval and
        // full player health.
        karate.commandAction(karate.mainPageCommand, canvas);
        assertEquals(3, GameCanvas.screenState);
        assertEquals(1, GameCanvas.level);
        assertEquals(100, canvas.gameLoop.intervalMillis);
        assertEquals(45, get("playerHealth"));
    }

    @Test
    public void j11TopTenGoesToTheTableAtLevel1() throws Exception {
        fight();
        GameCanvas.level = 3;
        set("playerHealth", 10);
        // Top ten from a fight must open the table, state 9, and reset level and player health the
        // same way.
        karate.commandAction(karate.topTenCommand, canvas);
        assertEquals(9, GameCanvas.screenState);
        assertEquals(1, GameCanvas.level);
        assertEquals(45, get("playerHealth"));
    }

    @Test
    public void j12ScoresAreSeededSavedOnCloseAndReadOnTheNextStart() throws Exception {
        // user.home is redirected to the temporary folder and restored in finally, even when an
        // assertion fails.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            start("file");
            // The first start on empty storage must seed ten AAA rows scoring 0.
            for (int i = 0; i < 10; i++) {
                assertEquals("AAA", ((String[]) get("scoreNames"))[i]);
                assertEquals(0, ((int[]) get("scoreValues"))[i]);
            }
            ((String[]) get("scoreNames"))[0] = "ZED";
            ((int[]) get("scoreValues"))[0] = 52;
            // Closing must save the table; blanking the fields afterwards means the values seen
            // after the second start can only come from storage.
            karate.destroyApp(true);
            set("scoreNames", new String[10]);
            set("scoreValues", new int[10]);
            start("file");
            assertEquals("ZED", ((String[]) get("scoreNames"))[0]);
            assertEquals(52, ((int[]) get("scoreValues"))[0]);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void resetRoundChangesDamageOnlyAtLevels1To9AndNothingAbove10() throws Exception {
        // Expected player hit damage for levels 1 to 10; the for loop leaves level at 11 on exit.
        int[] damage = {5, 5, 5, 7, 7, 7, 9, 9, 10, 10};
        for (GameCanvas.level = 1; GameCanvas.level <= 10; GameCanvas.level++) {
            GameCanvas.resetRound();
            assertEquals(damage[GameCanvas.level - 1], get("playerHitDamage"));
        }
        // Level 3 is reset first, then level 11 with opponentHealth 1; health must refill to 45
        // and the tuning values must read 6, 6, 8, 5 and 10.
        GameCanvas.level = 3;
        GameCanvas.resetRound();
        GameCanvas.level = 11;
        set("opponentHealth", 1);
        GameCanvas.resetRound();
        assertEquals(45, get("opponentHealth"));
        assertEquals(Arrays.asList(6, 6, 8, 5, 10), Arrays.asList(get("idleChance"),
            get("attackChance"), get("attackPoolSize"), get("blockChance"),
            get("playerHitDamage")));
    }

    @Test
    public void addScoreShiftsTheTableAndSkipsAScoreBeatingNoneOfTheFirst9() throws Exception {
        set("scoreNames", new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"});
        set("scoreValues", new int[] {90, 80, 70, 60, 50, 40, 30, 20, 10, 0});
        // 65 falls between 70 and 60, so ZED enters at index 3, the rows below shift down one and
        // J drops off.
        canvas.lastScore = 65;
        canvas.addScore("ZED");
        assertEquals(Arrays.asList("A", "B", "C", "ZED", "D", "E", "F", "G", "H", "I"),
            Arrays.asList((String[]) get("scoreNames")));
        assertEquals("[90, 80, 70, 65, 60, 50, 40, 30, 20, 10]",
            Arrays.toString((int[]) get("scoreValues")));
        set("scoreValues", new int[] {90, 80, 70, 60, 50, 40, 30, 20, 10, 0});
        // 5 beats none of the first nine values, the ninth being 10, so the table stays unchanged
        // even though 5 exceeds the last value, 0.
        canvas.lastScore = 5;
        canvas.addScore("LOW");
        assertEquals("[90, 80, 70, 60, 50, 40, 30, 20, 10, 0]",
            Arrays.toString((int[]) get("scoreValues")));
    }

    @Test
    public void resolveHitsCountersBlocksAndLandsUnblockedAttacks() throws Exception {
        // A key-6 block meeting the AI's leg attack sets a counter; 6 again rebuts it onto the AI.
        fight();
        set("opponentAction", 12);
        set("playerAction", 41);
        // The AI's attack 12 meeting the player's block 41 must set counterPending on the next
        // paint.
        paint();
        assertTrue((Boolean) get("counterPending"));
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(42, get("playerAction"));
        // The rebut, action 42, lands 5 on the opponent, 45 → 40, and the player takes nothing.
        paint();
        assertEquals(40, get("opponentHealth"));
        assertEquals(45, get("playerHealth"));
        // The AI's matching block stops a landing; its unblocked landing hits the key side.
        set("opponentAction", 41);
        set("playerAction", 72);
        // The AI's block 41 stops the player's landing 72, so the opponent stays at 40.
        paint();
        assertEquals(40, get("opponentHealth"));
        set("opponentAction", 32);
        set("playerAction", 0);
        // With the player idle, the AI's landing 32 takes 5 from the player, 45 → 40.
        paint();
        assertEquals(40, get("playerHealth"));
    }
}
