/*
 * Computes code-completion proposals for a MongoDB shell script at a caret offset by combining
 * proposals from the script parser with those from a TypeScript completer. complete calls
 * completeAsync, which runs parseAndComplete inline, or on a background task for scripts over
 * 20000 characters while the TypeScript proposals are fetched; a settable future carries the
 * parser prefix to the TypeScript side. parseAndComplete finds the component at the caret and
 * dispatches to the database, member and identifier proposal builders. Those builders resolve the
 * receiver's type with resolveExpression against the shell API docs, the shell's environment map
 * and the schema cache. Each CompletionItem becomes an AlwaysShowAuthDbListener through
 * createProposalFull, optionally rewritten by mapper callbacks that prefix, quote or wrap names in
 * getCollection(). The shell, connection version, schema and extra proposals are mutable fields
 * that callers set and that every query reads.
 */
package t3.utils.mongo.operators;

import static t3.utils.mongo.shell.completion.CallKind.FunctionCall;
import static t3.utils.mongo.shell.completion.CallKind.IndexAccess;
import static t3.utils.mongo.shell.completion.DocsTableViewStateConverter.DatabaseGetCollection;
import static t3.utils.mongo.shell.completion.DocsTableViewStateConverter.DatabaseGetSiblingOrSisterDB;
import static t3.utils.mongo.shell.completion.DocsTableViewStateConverter.Expression;
import static t3.utils.mongo.shell.completion.DocsTableViewStateConverter.Identifier;
import static t3.utils.mongo.shell.completion.DocsTableViewStateConverter.MemberIndexAccess;
import t3.utils.mongo.shell.completion.DocsTableViewStateConverter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.CompletionItem;
import app.utils.FutureCallbacks;
import app.utils.ServerType;
import t3.utils.connman.version.SemanticVersion;
import t3.utils.parser.ArgumentsContext;
import t3.utils.parser.ScriptLexer;
import t3.utils.parser.NamedFunctionContext;
import t3.utils.parser.ParseResultContext;
import t3.utils.typescript.TaskCancelledException;
import t3.utils.typescript.TypeScriptException;
import t3.utils.widgets.StyleUtils;

/**
 * Subclasses can add collection and field proposals by overriding populateMap and
 * populateFieldMap, the only protected methods; everything else is reached through complete,
 * parseAndComplete and the setters.
 */
@SuppressWarnings("deprecation")
public class CompletionProvider {
    /**
     * Version used to filter built-in functions and documented members by their version ranges;
     * when it is null, filterProposals skips the version check but still applies the shell flag.
     */
    private SemanticVersion connection;
    /**
     * Source of database, collection and field names. addDatabaseProposals and
     * addOperatorProposals dereference it without a null check, so it must be set before a query
     * reaches them.
     */
    private SchemaCache schema;
    /**
     * Supplies the environment map of known identifier types. Its runtime class, IntelliShell or
     * MongoShell, chooses which shell flag and which version fields filter the proposals.
     */
    private t3.utils.shell.process.ShellProcess shell;
    /**
     * Becomes null after dispose; from then on getTypeScriptProposals returns an empty list and
     * cancelPending does nothing.
     */
    private ActionBar typeScriptCompleter;
    /**
     * Optional supplier of extra CompletionItem values. It is called on every addDatabaseProposals
     * and isKnownName call, so its result is never cached.
     */
    private Supplier extraProposals;
    /**
     * Holds the background parse of the latest large-script query; completeAsync replaces it on
     * each such query.
     */
    private ListenableFuture pendingFuture;

    /**
     * Starts without a shell, so connection is null and no environment types are used until
     * setShell and setConnection are called.
     */
    public CompletionProvider() {
        this(null);
    }

    public CompletionProvider(t3.utils.shell.process.ShellProcess shell) {
        this.shell = shell;
        this.typeScriptCompleter = new ActionBar();
        this.pendingFuture = SettableFuture.create();
        this.extraProposals = null;
        // The connection version is read from the shell only here; setShell does not refresh it,
        // so changing both needs a separate setConnection call.
        connection = shell != null ? shell.getSessionInfo() : null;
    }

    public SemanticVersion getConnection() {
        return connection;
    }

    public void setConnection(SemanticVersion connection) {
        this.connection = connection;
    }

    public void setShell(t3.utils.shell.process.ShellProcess shell) {
        this.shell = shell;
    }

    public SchemaCache getSchema() {
        return schema;
    }

    public void setSchema(SchemaCache schema) {
        this.schema = schema;
    }

    public void setExtraProposals(Supplier extraProposals) {
        this.extraProposals = extraProposals;
    }

    /**
     * After dispose, queries still return parser proposals but no TypeScript ones; a second call
     * does nothing because the field is already null.
     */
    public void dispose() {
        if (this.typeScriptCompleter != null) {
            this.typeScriptCompleter.dispose();
            this.typeScriptCompleter = null;
        }
    }

    /**
     * A complete version of code completion that uses the parser and schema but also
     * calls back to the JavaScript analyzer for hints
     *
     * @param text Script text
     * @param offset Caret offset
     * @return the proposals, or null if there are none or the computation failed
     */
    public ManualDbListener complete(String text, int offset) {
        ManualDbListener result = null;
        try {
            // Interrupts and cancellations are only logged at debug level. Any other failure is
            // logged as an error and, in development builds, written to files. In both cases null
            // is returned.
            result = completeAsync(text, offset);
        } catch (InterruptedException | CancellationException ce) {
            Logger.debug(ce, "computeCompletionProposals task was cancelled");
        } catch (Exception e) {
            Logger.error(e, "Exception while getting MongoDB custom completion proposals");
            logCompletionException(text, offset, e);
        }
        return result;
    }

