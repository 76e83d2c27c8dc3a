/*
 * Converts the table view state to and from XStream node streams. The stream holds the current
 * column order plus a ColumnState node for each non-default column; each node carries its path,
 * type, hidden flag, width, optional column index and nested LevelState nodes. readState handles
 * one named node per call and returns false for names it doesn't know, leaving them to the caller.
 * The Object overloads cast to DocsTableViewState and forward, so any other target type fails with
 * a ClassCastException.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import app.utils.ViewSupplier;
import t3.utils.docsview.tableview.SortColumn;

public class StateFactory implements ViewSupplier {

	public static final Integer VERSION = 1;

	protected StateFactory() {}

	public boolean readState(final DocsTableViewState vstate, final String nodeName, final HierarchicalStreamReader reader, final UnmarshallingContext uc) {
		switch (nodeName) {
		case "currentColumnOrder":
			vstate.sortOrder = (SortOrder) uc.convertAnother(vstate, SortOrder.class);
			return true;
		case "ColumnState":
			// Defaults fill in for missing children: the root path, the Data type and the state's
			// default column width.
			DocumentViewPath path = DocumentViewPath.root();
			SortColumn type = SortColumn.Data;
			DocsTableViewState.ColumnState cstate = new DocsTableViewState.ColumnState(vstate.defaultColumnWidth);
			// Each child is entered with moveDown and left with moveUp, so child names not listed
			// here are skipped without losing the reader's position.
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				switch (reader.getNodeName()) {
				case "path":
					path = (DocumentViewPath) uc.convertAnother(vstate, DocumentViewPath.class);
					break;
				case "isHidden":
					cstate.isHidden = (Boolean) uc.convertAnother(vstate, Boolean.class);
					break;
				case "type":
					type = (SortColumn) uc.convertAnother(vstate, SortColumn.class);
					break;
				case "width":
					cstate.width = (Integer) uc.convertAnother(vstate, Integer.class);
					break;
				case "columnIndex":
					cstate.columnIndex = (Integer) uc.convertAnother(vstate, Integer.class);
					break;
				case "LevelState":
					DocsTableViewState.LevelState lstate = new DocsTableViewState.LevelState();
					// A LevelState without a path child is stored under a null key.
					DocumentViewPath levelPath = null;
					while (reader.hasMoreChildren()) {
						reader.moveDown();
						switch (reader.getNodeName()) {
						case "path":
							levelPath = (DocumentViewPath) uc.convertAnother(vstate, DocumentViewPath.class);
							break;
						case "expandEmbeddedFields":
							lstate.expandEmbeddedFields = (Boolean) uc.convertAnother(vstate, Boolean.class);
							break;
						}
						reader.moveUp();
					}
					cstate.levelStates.put(levelPath, lstate);
				}
				reader.moveUp();
			}
			// Columns are keyed by path and type together, the same key writeState reads its
			// entries from.
			vstate.columnStates.put(new OptionsPage(path, type), cstate);
			return true;
		}
		return false;
	}

	public void writeState(final DocsTableViewState vstate, final HierarchicalStreamWriter writer, final MarshallingContext mc) {
		if (vstate.sortOrder != null) {
			writer.startNode("currentColumnOrder");
			mc.convertAnother(vstate.sortOrder);
			writer.endNode();
		}
		for (final Map.Entry<OptionsPage, DocsTableViewState.ColumnState> e : vstate.columnStates.entrySet()) {
			DocsTableViewState.ColumnState cstate = e.getValue();
			OptionsPage optionsPage = e.getKey();
			// Default column states are not written, so a map read back holds only the columns
			// that differed from their defaults.
			if (!cstate.isDefault()) {
				writer.startNode("ColumnState");

				writer.startNode("path");
				mc.convertAnother(optionsPage.path);
				writer.endNode();

				writer.startNode("type");
				mc.convertAnother(optionsPage.type);
				writer.endNode();

				writer.startNode("isHidden");
				mc.convertAnother(cstate.isHidden);
				writer.endNode();

				writer.startNode("width");
				mc.convertAnother(cstate.width);
				writer.endNode();

				// The column index and expandEmbeddedFields are written only when set, so on
				// reading they keep their initial values when absent.
				if (cstate.columnIndex != null) {
					writer.startNode("columnIndex");
					mc.convertAnother(cstate.columnIndex);
					writer.endNode();
				}
				for (Map.Entry<DocumentViewPath, DocsTableViewState.LevelState> entry : cstate.levelStates.entrySet()) {
					DocsTableViewState.LevelState lstate = entry.getValue();
					DocumentViewPath levelPath = entry.getKey();
					writer.startNode("LevelState");

					writer.startNode("path");
					mc.convertAnother(levelPath);
					writer.endNode();

					if (lstate.expandEmbeddedFields != null) {
						writer.startNode("expandEmbeddedFields");
						mc.convertAnother(lstate.expandEmbeddedFields);
						writer.endNode();
					}
					writer.endNode();
				}
				writer.endNode();
			}
		}
	}

	@Override
	public void writeState(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext mc) {
		writeState((DocsTableViewState)source, writer, mc);
	}

	@Override
	public boolean readState(final Object target, final String nodeName, final HierarchicalStreamReader reader, final UnmarshallingContext uc) {
		return readState((DocsTableViewState)target, nodeName, reader, uc);
	}

}
