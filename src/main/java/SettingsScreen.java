/**
 * The options of OptionsScreen, reached from the hub and going back to it.
 */
public class SettingsScreen extends OptionsScreen
{
    public SettingsScreen(int selected, int screenId)
    {
        super(selected, screenId);
    }
}
