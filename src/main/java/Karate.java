/*
 * Runs the game as a MIDlet: on first start it builds a name-entry form and the GameCanvas,
 * attaches menu commands, and shows the canvas. commandAction handles commands from both screens,
 * swapping Pause/Resume and Sound Off/On so only one of each pair is on the canvas at a time.
 * GameCanvas calls showNameForm to collect a name, and Submit hands the name back through
 * addScore. Commands also write GameCanvas static state such as level and screenState directly.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Karate extends MIDlet implements CommandListener {

    Display display;
    Command resumeCommand;
    Command pauseCommand;
    Command soundOnCommand;
    Command soundOffCommand;
    Command submitCommand;
    Command mainPageCommand;
    Command topTenCommand;
    GameCanvas gameCanvas;
    Form nameForm;
    TextField nameField;
    /**
     * Guards one-time setup, since the platform may call startApp again after pauseApp; without it
     * a second GameCanvas and duplicate commands would be created.
     */
    boolean started = false;

    public void startApp() {
        if (!started) {
            nameForm = new Form("Hall Of Fame");

            // Names are limited to 6 characters by the field's maximum size.
            nameField = new TextField("Enter Your Name :", "", 6, TextField.ANY);
            nameForm.append(nameField);
            submitCommand = new Command("Submit", Command.BACK, 1);
            nameForm.addCommand(submitCommand);
            nameForm.setCommandListener(this);


            display = Display.getDisplay(this);
            gameCanvas = new GameCanvas(this);

            mainPageCommand = new Command("Mainpage", Command.SCREEN, 2);
            resumeCommand = new Command("Resume", Command.BACK, 1);
            pauseCommand = new Command("Pause", Command.BACK, 1);
            soundOffCommand = new Command("Sound Off", Command.SCREEN, 4);
            soundOnCommand = new Command("Sound On", Command.SCREEN, 4);
            topTenCommand = new Command("Top Ten", Command.SCREEN, 3);
            // Only one command of each pair is attached here; commandAction adds Resume or Sound
            // On when its partner is chosen.
            gameCanvas.addCommand(soundOffCommand);
            gameCanvas.addCommand(mainPageCommand);
            gameCanvas.addCommand(pauseCommand);
            gameCanvas.addCommand(topTenCommand);
            gameCanvas.setCommandListener(this);

            started = true;
        }
        display.setCurrent(gameCanvas);
    }

    public void commandAction(Command c, Displayable s) {

        if (c == submitCommand) {

            gameCanvas.addScore(nameField.getString());
            display.setCurrent(gameCanvas);
            // After a name is submitted, the canvas moves to the same screenState value that the
            // Top Ten command selects.
            GameCanvas.screenState = 9;

        } else if (c == pauseCommand) {
            gameCanvas.pauseLoop();
            gameCanvas.removeCommand(pauseCommand);
            gameCanvas.addCommand(resumeCommand);
        } else if (c == resumeCommand) {
            gameCanvas.resumeLoop();
            gameCanvas.removeCommand(resumeCommand);
            gameCanvas.addCommand(pauseCommand);
        } else if (c == soundOnCommand) {
            gameCanvas.unmuteSound();
            gameCanvas.removeCommand(soundOnCommand);
            gameCanvas.addCommand(soundOffCommand);
        } else if (c == soundOffCommand) {
            gameCanvas.muteSound();
            gameCanvas.removeCommand(soundOffCommand);
            gameCanvas.addCommand(soundOnCommand);
        }

        // Both navigation commands reset level to 1 and reset the round before changing screen, so
        // leaving a game discards its progress.
        if (c == mainPageCommand) {
            GameCanvas.level = 1;
            GameCanvas.resetRound();
            gameCanvas.showTitle();

        } else if (c == topTenCommand) {
            GameCanvas.level = 1;
            GameCanvas.resetRound();
            GameCanvas.screenState = 9;

        }
    }

    public void showNameForm() {
        display.setCurrent(nameForm);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Scores are saved before the display is cleared, and notifyDestroyed then tells the
        // platform the MIDlet has finished.
        gameCanvas.saveScores();
        display.setCurrent(null);
        notifyDestroyed();
    }
}
