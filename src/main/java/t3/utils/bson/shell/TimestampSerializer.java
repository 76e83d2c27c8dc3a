/*
 * Writes a BSON timestamp, either the legacy BSONTimestamp or BsonTimestamp, between a
 * configurable prefix and suffix. By default it writes Timestamp(time, inc). In date mode it
 * writes only the seconds: as a date in the display time zone when they form a valid epoch, and as
 * a plain number otherwise.
 */
package t3.utils.bson.shell;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.JsonWriterOptions;
import app.utils.uuid.AppSettings;
import t3.utils.time.ShellContexts;
import t3.utils.time.TimeUtils;

class TimestampSerializer extends ValueSerializer
{
    private String prefix;
    private String suffix;
    private boolean asDate;

    /**
     * When asDate is set, the increment is never written.
     */
    public TimestampSerializer(String prefix, String suffix, boolean asDate)
    {
        this.prefix = prefix;
        this.suffix = suffix;
        this.asDate = asDate;
    }

    public TimestampSerializer()
    {
        this.prefix   = "Timestamp(";
        this.suffix   = ")";
        this.asDate = false;
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        int time, inc;

        if(object instanceof BSONTimestamp)
        {
            BSONTimestamp timestamp = (BSONTimestamp)object;
            time = timestamp.getTime();
            inc  = timestamp.getInc();
        }
        else if (object instanceof BsonTimestamp)
        {
            BsonTimestamp timestamp = (BsonTimestamp)object;
            time = timestamp.getTime();
            inc  = timestamp.getInc();
        }
        else
        {
            // Any other type is logged, and nothing, not even the prefix, is appended.
            Logger.warn("Invalid timestamp serialization: " + object);
            return;
        }

        appendText(builder, prefix);

        if(asDate)
        {
            // Seconds that cannot be shown as a date are written as a plain number
            if(TimeUtils.isValidEpoch(time, TimeUnit.SECONDS))
            {
                // The seconds are converted using the display zone from AppSettings and formatted
                // with the shell date formatter.
                ZonedDateTime datetime = TimeUtils.toZoned(Instant.ofEpochSecond(time), AppSettings.getInstance().getDateDisplayTimeZone());
                appendText(builder, datetime.format(ShellContexts.dateFormatter()));
            }
            else
            {
                appendText(builder, String.valueOf(time));
            }
        }
        else
        {
            // For example, time 100 and inc 3 give Timestamp(100, 3).
            appendText(builder, Integer.toString(time)); appendText(builder, ", ");
            appendText(builder, Integer.toString(inc));
        }

        appendText(builder, suffix);
    }
}
