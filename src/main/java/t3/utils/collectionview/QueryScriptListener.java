package t3.utils.collectionview;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ScriptValueVisitor;
import t3.utils.script.query.builder.FunctionCall;

/**
 * Walks a query script pasted into a collection tab, resolving its variables against the tab's
 * database and collecting each statement as a function call for the tab to apply.
 */
class QueryScriptListener extends ScriptValueVisitor {

    final CollectionTab tab;
    final String scriptText;
    final List<FunctionCall> functionData;

    QueryScriptListener(CollectionTab tab, String scriptText, List<FunctionCall> functionData) {
        super(tab.getDatabaseName());
        this.tab = tab;
        this.scriptText = scriptText;
        this.functionData = functionData;
    }

    @Override
    public void exitIfStmtContext(IfStmtContext ctx) {
        super.exitIfStmtContext(ctx);
        functionData.add(new FunctionCall(ctx));
        Logger.debug("Statement {} of pasted script of {} characters collected", functionData.size(),
                scriptText.length());
    }
}
