/*
 * Flags attached to each ImportType, which its option checks test for.
 */
package t3.tasks.ui;

enum TaskOption {
    IGNORES_ID_PROJECTED_OUT,
    EXPORTS_DATA,
    IMPORTS_DATA,
    DEFAULT
}
