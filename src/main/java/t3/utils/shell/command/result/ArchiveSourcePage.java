package t3.utils.shell.command.result;

import t3.utils.shell.process.ShellResult;

/**
 * A result kept as text in the raw output only, because the result view already shows as many
 * result tabs as the preferences allow.
 */
public class ArchiveSourcePage {

    private final ShellResult result;

    public ArchiveSourcePage(ShellResult result) {
        this.result = result;
    }

    public ShellResult getResult() {
        return result;
    }

    public String getText() {
        return result.getText();
    }

    @Override
    public String toString() {
        return getText();
    }
}