    /**
     * Performs a code completion query using the parser and schema.
     *
     * @param text Script text
     * @param offset Caret offset
     * @return the parser proposals
     */
    public PasswordRevealListener parseAndComplete(String text, int offset) {
        List<AlwaysShowAuthDbListener> completions = new ArrayList<>();
        boolean needsTypeScript = false;

        // The timing covers lexing, parsing and building the proposals, and is logged at info
        // level below.
        long start = System.currentTimeMillis();
        CharStream stream = CharStreams.fromString(text);
        ScriptLexer lexer = new ScriptLexer(stream);
        // The default console listeners are removed from both the lexer and the parser, so syntax
        // errors in the script being edited are not printed to the console.
        lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ParseResultContext parser = new ParseResultContext(tokens);
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        // The cursor state sl supplies everything used below: the component, the completion kind,
        // the current and last tokens and the call site at the caret.
        AuthSettings sl = AuthSettings.forCursor(parser.getRoot(), tokens, offset);
        // Without a shell the type map stays empty, so only the shell API docs and the schema
        // drive type resolution.
        Map typeMap = Collections.emptyMap();
        if (shell != null) {
            typeMap = shell.getEnvironment();
        }

        NodeContentProvider component = sl.getComponent();

        // componentName is used only for the log line; a missing component is logged as "null".
        String componentName = "null";
        if (component != null) {
            componentName = component.getPath()
                    .stream().map(Object::toString).collect(Collectors.joining("."));
        }
        Logger.info("component: " + componentName);
        NoteTreeView completionKind = sl.getCompletionKind();
        // Inside comments no proposals are built and needsTypeScript stays false, so the
        // TypeScript completer is not asked either.
        if (completionKind != NoteTreeView.SingleLineComment && completionKind != NoteTreeView.MultiLineComment) {
            Token currentToken = sl.getCurrentToken();
            // A token equal to the first word of a shell helper or extra proposal takes priority
            // over member completion. In that case the component is replaced by a DetailHeader
            // built from the typed prefix.
            if (currentToken != null && isKnownName(currentToken)) {
                // prefix at cursor may span multiple tokens
                int endIndex = offset - currentToken.getStartIndex();
                String prefixAtCursor = tokens.getText(currentToken, sl.getLastToken())
                        .substring(0, endIndex);
                // An empty prefix, with the caret at the token start, adds no proposals but still
                // rebuilds the component.
                if (!prefixAtCursor.isEmpty()) {
                    addDatabaseProposals(completions);
                }
                component = DetailHeader.ofPrefix(prefixAtCursor, currentToken.getStartIndex());
            } else if (component != null) {
                // Member proposals need a call site. Identifier proposals are offered only when
                // the completion kind is Code, never inside string literals.
                if (component.isCompletable()) {
                    CallSite callSite = sl.getCallSite();
                    if (callSite != null) {
                        addMemberProposals(component, callSite, typeMap, completionKind, completions);
                    }
                    if (completionKind == NoteTreeView.Code) {
                        addIdentifierProposals(component, offset, callSite, typeMap, completions);
                    }
                }
                // TypeScript proposals are requested for any component outside comments, even one
                // that is not completable.
                needsTypeScript = true;
            }
        }

        Logger.info("Parser completion proposals took " + (System.currentTimeMillis() - start) + "ms");

        // fullName is the component text up to the caret, or empty when no component was found.
        String fullName = component != null ? component.getPrefixUntil(offset) : "";
        return new PasswordRevealListener(needsTypeScript, fullName, sl, component, completions);
    }

    /**
     * Performs a code completion query, integrating both the parser results for completion
     * along with the TypeScript completion support.
     *
     * @param text Script text
     * @param offset Caret offset
     * @return the proposals, or null if no component was found at the caret
     * @throws ExecutionException
     * @throws InterruptedException
     */
    private ManualDbListener completeAsync(String text, int offset)
            throws ExecutionException, InterruptedException {

        // returned carries the parser prefix to the TypeScript completer as a Future. It is set
        // inline for small scripts and from the background callback for large ones.
        SettableFuture returned = SettableFuture.create();

        PasswordRevealListener result;
        List<AlwaysShowAuthDbListener> completions;

        // The 20000-character threshold picks the path. For example, a 25000-character script is
        // parsed in the background while TypeScript proposals are computed on this thread, whereas
        // a 500-character script runs both steps in sequence.
        if (text.length() > 20000) {

            /*
             * Large scripts are parsed on a background task while the TypeScript
             * proposals are computed.
             */
            pendingFuture = FutureCallbacks.submit(
                    () -> parseAndComplete(text, offset), "Compute javaScript completion proposals");

            // If the background parse fails, returned fails too and the TypeScript request is
            // cancelled.
            FutureCallbacks.addCallback(pendingFuture,
                    (Consumer<PasswordRevealListener>) r -> returned.set(r.prefix),
                    (Consumer<Throwable>) e -> {
                        returned.setException(e);
                        this.typeScriptCompleter.cancel();
                    });

            // TypeScript proposals are computed before the parse result is awaited, but they are
            // added only if the parser reports they are needed.
            List<AlwaysShowAuthDbListener> typeScriptCompletions = getTypeScriptProposals(text, offset, returned);

            // get() blocks until the background parse ends and rethrows a parse failure as an
            // ExecutionException, which complete then logs.
            result = (PasswordRevealListener) pendingFuture.get();
            completions = result.completions;
            if (result.needsTypeScript) {
                completions.addAll(typeScriptCompletions);
            }
        } else {
            // For small scripts the prefix is known before the TypeScript request starts, and the
            // request is skipped entirely when the parser does not need it.
            result = parseAndComplete(text, offset);
            returned.set(result.prefix);
            completions = result.completions;
            if (result.needsTypeScript) {
                completions.addAll(getTypeScriptProposals(text, offset, returned));
            }
        }

        // Without a component at the caret the query yields null, even if proposals were
        // collected.
        NodeContentProvider ref = result.node;
        if (ref != null) {
            // When the caret lies within or just after the component name, the prefix, the name
            // and the strict-mode flag go with the proposals. For example, a name starting at 4
            // with length 3 covers offsets up to 7. Past that end, an empty prefix and name are
            // returned instead.
            if (ref.getStart() + ref.getName().length() >= offset) {
                return new ManualDbListener(result.prefix, ref.getName(),
                        result.parseResult.isStrictContext(), offset, completions);
            }
            return new ManualDbListener("", "", false, offset, completions);
        } else {
            return null;
        }
    }

