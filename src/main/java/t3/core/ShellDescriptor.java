package t3.core;

import t3.utils.shell.ShellConfig;

/**
 * A shell executable as an IntelliShell tab runs it: whether it is the IntelliShell or a plain
 * interactive shell, whether one instance serves the tab, and whether it needs extra start-up.
 */
public class ShellDescriptor extends DetailHeader {

    private final boolean intelliShell;
    private final boolean interactive;
    private final boolean singleton;
    private final boolean extraInit;

    public ShellDescriptor(ShellConfig config, boolean intelliShell, boolean interactive, boolean singleton, boolean extraInit) {
        super(config);
        this.intelliShell = intelliShell;
        this.interactive = interactive;
        this.singleton = singleton;
        this.extraInit = extraInit;
    }

    public boolean isIntelliShell() {
        return intelliShell;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public boolean hasExtraInit() {
        return extraInit;
    }
}
