/*
 * Lists the seven selectable timeframes, each with a display label, a duration key and a message
 * text. getDurationDescriptions supplies the labels in declaration order, and getDurationFilter
 * maps a chosen label back to its constant.
 */
package t3.eldanex.gui.profiler.model;

import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public enum TimeFrame {
    LAST_30_MINUTES("30 minutes", "last30minutes", "30 minutes"),
    LAST_60_MINUTES("60 minutes", "last60minutes", "60 minutes"),
    LAST_8_HOURS("8 hours", "last8Hours", "8 hours"),
    LAST_24_HOURS("24 hours", "last24Hours", "24 hours"),
    LAST_3_DAYS("3 days", "last3days", "3 days"),
    LAST_7_DAYS("7 days", "last7days", "7 days"),
    LAST_30_DAYS("30 days", "last30days", "30 days");

    private String durationDescription;
    private String duration;
    private String message;

    TimeFrame(String durationDescription, String duration, String message){
        this.durationDescription = durationDescription;
        this.duration = duration;
        this.message = message;
    }

    public String getDurationDescription(){
        return this.durationDescription;
    }

    public String getDuration(){
        return this.duration;
    }

    public String getMessage(){
        return this.message;
    }

    /**
     * The array follows values() order, so index i holds the label of the constant with ordinal i,
     * e.g. index 2 is "8 hours".
     */
    public static String[] getDurationDescriptions(){
        String[] values = new String[TimeFrame.values().length];
        TimeFrame[] objects = TimeFrame.values();
        IntStream.range(0, objects.length).forEachOrdered(i -> {
            values[i] = objects[i].getDurationDescription();
        });
        return values;
    }

    /**
     * Matching is exact and case-sensitive against the display label, not the key. "8 hours" gives
     * LAST_8_HOURS, while a blank string, "last8Hours" or "2 hours" falls back to LAST_8_HOURS as
     * well.
     */
    public static TimeFrame getDurationFilter(String durationDescription){
        if (StringUtils.isBlank(durationDescription)){
            return TimeFrame.LAST_8_HOURS;
        }
        for (TimeFrame duration: TimeFrame.values()){
            if (durationDescription.equals(duration.getDurationDescription())){
                return duration;
            }
        }
        return TimeFrame.LAST_8_HOURS;
    }
}
