/*
 * Runs a one-on-one fighting game on an MIDP Canvas, with a loading screen, a title menu, a
 * scripted demo, level-based fights and a scrolling top-ten table, chosen by the shared
 * screenState. A GameLoop built with this canvas runs on its own thread, and paint does all the
 * per-frame work: a fight frame calls decideAiMove, then resolveHits, then drawOpponent and
 * drawPlayer, and the two draw methods also advance the action codes. keyPressed changes
 * playerAction, menuSelection or scrollPos between frames and never touches opponentAction.
 * Health, level, timers and action codes are static fields shared by these methods; resetRound
 * reloads health and the level's AI odds, and the score arrays are loaded from and saved through a
 * HighScoreStore.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends Canvas so the platform calls paint and keyPressed; almost all game state is static, so
 * every instance of this class reads and writes the same health, level, action codes and score
 * arrays.
 */
public class GameCanvas extends Canvas {
    /**
     * Used for muting and for play(0), which runs whenever either side takes a hit.
     */
    SoundController soundController;
    /**
     * Cast to Karate when a lost match ends, to call showNameForm.
     */
    MIDlet midlet;
    Graphics graphicsField;
    /**
     * All static. loadingImage is set in the constructor and the rest in loadImages, which runs on
     * the second loading frame. Names ending in Hit are drawn for strike codes (x2), and the
     * Revert images are drawn for rebut codes 42 and 62.
     */
    private static Image
        introImage,
        playerPunchHighImage,
        playerPunchHighHitImage,
        playerPunchMidImage,
        playerPunchMidHitImage,
        playerKickImage,
        playerKickHighImage,
        playerLegKickImage,
        playerLegKickHitImage,
        playerBlockImage,
        playerBlockHitImage,
        playerStillImage,
        playerHurtImage,
        playerRevertImage,
        opponentStillImage,
        opponentHurtImage,
        opponentPunchImage,
        opponentPunchHitImage,
        opponentMidPunchImage,
        opponentMidPunchHitImage,
        opponentKickImage,
        opponentKickHighImage,
        opponentLegKickImage,
        opponentLegKickHitImage,
        opponentBlockImage,
        opponentBlockHitImage,
        loadingImage,
        opponentRevertImage,
        backgroundImage,
        bombImage,
        opponentBarImage,
        playerBarImage,
        startImage,
        helpImage,
        titleImage,
        woodLeftImage,
        woodRightImage,
        topTenImage;
    /**
     * Receives this canvas and runs on loopThread; intervalMillis is set to 100 for title and demo
     * and 800 for a fight, and paused is set to 1 or 0 by pauseLoop and resumeLoop.
     */
    GameLoop gameLoop;
    Thread loopThread;
    /**
     * 0 shows the level intro, 1 the loss screen and 2 the win screen while stepTimer counts down
     * in a fight.
     */
    private static int roundResult = 0;
    /**
     * Demo script position: -1 shows the title card, 0 to 13 the lessons, and 14 returns to the
     * title screen.
     */
    private static int demoStep = -1;
    private static int demoReady = 1;
    /**
     * 0 and 1 are the two loading frames, 2 a fight, 3 the title menu, 7 the demo, 9 the score
     * table and -99 the out-of-credit notice; paint and keyPressed both switch on it.
     */
    static int screenState = 0;
    /**
     * Damage each hit does to opponentHealth; nothing in this class changes it.
     */
    private static int opponentHitDamage = 5;
    /**
     * Damage each hit does to playerHealth; resetRound raises it at levels 1, 4, 7 and 9, and the
     * levels in between keep the previous value.
     */
    private static int playerHitDamage = 5;
    private final static int fightFrames = 10;
    private final static int comboWindow = 55;
    /**
     * Action code for standing still. Both action fields also use 1 for a one-frame return to idle
     * and -1 for taking a hit.
     */
    private final static int idleFlag = 0;
    private final static int comboCooldown = 30;
    /**
     * Frame countdown shared by the fight overlays and the demo; paint decrements it once per
     * frame and acts when it reaches 0.
     */
    private static int stepTimer = fightFrames;
    /**
     * An empty string makes drawHint skip the hint band.
     */
    private static String hintText = "Instruction";
    /**
     * Also the width in pixels of the health bar, so a full 45 draws a 45-pixel bar.
     */
    private static int playerHealth = 45;
    private static int opponentHealth = 45;
    private static int timerLimit = fightFrames;
    Random random;
    /**
     * 0 selects the demo and 1 the game on the title menu.
     */
    private static int menuSelection = 0;
    static int level = 1;
    /**
     * Opponent action code, written by decideAiMove, resolveHits and drawOpponent. Per the tables
     * below, x1 is an attack wind-up, x2 its strike, 41 and 61 are blocks, and 42 and 62 are
     * rebuts.
     */
    private static int opponentAction = 0;
    /**
     * Player action code, written by keyPressed, resolveHits and drawPlayer, using the same codes
     * as opponentAction.
     */
    private static int playerAction = 0;
    /**
     * Each value is used as a randomInt bound tested against 1, giving odds of 1 in n (idleChance
     * 7 means 1/7). attackPoolSize is the bound for re-choosing a wind-up, and its values 4 and up
     * mean "strike now".
     */
    private static int
        idleChance = 7,
        attackChance = 2,
        attackPoolSize = 8,
        blockChance = 3;
    /**
     * transitionPending makes the opponent's block (41 or 61) become its rebut (42 or 62) on the
     * next frame. counterPending marks that the player blocked an opponent strike and may press
     * the same key again for a rebut.
     */
    private static boolean
        transitionPending = false,
        counterPending = false;
    HighScoreStore highScores = new HighScoreStore();
    /**
     * Ten rows, highest score first; loadScores replaces both arrays with those from highScores.
     */
    private static String scoreNames[] = new String[10];
    private static int[] scoreValues ={
        0 ,
        0 ,
        0 ,
        0 ,
        0 ,
        0 ,
        0 ,
        0 ,
        0 ,
        0 };
    /**
     * scrollOffset copies scrollPos at the start of a score-table frame. keyPressed moves
     * scrollPos in steps of 20, the row height, over 0 to 120.
     */
    int scrollOffset = 0;
    int scrollPos = 0;
    /**
     * Start of the colour ramp in the score-table banner; it runs 0 to 90 and then wraps.
     */
    int pulseStep = 0;
    /**
     * Score of the last lost match (level times 13), stored for addScore and cleared on leaving
     * the score table.
     */
    int lastScore = 0;

