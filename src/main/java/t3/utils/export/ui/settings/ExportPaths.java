/*
 * Derives the target path of an export unit from its parent target, its source and a file name,
 * and splits a path into cleaned segments. resolveUnitPath chooses among building a path, reusing
 * a container's path, taking the parent target, or returning an empty string, and hands the
 * building to buildUnitPath. splitPathSegments breaks a path on the platform separator and
 * replaces characters that are invalid in file names with a replacement the caller supplies.
 */
package t3.utils.export.ui.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.FileNameRules;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.export.ExportContainer;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.unit.MongoDumpExportDescriptor;
import t3.utils.importexport.naming.FileNameBuilder;

public class ExportPaths {
    public static String resolveUnitPath(String parentTarget, ExportDescriptor currentUnit, String sourcePath, String fileName) {
        // A unit with no parent builds its own path. A unit under the root gets "". A unit in a
        // path container takes the container's path. Other nested units build a path if file-based,
        // or else use the parent target.
        if (currentUnit.getParent() == null) {
            return buildUnitPath(parentTarget, currentUnit, sourcePath, fileName);
        } else if (!currentUnit.getParent().isRoot()) {
            ExportContainer container = currentUnit.getParent().getContainer();
            // For this container type the path is the container's toString value, whatever kind of
            // unit this is.
            if (container instanceof DocsTableViewStateConverter) {
                return container.toString();
            }
            return currentUnit.isFileOutput() ? buildUnitPath(parentTarget, currentUnit, sourcePath, fileName) : parentTarget;
        } else {
            return "";
        }
    }

    /**
     * File-based units get the namer's name for the source passed through FileNameBuilder with
     * fileName, plus the unit's extension. Mongo dump units use the namer's path form, and any
     * other unit uses the name form. Each result is resolved under parentTarget through File. For
     * example, parent "/out" and extension ".json" give "/out/<built name>.json".
     */
    public static String buildUnitPath(String parentTarget, ExportDescriptor currentUnit, String sourcePath, String fileName) {
        if (currentUnit.isFileOutput()) {
            return new File(parentTarget, FileNameBuilder.build(currentUnit.getNamer().nameOf(sourcePath), fileName) + currentUnit.getFileExtension()).getPath();
        } else if (currentUnit instanceof MongoDumpExportDescriptor) {
            return new File(parentTarget, currentUnit.getNamer().pathOf(sourcePath).toString()).getPath();
        } else {
            return new File(parentTarget, currentUnit.getNamer().nameOf(sourcePath).toString()).getPath();
        }
    }

    // On Windows the first segment (the drive) is kept unchanged.
    public static List<String> splitPathSegments(String path, String invalidCharReplacement) {
        // Pattern.quote is needed because on Windows the separator is a backslash, which split
        // would otherwise read as a regex escape.
        String[] segments = path.split(Pattern.quote(File.separator));
        List<String> result = new ArrayList<>();
        if (Platform.isWindows() && segments.length > 0) {
            result.add(segments[0]);
        }

        // Skipping the first segment on Windows stops the drive segment, already added above, from
        // being added again or rewritten.
        result.addAll(Arrays.stream(segments).skip(Platform.isWindows() ? 1L : 0L).map((segment) -> {
            return FileNameRules.replaceInvalidChars(segment, invalidCharReplacement);
        }).map((segment) -> {
            // On Windows, dots and spaces are passed to replaceChars along with the replacement.
            // On other platforms the segment leaves the previous step unchanged.
            return Platform.isWindows() ? TextUtils.replaceChars(segment, invalidCharReplacement, Arrays.asList('.', ' ')) : segment;
        }).collect(Collectors.toList()));
        return result;
    }
}
