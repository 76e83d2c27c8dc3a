package t3.utils.export.editor;

import t3.utils.export.TargetUpdateMode;

/**
 * The export preferences that the settings page edits: how target paths follow a changed
 * source, and whether anything was changed since the page opened.
 */
class ExportPreferences {

	TargetUpdateMode updateMode = TargetUpdateMode.ASK_NEXT_TIME;
	boolean changed;
}
