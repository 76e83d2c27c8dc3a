package t3.utils.export.editor;

/**
 * The answer when a pasted query names another collection than the export's: switch the export
 * to that collection, keep the current one, or cancel the paste.
 */
enum ConflictChoice {
	SWITCH,
	KEEP,
	CANCEL
}
