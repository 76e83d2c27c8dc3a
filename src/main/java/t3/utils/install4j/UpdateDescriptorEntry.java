package t3.utils.install4j;

/**
 * One entry of an update descriptor: the version it offers, the kind of media it comes as, and
 * whether it has already been downloaded.
 */
public class UpdateDescriptorEntry {

    private final String newVersion;
    private final boolean archive;
    private final boolean singleBundle;
    private final boolean downloaded;

    public UpdateDescriptorEntry(String newVersion, boolean archive, boolean singleBundle, boolean downloaded) {
        this.newVersion = newVersion;
        this.archive = archive;
        this.singleBundle = singleBundle;
        this.downloaded = downloaded;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isSingleBundle() {
        return singleBundle;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
