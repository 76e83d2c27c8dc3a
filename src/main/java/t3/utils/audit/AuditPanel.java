package t3.utils.audit;

/**
 * Marks the tab that shows the audit log, so that the main window can find it among its tabs.
 */
public interface AuditPanel {
}
