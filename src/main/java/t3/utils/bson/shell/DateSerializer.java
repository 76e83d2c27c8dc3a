/*
 * Writes a java.util.Date as { "$date" : "<text>" }, converting the instant to the display time
 * zone from AppSettings and formatting it with the shell date formatter.
 */
package t3.utils.bson.shell;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.JsonWriterOptions;
import app.utils.uuid.AppSettings;
import t3.utils.time.ShellContexts;
import t3.utils.time.TimeUtils;

class DateSerializer extends ValueSerializer
{
    private final DateTimeFormatter dateFormatter;

    public DateSerializer()
    {
        this.dateFormatter = ShellContexts.dateFormatter();
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, "{ \"$date\" : ");
        appendText(builder, "\"");

        // A non-Date object throws ClassCastException here, after the opening text has already
        // been appended.
        Date date = (Date)object;
        // The zone is looked up on every write rather than stored in the serializer.
        ZonedDateTime time = TimeUtils.toZoned(date.toInstant(), AppSettings.getInstance().getDateDisplayTimeZone());

        appendText(builder, dateFormatter.format(time));

        appendText(builder, "\"");
        appendText(builder, " }");
    }
}
