/*
 * Drives repaints: a thread running this asks the canvas to repaint a 250 by 250 area every
 * intervalMillis, and exits if sleep throws.
 */
import javax.microedition.lcdui.Canvas;

public class GameLoop implements Runnable {

  Canvas canvas;
  volatile int paused = 0;
  int intervalMillis = 800;

  public GameLoop(Canvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    while (true) {
      if (paused != 0) {
        continue;
      }
      try {
        Thread.sleep(intervalMillis);
      } catch (Exception e) {
        break;
      }
      this.canvas.repaint(0, 0, 250, 250);
    }
  }
}
