/*
 * Writes JavaScript code with scope as { "$code" : "...", "$scope" : ... }. It accepts both the
 * legacy CodeWScope and CodeWithScope, and writes the scope by handing a Document back to the
 * shared SerializerTree.
 */
package t3.utils.bson.shell;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.JsonWriterOptions;
import t3.utils.text.TextEscapers;

class CodeWScopeSerializer extends ContainerSerializer
{
    CodeWScopeSerializer(SerializerTree tree)
    {
        super(tree);
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        String code;
        Document scope;

        if (object instanceof CodeWScope)
        {
            CodeWScope codeWScope = (CodeWScope)object;
            code = codeWScope.getCode();
            // The legacy scope is copied into a Document through toMap, so both branches hand the
            // tree the same type.
            scope = new Document(codeWScope.getScope().toMap());
        }
        else if (object instanceof CodeWithScope)
        {
            CodeWithScope codeWithScope = (CodeWithScope)object;
            code = codeWithScope.getCode();
            scope = codeWithScope.getScope();
        }
        else
        {
            // Any other type is only logged, and nothing at all is appended to the builder.
            Logger.warn("Invalid CodeWScope serialization: " + object);
            return;
        }

        appendText(builder, "{ ");
        appendText(builder, "\"$code\" : \"");

        // The code is escaped for JavaScript so that quotes or backslashes inside it cannot end
        // the surrounding string early.
        String escaped = TextEscapers.JAVASCRIPT.escape(code);
        appendText(builder, escaped);
        appendText(builder, "\" , ");
        appendText(builder, "\"$scope\" : ");

        tree.write(scope, builder, options);

        appendNewline(builder);
        indentOut();

        appendIndent(builder);
        appendText(builder, " }");
    }
}
