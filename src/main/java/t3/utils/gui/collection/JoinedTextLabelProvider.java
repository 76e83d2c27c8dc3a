/*
 * Supplies column text for the keymap tree: a command row shows the key strokes bound to it, and
 * any other row shows empty text.
 */
package t3.utils.gui.collection;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;

class JoinedTextLabelProvider extends ColumnLabelProvider {

	final KeymapPage page;

	JoinedTextLabelProvider(final KeymapPage page) {

		this.page = page;

	}

	@Override
	public String getText(final Object element) {

		if (element instanceof CommandId) {

			// Each stroke is formatted and joined with a comma and space, so strokes formatted as
			// X and Y give "X, Y", and a command with no strokes gives an empty string.
			return page.keymap.getKeyStrokes((CommandId) element).stream().map(KeyStrokeUtils::format)
					.collect(Collectors.joining(", "));
		}

		return "";
	}
}
