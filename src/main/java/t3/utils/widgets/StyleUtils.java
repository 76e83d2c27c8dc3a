package t3.utils.widgets;

import java.util.Collection;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextStyle;

import app.utils.gui.TextContext;

/**
 * Helpers for styled strings and styled text: applying style ranges, truncating and replacing
 * while keeping styles, line comments and link detection.
 */
public final class StyleUtils
{
    private static final String ELLIPSIS = "...";

    private StyleUtils()
    {
    }

    /**
     * Styler that copies colours, font, underline and strike-out and adds the font style of a
     * range.
     */
    private static StyledString.Styler stylerOf(StyleRange range)
    {
        return new StyledString.Styler()
        {
            @Override
            public void applyStyles(TextStyle style)
            {
                if (range.foreground != null)
                    style.foreground = range.foreground;
                if (range.background != null)
                    style.background = range.background;
                if (range.font != null)
                    style.font = range.font;
                style.underline |= range.underline;
                style.strikeout |= range.strikeout;
                if (style instanceof StyleRange target)
                    target.fontStyle |= range.fontStyle;
            }
        };
    }

    public static void applyStyle(StyledString text, StyleRange range)
    {
        int start = Math.max(0, range.start);
        int length = Math.min(range.length, text.length() - start);
        if (length > 0)
            text.setStyle(start, length, stylerOf(range));
    }

    public static void applyStyles(StyledString text, StyleRange... ranges)
    {
        for (StyleRange range : ranges)
            applyStyle(text, range);
    }

    public static void applyStyles(StyledString text, Collection<StyleRange> ranges)
    {
        for (StyleRange range : ranges)
            applyStyle(text, range);
    }

    /**
     * Copies the styled string's styles onto a new one built from part of its text.
     */
    private static StyledString copy(StyledString source, int length, String suffix)
    {
        StyledString result = new StyledString(source.getString().substring(0, length));
        for (StyleRange range : source.getStyleRanges())
        {
            int end = Math.min(range.start + range.length, length);
            if (range.start < end)
            {
                StyleRange part = (StyleRange) range.clone();
                part.length = end - range.start;
                applyStyle(result, part);
            }
        }
        return result.append(suffix);
    }

    /**
     * Shortens the text with an ellipsis until it fits the width in the GC's font.
     */
    public static StyledString truncateStyled(GC gc, StyledString text, int width)
    {
        String s = text.getString();
        if (gc.textExtent(s).x <= width)
            return text;
        int length = s.length();
        while (length > 0 && gc.textExtent(s.substring(0, length) + ELLIPSIS).x > width)
            length--;
        return copy(text, length, ELLIPSIS);
    }

    public static String abbreviate(String text, int maxLength)
    {
        if (text == null || text.length() <= maxLength)
            return text;
        return text.substring(0, Math.max(0, maxLength - ELLIPSIS.length())) + ELLIPSIS;
    }

    /** The styled text cut like abbreviate(String, int), keeping the styles of what is left. */
    public static StyledString abbreviate(StyledString text, int maxLength)
    {
        if (text == null || text.length() <= maxLength)
            return text;
        return copy(text, Math.max(0, maxLength - ELLIPSIS.length()), ELLIPSIS);
    }

    /**
     * The text with its first placeholder replaced by the styled replacement, whose styles are
     * kept; a null replacement, as an item without a styled label gives, removes the placeholder.
     */
    public static StyledString replaceWithStyle(String text, String placeholder, StyledString replacement)
    {
        int at = text.indexOf(placeholder);
        if (at < 0)
            return new StyledString(text);
        if (replacement == null)
            return new StyledString(text.substring(0, at) + text.substring(at + placeholder.length()));
        StyledString result = new StyledString(text.substring(0, at));
        int offset = result.length();
        result.append(replacement.getString());
        for (StyleRange range : replacement.getStyleRanges())
        {
            range.start += offset;
            applyStyle(result, range);
        }
        return result.append(text.substring(at + placeholder.length()));
    }

    public static void configureStyledText(StyledText text)
    {
        text.setTabs(4);
        text.setLeftMargin(4);
        text.setTopMargin(2);
        text.setKeyBinding('A' | org.eclipse.swt.SWT.MOD1, org.eclipse.swt.custom.ST.SELECT_ALL);
    }

    /**
     * Comments out the selected lines with the prefix, or removes it when every selected line
     * already starts with it.
     */
    public static void toggleLineComment(StyledText text, String prefix)
    {
        int first = text.getLineAtOffset(text.getSelection().x);
        int last = text.getLineAtOffset(Math.max(text.getSelection().x, text.getSelection().y - (text.getSelectionCount() > 0 ? 1 : 0)));
        boolean allCommented = true;
        for (int line = first; line <= last; line++)
            allCommented &= text.getLine(line).stripLeading().startsWith(prefix);
        for (int line = last; line >= first; line--)
        {
            int offset = text.getOffsetAtLine(line);
            String content = text.getLine(line);
            if (allCommented)
            {
                int at = content.indexOf(prefix);
                int length = prefix.length() + (content.startsWith(" ", at + prefix.length()) ? 1 : 0);
                text.replaceTextRange(offset + at, length, "");
            }
            else
                text.replaceTextRange(offset, 0, prefix + " ");
        }
    }

    public static int offsetOfLine(TextContext context, int line)
    {
        StyledText text = context.getStyledText();
        return text.getOffsetAtLine(Math.max(0, Math.min(line, text.getLineCount() - 1)));
    }

    public static boolean isLinkAt(TextContext context, int offset)
    {
        StyledText text = context.getStyledText();
        if (offset < 0 || offset >= text.getCharCount())
            return false;
        StyleRange range = text.getStyleRangeAtOffset(offset);
        return range != null && range.underline && range.underlineStyle == org.eclipse.swt.SWT.UNDERLINE_LINK;
    }
}
