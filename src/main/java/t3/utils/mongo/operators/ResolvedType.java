package t3.utils.mongo.operators;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import t3.utils.mongo.shell.completion.DocsTableViewStateConverter;

/**
 * The resolved type of one step of a shell expression such as db.orders.find(): its name, kind and
 * possible types, linked to the step before it.
 */
public class ResolvedType {
    /** The key of the proposals that apply before any step, at the start of an expression. */
    static final String ROOT_KEY = "root";

    private final String name;
    private final DocsTableViewStateConverter kind;
    private final Set<String> types;
    private final ResolvedType parent;

    public ResolvedType(String name, DocsTableViewStateConverter kind, Set types, ResolvedType parent) {
        this.name = name;
        this.kind = kind;
        this.types = types == null ? Collections.emptySet() : types;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public DocsTableViewStateConverter getKind() {
        return kind;
    }

    public Set<String> getTypes() {
        return types;
    }

    public ResolvedType getParent() {
        return parent;
    }

    /**
     * A plain identifier that starts the expression, such as db, names its target itself; the
     * schema resolves that name.
     */
    public boolean hasArgument() {
        return parent == null && kind == DocsTableViewStateConverter.Identifier;
    }

    public String getArgument() {
        return hasArgument() ? name : null;
    }

    /**
     * The key under which the members of the given step are listed: "root" before the first step,
     * else for an identifier the first of its types that the shell API docs list, else its
     * dot-joined path after "root", as in root.rs. A call's path names no entry, so the members of
     * each type that the completion data gives its result are listed, as for find() a cursor's.
     */
    public static String keyOf(ResolvedType type) {
        if (type == null) {
            return ROOT_KEY;
        }
        for (String t : new TreeSet<>(type.types)) {
            if (type.kind == DocsTableViewStateConverter.Identifier && MongoShellHelp.apiDocs.containsKey(t)) {
                return t;
            }
        }
        LinkedList<String> path = new LinkedList<>();
        for (ResolvedType step = type; step != null; step = step.parent) {
            path.addFirst(step.name);
        }
        path.addFirst(ROOT_KEY);
        return String.join(".", path);
    }

    @Override
    public String toString() {
        return keyOf(parent) + "." + name + types;
    }
}
