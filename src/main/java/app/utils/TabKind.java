package app.utils;

/**
 * The kind of a main-window tab, which gives its title prefix.
 */
public enum TabKind {
    SQL("SQL");

    private final String prefix;

    TabKind(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
