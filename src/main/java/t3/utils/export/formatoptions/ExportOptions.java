package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import app.utils.OptionValue;
import t3.mongotools.DumpOption;

/**
 * The command-line options that a dump or restore client is run with, kept in the order they
 * were added; a key is held at most once.
 */
public class ExportOptions {

	private final List<OptionValue> options = new ArrayList<>();

	/**
	 * Adds the option, replacing one with the same key.
	 */
	public void addOption(OptionValue option) {
		options.removeIf(o -> o.getKey().equals(option.getKey()));
		options.add(option);
	}

	public void removeOption(OptionValue option) {
		options.removeIf(o -> o.getKey().equals(option.getKey()));
	}

	public Optional<OptionValue> findOption(String key) {
		return options.stream().filter(o -> o.getKey().equals(key)).findFirst();
	}

	public Optional<OptionValue> find(DumpOption option) {
		return findOption(option.getFlag());
	}

	public List<OptionValue> getOptionValues() {
		return new ArrayList<>(options);
	}

	public Collection<OptionValue> getClientOptions() {
		return new ArrayList<>(options);
	}

	public boolean isArchive() {
		return find(DumpOption.ARCHIVE).isPresent();
	}

	/** Whether the whole server is dumped: no database is named. */
	public boolean isFullExport() {
		return !find(DumpOption.DATABASE).isPresent();
	}

	/** Whether one whole database is dumped: a database but no collection is named. */
	public boolean isSingleDatabase() {
		return find(DumpOption.DATABASE).isPresent() && !find(DumpOption.COLLECTION).isPresent();
	}

	public String getDatabase() {
		return find(DumpOption.DATABASE).map(OptionValue::getValue).orElse(null);
	}

	public String getCollection() {
		return find(DumpOption.COLLECTION).map(OptionValue::getValue).orElse(null);
	}
}
