/*
 * Writes a java.util.Date between a configurable prefix and suffix. The instant is first converted
 * to the display time zone from AppSettings, then formatted with the shell date formatter.
 */
package t3.utils.bson.shell;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.JsonWriterOptions;
import app.utils.uuid.AppSettings;
import t3.utils.time.ShellContexts;
import t3.utils.time.TimeUtils;

class ISODateSerializer extends ValueSerializer
{
    private final DateTimeFormatter dateFormatter;

    private String prefix;
    private String suffix;

    /**
     * Lets a caller choose other wrapping text around the same formatted date.
     */
    public ISODateSerializer(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
        this.dateFormatter = ShellContexts.dateFormatter();
    }

    /**
     * The default wrapping gives ISODate("<formatted date>").
     */
    public ISODateSerializer()
    {
        this.prefix = "ISODate(\"";
        this.suffix = "\")";
        this.dateFormatter = ShellContexts.dateFormatter();
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, prefix);
        // A non-Date object throws ClassCastException here, after the prefix has already been
        // appended.
        Date date = (Date)object;
        ZonedDateTime time = TimeUtils.toZoned(date.toInstant(), AppSettings.getInstance().getDateDisplayTimeZone());

        appendText(builder, dateFormatter.format(time));
        appendText(builder, suffix);
    }
}
