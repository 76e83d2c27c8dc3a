package t3.utils.plan;

/**
 * Detail shown in an info box of the plan diagram: a title and the stage entry it describes.
 */
public class DetailHeader {
    private final String title;
    private final StageEntry source;

    public DetailHeader(String title, StageEntry source) {
        this.title = title;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public StageEntry getSource() {
        return source;
    }
}
