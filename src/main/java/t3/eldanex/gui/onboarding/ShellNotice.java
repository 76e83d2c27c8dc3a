package t3.eldanex.gui.onboarding;

/**
 * Identifies a notice that the shell panel shows or dismisses.
 */
public enum ShellNotice {
    SHELL_LINES_TRUNCATED,
    SHELL_PROCESS_SEEMS_FROZEN,
    SHELL_PROCESS_HAS_TERMINATED,
    SHELL_INTERRUPT_REQUESTED,
    SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH
}
