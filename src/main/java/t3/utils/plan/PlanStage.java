/*
 * Base of the explain plan tree and the factory that builds it. create picks a concrete stage
 * class from the document's stage name, or unwraps a document keyed by an operator such as
 * $cursor, and falls back to ActionBar for unknown names or empty documents. Subclass constructors
 * call create again for nested stages and add them with addChild, so one call builds the whole
 * tree depth first on one shared context, whose namespace stack createFromKey pushes and pops
 * around each subtree. Each node keeps the raw document, a display document subclasses may trim,
 * and counters where -1 means not reported.
 */
package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson.shell.ShellFormatter;
import t3.utils.plan.stages.ActionBar;
import t3.utils.plan.stages.DocsTableViewStateConverter;
import t3.utils.plan.stages.ShardingFilterStage;
import t3.utils.plan.stages.SingleShardStage;
import t3.utils.plan.stages.SkipStage;
import t3.utils.plan.stages.SortKeyGeneratorStage;
import t3.utils.plan.stages.SubplanStage;
import t3.utils.plan.stages.TextMatchStage;
import t3.utils.plan.stages.TextStage;

public abstract class PlanStage {

    public static PlanStage create(AlwaysShowAuthDbListener context, Document stage) {
        // The formatted text exists only for the debug log, yet it is built on every call before
        // Logger.debug decides whether to print it.
        String rawJson = new ShellFormatter().format(stage).text;
        Logger.debug(String.format("parsing query stage:%n%s", rawJson));
        
        // A top-level stage field marks a plain stage document; for example {stage: "IXSCAN", ...}
        // goes straight to IndexScanStage.
        String stageName = stage.getString("stage");
        if (stageName != null) {
            return createForStage(context, stageName, stage);
        }

        // the execution stages document may be something like this:
        // 1. WRAPPER_KEY + stage document:
        //    {
        //        $cursor: <stage document>
        //    }
        // 2. OPTIONAL_WRAPPER_KEY + stage document
        //    {
        //        $group: <stage document>
        //    }
        // 3. only stage document
        
        if (stage.keySet().size() >= 1) {

            // NOTE: not sure if the set has always the same order
            String key = stage.keySet().iterator().next();

            // option 1: look for the wrapper key
            Object sub = stage.get("$cursor");
            // The name handed on is always the first key, whichever branch runs. A document
            // $cursor value is unwrapped and searched for its plan; any other value, or no $cursor
            // at all, makes the whole document the one searched, so for {$group: {...}} the name
            // is "$group".
            if (sub instanceof Document)
                return createFromKey(context, key, (Document)sub);
            
            // option 2: try optional wrapper key
            return createFromKey(context, key, stage);
        }

        // Reached only for a document with no keys at all.
        return createDefault(context, stage);
    }

    /**
     * Matching is exact and case sensitive; any name not listed still yields a node, an ActionBar,
     * instead of failing the parse.
     */
    private static PlanStage createForStage(
            AlwaysShowAuthDbListener context,
            String stageName,
            Document stage) {

        switch (stageName) {
        case "EOF":                 return new t3.utils.plan.stages.EofStage(context, stage);
        case "COLLSCAN":            return new t3.utils.plan.stages.CollScanStage(context, stage);
        case "COUNT_SCAN":          return new t3.utils.plan.stages.AuthSettings(context, stage);
        case "IDHACK":              return new t3.utils.plan.stages.IdHackStage(context, stage);
        case "IXSCAN":              return new t3.utils.plan.stages.IndexScanStage(context, stage);
        case "MULTI_ITERATOR":      return new t3.utils.plan.stages.PreferenceContentProvider(context, stage);
        case "FETCH":               return new t3.utils.plan.stages.FetchStage(context, stage);
        case "LIMIT":               return new t3.utils.plan.stages.LimitStage(context, stage);
        case "SKIP":                return new SkipStage(context, stage);
        case "OR":                  return new t3.utils.plan.stages.BaseNode(context, stage);
        case "PROJECTION":          return new t3.utils.plan.stages.ProjectionStage(context, stage);
        case "PROJECTION_DEFAULT":  return new t3.utils.plan.stages.ProjectionDefaultStage(context, stage);
        case "PROJECTION_SIMPLE":   return new t3.utils.plan.stages.ProjectionSimpleStage(context, stage);
        case "SORT":                return new DocsTableViewStateConverter(context, stage);
        case "GEO_NEAR_2D":         return new t3.utils.plan.stages.GeoNear2dStage(context, stage);
        case "TEXT":                return new TextStage(context, stage);
        case "TEXT_MATCH":          return new TextMatchStage(context, stage);
        case "SUBPLAN":             return new SubplanStage(context, stage);

        // sharded stages
        case "SINGLE_SHARD":        return new SingleShardStage(context, stage);
        case "SHARD_MERGE":         return new t3.utils.plan.stages.KerberosLinkListener(context, stage);
        case "SHARD_MERGE_SORT":    return new t3.utils.plan.stages.ShardMergeSortStage(context, stage);
        case "SHARDING_FILTER":     return new ShardingFilterStage(context, stage);
        case "SORT_KEY_GENERATOR":  return new SortKeyGeneratorStage(context, stage);
        }

        return new ActionBar(context, stage);
    }

