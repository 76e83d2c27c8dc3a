/*
 * Parses JSON into the structure produced by JsonEditorParser, which serves the array, object and
 * document field types.
 */
package t3.veltavio;

import com.google.gson.JsonElement;

import t3.utils.jsoneditor.JsonEditorException;
import t3.utils.jsoneditor.JsonEditorParser;

class DocumentConverter extends ValueConverter {
    @Override
    public Object convertJson(JsonElement element) {
        if (element == null) {
            return null;
        }
        // A Gson element is serialized back to JSON text and parsed like any string. Null input
        // yields null on both paths, and a parse failure surfaces as NoteTreeView.
        return convertString(element.toString());
    }

    @Override
    public Object convertString(String s) {
        if (s == null) {
            return null;
        }
        try {
            return JsonEditorParser.parse(s);
        } catch (JsonEditorException e) {
            throw new NoteTreeView();
        }
    }
}
