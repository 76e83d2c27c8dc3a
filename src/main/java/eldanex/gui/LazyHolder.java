/*
 * Holds a value that a supplier produces on demand. Each call to resolve runs the supplier again,
 * wraps the result, which may be null, in an Optional, and sets the volatile resolved flag.
 */
package eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.tasks.ProgressTask;

public class LazyHolder<T> {

    private volatile boolean resolved = false;
    private Optional value = Optional.empty();
    private final Supplier supplier;

    public LazyHolder(Supplier supplier) {
        this.supplier = supplier;
    }

    public Optional resolve() {
        this.value = Optional.ofNullable((ProgressTask)this.supplier.get());
        this.resolved = true;
        return this.value;
    }

    public Optional getResolved() {
        return this.value;
    }

    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * The supplier returns null, so resolving yields an empty Optional while isResolved still
     * turns true.
     */
    public static LazyHolder absent() {
        return new LazyHolder(() -> null);
    }
}
