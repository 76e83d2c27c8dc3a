/*
 * Subclass of NoteTreeView that adds no members of its own.
 */
package t3.utils.plan.ui.render;

import t3.utils.plan.ui.NoteTreeView;

public class TextCell extends NoteTreeView {
}
