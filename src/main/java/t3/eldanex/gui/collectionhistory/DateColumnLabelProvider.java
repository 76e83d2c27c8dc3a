/*
 * Formats a row's action time for a table column.
 */
package t3.eldanex.gui.collectionhistory;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.uuid.AppSettings;
import t3.utils.time.TimeZoneUtils;

class DateColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ConflictRow conflictRow = (ConflictRow) element;
        // The formatter is rebuilt on every call from the default locale's short date and medium
        // time pattern.
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM, Chronology.ofLocale(Locale.getDefault()), Locale.getDefault()));
        // The display time zone is read from the application settings on each call, so a changed
        // zone applies to the next formatted value.
        dateFormat = dateFormat.withZone(TimeZoneUtils.toZoneId(AppSettings.getInstance().getDateDisplayTimeZone()));
        return dateFormat.format(conflictRow.record.getTime());
    }
    
    DateColumnLabelProvider(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;
    
}
