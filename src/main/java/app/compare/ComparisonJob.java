package app.compare;

import org.apache.commons.math3.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.fetch.DocumentCache;
import app.fetch.DocumentSet;

/**
 * The outcome of one data compare run under a config: the ids found on one side only, the pairs
 * of differing documents, the keys and cached documents of the compared pairs, and the diff rows.
 */
public class ComparisonJob {

    private final ComparisonConfig config;
    private Set<Object> identicalIds = new HashSet<>();
    private Set<Object> differingIds = new HashSet<>();
    private List<Pair<Object, Object>> sourceIds = new ArrayList<>();
    private DocumentSet documentSet = DocumentSet.empty();
    private DocumentCache documentCache = new DocumentCache();
    private List<Object> diffRows = new LinkedList<>();

    public ComparisonJob(ComparisonConfig config) {
        this.config = config;
    }

    /** The config this run compared under. */
    public ComparisonConfig getPoller() {
        return config;
    }

    public Set<Object> getIdenticalIds() {
        return identicalIds;
    }

    public void setIdenticalIds(Set<Object> identicalIds) {
        this.identicalIds = identicalIds;
    }

    public Set<Object> getDifferingIds() {
        return differingIds;
    }

    public void setDifferingIds(Set<Object> differingIds) {
        this.differingIds = differingIds;
    }

    public List<Pair<Object, Object>> getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(List<Pair<Object, Object>> sourceIds) {
        this.sourceIds = sourceIds;
    }

    /** The keys of the compared document pairs. */
    public DocumentSet getFieldMode() {
        return documentSet;
    }

    public void setDocumentSet(DocumentSet documentSet) {
        this.documentSet = documentSet;
    }

    /** The source and target documents of each compared pair, by key. */
    public DocumentCache getResults() {
        return documentCache;
    }

    public void setDocumentCache(DocumentCache documentCache) {
        this.documentCache = documentCache;
    }

    public List<Object> getDiffRows() {
        return diffRows;
    }

    public void setDiffRows(List<Object> diffRows) {
        this.diffRows = diffRows;
    }

    /** The ids of the documents found on one side only (the diff collector's source-only and target-only rows). */
    public Set<Object> getMissing() {
        Set<Object> missing = new HashSet<>(identicalIds);
        missing.addAll(differingIds);
        return missing;
    }

    /** Whether the run found nothing that differs. */
    public boolean isEmpty() {
        return identicalIds.isEmpty() && differingIds.isEmpty() && sourceIds.isEmpty()
                && documentSet.isEmpty() && diffRows.isEmpty();
    }
}
