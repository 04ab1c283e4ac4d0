import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows MainCanvas and tells its loop about pauses.
 */
public class Game extends MIDlet
{
    // 0: none, 1: paused (the loop waits), 2: resumed (the loop goes on and resumes the screen)
    public static int interruptState;

    MainCanvas canvas;

    public void startApp()
    {
        if (canvas == null)
        {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
        else if (interruptState == 1)
            interruptState = 2;
    }

    public void pauseApp()
    {
        interruptState = 1;
    }

    public void destroyApp(boolean unconditional)
    {
        // Sounds exist only once loading has reached 25%.
        if (MainCanvas.instance.assets != null)
            MainCanvas.instance.assets.stop();
    }
}
