/**
 * Sound on/off (option 2) and speed 0..3 (option 4), changed with left and right.
 */
public class OptionsScreen extends BaseScreen
{
    public OptionsScreen()
    {
        // The no-argument form uses row 0 and SCREEN_OPTIONS; SettingsScreen passes its own id
        // through the second constructor.
        this(0, MainCanvas.SCREEN_OPTIONS);
    }

    public OptionsScreen(int selected, int screenId)
    {
        super(selected, screenId);
        title = "\u6e38\u620f\u8bbe\u7f6e";
    }

    void update()
    {
        // Rebuilt every frame from Globals.options, so a change made here or elsewhere shows on
        // the next draw.
        rows = new String[] { "\u58f0\u97f3\uff1a" + (Globals.options.get(2) == 1 ? "\u5f00" : "\u5173"),
            "\u901f\u5ea6\uff1a" + Globals.options.get(4) };
    }

    public void keyPressed(int key)
    {
        // Keys other than left (142) and right (145) keep the base list handling: moving, choosing
        // and going back.
        if (key != 142 && key != 145)
            super.keyPressed(key);
        else if (selected == 0)
        {
            // Right turns the sound on, left off.
            Globals.options.set(2, key == 145 ? 1 : 0);
            if (key == 145)
                Globals.playSound(Globals.currentSound, true);
            else
                MainCanvas.instance.assets.stop();
        }
        else
            Globals.options.set(4, Math.max(0, Math.min(3, Globals.options.get(4) + (key == 145 ? 1 : -1))));
    }
}
