/*
 * Listens to a parse tree and, in its exit callbacks, records variable bindings from nodes
 * selected by TreeUtils.kindOf, plus the text and position of each syntax error node. Bindings
 * accumulate in the order the callbacks run, so each lookup sees only bindings made before it.
 * Helpers then read the shared variables map: resolveRef and lookupRef turn identifiers into bound
 * nodes, and the expand methods flatten spreads and groups. valueOf, convertMap and
 * readObjectLiteral build Java values and maps, and findDbValue extracts a collection name.
 * Subclasses override collectBlock to handle call arguments.
 */
package t3.utils.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class ScriptValueVisitor extends NoOpListener {
    /**
     * Filled by visitErrorNode in the order error nodes are met, and returned by getErrors.
     */
    protected final List<String> errors = new ArrayList();
    /**
     * Passed to every TreeUtils.textOf call, so it shapes the text used both as variable names and
     * as values.
     */
    protected final String dbName;
    // variable name -> the parse tree node it was assigned
    protected final Map<Object, Object> variables = new LinkedHashMap();
    // node kinds as reported by TreeUtils.kindOf
    protected final int SET_KIND = 5;
    protected final int CALL_KIND = 6;
    protected final int LITERAL_KIND = 7;
    protected final int OBJECT_KIND = 4;

    public ScriptValueVisitor(String dbName) {
        this.dbName = dbName;
    }

    @Override
    public void exitMemberExprContext(MemberExprContext ctx) {
        super.exitMemberExprContext(ctx);
        // Entries without an expression bind nothing. A value that is a bare identifier is aliased
        // to whatever node that identifier maps to at this moment, so an unknown name stores null
        // under the new name.
        if (TreeUtils.kindOf(ctx) == this.SET_KIND) {
            Iterator iterator = ctx.getSettings().getEntries().iterator();

            while(iterator.hasNext()) {
                ArrayLitContext setting = (ArrayLitContext)iterator.next();
                String name = setting.getKeyPart().getIdentifier().getText();
                if (setting.getExpression() != null) {
                    ExprContext value = setting.getExpression();
                    if (value.getRuleContext() instanceof ClauseContext) {
                        ClauseContext reference = (ClauseContext)value.getRuleContext();
                        this.variables.put(name, (ParserRuleContext)this.variables.get(reference.getIdentifier().getText()));
                    } else {
                        this.variables.put(name, value);
                    }
                }
            }
        }

    }

    @Override
    public void exitVarStatementContext(VarStatementContext ctx) {
        super.exitVarStatementContext(ctx);
        // Arg 0 gives the target name and arg 1 the assigned expression. If the expression's text
        // is already a key, the target shares that node: after a is bound, assigning a to b maps b
        // to a's node. containsKey is true even for a null binding, which is then copied.
        if (TreeUtils.kindOf(ctx) == this.LITERAL_KIND) {
            String variable = TreeUtils.textOf(ctx.getArg(0), this.dbName);
            ExprContext expr = ctx.getArg(1);
            String reference = TreeUtils.textOf(expr, this.dbName);
            if (this.variables.containsKey(reference)) {
                this.variables.put(variable, (ParserRuleContext)this.variables.get(reference));
            } else {
                this.variables.put(variable, expr);
            }
        }

    }

    @Override
    public void exitExportContext(ExportContext ctx) {
        super.exitExportContext(ctx);
        // Binds the identifier to this whole node, not to one of its children.
        if (TreeUtils.kindOf(ctx) == this.OBJECT_KIND) {
            this.variables.put(ctx.getIdentifier().getText(), ctx);
        }

    }

    /**
     * Empty hook. exitNamedFunctionContext calls it for each ShorthandContext value of a CALL_KIND
     * node.
     */
    protected void collectBlock(ShorthandContext ctx) {
    }

    /**
     * Returns the node text, except for a WrappedExprContext whose block body carries a literal
     * token. Int tokens try Integer and then Double, so "3.5" gives 3.5 and "3000000000" overflows
     * int and gives 3.0E9; text that fits neither stays a String. Bool tokens give true only for
     * "true" in any letter case. Null tokens give null. A null node gives the empty string.
     */
    protected Object valueOf(ParserRuleContext ctx) {
        if (ctx == null) {
            return "";
        } else {
            Object result = TreeUtils.textOf(ctx, this.dbName);
            if (ctx instanceof WrappedExprContext) {
                BlockBodyContext bodyCtx = ((WrappedExprContext)ctx).getBlockBody();
                if (bodyCtx.getIntToken() != null) {
                    try {
                        result = Integer.parseInt((String)result);
                    } catch (NumberFormatException e) {
                        try {
                            result = Double.parseDouble((String)result);
                        } catch (NumberFormatException e1) {
                            // not a number: keep the text
                        }
                    }
                } else if (bodyCtx.getBoolToken() != null) {
                    result = Boolean.parseBoolean((String)result);
                } else if (bodyCtx.getNullToken() != null) {
                    result = null;
                }
            }

            return result;
        }
    }

    /**
     * Node values go through valueOf and then a second numeric pass on their string form. Text
     * with a dot tries Double, otherwise Integer, and on failure the valueOf result is kept. So
     * "42" becomes 42 and "1.5" becomes 1.5. Boolean true stays true, and null stays null because
     * its string form "null" fails the parse. Nested maps recurse, and other values pass through
     * unchanged.
     */
    protected ScriptObject convertMap(Map<String, Object> input) {
        ScriptObject obj = new ScriptObject(input.size());
        input.forEach((key, value) -> {
            Object objValue;
            if (value instanceof ParserRuleContext) {
                objValue = this.valueOf((ParserRuleContext)value);
                String stringValue = String.valueOf(objValue);

                try {
                    if (stringValue.contains(".")) {
                        objValue = Double.parseDouble(stringValue);
                    } else {
                        objValue = Integer.parseInt(stringValue);
                    }
                } catch (NumberFormatException e) {
                }
            } else if (value instanceof Map) {
                objValue = this.convertMap((Map)value);
            } else {
                objValue = value;
            }

            obj.put(key, objValue);
        });
        return obj;
    }

    /**
     * Strips one pair of matching outer quotes, both double or both single, and undoes ECMAScript
     * escapes inside, so 'a\'b' becomes a'b. Mismatched or absent quotes return the text
     * unchanged, and null gives the empty string.
     */
    protected static String unquote(Object o) {
        if (o == null) {
            return "";
        } else {
            String str = o.toString();
            return str.startsWith("\"") && str.endsWith("\"") || str.startsWith("'") && str.endsWith("'") ? StringEscapeUtils.unescapeEcmaScript(str.substring(1, str.length() - 1)) : str;
        }
    }

    /**
     * Returns an immutable empty map when the body has no pair list. Otherwise it returns a
     * LinkedHashMap in source order, where a repeated key keeps its first position but takes the
     * last value. Only CommaExprContext pairs are read, and a key whose valueOf is null becomes
     * the string "null".
     */
    protected Map readObjectLiteral(StringLiteralContext objectLit) {
        List<RuleContextBase> pairs = objectLit.getObjectBody().getPairs();
        if (pairs == null) {
            return Collections.emptyMap();
        } else {
            Map<String, Object> dest = new LinkedHashMap();
            for (RuleContextBase pair : pairs) {
                RuleContext ctx = pair.getRuleContext();
                if (ctx instanceof CommaExprContext) {
                    CommaExprContext entry = (CommaExprContext)ctx;
                    String key = "" + this.valueOf(entry.getKey());
                    // A nested object-literal value becomes a nested map, which convertMap later
                    // recurses into.
                    if (entry.getExpression().getRuleContext() instanceof StringLiteralContext) {
                        StringLiteralContext nestedObj = (StringLiteralContext)entry.getExpression().getRuleContext();
                        dest.put(key, this.readObjectLiteral(nestedObj));
                        continue;
                    }

                    Object value = null;
                    ExprContext valueCtx = entry.getExpression();
                    // A bare identifier takes the node bound to that name; when it is unbound or
                    // bound to null, the raw expression node is kept instead.
                    if (valueCtx instanceof ClauseContext) {
                        String name = ((ClauseContext)valueCtx).getIdentifier().getText();
                        value = this.variables.get(name);
                    }

                    if (value == null) {
                        value = entry.getExpression();
                    }

                    dest.put(key, value);
                }
            }

            return dest;
        }
    }

    /**
     * True when at least one item of the group, after spreads are flattened, is an object-literal
     * node.
     */
    protected boolean hasObjectEntries(ProgramContext program) {
        List<RuleContext> statements = this.expandGroup(program);
        return !CollectionUtils.isEmpty((Collection)statements.stream().filter((x) -> {
            return x instanceof StringLiteralContext;
        }).collect(Collectors.toList()));
    }

    @Override
    public void exitNamedFunctionContext(NamedFunctionContext ctx) {
        super.exitNamedFunctionContext(ctx);
        // Each value whose rule context is a ShorthandContext is handed to collectBlock in
        // argument order; other values are skipped.
        if (TreeUtils.kindOf(ctx) == this.CALL_KIND) {
            List<ExprContext> body = ctx.getValues();
            Iterator iterator = body.iterator();

            while(iterator.hasNext()) {
                ExprContext expr = (ExprContext)iterator.next();
                if (expr.getRuleContext() instanceof ShorthandContext) {
                    this.collectBlock((ShorthandContext)expr.getRuleContext());
                }
            }
        }

    }

    // a spread argument whose target resolves to a group is expanded into the group's items
    protected List expandArg(ArgumentContext ctx) {
        if (ctx != null && ctx.getExpression() != null) {
            ExprContext expr = ctx.getExpression();
            // A spread whose target does not resolve to a group yields the argument node itself,
            // not the resolved target. A plain argument yields its resolved target. A null
            // argument, or one without an expression, yields nothing.
            if (ctx.getEllipsis() != null) {
                ParserRuleContext resolved = this.resolveRef(expr);
                return resolved instanceof ProgramContext ? this.expandGroup((ProgramContext)resolved) : Collections.singletonList(ctx);
            } else {
                return Collections.singletonList(this.resolveRef(expr));
            }
        } else {
            return Collections.emptyList();
        }
    }

    protected List expandItem(ElementContext item) {
        if (item != null && item.getExpression() != null) {
            ExprContext expr = item.getExpression();
            // Same rules as expandArg, applied to group elements. Nested spreads recurse through
            // expandGroup, so a group that spreads another group is flattened fully.
            if (item.getEllipsis() != null) {
                ParserRuleContext resolved = this.resolveRef(expr);
                return resolved instanceof ProgramContext ? this.expandGroup((ProgramContext)resolved) : Collections.singletonList(item);
            } else {
                return Collections.singletonList(this.resolveRef(expr));
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Flattens the argument-list items of the group's inner expression; a missing group, inner
     * node or list gives an immutable empty list.
     */
    protected List expandGroup(ProgramContext group) {
        return group != null && group.getInner() != null && group.getInner().getArgList() != null ? (List)group.getInner().getArgList().getItems().stream().flatMap((x) -> {
            return this.expandItem(x).stream();
        }).collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * Collects a call's arguments with spreads flattened and identifier arguments replaced by
     * their bound nodes. For example, f(x, ...g), where g is bound to a group of two items, yields
     * three nodes.
     */
    protected List getCallArgs(ShorthandContext ctx) {
        return ctx != null && ctx.getArgList() != null && ctx.getArgList().getArgs() != null ? (List)ctx.getArgList().getArgs().stream().flatMap((x) -> {
            return this.expandArg(x).stream();
        }).collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * Only bare identifiers are looked up, by their full text; anything else, and any unbound
     * name, comes back unchanged.
     */
    protected ParserRuleContext resolveRef(ExprContext ctx) {
        if (ctx.getRuleContext() instanceof ClauseContext) {
            ParserRuleContext p = this.lookupRef(ctx.getText());
            if (p != null) {
                return p;
            }
        }

        return ctx;
    }

    /**
     * Unwraps one level of parentheses, and a NamedFunctionContext with exactly one value then
     * resolves to that value. Other bound nodes return as stored, and unbound names return null.
     */
    protected ParserRuleContext lookupRef(String text) {
        ParserRuleContext p = (ParserRuleContext)this.variables.get(text);
        if (p != null) {
            if (p instanceof ParenthesizedContext) {
                p = ((ParenthesizedContext)p).getExpression();
            }

            if (p instanceof NamedFunctionContext) {
                List<ExprContext> values = ((NamedFunctionContext)p).getValues();
                if (values.size() == 1) {
                    return (ParserRuleContext)values.get(0);
                }
            }

            return p;
        } else {
            return null;
        }
    }

    // resolves the collection name when the receiver of the given property is db.x, db[...] or db.getCollection(...)
    protected Object findDbValue(ShorthandContext body, String var) {
        Object result = null;
        ExprContext expression = body.getExpression();
        // For example, with var "find" and db.users.find(...), the receiver db.users yields users.
        // db[...] and db.getCollection(...) yield their first argument unquoted. Any other
        // receiver, or a property other than var, leaves the result null.
        if (expression.getRuleContext() instanceof PropertyAccessContext) {
            PropertyAccessContext ctx = (PropertyAccessContext)expression.getRuleContext();
            if (ctx.getProperty().getText().equals(var)) {
                ExprContext vCtx = ctx.getExpression();
                if (vCtx instanceof PropertyAccessContext) {
                    PropertyAccessContext ctx1 = (PropertyAccessContext)vCtx;
                    if (ctx1.getExpression().getText().equals("db")) {
                        result = this.valueOf(ctx1.getProperty());
                    }
                } else if (vCtx instanceof ModifierContext) {
                    ModifierContext ctx2 = (ModifierContext)vCtx;
                    if (ctx2.getExpression().getText().equals("db") && ctx2.getArgList().getArg(0) instanceof WrappedExprContext) {
                        result = unquote(ctx2.getArgList().getArg(0).getText());
                    }
                } else if (vCtx instanceof ShorthandContext) {
                    ShorthandContext ctx3 = (ShorthandContext)vCtx;
                    if (ctx3.getExpression().getText().equals("db.getCollection")) {
                        // The collection argument may be a bound identifier or a spread, so it is
                        // resolved through expandArg and only the first resulting node is used.
                        List<RuleContext> args = this.expandArg(ctx3.getArgList().getArg(0));
                        if (!args.isEmpty()) {
                            result = unquote(this.valueOf((ParserRuleContext)args.get(0)));
                        }
                    }
                }
            }
        }

        return result;
    }

    protected static String tokenText(TerminalNode node) {
        return node.getSymbol().getText();
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        // Records text such as "} line: 3 pos: 7": the offending token, its 1-based line and its
        // 0-based column.
        String error = node.getSymbol().getText();
        error += " line: " + node.getSymbol().getLine();
        error += " pos: " + node.getSymbol().getCharPositionInLine();
        this.errors.add(error);
    }

    /**
     * Returns the live list itself, so callers see errors added by later walks.
     */
    public List getErrors() {
        return this.errors;
    }
}
