package app.utils.gui;

import difflib.Chunk;
import difflib.Delta;
import difflib.Delta.TYPE;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.pmw.tinylog.Logger;

import t3.utils.editor.source.ScriptEditor;

/**
 * Applies textual differences to text contents.
 */
public class DocumentDiffer {

	public DocumentDiffer() {
		super();
	}

	/**
	 * Updates the text content of the {@link ScriptEditor}, if the difference to the
	 * text is small.
	 *
	 * @param editor the editor
	 * @param newText   the new text
	 * @return <code>true</code> if the new text has been applied; <code>false</code> otherwise
	 * @throws org.eclipse.jface.text.BadLocationException if a location is invalid in the document
	 *
	 */
	public boolean applyDiffInEditSession(ScriptEditor editor, String newText) throws BadLocationException {
		// The compound edit brackets every replace made by updateDocument, so the editor can treat
		// them as one edit; the finally block closes it even when a BadLocationException escapes.
		try {
			editor.beginCompoundEdit();
			return updateDocument(editor.getDocument(), newText);
		} finally {
			editor.endCompoundEdit();
		}
	}

	/**
	 * Updates the text content of the {@link IDocument}, if the difference to the
	 * text is small.
	 *
	 * @param document the document
	 * @param newText   the new text
	 * @return <code>true</code> if the new text has been applied; <code>false</code> otherwise
	 * @throws BadLocationException if a location is invalid in the document
	 */
	public boolean updateDocument(IDocument document, String newText) throws BadLocationException {
		long timeStart = System.currentTimeMillis();
		String lastText = document.get();
		if ((null == lastText) || (null == newText)) {
			return false;
		}
		// Texts under 100 characters or over 2,000,000 characters are refused and left to the
		// caller, so a false return never touches the document.
		if ((Math.min(newText.length(), lastText.length()) < 100) || (Math.max(newText.length(), lastText.length()) > 2000000)) {
			return false;
		}
		Patch<String> clonedDoc = DiffUtils.diff(splitLines(lastText), splitLines(newText));
		List<Delta<String>> deltas = clonedDoc.getDeltas();
		Logger.debug("document update: diff took " + (System.currentTimeMillis() - timeStart) + "ms ("
				+ deltas.size() + " deltas)");

		// too many deltas: don't apply them one by one
		if (deltas.size() > 500) {
			return false;
		}
		long timeReplaceStart = System.currentTimeMillis();
		for (Delta<String> delta : deltas) {
			Chunk<String> revDelta = delta.getRevised();
			Chunk<String> origDelta = delta.getOriginal();
			
			// The position comes from the revised chunk because earlier deltas have already been
			// applied, so the document's line numbers match the new text up to this point.
			int linePos = revDelta.getPosition();
			// A position past the last line means an append at the document end.
			int offset = document.getLength();
			if (linePos < document.getNumberOfLines()) {
				offset = document.getLineOffset(linePos);
			}
			if (delta.getType() == TYPE.INSERT) {
				document.replace(offset, 0, String.join("", revDelta.getLines()));
			} else if (delta.getType() == TYPE.CHANGE) {
				int offsetEnd = document.getLength();
				// The end line is the start plus the number of original lines being replaced;
				// running past the last line clamps the end offset to the document length.
				int linePosEnd = linePos + origDelta.size();
				if (linePosEnd < document.getNumberOfLines()) {
					offsetEnd = document.getLineOffset(linePosEnd);
				}
				document.replace(offset, offsetEnd - offset, String.join("", revDelta.getLines()));
			} else if (delta.getType() == TYPE.DELETE) {
				int offsetEnd = document.getLength();
				int linePosEnd = linePos + origDelta.size();
				if (linePosEnd < document.getNumberOfLines()) {
					offsetEnd = document.getLineOffset(linePosEnd);
				}
				document.replace(offset, offsetEnd - offset, "");
			}
		}
		Logger.debug("document update: replacing took " + (System.currentTimeMillis() - timeReplaceStart) + "ms");
		return true;
	}
	
	
	/**
	 * Each line keeps its trailing '\n', so joining the lines rebuilds the text exactly. Example:
	 * "a\nb" gives ["a\n", "b"]. Empty text gives an empty list.
	 */
	private static List<String> splitLines(String text) {
		int startPos = 0;
		// The capacity guesses about 50 characters per line, with at least 10. Example: 5000
		// characters give 100.
		int expectedLines = Math.max(10, text.length() / 50);
		List<String> lines = new ArrayList<>(expectedLines);
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				lines.add(text.substring(startPos, i + 1));
				startPos = i + 1;
			}
		}
		if (startPos < text.length()) {
			lines.add(text.substring(startPos));
		}
		
		return lines;
	}
}