    /**
     * Puts both sides back to idle at 45 health and loads the AI odds for the current level.
     * Levels above 10 match no case and keep the odds of the last case that ran. Called with level
     * already raised after a win, and on every frame of a win or loss overlay.
     */
    static void resetRound() {
        opponentAction = idleFlag;
        playerAction = idleFlag;
        opponentHealth = 45;
        playerHealth = 45;
        switch (level) {
            case 1:
                idleChance = 7;
                attackChance = 7;
                attackPoolSize = 8;
                blockChance = 3;
                playerHitDamage = 5;
                break;
            case 2:
                idleChance = 6;
                attackChance = 6;
                attackPoolSize = 8;
                blockChance = 3;
                break;
            case 3:
                idleChance = 6;
                attackChance = 6;
                attackPoolSize = 8;
                blockChance = 5;
                break;
            case 4:
                idleChance = 5;
                attackChance = 5;
                attackPoolSize = 8;
                blockChance = 5;
                playerHitDamage = 7;
                break;
            case 5:
                idleChance = 5;
                attackChance = 5;
                attackPoolSize = 10;
                blockChance = 6;
                break;
            case 6:
                idleChance = 4;
                attackChance = 4;
                attackPoolSize = 10;
                blockChance = 7;
                break;
            case 7:
                idleChance = 4;
                attackChance = 4;
                attackPoolSize = 10;
                blockChance = 7;
                playerHitDamage = 9;
                break;
            case 8:
                idleChance = 3;
                attackChance = 3;
                attackPoolSize = 12;
                blockChance = 8;
                break;
            case 9:
               idleChance = 2;
                attackChance = 2;
                attackPoolSize = 15;
                blockChance = 10;
                playerHitDamage = 10;
                break;
            case 10:
               idleChance = 2;
                attackChance = 2;
                attackPoolSize = 15;
                blockChance = 10;
                break;
        }
    }

