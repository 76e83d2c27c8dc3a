/*
 * Writes a java.util.regex.Pattern or a BsonRegularExpression as a shell regex literal
 * /text/flags. Any other type is logged and produces no output.
 */
package t3.utils.bson.shell;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.RegexFlags;
import app.utils.JsonWriterOptions;
import app.utils.TextUtils;

class RegexSerializer extends ValueSerializer
{
    protected RegexFlag[] flags;

    /**
     * Pairs eight Pattern flag constants with one-letter codes, ordered by letter.
     */
    public RegexSerializer()
    {
        flags = new RegexFlag[8];

        flags[0] = new RegexFlag(this, Pattern.CANON_EQ, 'c');
        flags[1] = new RegexFlag(this, Pattern.UNIX_LINES, 'd');
        flags[2] = new RegexFlag(this, Pattern.CASE_INSENSITIVE, 'i');
        flags[3] = new RegexFlag(this, Pattern.MULTILINE, 'm');
        flags[4] = new RegexFlag(this, Pattern.DOTALL, 's');
        flags[5] = new RegexFlag(this, Pattern.LITERAL, 't');
        flags[6] = new RegexFlag(this, Pattern.UNICODE_CASE, 'u');
        flags[7] = new RegexFlag(this, Pattern.COMMENTS, 'x');
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        String text, flags;

        if (object instanceof Pattern)
        {
            Pattern pattern = (Pattern)object;
            text = pattern.pattern();

            // All flags, as a string
            String flagString = RegexFlags.toFlagString(pattern.flags());
            char[] flagChars = flagString.toCharArray();
            // Sorting gives a stable order however toFlagString builds the string; for example,
            // "mi" becomes "im".
            Arrays.sort(flagChars);
            flags = new String(flagChars);
        }
        else if (object instanceof org.bson.BsonRegularExpression)
        {
            BsonRegularExpression regex = (BsonRegularExpression)object;
            text = regex.getPattern();
            // BSON options are written exactly as stored, without sorting.
            flags = regex.getOptions();
        }
        else
        {
            Logger.warn("Invalid Regex serialization: " + object);
            return;
        }

        appendText(builder, "/");
        // Slashes in the pattern text are escaped, since a bare / would close the literal early.
        appendText(builder, TextUtils.escapeSlashes(text));

        // TODO: Do we ever need to escape any of the valid flags?
        appendText(builder, "/");
        appendText(builder, flags);
    }
}