    /**
     * The plan comes from executionStats.executionStages when present, else from
     * queryPlanner.winningPlan, so full explain output is preferred over planner-only output.
     */
    private static PlanStage createFromKey(
            AlwaysShowAuthDbListener context,
            String stageName,
            Document stage) {

        Document executionStats = (Document)stage.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
        if (executionStats == null)
            executionStats = (Document)stage.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);

        String execStageName = executionStats != null ? (String)executionStats.getEmbedded(List.of("stage"), String.class) : null;
        // With no stage name in either place, the node is a NamedStage labelled by the wrapper key
        // and holding the whole document.
        if (execStageName == null)
            return new t3.utils.plan.stages.NamedStage(context, stageName, stage);

        // enter into a new namespace
        String namespace = (String)stage.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
        // The namespace stays pushed for the whole createForStage call because child stages are
        // built inside constructors; the finally pops it even when construction throws, keeping
        // the stack balanced.
        if (namespace != null)
            context.pushNamespace(namespace);

        try {
            return createForStage(context, execStageName, executionStats);
        } finally {
            if (namespace != null)
                context.popNamespace();
        }
    }

    private static PlanStage createDefault(AlwaysShowAuthDbListener context, Document stage) {
        return new ActionBar(context, stage);
    }

    /**
     * Filled only by addChild while subclasses construct; getChildren returns this same list, not
     * a copy.
     */
    private final List<PlanStage> children;
    private final AlwaysShowAuthDbListener context;
    private final Document document;
    /**
     * Assigned through the overridable setDisplayDocument, which the base constructor calls before
     * any subclass fields are initialised.
     */
    private Document displayDocument;

    private String name = "";
    /**
     * Counters start at -1, meaning the explain output did not report them.
     */
    private long nReturned = -1;
    private long works = -1;
    private long advanced = -1;
    private long needTime = -1;
    private long needYield = -1;
    private long executionTimeMillis = -1;
    private long keysExamined = -1;
    private long docsExamined = -1;

    protected PlanStage(AlwaysShowAuthDbListener context, Document document) {
        this.children = new ArrayList<>();
        this.context = context;
        this.document = document;
        // Subclass overrides run here before their own constructors start, so overrides such as
        // those in InputStage and ShardedStage may only use their argument, never their own
        // fields.
        setDisplayDocument(document);
    }

    protected void addChild(PlanStage child) {
        children.add(child);
    }

    public List getChildren() {
        return children;
    }

    public AlwaysShowAuthDbListener getContext() {
        return context;
    }

    public Document getDocument() {
        return document;
    }

    public Document getDisplayDocument() {
        return displayDocument;
    }

    protected void setDisplayDocument(Document displayDocument) {
        this.displayDocument = displayDocument;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNReturned() {
        return nReturned;
    }

    public void setNReturned(long nReturned) {
        this.nReturned = nReturned;
    }

    public long getWorks() {
        return works;
    }

    public void setWorks(long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return advanced;
    }

    public void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return needTime;
    }

    public void setNeedTime(long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return needYield;
    }

    public void setNeedYield(long needYields) {
        this.needYield = needYields;
    }

    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }

    public void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getKeysExamined() {
        return keysExamined;
    }

    public void setKeysExamined(long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return docsExamined;
    }

    public void setDocsExamined(long docsExamined) {
        this.docsExamined = docsExamined;
    }

    /**
     * Worked case: a stage at 50 ms with children at 30 and 45 ms gives 50 - 45 = 5; a child at 60
     * ms would give -10, clamped to 0. An unknown own time returns -1, while no children, or only
     * children reporting -1, return the stage's own time unchanged.
     */
    public long getSelfTimeMillis() {
        long timeMillis = getTimeMillis();
        if (timeMillis == -1)
            return -1;

        // approximate the self time by subtracting the slowest child's time from this stage's time
        long maxChildMillis = (long)children
                .stream()
                .map(PlanStage::getTimeMillis)
                .max(Long::compareTo)
                .orElse(-1L);

        if (maxChildMillis == -1)
            return timeMillis;

        return Math.max(0, timeMillis - maxChildMillis);
    }

    public long getTimeMillis() {
        // currently this just shows the total execution time
        return getExecutionTimeMillis();
    }

    /**
     * createStages must return a non-empty list whose last entry is a StageEntry; that entry is
     * flagged with markLast on every call.
     */
    public List getStages() {
        List children = createStages();
        ((StageEntry)children.get(children.size() - 1)).markLast();
        return children;
    }
    public abstract List createStages();
}
