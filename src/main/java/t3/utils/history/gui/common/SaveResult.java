package t3.utils.history.gui.common;

import java.util.Map;
import java.util.Objects;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * The outcome of saving a changed saved query: not saved, saved with only its name, description
 * or folder changed, or saved with a changed query.
 */
public enum SaveResult {
    BOOKMARK_NOT_SAVED,
    BOOKMARK_SAVED,
    BOOKMARK_SAVED_AND_CHANGED;

    public boolean isSaved() {
        return this != BOOKMARK_NOT_SAVED;
    }

    /** The result of a successful save of value over original: changed when the query differs. */
    public static SaveResult isEdited(OpenTarget original, OpenTarget value) {
        return Objects.equals(queryFields(original), queryFields(value)) ? BOOKMARK_SAVED : BOOKMARK_SAVED_AND_CHANGED;
    }

    private static Map queryFields(OpenTarget target) {
        Map map = target.toMap();
        map.remove(OpenTarget.getIdKey());
        map.remove(OpenTarget.getNameKey());
        map.remove(OpenTarget.getDescriptionKey());
        map.remove(OpenTarget.getFolderIdKey());
        map.remove(OpenTarget.getDateKey());
        return map;
    }
}