    /**
     * Starts the loop thread first, then creates the sound controller and loads the loading-screen
     * image; an IOException leaves loadingImage unchanged. Scores are read at the end.
     */
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        random = new Random();
        gameLoop = new GameLoop(this);
        loopThread = new Thread(gameLoop);
        gameLoop.intervalMillis = 100;
        loopThread.start();
        soundController = new SoundController();
        try {
            loadingImage = Image.createImage("/image/mbounce.png");
        } catch (IOException e) {}
        loadScores();
    }

    /**
     * Fills both score arrays from the store so the table and addScore work on saved data.
     */
    private void loadScores() {
        scoreNames = highScores.getNames();
        scoreValues = highScores.getScores();
    }

    /**
     * Writes both arrays to the store, then closes it.
     */
    void saveScores() {
        highScores.saveRanking(scoreValues, scoreNames);
        highScores.close();
    }

    /**
     * Inserts lastScore at the first of the top nine rows it beats strictly, so a tie goes below
     * the existing entry. Example: values 50, 40, 30 and score 39 give pos 2, and rows from 2 down
     * shift by one.
     */
    public void addScore(String name) {
        for (int pos = 0; pos < 9; pos++) {
            if (lastScore > scoreValues[pos]) {
                insertScore(lastScore, name, pos);
                // Setting pos past the bound stops the loop after the first insert, so the score
                // goes in once.
                pos = 1000;
            }
        }
    }

    /**
     * Shifts rows pos to 8 down by one, dropping row 9, then writes the new entry at pos.
     */
    private void insertScore(int score, String name, int pos) {
        // The loop runs from the bottom up so that each row is copied before the one above
        // overwrites it.
        for (int j = 9; j > pos; j--) {
            scoreNames[j] = scoreNames[j - 1];
            scoreValues[j] = scoreValues[j - 1];
        }
        scoreNames[pos] = name;
        scoreValues[pos] = score;
    }

    /**
     * This method sets enabled to false, and unmuteSound sets it to true.
     */
    void muteSound() {
        soundController.enabled = false;
    }

    void unmuteSound() {
        soundController.enabled = true;
    }

    void pauseLoop() {
        gameLoop.paused = 1;
    }

    void resumeLoop() {
        gameLoop.paused = 0;
    }

    /**
     * Returns to the title menu and sets the loop interval back to the menu value of 100.
     */
    void showTitle() {
        gameLoop.intervalMillis = 100;
        screenState = 3;
    }

    /**
     * One try covers every load, so the first failing load skips all later ones and leaves those
     * images unchanged.
     */
    private void loadImages() {
        try {
            helpImage = Image.createImage("/image/help.png");
            startImage = Image.createImage("/image/start.png");
            titleImage = Image.createImage("/image/title.png");
            woodLeftImage = Image.createImage("/image/wood01.png");
            woodRightImage = Image.createImage("/image/wood02.png");
            opponentBarImage = Image.createImage("/image/pcBar.png");
            playerBarImage = Image.createImage("/image/playerBar.png");
            backgroundImage = Image.createImage("/image/BG.png");
            bombImage = Image.createImage("/image/bomb.png");
            playerRevertImage = Image.createImage("/image/myRev.png");
            playerPunchHighImage = Image.createImage("/image/my1a.png");
            playerPunchHighHitImage = Image.createImage("/image/my1b.png");
            playerPunchMidImage = Image.createImage("/image/my3a.png");
            playerPunchMidHitImage = Image.createImage("/image/my3b.png");
            playerKickImage = Image.createImage("/image/my4a.png");
            playerKickHighImage = Image.createImage("/image/my6a.png");
            playerLegKickImage = Image.createImage("/image/my7a.png");
            playerLegKickHitImage = Image.createImage("/image/my7b.png");
            playerBlockImage = Image.createImage("/image/my9a.png");
            playerBlockHitImage = Image.createImage("/image/my9b.png");
            playerStillImage = Image.createImage("/image/mystill.png");
            playerHurtImage = Image.createImage("/image/myhurt.png");
            opponentRevertImage = Image.createImage("/image/pcRev.png");
            opponentPunchImage = Image.createImage("/image/pc1a.png");
            opponentPunchHitImage = Image.createImage("/image/pc1b.png");
            opponentMidPunchImage = Image.createImage("/image/pc3a.png");
            opponentMidPunchHitImage = Image.createImage("/image/pc3b.png");
            opponentKickImage = Image.createImage("/image/pc4a.png");
            opponentKickHighImage = Image.createImage("/image/pc6a.png");
            opponentLegKickImage = Image.createImage("/image/pc7a.png");
            opponentLegKickHitImage = Image.createImage("/image/pc7b.png");
            opponentBlockImage = Image.createImage("/image/pc9a.png");
            opponentBlockHitImage = Image.createImage("/image/pc9b.png");
            opponentStillImage = Image.createImage("/image/pcstill.png");
            opponentHurtImage = Image.createImage("/image/pchurt.png");
            topTenImage = Image.createImage("/image/topten.png");
        }
        catch (Exception e) {}
    }

    /**
     * Takes the remainder before Math.abs, so the result lies in 0 to bound-1. Example: nextInt
     * gives -17 and bound is 8, so -17 % 8 is -1 and the result is 1. Every bound passed in this
     * class is at least 2.
     */
    private int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }
    /*
      up     1
      up 1     11 attack
	  down 1	 12 hurt
	  middle     2 transition
	  up 3	 31 attack
	  down 3    32 hurt
	  left 4   	41 attack
	  revert  	42 rebut
      up  6     61 attack
      up  6     62 rebut
	  down 7    71 attack
	  down 7    72 hurt
	  up 9 	  91 attack
	  down 9	  92 hurt
	  */
    private void resolveHits() {
        if (counterPending) {
            counterPending = false;
            // counterPending was set by the previous frame's block. If the player has since
            // pressed the block key again (41 to 42 or 61 to 62), the opponent takes the hit;
            // otherwise the flag just clears, so the rebut window lasts one frame.
            switch (playerAction) {
                case 42:
                    playerAction = 42;
                    opponentAction = -1;
                    break;
                case 62:
                    playerAction = 62;
                    opponentAction = -1;
                    break;
            }
        } else if ( (opponentAction == 42) || (opponentAction == 62)) {
            // The opponent's rebut lands unconditionally once its block has advanced to 42 or 62.
            playerAction = -1;
        } else if ( (opponentAction % 2 == 0) && (opponentAction != idleFlag)) {
            // The opponent is striking. Leg strikes (12, 72) are stopped only by player code 41
            // and the others (32, 92) only by 61; a stop arms counterPending, and any other player
            // code means the player is hit.
            if ( (opponentAction == 72) || (opponentAction == 12)) {
                //attacks to legs
                if (playerAction == 41) { //left kick
                    //hits
                    counterPending = true;
                } else {
                    playerAction = -1;
                }
            } else { //attacks to head
                if (playerAction == 61) { // hight kick
                    //hits
                    counterPending = true;
                } else {
                    playerAction = -1;
                }
            }
        } else {
            // The opponent is not striking, so a player strike lands unless the opponent holds the
            // matching block: 41 against 12 and 72, 61 against 32 and 92.
            switch (playerAction) {
                case 72:
                    if (opponentAction != 41) { //left kick
                        opponentAction = -1; //leg attacked
                    }
                    break;
                case 92:
                    if (opponentAction != 61) { //hight kick
                        opponentAction = -1; //head attacked
                    }
                    break;
                case 32:
                    if (opponentAction != 61) { //hight kick
                        opponentAction = -1; //head attacked
                    }
                    break;
                case 12:
                    if (opponentAction != 41) { //left kick
                        opponentAction = -1; //leg attacked
                    }
                    break;

            }
        }
    }
    /*
       up     1    11 attack
     down 1	      12 hurt
       middle      2 transition
       up 3    31 attack
      down 3      32 hurt
          left 4  41 attack
             revert   42 rebut
             up  6    61 attack
             up  6    rebut 62
        down 7   71 attack
           down 7  72 hurt
          up 9  91 attack
        down 9    92 hurt
      */
    private void decideAiMove() {
        // Each branch below is tried in turn, and each random test draws a fresh number only when
        // all earlier branches failed.
        if (opponentAction == 1) {
            opponentAction = idleFlag;
        } else if (transitionPending) {
            // Turns a block of 41 or 61, set last frame, into its rebut 42 or 62.
            opponentAction++;
            transitionPending = false;
        } else if ( (opponentAction == 11) || (opponentAction == 31) ||
                   (opponentAction == 71) || (opponentAction == 91)) {
            // In wind-up, rolls 0 to 3 to switch to a new wind-up (possibly the same one); any
            // higher roll strikes. With attackPoolSize 8 that is 4 in 8 per frame, and with 15 it
            // is 11 in 15.
            switch (randomInt(attackPoolSize)) {
                case 0:
                    opponentAction = 11; // up 1
                    break;
                case 1:
                    opponentAction = 31; // up 3
                    break;
                case 2:
                    opponentAction = 71; // down 7
                    break;
                case 3:
                    opponentAction = 91; // up 9
                    break;
                default:
                    opponentAction++;
                    break;
            }
        } else if (randomInt(idleChance) == 1) {
            // Answers a player strike with the matching block and arms a rebut for the next frame:
            // 41 against 12 and 72, 61 against 32 and 92.
            if ( (playerAction % 2 == 0) && (playerAction != idleFlag)) {
                transitionPending = true;
                switch (playerAction) {
                    case 12:
                        opponentAction = 41; // left kick
                        break;
                    case 32:
                        opponentAction = 61; // hight kick
                        break;
                    case 72:
                        opponentAction = 41; // left kick
                        break;
                    case 92:
                        opponentAction = 61; // hight kick
                        break;
                }
            } else if (randomInt(blockChance) == 1) {
                // Blocks a player wind-up ahead of its strike, at a further 1 in blockChance.
                if ( (playerAction == 11) || (playerAction == 31) ||
                    (playerAction == 71) || (playerAction == 91)) {
                    // if opponent is in the mid of an attack
                    switch (playerAction) {
                        case 11:
                            opponentAction = 41; // right block /left kick
                            break;
                        case 31:
                            opponentAction = 61; // left block / hight kick
                            break;
                        case 71:
                            opponentAction = 41; // right block / left kick
                            break;
                        case 91:
                            opponentAction = 61; // left block / heigh kick
                            break;
                    }
                }
            }
        } else if (randomInt(attackChance) == 1) { // 1/attackChance probability
            // Starts one of the four wind-ups with equal chance; the strike comes later from the
            // wind-up branch above.
            switch (randomInt(4)) {
                case 0:
                    opponentAction = 11; //up 1-
                    break;
                case 1:
                    opponentAction = 31; //up 3-
                    break;
                case 2:
                    opponentAction = 71; //down 7-
                    break;
                case 3:
                    opponentAction = 91; //down 9-
                    break;
            }
        } else if (randomInt(3) == 1) {
            // Last resort at 1 in 3: blocks a player wind-up, or starts a wind-up against a player
            // who is blocking.
            switch (playerAction) {
                case 11:
                    opponentAction = 41; //block up-
                    break;
                case 31:
                    opponentAction = 61; //block up-
                    break;
                case 71:
                    opponentAction = 41; //block down-
                    break;
                case 91:
                    opponentAction = 61; //block down-
                    break;
                case 41:
                    opponentAction = 11; //attack up 1-
                    break;
                case 61:
                    opponentAction = 31; //attack up 3=
                    break;
            }
        }
    }

    /**
     * This method draws the AI-driven state (opponentAction) using the opponent* images on the left
     * side. Drawing also moves the state on, so it must run after decideAiMove
     * and resolveHits in each frame.
     */
    private void drawOpponent(Graphics g) {
        // Strike codes (x2) and rebuts draw once and then drop to 1, which decideAiMove clears to
        // idle on the next frame; wind-ups and idle stay until decideAiMove changes them.
        switch (opponentAction) {
            case idleFlag:
                g.drawImage(opponentStillImage, 16, 19,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawImage(opponentPunchImage, 16, 20,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 12:
                g.drawImage(opponentPunchHitImage, 27, 17,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
            // The hit is applied while drawing. Health drops by opponentHitDamage once, and the
            // state is then cleared to 0 so it is not applied again.
            case -1: // hit myself
                opponentHealth -= opponentHitDamage;
                soundController.play(0);
                g.drawImage(opponentHurtImage, 2, 0,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(bombImage, 10, 0,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = idleFlag;
                break;
            case 31: // attack up 3
                g.drawImage(opponentMidPunchImage, 16, 10,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 32: // down 3
                g.drawImage(opponentMidPunchHitImage, 16, 19,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
            case 41: // attack left 4
                g.drawImage(opponentKickImage, 32, 8,
                            Graphics.TOP | Graphics.LEFT);
                // The block is held while a rebut is armed, so that decideAiMove can step 41 to 42
                // on the next frame.
                if (!transitionPending) {
                    opponentAction = 1;
                }
                break;
            case 42: // revert on right 4
                g.drawImage(opponentRevertImage, 10, 0,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
            case 61: // attack up 6
                g.drawImage(opponentKickHighImage, 11, 7,
                            Graphics.TOP | Graphics.LEFT);
                if (!transitionPending) {
                    opponentAction = 1;
                }
                break;
            case 62: // revert up 6
                g.drawImage(opponentRevertImage, 10, 0,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
            case 71: // attack down 7
                g.drawImage(opponentLegKickImage, 27, 13,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 72: // down 7-
                g.drawImage(opponentLegKickHitImage, 13, 1,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
            case 91: // attack up 9
                g.drawImage(opponentBlockImage, 10, 5,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 92: // down 9-
                g.drawImage(opponentBlockHitImage, 20, 2,
                            Graphics.TOP | Graphics.LEFT);
                opponentAction = 1;
                break;
        }
    }

    /**
     * This method draws the key-driven state (playerAction) on the right side with the player*
     * images, and moves it on the same way drawOpponent does.
     */
    private void drawPlayer(Graphics g) {
        // Clears the one-frame return state left by the previous draw; keyPressed ignores keys
        // while the code is 1.
        if (playerAction == 1) {
            playerAction = idleFlag;
        }
        switch (playerAction) {
            case idleFlag:
                g.drawImage(playerStillImage, 79, 18,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 11: //up 1
                g.drawImage(playerPunchHighImage, 79, 18,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 12: //down 1-
                g.drawImage(playerPunchHighHitImage, 46, 17,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case -1:
                // A hit on the key-driven side uses playerHitDamage, which rises with level (5,
                // 7, 9, 10). That side's health bar is drawn from playerHealth.
                playerHealth -= playerHitDamage;
                soundController.play(0);
                g.drawImage(playerHurtImage, 59, 29,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(bombImage, 55, 30,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case 31: //up 3
                g.drawImage(playerPunchMidImage, 79, 21,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 32: // up 3 -
                g.drawImage(playerPunchMidHitImage, 40, 21,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case 41:
                g.drawImage(playerKickImage, 84, 25,
                            Graphics.TOP | Graphics.LEFT);
                // The block is held while counterPending is set, so that a second key press can
                // turn it into the rebut 42.
                if (!counterPending) {
                    playerAction = 1;
                }
                break;
            case 42:
                g.drawImage(playerRevertImage, 55, 23,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case 61: //up 6
                g.drawImage(playerKickHighImage, 66, 19,
                            Graphics.TOP | Graphics.LEFT);
                if (!counterPending) {
                    playerAction = 1;
                }
                break;
            case 62:
                g.drawImage(playerRevertImage, 55, 23,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case 71: //down 7
                g.drawImage(playerLegKickImage, 66, 19,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 72: //down 7-
                g.drawImage(playerLegKickHitImage, 53, 15,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
            case 91: //up 9
                g.drawImage(playerBlockImage, 57, 14,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 92:
                g.drawImage(playerBlockHitImage, 54, 17,
                            Graphics.TOP | Graphics.LEFT);
                playerAction = 1;
                break;
        }
    }

    /**
     * Draws white text on an orange band 25 pixels tall at y 120, then puts the colour back to
     * black for later drawing.
     */
    private void drawHint(Graphics g) {
        if (!hintText.equals("")) {
            g.setColor(255, 119, 0);
            g.fillRect(0, 120, 176, 25);
            g.setColor(255, 255, 255);
            g.drawString(hintText, 1, 122, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
        }
    }
    /**
     * Clears a 250 by 250 area to white, then draws the screen chosen by screenState; some states
     * also advance state while they draw.
     */
    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 250, 250);
        g.setColor(0, 0, 0);
        switch (screenState) {
            case 0: // loading
                g.drawImage(loadingImage, 5, 50,
                            Graphics.TOP | Graphics.LEFT);
                g.drawString("Loading...", 50, 85,
                             Graphics.TOP | Graphics.LEFT);
                // Shows the loading screen for one frame before the next frame's slow image load
                // runs.
                screenState = 1;
                break;
            case 1: // loading
                loadImages();
                screenState = 3;
                break;
            case -99: // out of credit
                g.fillRect(0, 0, 176, 144);
                g.setColor(255, 255, 255);
                g.drawString("You are out of credit.", 30, 40,
                             Graphics.TOP | Graphics.LEFT);
                g.drawString("Please download again.", 30, 60,
                             Graphics.TOP | Graphics.LEFT);
                break;
            case 2: // game
                // When playerHealth, the key-driven side's, reaches 0, roundResult 1 shows "YOU
                // LOST". When opponentHealth, the AI side's, reaches 0, roundResult 2 shows a win
                // and raises level.
                if (playerHealth <= 0) {
                    // Player health is tested first, so if both sides reach 0 in the same frame
                    // the match counts as lost.
                    stepTimer = 5;
                    roundResult = 1;
                } else if (opponentHealth <= 0) {
                    stepTimer = 5;
                    roundResult = 2;
                    // level rises here once; the following win frames call resetRound, which
                    // restores health so this test does not fire again.
                    level = level + 1;
                }
                g.drawImage(backgroundImage, 0, 0,
                            Graphics.TOP | Graphics.LEFT);
                // While stepTimer is running, the fight is frozen behind an overlay and only
                // resumes when it reaches 0. Example: starting at 5, the intro shows "LEVEL n" on
                // two frames (timer 4 and 3) and "GET READY" on three frames (2, 1 and 0).
                if (stepTimer != 0) {
                    stepTimer--;
                    drawOpponent(g);
                    drawPlayer(g);
                    g.setColor(255, 119, 0);
                    g.fillRect(30, 50, 100, 50);
                    g.setColor(255, 255, 255);
                    g.setColor(0, 0, 0);
                    g.drawRect(30, 50, 100, 50);
                    switch (roundResult) {
                        case 0: // level intro
                            if (stepTimer > 2) {
                                g.drawString("LEVEL " + level,
                                             42,
                                             65,
                                             Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString("GET READY", 40, 65,
                                             Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        case 1: // lose match
                            // After five loss frames, asks the midlet for a name and goes back to
                            // the title; roundResult stays 1 until the next game start sets it to
                            // 0.
                            if (stepTimer == 0) {
                                ( (Karate) midlet).showNameForm();
                                stepTimer = 5;
                                screenState = 3;
                            } else {
                                g.drawString("YOU  LOST", 40, 55,
                                             Graphics.TOP | Graphics.LEFT);
                                g.drawString("SCORE  " + level * 13, 40, 75,
                                             Graphics.TOP | Graphics.LEFT);
                                // Example: losing at level 3 gives 39.
                                lastScore = level * 13;
                                // Runs on each overlay frame so that both health values stay above
                                // 0 and the loss test does not fire again.
                                resetRound();
                            }
                            break;
                        case 2: // win match
                            // On the last win frame, switches to the intro overlay with five fresh
                            // frames, so the new level number shows next.
                            if (stepTimer == 0) {
                                g.drawString("LEVEL UP", 40, 65,
                                             Graphics.TOP | Graphics.LEFT);
                                stepTimer = 5;
                                roundResult = 0;
                            } else {
                                g.drawString("YOU WIN", 40, 65,
                                             Graphics.TOP | Graphics.LEFT);
                                resetRound();
                            }
                            break;
                    }
                } else {
                    // These four calls must run in this order: the AI chooses its move, hits are
                    // settled between the two codes, and drawing then applies damage and advances
                    // both codes.
                    decideAiMove();
                    resolveHits();
                    drawOpponent(g);
                    drawPlayer(g);
                }
                g.setColor(0, 255, 255);
                g.drawImage(opponentBarImage, 5, 116,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(playerBarImage, 117, 5,
                            Graphics.TOP | Graphics.LEFT);
                // Bar widths equal the current health, drawn in the cyan set just above.
                g.fillRect(122, 15, playerHealth, 4);
                g.fillRect(10, 126, opponentHealth, 4);
                break;
            case 7: // demo mode

                // Each step draws fixed poses and sets its hint; the step only advances when
                // stepTimer runs out below.
                switch (demoStep) {
                    case -1:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "        ATTACK DEMO";
                        break;
                    case 0:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "     1 for left punch";
                        break;
                    case 1:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerPunchHighImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = "press again to attack";
                        break;
                    case 2:
                        g.drawImage(opponentHurtImage, 2, 0,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerPunchHighHitImage, 46, 17,
                                    Graphics.TOP | Graphics.LEFT);
                        // demoStep moves here only when demoReady is not 1, and this branch sets
                        // it back to 1.
                        if (demoReady != 1) {
                            demoReady = 1;
                            demoStep++;
                        }
                        hintText = "";
                        break;
                    case 3:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "     3 for right punch";
                        break;
                    case 4:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerPunchMidImage, 79, 21,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = "press again to attack";
                        break;
                    case 5:
                        g.drawImage(opponentHurtImage, 2, 0,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerPunchMidHitImage, 40, 21,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                            demoStep++;
                        }
                        hintText = "";
                        break;
                    case 6:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "      7 for left kick";
                        break;
                    case 7:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerLegKickImage, 66, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = "press again to hit";
                        break;
                    case 8:
                        g.drawImage(opponentHurtImage, 2, 0,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerLegKickHitImage, 53, 15,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                            demoStep++;
                        }
                        hintText = "";
                        break;
                    case 9:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = "      DEFENCE DEMO";
                        break;
                    case 10:
                        g.drawImage(opponentPunchImage, 16, 20,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = "press 4 or 6 to defend";
                        break;
                    case 11:
                        g.drawImage(opponentPunchHitImage, 27, 17,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerKickImage, 84, 25,
                                    Graphics.TOP | Graphics.LEFT);
                        if (demoReady != 1) {
                            demoReady = 1;
                        }
                        hintText = " press again to rebut";
                        break;
                    case 12:
                        g.drawImage(opponentHurtImage, 2, 0,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerRevertImage, 55, 23,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "";
                        break;
                    case 13:
                        g.drawImage(opponentStillImage, 16, 19,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(playerStillImage, 79, 18,
                                    Graphics.TOP | Graphics.LEFT);
                        hintText = "        GOOD LUCK";
                        break;
                    case 14:
                        // The last step leaves the demo for the title menu.
                        screenState = 3;
                        break;
                }

                // Each demo step lasts 20 frames: the hint shows while the timer counts down, and
                // the frame where it reaches 0 skips the hint and moves to the next step.
                if (stepTimer != 0) {
                    stepTimer--;
                    drawHint(g);
                } else {
                    demoStep++;
                    stepTimer = 20;
                }
                break;
            case 3: // title screen
                g.drawImage(backgroundImage, 0, 0,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(opponentMidPunchHitImage, 16, 19,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 55, 3,
                            Graphics.TOP | Graphics.LEFT);
                // Swaps the two wood images to mark which of the two options is selected.
                switch (menuSelection) {
                    case 0: //demo
                        g.drawImage(woodRightImage, 12, 108,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(woodLeftImage, 97, 108,
                                    Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1: //start game
                        g.drawImage(woodLeftImage, 12, 108,
                                    Graphics.TOP | Graphics.LEFT);
                        g.drawImage(woodRightImage, 97, 108,
                                    Graphics.TOP | Graphics.LEFT);
                        break;
                }
                g.drawImage(startImage, 28, 113,
                            Graphics.TOP | Graphics.LEFT);
                g.drawImage(helpImage, 117, 112,
                            Graphics.TOP | Graphics.LEFT);
                break;
            case 9: //high score
                // Rows are 20 pixels tall from y 29, alternating two orange shades, and each row
                // moves up by scrollOffset.
                scrollOffset = scrollPos;
                g.setColor(247, 148, 29);
                g.fillRect(0, 29, 176, 144);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD, Font.SIZE_LARGE));
                for (int i = 0; i < 10; i++) {
                    if (i % 2 == 0) {
                        g.setColor(247, 148, 29);
                        g.fillRect(0, 29 + i * 20 - scrollOffset, 176, 20);
                    } else {
                        g.setColor(253, 198, 137);
                        g.fillRect(0, 29 + i * 20 - scrollOffset, 176, 20);
                    }
                }
                g.setColor(0, 0, 0);
                for (int i = 0; i < 10; i++) {
                    // Adding "" turns each name and score into a String for drawString.
                    g.drawString(scoreNames[i] + "", 17,
                                 30 + i * 20 - scrollOffset,
                                 Graphics.TOP | Graphics.LEFT);
                    g.drawString(scoreValues[i] + "", 105,
                                 30 + i * 20 - scrollOffset,
                                 Graphics.TOP | Graphics.LEFT);
                    g.fillRect(88, 29 + i * 20 - scrollOffset, 2, 20);
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("press on joystick to restart",
                             10, 235 - scrollOffset,
                             Graphics.TOP | Graphics.LEFT);
                // Draws 5-pixel columns from x 0, fading from red to blue; a larger pulseStep
                // starts the fade further along and draws fewer columns. Example: pulseStep 0
                // draws 52 columns, and 90 draws 34 starting at colour (165, 0, 90).
                for (int i = pulseStep; i <= 255; i += 5) {
                    g.setColor(255 - i, 0, i);
                    g.fillRect(i - pulseStep, 0, 5, 29);
                }
                // Wraps after 90, so the ramp cycles through 91 offsets.
                if (pulseStep >= 90) {
                    pulseStep = 0;
                } else {
                    pulseStep++;
                }
                g.drawImage(topTenImage, 0, 0,
                            Graphics.TOP | Graphics.LEFT);
                break;
        }

    }

    /**
     * Keys are handled only on the title menu, the score table and a fight; getGameAction maps the
     * key to UP, DOWN or FIRE where the device defines one.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (screenState) {
            case 3: // title screen
                switch (gameAction) {
                    case FIRE:
                        switch (menuSelection) {
                            case 0: // demo mode
                                gameLoop.intervalMillis = 100;
                                demoStep = -1;
                                screenState = 7;
                                break;
                            case 1: // game mode
                                // A fight uses the slower interval of 800; level 1, a five-frame
                                // intro and resetRound start the match from scratch.
                                gameLoop.intervalMillis = 800;
                                level = 1;
                                screenState = 2;
                                stepTimer = 5;
                                roundResult = 0;
                                resetRound();
                                break;
                        }
                        // Resets to the demo option, so the title menu starts there next time.
                        menuSelection = 0;
                        break;
                    default:
                        // Any key other than FIRE toggles between the two options.
                        if (menuSelection == 0) {
                            menuSelection++;
                        } else {
                            menuSelection = 0;
                        }
                        break;
                }
                break;
            case 9: //high score
                // Scrolling is limited to 0 to 120 in steps of 20: up needs at least 20, and down
                // is refused once the position passes 109.
                if ( (keyCode == KEY_NUM2 || gameAction == UP) &&
                    scrollPos >= 20) {
                    scrollPos -= 20;
                } else if ( (keyCode == KEY_NUM8 || gameAction == DOWN) &&
                           scrollPos <= 109) {
                    scrollPos += 20;
                } else if (keyCode == KEY_NUM5 || gameAction == FIRE) {
                    // FIRE leaves the table, clears the stored score and resets the scroll to the
                    // top.
                    scrollPos = 0;
                    lastScore = 0;
                    screenState = 3; // title screen
                }
                break;
            case 2: // game
                // Input is ignored during the one-frame return state that follows a strike, block
                // or hit.
                if (playerAction != 1) {
                    switch (keyCode) {
                        case KEY_NUM4:
                            // Key 4 sets the high block 61. While counterPending is set, it only
                            // turns a held 61 into the rebut 62 and does nothing for any other
                            // code.
                            if (!counterPending) {
                                playerAction = 61;
                            } else if (playerAction == 61) { // hight kick
                                playerAction = 62; // revert
                            }
                            break;
                        case KEY_NUM6:
                            // Key 6 sets the low block 41, and during a counter it turns a held 41
                            // into the rebut 41 to 42 as well.
                            if (!counterPending) {
                                playerAction = 41;
                            } else if (playerAction == 41) { // left kick
                                playerAction = 42; // revert
                            }
                            break;
                        case KEY_NUM1:
                            // The first press of a number key starts its wind-up (11), and a
                            // second press while still in that wind-up strikes (12); from any
                            // other code the same key restarts the wind-up. Keys 3, 7 and 9 follow
                            // the same pattern.
                            switch (playerAction) {
                                case 11: // up 1
                                    playerAction = 12; // up 1-
                                    break;
                                case idleFlag:
                                    playerAction = 11;
                                    break; // up 1
                                default:
                                    playerAction = 11;
                            }
                            break;
                        case KEY_NUM3:
                            switch (playerAction) {
                                case 31: // up 3
                                    playerAction = 32; // up 3-
                                    break;
                                case idleFlag:
                                    playerAction = 31;
                                    break; // up 3
                                default:
                                    playerAction = 31;
                            }
                            break;
                        case KEY_NUM7:
                            switch (playerAction) {
                                case 71: // down 7
                                    playerAction = 72; // down 7-
                                    break;
                                case idleFlag:
                                    playerAction = 71;
                                    break; // down 7
                                default:
                                    playerAction = 71;
                            }
                            break;
                        case KEY_NUM9:
                            switch (playerAction) {
                                case 91: // up 9
                                    playerAction = 92; // up 9-
                                    break;
                                case idleFlag:
                                    playerAction = 91;
                                    break; // up 9
                                default:
                                    playerAction = 91;
                            }
                            break;
                    }
                }
        }
    }

}
