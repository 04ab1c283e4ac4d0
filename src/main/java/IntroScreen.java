import javax.microedition.lcdui.Graphics;

/**
 * The cover after loading: title picture and a blinking prompt.
 */
public class IntroScreen extends BaseScreen
{
    // Set to leave the game; the run loop then ends the MIDlet.
    public static boolean exitRequested;

    int tick;
    int offsetX;
    int offsetY;

    public IntroScreen()
    {
        super(0, MainCanvas.SCREEN_INTRO);
    }

    public void init(int tick, int offsetX, int offsetY, int selected)
    {
        this.tick     = tick;
        this.offsetX  = offsetX;
        this.offsetY  = offsetY;
        this.selected = selected;
    }

    void paint(Graphics g)
    {
        Gfx.drawImage(g, Gfx.getImage("/title.png"), Globals.screenWidth / 2 + offsetX, 100 + offsetY,
            Graphics.HCENTER | Graphics.VCENTER);
        // The prompt shows for 5 frames out of 10.
        if (++tick % 10 < 5)
        {
            g.setColor(0xffffff);
            g.drawString("\u6309\u786e\u8ba4\u952e\u5f00\u59cb\uff0c\u53f3\u8f6f\u952e\u9000\u51fa", Globals.screenWidth / 2, 240, Graphics.TOP | Graphics.HCENTER);
        }
    }

    void choose(int row)
    {
        MainCanvas.currentScreen = MainCanvas.SCREEN_MAIN;
    }

    void back()
    {
        exitRequested = true;
    }
}
