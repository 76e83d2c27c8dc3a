package t3.utils.mongo.operators;

import java.util.Collections;
import java.util.Set;

import t3.utils.mongo.shell.completion.DocsTableViewStateConverter;

/**
 * One step of an expression path waiting to be resolved: its name, its kind and the types known
 * for it before the lookup.
 */
class StackEntry {
    final String name;
    final DocsTableViewStateConverter kind;
    final Set<String> types;

    StackEntry(String name, DocsTableViewStateConverter kind) {
        this(name, kind, Collections.emptySet());
    }

    StackEntry(String name, DocsTableViewStateConverter kind, Set<String> types) {
        this.name = name;
        this.kind = kind;
        this.types = types;
    }
}
