package t3.utils.mongo.operators;

/**
 * Rewrites the text and caret positions of a completion proposal before it is created; a null
 * result keeps what it was given.
 */
@FunctionalInterface
public interface PreferenceContentProvider {

    BaseNode process(String name, String type, String detail, String content, int offset, int position);

    /** Runs this rewrite, then the next one on its result; null only when both keep their input. */
    default PreferenceContentProvider andThen(PreferenceContentProvider next) {
        return (name, type, detail, content, offset, position) -> {
            BaseNode first = process(name, type, detail, content, offset, position);
            if (first == null) {
                return next.process(name, type, detail, content, offset, position);
            }
            BaseNode second = next.process(name, type, detail, first.getText(), first.getStart(), first.getEnd());
            return second != null ? second : first;
        };
    }
}