    /**
     * Cancels a pending TypeScript completion computation
     */
    public void cancelPending() {
        // Only the TypeScript side is cancelled here; a background parse held in pendingFuture
        // keeps running.
        if (this.typeScriptCompleter != null) {
            this.typeScriptCompleter.cancel();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                          MongoDB proposals                                 //
    ////////////////////////////////////////////////////////////////////////////////

    private void addDatabaseProposals(List<AlwaysShowAuthDbListener> completions) {
        // Builds database and shell helper proposals. dbs starts with one item before the schema's
        // databases, so each "<database-name>" template expands to one proposal more than the
        // number of databases the schema returns.
        SchemaCache schema = getSchema();
        List<CompletionItem> dbs = new ArrayList<>();
        dbs.add(new CompletionItem("", "database"));
        dbs.addAll(schema.getDatabases());

        // The static helper list is copied, so appending extra proposals never changes
        // MongoShellHelp.shellHelpers.
        List<CompletionItem> shellProposals = new LinkedList<>(MongoShellHelp.shellHelpers);
        if (extraProposals != null) {
            shellProposals.addAll((Collection) extraProposals.get());
        }
        List<AlwaysShowAuthDbListener> identifierProposals = new ArrayList<>();
        for (CompletionItem shellProposal : shellProposals) {
            String name = shellProposal.getName();
            String type = shellProposal.getType();
            // detail and signature take the item's signature and documentation respectively, which
            // matches the parameter order that createProposal expects.
            String detail = shellProposal.getSignature();
            String signature = shellProposal.getDocumentation();
            String description = shellProposal.getDescriptionJson();

            // A template helper expands once per entry of dbs. For example, a helper named "use
            // <database-name>" with databases a and b yields "use a" and "use b", plus one
            // proposal for the leading item. Its label is styled with the database label in place
            // of the placeholder.
            if (name.contains("<database-name>") && !dbs.isEmpty()) {
                identifierProposals.addAll(
                    dbs.stream()
                            .map(p -> {
                                String dbName = p.getName();
                                StyledString label = p.getStyledLabel();
                                String proposalContent = name.replace("<database-name>", dbName);
                                StyledString labelWithStyle = StyleUtils.replaceWithStyle(
                                        name, "<database-name>", label);
                                return createProposalWithLabel(proposalContent, type, detail,
                                        signature, description != null ? description : p.getDescriptionJson(),
                                        labelWithStyle);
                            })
                            .toList());
            } else {
                // A helper without the placeholder becomes exactly one plain proposal.
                identifierProposals.add(createProposal(name, type, detail, signature, description));
            }

        }
        completions.addAll(identifierProposals);
    }

    private void addMemberProposals(
            NodeContentProvider component,
            CallSite callSite, Map typeMap,
            NoteTreeView kind, List<AlwaysShowAuthDbListener> completions) {
        // The receiver is the expression the call or index applies to, and its resolved type
        // decides which builder runs.
        NodeContentProvider receiver = callSite.getReceiver();
        ResolvedType receiverType = resolveExpression(receiver, schema, typeMap);
        // Index access on an expression whose types include database offers collection names.
        if (callSite.getKind() == IndexAccess) {
            if (receiverType.getTypes().contains("database")) {
                addDatabaseCollectionProposals(component, receiverType, kind, completions);
            }
        } else if (callSite.getKind() == FunctionCall) {
            // For calls, the receiver resolves to the function itself, so the object the function
            // was called on is its parent type. For example, when completing inside
            // db.getCollection(), the parent is the database link and functionName is
            // getCollection.
            ResolvedType parentType = receiverType.getParent();
            String functionName = receiver.getName();
            if (parentType != null && parentType.getTypes().contains("database")) {
                if ("getCollection".equals(functionName)) {
                    addDatabaseCollectionProposals(component, parentType, kind, completions);
                } else if ("getSiblingDB".equals(functionName) || "getSisterDB".equals(functionName)) {
                    addDatabaseSiblingProposals(component, parentType, kind, completions);
                }
            } else if (parentType != null && parentType.getTypes().contains("collection")) {
                // On a collection method, the argument position decides what is offered. At an
                // object literal key, operators and collection field names are added. Otherwise,
                // if isElementObjectLiteralField holds, proposals come only from populateFieldMap.
                List args = callSite.getArgs();
                if (ObjectLiteralUtils.isElementObjectLiteralKey(args)) {
                    addOperatorProposals(component, parentType, completions);
                    addCollectionProposals(component, parentType, kind, completions);
                } else if (ObjectLiteralUtils.isElementObjectLiteralField(args)) {
                    addCollectionFieldProposals(component, parentType, kind, completions);
                }
            } else if (parentType != null && parentType.getTypes().contains("query-cursor")) {
                // For sort on a cursor, the loop walks parent types while they include
                // query-cursor or collection, remembering the last collection seen, and stops at
                // the first ancestor that is neither. Sort keys then come from that collection's
                // fields.
                if ("sort".equals(functionName)) {
                    ResolvedType collection = null;
                    ResolvedType traverseStart = parentType;
                    while (traverseStart.getParent() != null) {
                        traverseStart = traverseStart.getParent();
                        Set<String> traverseStartTypes = traverseStart.getTypes();
                        if (traverseStartTypes.contains("collection")) {
                            collection = traverseStart;
                        } else if (!traverseStartTypes.contains("query-cursor")) {
                            break;
                        }
                    }
                    if (collection != null) {
                        List args = callSite.getArgs();
                        if (ObjectLiteralUtils.isElementObjectLiteralKey(args)) {
                            addCollectionProposals(component, collection, kind, completions);
                        }
                    }
                }
            }
        }
    }

    private void addMapProposals(Map typeMap, NodeContentProvider component,
                                 NoteTreeView kind, List<AlwaysShowAuthDbListener> completions,
                                 boolean orEmpty) {

        // The lookup key is the dotted path of the component's parent, for example "a.b" when
        // completing a.b.x. A component without a parent uses the empty key.
        String fullHierarchyName = "";
        NodeContentProvider parentComponent = component.getParent();
        if (parentComponent != null) {
            fullHierarchyName = parentComponent.getPath()
                    .stream().map(NodeContentProvider::getName)
                    .collect(Collectors.joining("."));
        }
        // The map holds CompletionItem lists keyed by dotted path; a missing key adds nothing.
        List<CompletionItem> identifierProposals = (List<CompletionItem>) typeMap.get(fullHierarchyName);
        if (identifierProposals != null) {
            // Nested paths, or any path when orEmpty is set, get proposals prefixed with the
            // parent path and quoted as string literals. Top-level names with orEmpty unset are
            // quoted only when they are not identifier names.
            if (!fullHierarchyName.isEmpty() || orEmpty) {
                PreferenceContentProvider mapper = prefixMapper(component, true)
                        .andThen(escapeLiteralMapper(kind));
                completions.addAll(toProposalsWith(identifierProposals, mapper));
            } else {
                PreferenceContentProvider mapper = quoteUnlessIdentifier(kind);
                completions.addAll(toProposalsWith(identifierProposals, mapper));
            }
        }
    }

    private void addCollectionProposals(NodeContentProvider component,
                                        ResolvedType receiverType, NoteTreeView kind,
                                        List<AlwaysShowAuthDbListener> completions) {
        // The field map comes from the schema and is passed to populateMap before proposals are
        // built from it, with the orEmpty flag unset.
        Map typeMap = lookupMap(receiverType, schema);
        populateMap(typeMap, component, receiverType, kind);
        addMapProposals(typeMap, component, kind, completions, false);
    }

    private void addCollectionFieldProposals(NodeContentProvider component,
                                        ResolvedType receiverType, NoteTreeView kind,
                                        List<AlwaysShowAuthDbListener> completions) {
        // Starts from an empty map that only populateFieldMap fills, so with the default empty
        // hook no proposals result.
        Map<String, List<CompletionItem>> typeMap = new HashMap<>();
        populateFieldMap(typeMap, component, receiverType, kind);
        addMapProposals(typeMap, component, kind, completions, true);
    }

    /**
     * Database names from the schema serve as the proposals for getSiblingDB and getSisterDB
     * arguments.
     */
    private List topLevelNames(ResolvedType resolvedExpr) {
        return schema.getDatabases();
    }

    private List databaseChildren(ResolvedType resolvedExpr) {
        return lookupChildren(resolvedExpr, getSchema());
    }

    /**
     * Collections of a database type are looked up by its argument when hasArgument holds,
     * otherwise by its name when the type came from getSiblingDB or getSisterDB. Any other case
     * returns null, which the callers skip.
     */
    private static List lookupChildren(ResolvedType resolvedExpr, SchemaCache schema) {
        List result = null;
        if (resolvedExpr.getTypes().contains("database")) {
            if (resolvedExpr.hasArgument()) {
                result = schema.getCollections(resolvedExpr.getArgument());
            } else if (resolvedExpr.getKind() == DatabaseGetSiblingOrSisterDB) {
                result = schema.getDatabaseMembers(resolvedExpr.getName());
            }
        }
        return result;
    }

    /**
     * Returns a field map for a collection type. It uses the type's argument when present;
     * otherwise, unless the kind is Expression, it uses the type's name under a parent database
     * that is found either by argument or by sibling-database name.
     */
    private static Map lookupMap(ResolvedType resolvedExpr, SchemaCache schema) {
        Map result = Collections.emptyMap();
        if (schema != null) {
            schema.refresh(true);
        }
        if (resolvedExpr.hasArgument()) {
            List collections =
                    schema.getFields(resolvedExpr.getArgument());
            result = SchemaCache.toMap(collections);
        } else if (resolvedExpr.getKind() != Expression) {
            String fieldName = resolvedExpr.getName();
            ResolvedType parentType = resolvedExpr.getParent();
            if (parentType != null && parentType.getTypes().contains("database")) {
                if (parentType.hasArgument()) {
                    result = SchemaCache.toMap(schema.getFieldsOf(
                            parentType.getArgument(), fieldName));
                } else if (parentType.getKind() == DatabaseGetSiblingOrSisterDB) {
                    result = SchemaCache.toMap(schema.getSiblingFieldsOf(
                            parentType.getName(), fieldName));
                }
            }
        }
        // A null from the schema becomes an empty map, so callers never receive null.
        return result != null ? result : Collections.emptyMap();
    }

    /**
     * Hook for subclasses: it receives the schema field map, which is keyed by dotted path, before
     * proposals are built. By default it does nothing.
     */
    protected void populateMap(Map typeMap, NodeContentProvider component,
                               ResolvedType resolvedExpr, NoteTreeView kind) {
        // integrating classes may override in order to add completions
    }

    /**
     * Hook for subclasses: it fills the initially empty field map that addCollectionFieldProposals
     * turns into proposals. By default it does nothing, so no field proposals appear.
     */
    protected void populateFieldMap(Map typeMap, NodeContentProvider component,
                               ResolvedType resolvedExpr, NoteTreeView kind) {
        // integrating classes may override in order to add completions
    }

    private void addOperatorProposals(NodeContentProvider component,
                                      ResolvedType receiverType, List<AlwaysShowAuthDbListener> completions) {
        // Operators are offered only for member access, filtered by the version the schema reports
        // for "db" and by the shell's flag.
        if (component.isMemberAccess()) {
            ImmutableList<CompletionItem> operators = (ImmutableList) MongoShellHelp.apiDocs.get("operators");
            SemanticVersion atVersion = schema.getVersionFor("db");
            List<CompletionItem> filtered = shellProposals(operators, atVersion);
            completions.addAll(toProposals(filtered));
        }
    }

    private void addDatabaseSiblingProposals(NodeContentProvider component,
                                      ResolvedType receiverType, NoteTreeView kind,
                                      List<AlwaysShowAuthDbListener> completions) {
        // Database names are offered only for member access. Each name is prefixed without the
        // parent path, its start is moved back to the receiver, and it is quoted for the token
        // state.
        if (component.isMemberAccess()) {
            List<CompletionItem> identifierProposals = topLevelNames(receiverType);
            if (identifierProposals != null) {
                PreferenceContentProvider mapper = prefixMapper(component, false)
                        .andThen(escapeLiteralMapper(kind));
                completions.addAll(toProposalsWith(identifierProposals, mapper));
            }
        }
    }

    private void addNestedProposals(ResolvedType resolvedExpr,
                                                   List<AlwaysShowAuthDbListener> completions) {
        // Collection names of a database receiver; collectionNameMapper rewrites names that cannot
        // follow a dot as getCollection calls.
        List<CompletionItem> identifierProposals = databaseChildren(resolvedExpr);

        if (identifierProposals != null) {
            PreferenceContentProvider mapper = collectionNameMapper();
            completions.addAll(toProposalsWith(identifierProposals, mapper));
        }
    }

    private void addDatabaseCollectionProposals(NodeContentProvider component,
                                                ResolvedType receiverType, NoteTreeView kind,
                                                List<AlwaysShowAuthDbListener> completions) {
        // Collection names are offered only for member access, with the start moved back to the
        // receiver and each name quoted for the token state.
        if (component.isMemberAccess()) {
            List<CompletionItem> identifierProposals = databaseChildren(receiverType);
            if (identifierProposals != null) {
                PreferenceContentProvider mapper = prefixMapper(component, false)
                        .andThen(escapeLiteralMapper(kind));
                completions.addAll(toProposalsWith(identifierProposals, mapper));
            }
        }
    }

    private void addIdentifierProposals(NodeContentProvider component, int offset, CallSite callSite,
                                        Map typeMap, List<AlwaysShowAuthDbListener> completions) {
        // For member access, database and helper proposals are added only when there is no call
        // site. Built-in functions are always filtered for the shell and the connection version.
        if (component.isMemberAccess()) {
            if (callSite == null) {
                addDatabaseProposals(completions);
            }
            List<CompletionItem> builtins = filterForShell((List) MongoShellHelp.builtinFunctions, getConnection());
            completions.addAll(toProposals(builtins));
        }

        ResolvedType receiver = null;
        // The receiver is resolved only when the caret lies within or just after the component
        // name; otherwise it stays null and keyOf(null) picks the lookup key.
        if (component.getStart() + component.getName().length() >= offset) {
            receiver = resolveExpression(component.getParent(), schema, typeMap);
        }
        Map workingMap = new HashMap<>(typeMap);
        String key = ResolvedType.keyOf(receiver);
        // Members come from the environment (local) and from the shell API docs (global) under the
        // same type key.
        List resolvedLocal = (List) workingMap.get(key);
        List resolvedGlobal = (List) MongoShellHelp.apiDocs.get(key);

        // A database receiver also lists its collections, in addition to any members found below.
        if (receiver != null && receiver.getTypes().contains("database")) {
            addNestedProposals(receiver, completions);
        }

        // Local and documented members are merged when either exists. Only when neither is known
        // are the documented members of each resolved type name added instead.
        if (resolvedLocal != null || resolvedGlobal != null) {
            mergeAndAdd(resolvedLocal, resolvedGlobal, completions);
        } else if (receiver != null) {
            addKeywordsForTypes(receiver.getTypes(), completions);
        }
    }

    private void mergeAndAdd(List<CompletionItem> resolvedLocal, List<CompletionItem> resolvedGlobal,
            List<AlwaysShowAuthDbListener> completions) {
        // Local items keep their order. When both lists exist, a local item is replaced by the
        // documented item of the same name, and documented items without a local counterpart are
        // dropped.
        List<CompletionItem> collected = new ArrayList<>();
        if (resolvedLocal != null) {
            collected.addAll(resolvedLocal);
        }
        if (resolvedGlobal != null) {
            if (resolvedLocal == null) {
                collected.addAll(resolvedGlobal);
            } else {
                collected = mergeByName(collected, resolvedGlobal);
            }
        }
        // Filtering happens after merging, so a documented version range also applies to any local
        // item it replaced.
        collected = filterForShell(collected, getConnection());
        completions.addAll(toProposalsWith(collected, collectionNameMapper()));
    }

    private void addKeywordsForTypes(Set<String> types, List<AlwaysShowAuthDbListener> completions) {
        // Type names without documentation are skipped. The order of the added proposals follows
        // the iteration order of the given set.
        for (String type : types) {
            if (!MongoShellHelp.apiDocs.containsKey(type)) {
                continue;
            }
            List<CompletionItem> items = (List) MongoShellHelp.apiDocs.get(type);
            List<CompletionItem> filtered = filterForShell(items, getConnection());
            completions.addAll(toProposals(filtered));
        }
    }

    private List<CompletionItem> shellProposals(ImmutableList<CompletionItem> zeroMinver,
                                                SemanticVersion atVersion) {
        // Filters by the shell flag and by the version range valid for any shell, unlike
        // filterForShell, which uses shell-specific ranges. With any other shell class, no flag is
        // required.
        ServerType onlyShellType = null;
        if (shell instanceof t3.utils.shell.process.IntelliShell) {
            onlyShellType = ServerType.MONGOSH;
        } else if (shell instanceof t3.utils.shell.process.MongoShell) {
            onlyShellType = ServerType.MONGO;
        }
        return filterProposals(zeroMinver, atVersion, onlyShellType,
                c -> c.getFrom().getAnyVersion(),
                c -> c.getTo().getAnyVersion());
    }

    private List filterForShell(List<CompletionItem> zeroMinver, SemanticVersion atVersion) {
        // Each shell class uses its own version fields and flag. Any other shell, including null,
        // gets the same list back unfiltered.
        if (shell instanceof t3.utils.shell.process.IntelliShell) {
            return filterProposals(zeroMinver, atVersion, ServerType.MONGOSH,
                    c -> c.getFrom().getMongoshVersion(),
                    c -> c.getTo().getMongoshVersion());
        } else if (shell instanceof t3.utils.shell.process.MongoShell) {
            return filterProposals(zeroMinver, atVersion, ServerType.MONGO,
                    c -> c.getFrom().getMongoVersion(),
                    c -> c.getTo().getMongoVersion());
        } else {
            return zeroMinver;
        }
    }

    /**
     * An item is kept when it carries the flag, if one is given, and when
     * atVersion.isAtLeast(minimum) and atVersion.isBefore(maximum) both hold. For example, with a
     * minimum of 4.4 and a maximum of 6.0, a version that is at least 4.4 and before 6.0 keeps the
     * item. A null atVersion keeps every flagged item.
     */
    private List filterProposals(List<CompletionItem> zeroMinver, SemanticVersion atVersion, ServerType onlyShellType,
                                 Function<CompletionItem, SemanticVersion> shellMinver,
                                 Function<CompletionItem, SemanticVersion> shellMaxver) {
        List result = new ArrayList<>();
        for (CompletionItem c : zeroMinver) {
            if (onlyShellType != null && !c.hasFlag(onlyShellType)) {
                continue;
            }
            SemanticVersion minver = null;
            SemanticVersion maxver = null;
            if (c.getFrom() != null) {
                minver = shellMinver.apply(c);
            }
            if (c.getTo() != null) {
                maxver = shellMaxver.apply(c);
            }
            // A missing From or To, or a null version inside it, leaves that side of the range
            // unbounded.
            if (atVersion != null && (minver != null && !atVersion.isAtLeast(minver) ||
                    maxver != null && !atVersion.isBefore(maxver))) {
                continue;
            }
            result.add(c);
        }
        return result;
    }

   ////////////////////////////////////////////////////////////////////////////////
   //                  Typescript/JavaScript completion support                  //
   ////////////////////////////////////////////////////////////////////////////////

    private List getTypeScriptProposals(String text, int offset, Future returned) {
        // Returns an empty list when the completer has been disposed, is cancelled, or fails.
        // Failures are logged and, in development builds, written to files. The future argument
        // hands the parser prefix to the completer.
        long start = System.currentTimeMillis();
        List javascriptCompletions = new ArrayList<>();
        try {
            if (this.typeScriptCompleter != null) {
                javascriptCompletions = typeScriptCompleter.completeScript(text, offset, returned);
            }
        } catch (TaskCancelledException | InterruptedException e) {
            Logger.debug(e, "getTypeScriptCompletionProposals task was cacelled");
        } catch (TypeScriptException | ExecutionException e) {
            logCompletionException(text, offset, e);
            Logger.error(e, "Exception while computing TypeScript completion proposals");
        }
        Logger.info("getTypeScriptCompletionProposals() took " + (System.currentTimeMillis() - start) + "ms");
        return javascriptCompletions;
    }

    /**
     * Replaces each item of the first list with the item of the same name from the second
     * list, where there is one.
     */
    private static List mergeByName(List<CompletionItem> list1, List<CompletionItem> list2) {
        // Duplicate names in the second list keep their first occurrence, so toMap does not throw
        // on them.
        Map<String, CompletionItem> map = list2.stream()
                .collect(Collectors.toMap(CompletionItem::getName, Function.identity(),
                        (a, b) -> a));
        return list1.stream()
                .map(item -> {
                    CompletionItem b = map.get(item.getName());
                    if (b == null) {
                        return item;
                    } else {
                        return b;
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * First words of the names of the shell helpers.
     */
    private static final Set keywordNames = extractNames(MongoShellHelp.shellHelpers);

    private static Set extractNames(List<CompletionItem> items) {
        // The first word is everything before the first whitespace character. For example, "show
        // dbs" gives "show", and a name without whitespace gives itself.
        return (Set) items.stream().map(item -> item.getName().split("\\s", -1)[0]).collect(
                Collectors.toSet());
    }

    private boolean isKnownName(Token currentToken) {
        String text = currentToken.getText();
        // Static helper names are checked first; names from extra proposals are recomputed from
        // the supplier on every call.
        if (keywordNames.contains(text)) {
            return true;
        } else if (extraProposals != null) {
            return extractNames((List) extraProposals.get()).contains(text);
        } else {
            return false;
        }
    }

   ////////////////////////////////////////////////////////////////////////////////
   //                          Generic completion support                        //
   ////////////////////////////////////////////////////////////////////////////////

    private static String normalizeType(String type) {
        // Primitive types map to "var" and "undefined" maps to "unknown"; other names pass through
        // unchanged. A null type throws NullPointerException from the string switch.
        switch (type) {
            case "string":
            case "number":
            case "boolean":
                type = "var";
                break;
            case "undefined":
                type = "unknown";
                break;
        }
        return type;
    }

   /**
    * Resolves the type of an expression by walking its path, using the shell API docs and
    * the given type map.
    *
    * @param expression Expression to resolve
    * @param schema Schema cache
    * @param typeMap Known identifier types
    * @return the resolved type, or null if it cannot be resolved
    */
    public static ResolvedType resolveExpression(NodeContentProvider expression,
                                            SchemaCache schema, Map typeMap) {
        if (expression == null) {
            return null;
        }
        ResolvedType current = null;
        // types holds the type names of the previous link and is carried from one path item to the
        // next.
        Set<String> types = new HashSet<>();
        final ImmutableMap completionTree = MongoShellHelp.apiDocs;
        // Each path item pushes one or two stack entries, and the inner loop pops them. Every
        // popped entry becomes a new ResolvedType whose parent is the previous one, so the result
        // is a chain running from the last link back to the first.
        for (NodeContentProvider item : expression.getPath()) {
            Stack<StackEntry> stack = new Stack<>();
            String name = item.getName();
            if (item instanceof DetailHeader) {
                stack.push(new StackEntry(name, Identifier));
            } else if (item instanceof FunctionCallNode) {
                ArgumentsContext arguments = ((FunctionCallNode) item).getArguments();
                Set<String> callTypes = new HashSet<>();
                callTypes.add("function");
                DocsTableViewStateConverter type = Expression;
                // A call to getCollection on a database with a non-blank first argument renames
                // the link to the collection name and marks it DatabaseGetCollection. For example,
                // db.getCollection("orders") yields a link named orders with the types function
                // and collection. A blank argument keeps the name getCollection but still adds the
                // collection type.
                if (types.contains("database") &&
                        "getCollection".equals(name) &&
                        !arguments.getExpressions().isEmpty()) {
                    String collectionName = ShellText.textOf(arguments.getExpression(0).getValueExpression(),
                            Integer.MAX_VALUE);
                    if (StringUtils.isNotBlank(collectionName)) {
                        name = collectionName;
                        type = DatabaseGetCollection;
                    }
                    callTypes.add("collection");
                } else if (types.contains("database") && ("getSiblingDB".equals(name)
                        || "getSisterDB".equals(name))
                        && !arguments.getExpressions().isEmpty()) {
                    // getSiblingDB and getSisterDB follow the same rule: a non-blank argument
                    // renames the link to the database name, and the database type is added either
                    // way.
                    String dbName = ShellText.textOf(arguments.getExpression(0).getValueExpression(),
                            Integer.MAX_VALUE);
                    if (StringUtils.isNotBlank(dbName)) {
                        name = dbName;
                        type = DatabaseGetSiblingOrSisterDB;
                    }
                    callTypes.add("database");
                }
                stack.push(new StackEntry(name, type, callTypes));
            } else if (item instanceof KerberosLinkListener) {
                // Index access pushes the index value first and then the member name, so the
                // member is popped first and the index becomes its child. When there is no index
                // expression, the index value is "?".
                KerberosLinkListener index = (KerberosLinkListener) item;
                String memberName = index.getName();
                String indexValue = "?";
                NamedFunctionContext arguments = index.getArguments();
                if (!arguments.getExpressions().isEmpty()) {
                    indexValue = ShellText.textOf(arguments.getExpression(0),
                            Integer.MAX_VALUE);
                }
                stack.push(new StackEntry(indexValue, MemberIndexAccess));
                if (ShellText.isIdentifierName(memberName)) {
                    stack.push(new StackEntry(memberName, Identifier));
                } else {
                    stack.push(new StackEntry(memberName, Expression));
                }
            } else {
                stack.push(new StackEntry(name, Expression));
            }
            while (!stack.isEmpty()) {
                // Note: potential types is always resolved off the previous node in the chain
                String key = ResolvedType.keyOf(current);
                List<CompletionItem> shellHelpers = null;
                List<CompletionItem> identifierHelpers = null;
                // Candidate members are looked up only after a null or Identifier link. After a
                // call, an index or an expression, only the database and memberTypes rules below
                // add types.
                if (current == null ||
                        current.getKind() == Identifier) {
                    shellHelpers = (List) completionTree.get(key);
                    identifierHelpers = (List)  typeMap.get(key);
                }

                StackEntry entry = stack.pop();
                String nextEntryName = entry.name;
                // A null name ends resolution and makes the whole method return null.
                if (nextEntryName == null) {
                    return null;
                }
                // nextTypes starts from the entry's own types, for example function for a call.
                Set nextTypes = new HashSet(entry.types);

                if (shellHelpers != null) {
                    Stream<CompletionItem> finalShellHelpers = shellHelpers.stream();
                    Optional<CompletionItem> helperMembers =
                            finalShellHelpers.filter(ci
                                    -> nextEntryName.equals(ci.getName())).findFirst();
                    helperMembers.ifPresent(ci -> nextTypes.add(ci.getType()));
                }

                if (identifierHelpers != null) {
                    Stream<CompletionItem> finalIdentifierHelpers = identifierHelpers.stream();
                    Optional<CompletionItem> helperMembers =
                            finalIdentifierHelpers.filter(ci
                                    -> nextEntryName.equals(ci.getName())).findFirst();
                    helperMembers.ifPresent(ci -> nextTypes.add(ci.getType()));
                }

                // members of a database are treated as collections
                if (types.contains("database")) {
                    nextTypes.add("collection");
                }

                // For calls, memberTypes maps each previous type and function name to return
                // types. For example, if it lists return types for find under collection, calling
                // find on a collection adds them.
                if (item instanceof FunctionCallNode) {
                    for (String t : types) {
                        ImmutableMap typeCompletions = (ImmutableMap) MongoShellHelp.memberTypes.get(t);
                        if (typeCompletions != null) {
                            ImmutableSet memberCompletions = (ImmutableSet) typeCompletions.get(nextEntryName);
                            if (memberCompletions != null) {
                                nextTypes.addAll(memberCompletions);
                            }
                        }
                    }
                }

                DocsTableViewStateConverter nextEntryType = entry.kind;
                current = new ResolvedType(nextEntryName, nextEntryType, (Set) nextTypes, current);
                // types is replaced rather than merged, so the next link sees only the types of
                // this one.
                types = nextTypes;
            }
        }
        return current;
    }

    /**
     * Creates a simple completion proposal
     *
     * @param name Proposal text
     * @param type Proposal type
     * @param detail Auxiliary or doc text
     * @param signature Template signature
     * @param description Info/documentation banner
     * @return the proposal
     */
    private static AlwaysShowAuthDbListener createProposal(String name, String type, String detail,
                                                String signature, String description) {
        return createProposalFull(name, type, detail, signature, description, null, null);
    }
    
    /**
     * Creates a simple completion proposal with a styled label
     *
     * @param name Proposal text
     * @param type Proposal type
     * @param detail Auxiliary or doc text
     * @param signature Template signature
     * @param description Info/documentation banner
     * @param label Styled label
     * @return the proposal
     */
    private static AlwaysShowAuthDbListener createProposalWithLabel(String name, String type, String detail,
            String signature, String description, StyledString label) {
        return createProposalFull(name, type, detail, signature, description, label, null);
    }

    /**
     * Creates a completion proposal with an optional callback that may rewrite the
     * inserted text and positions.
     *
     * @param name Proposal text
     * @param type Proposal type
     * @param detail Auxiliary or doc text
     * @param signature Template signature
     * @param description Info/documentation banner
     * @param label Styled label
     * @param rewriter Rewrite callback, can be used to change the entire returned value
     * @return the proposal
     */
    private static AlwaysShowAuthDbListener createProposalFull(String name, String type, String detail,
            String signature, String description, StyledString label, PreferenceContentProvider rewriter) {
        int cursorPosition = 0;
        int cursorOffset = 0;
        StringBuilder contentBuilder = new StringBuilder();
        type = normalizeType(type);
        // Callable types insert a signature, or the name followed by "()"; any other type inserts
        // the name as it is.
        if (ProposalTypes.callableTypes.contains(type)) {
            String paramHelp = StringUtils.trimToEmpty(detail);
            if (paramHelp.isEmpty()) {
                paramHelp = "()";
            }
            if (signature != null) {
                // A "|" in the signature marks the caret, and cursorPosition becomes a negative
                // distance from the end. For example, "find(|)" becomes "find()" with the bar at 5
                // and length 6, so cursorPosition is -1, one character back from the end.
                int barInsertPos = signature.indexOf("|");
                String actualSignature = signature.replaceFirst("\\|", "");
                if (barInsertPos >= 0) {
                    cursorPosition = barInsertPos - actualSignature.length();
                }
                contentBuilder.append(actualSignature);
            } else {
                // Without a signature, name() is inserted. When the trimmed detail does not end
                // with "()" (an empty detail counts as "()"), cursorPosition is -1, placing the
                // caret inside the parentheses; otherwise it stays 0.
                contentBuilder.append(name);
                contentBuilder.append("()");
                if (!paramHelp.endsWith("()")) {
                    cursorPosition = -1;
                }
            }
        } else {
            contentBuilder.append(name);
        }
        String content = contentBuilder.toString();
        // A rewriter may replace the text and both positions at once. Returning null keeps the
        // computed values, which collectionNameMapper relies on for names that need no wrapping.
        if (rewriter != null) {
            BaseNode newEntry = rewriter.process(name, type, detail, content, cursorOffset, cursorPosition);
            if (newEntry != null) {
                content = newEntry.getText();
                cursorOffset = newEntry.getStart();
                cursorPosition = newEntry.getEnd();
            }
        }
        // cursorOffset is 0 unless a rewriter supplied a start.
        return new AlwaysShowAuthDbListener(name, type, detail, description, content, label,
                cursorOffset, cursorPosition);
    }

    private static AlwaysShowAuthDbListener toProposal(CompletionItem h) {
        return toProposalWith(h, null);
    }

    private static AlwaysShowAuthDbListener toProposalWith(CompletionItem h, PreferenceContentProvider mapper) {
        // The item's signature becomes the detail and its documentation becomes the signature,
        // matching createProposalFull's parameter order.
        return createProposalFull(h.getName(), h.getType(), h.getSignature(), h.getDocumentation(),
                h.getDescriptionJson(), h.getStyledLabel(), mapper);
    }

    private static List toProposals(List<CompletionItem> helpers) {
        return helpers.stream()
                .map(CompletionProvider::toProposal)
                .collect(Collectors.toList());
    }

    private static List toProposalsWith(List<CompletionItem> helpers, PreferenceContentProvider mapper) {
        return helpers.stream()
                .map(h -> toProposalWith(h, mapper))
                .collect(Collectors.toList());
    }

    /**
     * Quotes a string proposal for the current token state: wrapped in double quotes in
     * code, or closed with the matching quote inside an unterminated string literal
     *
     * @param str String to be escaped
     * @param type Token string type
     * @return the quoted string
     */
    private static String quoteForLiteral(String str, NoteTreeView type) {
        String result = str;
        // In code, a"b becomes "a\"b". Inside an unterminated single-quoted string, abc becomes
        // abc' so the literal is closed. Any other token state returns the text unchanged.
        if (type == NoteTreeView.Code) {
            result = "\"" + StringEscapeUtils.escapeEcmaScript(str) + "\"";
        } else if (type == NoteTreeView.UnterminatedSingleQuoteStringLiteral) {
            result = StringEscapeUtils.escapeEcmaScript(str) + "'";
        } else if (type == NoteTreeView.UnterminatedDoubleQuoteStringLiteral) {
            result = StringEscapeUtils.escapeEcmaScript(str) + "\"";
        }
        return result;
    }

    /**
     * Create a mapper function that quotes string proposals
     *
     * @param type Current token state
     * @return the mapper
     */
    private static PreferenceContentProvider escapeLiteralMapper(NoteTreeView type) {
        // Quotes the built content for the given token state and keeps both positions.
        return (name, tp, dt, str, sp, ep) -> new BaseNode(quoteForLiteral(str, type), sp, ep);
    }

    /**
     * Create a mapper function that conditionally quotes string proposals that are not valid JavaScript
     * identifier names
     *
     * @param type State of the current token string parsing
     * @return the mapper
     */
    private static PreferenceContentProvider quoteUnlessIdentifier(NoteTreeView type) {
        return (name, tp, dt, str, sp, ep) -> {
            // Identifier names stay bare while other names are quoted. For example, name stays
            // name, whereas first-name becomes "first-name" in code.
            boolean isValidIdentifier = ShellText.isIdentifierName(str);
            String replacement = isValidIdentifier ? str : quoteForLiteral(str, type);
            return new BaseNode(replacement, sp, ep);
        };
    }

    /**
     * Create a mapper function that prefixes string proposals with a namespace path
     *
     * @param component Component at the caret
     * @param withParent whether proposals are prefixed with the path of the component's parent
     * @return the mapper
     */
    private static PreferenceContentProvider prefixMapper(NodeContentProvider component, boolean withParent) {
        String prefixAll = "";
        if (withParent) {
            NodeContentProvider n = component.getParent();
            if (n != null) {
                String hiearchyPath = n.getPath()
                        .stream().map(NodeContentProvider::getName).collect(Collectors.joining("."));
                prefixAll = hiearchyPath + ".";
            }
        }
        final String prefixText = prefixAll;
        final int componentStart = component.getStart();
        // The receiver's start is read when the mapper is created, so getReceiver must be non-null
        // for any component passed in.
        final int receiverStart = component.getReceiver().getStart();
        return (name, tp, dt, str, sp, ep) -> {
            String proposal = prefixText + str;
            // The start offset moves back by the distance from receiver to component. For example,
            // a receiver at 10 and a component at 14 give a delta of 4, so a start of 0 becomes
            // -4.
            int delta = componentStart - receiverStart;
            return new BaseNode(proposal, sp - delta, ep);
        };
    }

    /**
     * Create a mapper function to wrap collection names in getCollection() as necessary
     *
     * @return the mapper
     */
    private static PreferenceContentProvider collectionNameMapper() {
        return (name, tp, dt, str, sp, ep) -> {
            BaseNode result = null;
            // Only collection-name and collection-timeseries-name items are wrapped, and only when
            // the original name starts with "_" or is not an identifier name. For example,
            // "my-coll" becomes getCollection("my-coll") and "_tmp" becomes getCollection("_tmp"),
            // while orders yields null and stays unchanged.
            if (("collection-name".equals(tp) || "collection-timeseries-name".equals(tp)) &&
                    (name.startsWith("_") || !ShellText.isIdentifierName(name))) {
                str = "getCollection(" + quoteForLiteral(name, NoteTreeView.Code) + ")";
                result = new BaseNode(str, sp, ep);
            }
            return result;
        };
    }

    /**
     * Logs completion requests and traces to the user data directory, only in debug builds
     * @param text Script text
     * @param offset Caret offset
     * @param e Exception to log
     */
    private void logCompletionException(String text, int offset, Exception e) {
        if (AppInfo.isDevelopmentBuild()) {
            // Both files share a base name built from a timestamp and the offset. For example,
            // offset 42 gives names ending in "-completion-exception-at-offset-42" with the
            // extensions .js and .trace.
            String scriptId = Long.toString(System.currentTimeMillis())
                    + "-completion-exception-at-offset-" + offset;

            try {
                Path scriptFile = AppPaths.getUserDataFile(scriptId + ".js");
                // With no user data location, nothing is written. A missing trace location still
                // leaves the script file in place.
                if (scriptFile == null) {
                    return;
                }
                File scriptPath = scriptFile.toFile();
                // Both files are written as UTF-8 through commons-io.
                FileUtils.writeStringToFile(scriptPath, text, "UTF-8");
                Logger.info("Logged code completion exception script to '" + scriptPath.getAbsolutePath());

                Path traceFile = AppPaths.getUserDataFile(scriptId + ".trace");
                if (traceFile != null) {
                    File trace = traceFile.toFile();
                    FileUtils.writeStringToFile(trace, ExceptionUtils.getStackTrace(e), "UTF-8");
                    Logger.info("Logged code completion exception stack trace to '" + trace.getAbsolutePath());
                }

            } catch (IOException ignore) {
            }
        }
    }

}
