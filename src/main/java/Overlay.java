/*
 * Draws a frame-rate figure onto a Graphics given once through init, which has to run before
 * update. Each update checks whether at least a second has passed since secondStart; if so, the
 * growth of Globals.refreshCount since then becomes the shown rate and a new interval begins.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Frame-rate readout in the bottom-right corner of the buffer.
 */
public class Overlay
{
    static Graphics graphics;
    static int width;
    static int height;

    static long secondStart;
    static int refreshesAtStart;
    static int framesPerSecond;

    public static void init(Graphics g, int w, int h)
    {
        graphics = g;
        width    = w;
        height   = h;
    }

    public static void update()
    {
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000)
        {
            framesPerSecond  = Globals.refreshCount - refreshesAtStart;
            refreshesAtStart = Globals.refreshCount;
            secondStart      = now;
        }
        graphics.setColor(0x808080);
        graphics.drawString(framesPerSecond + "fps", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
