package t3.utils.config;

/**
 * A tab that a {@link TabConfig} rebuilds when a saved session is restored.
 */
public interface NodeTab {
}
