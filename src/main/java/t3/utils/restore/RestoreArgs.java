package t3.utils.restore;

import t3.utils.state.ArgumentMap;

/**
 * The named objects (such as the shell) that a window is restored with, given as alternating
 * names and values.
 */
public class RestoreArgs extends ArgumentMap {

    private static final long serialVersionUID = 1L;

    public RestoreArgs(Object... namesAndValues) {
        super(namesAndValues);
    }
}
