package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

// Static table that maps each MongoDB shell object type and its method names to the
// object types that the method's result may have.
public class MongoShellHelp {
    /**
     * Outer key is a shell object type; inner key is a method on it; the set holds the types its
     * result may have. Each result type can be looked up again as an outer key to chain calls, so
     * a method missing here yields no types for that step. Types such as "prettyable",
     * "collection_explain", "planCache" and "bulk_find_upsert" have no entry of their own and end
     * the chain. Every query-cursor method maps back to query-cursor, so modifier chains like
     * find().sort().limit() of any length stay resolvable. Builders are raw, so lookups return
     * Object and callers must cast. ImmutableMap.builder().build() throws on a duplicate key, so a
     * method name added twice under one type fails at class load.
     */
    public static final ImmutableMap completionTree = ImmutableMap.builder().put("collection", ImmutableMap.builder().put
            ("find", ImmutableSet.of("query-cursor", "prettyable")).put("aggregate", ImmutableSet.of
            ("command-cursor", "prettyable")).put("explain", ImmutableSet.of("collection_explain")).put
            ("getPlanCache", ImmutableSet.of("planCache")).put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
            .put
                    ("initializeUnorderedBulkOp", ImmutableSet.of("bulk")).build()).put("query-cursor",
            ImmutableMap.builder().put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("addOption", ImmutableSet.of("query-cursor", "prettyable")).put("batchSize", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("collation", ImmutableSet.of("query-cursor", "prettyable"))
                    .put
                            ("hint", ImmutableSet.of("query-cursor", "prettyable")).put("limit", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("max", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("maxScan", ImmutableSet.of("query-cursor", "prettyable")).put("maxTimeMS", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("min", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable")).put("readConcern",
                    ImmutableSet.of("query-cursor", "prettyable")).put("readPref", ImmutableSet.of("query-cursor",
                    "prettyable")).put("returnKey", ImmutableSet.of("query-cursor", "prettyable")).put("showDiskLoc",
                    ImmutableSet.of("query-cursor", "prettyable")).put("showRecordId", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("skip", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("snapshot", ImmutableSet.of("query-cursor", "prettyable")).put("sort", ImmutableSet.of
                    ("query-cursor", "prettyable")).put
                    ("pretty", ImmutableSet.of("query-cursor", "prettyable")).put("tailable", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("allowPartialResults", ImmutableSet.of("query-cursor",
                    "prettyable")).put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable")).build()).put
            ("bulk", ImmutableMap.builder().put("find", ImmutableSet.of("bulk_find")).build()).put("bulk_find",
            ImmutableMap.builder().put("upsert", ImmutableSet.of("bulk_find_upsert")).build()).put("database",
            ImmutableMap.builder().put("getMongo", ImmutableSet.of("connection")).put("getSiblingDB", ImmutableSet
                    .of("database")).put("getSisterDB", ImmutableSet.of("database")).put("getCollection",
                    ImmutableSet.of("collection")).build()).put("connection", ImmutableMap.builder().put("getDB",
            ImmutableSet.of("database")).build()).build();

}
