package t3.utils.widgets;

/**
 * Supplies the shown text and the tooltip of translated tab items; the tooltip is the full text
 * given last.
 */
public class TabTextProvider
{
    private static final String FULL_TEXT = "tab.fullText";
    private static final int MAX_LENGTH = 40;

    /**
     * Text to show for the item: ampersands are doubled unless mnemonics are wanted, and long
     * titles are shortened.
     */
    public String translate(TranslatedTabItem item, String text, boolean mnemonics)
    {
        item.setData(FULL_TEXT, text);
        String shown = text == null ? "" : text;
        if (!mnemonics)
            shown = shown.replace("&", "&&");
        return shown.length() > MAX_LENGTH ? shown.substring(0, MAX_LENGTH - 3) + "..." : shown;
    }

    public String getToolTip(TranslatedTabItem item)
    {
        return (String) item.getData(FULL_TEXT);
    }
}
