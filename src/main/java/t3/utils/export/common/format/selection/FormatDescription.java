package t3.utils.export.common.format.selection;

/**
 * What a format choice shows: its title, a line of detail and an optional hint (such as the
 * edition that offers it).
 */
public class FormatDescription {

	private final String title;
	private final String extra;
	private final String hint;

	private FormatDescription(String title, String extra, String hint) {
		this.title = title;
		this.extra = extra;
		this.hint = hint;
	}

	public static Builder builder(String title, String extra) {
		return new Builder(title, extra);
	}

	public String getTitle() {
		return title;
	}

	public String getExtra() {
		return extra;
	}

	public String getHint() {
		return hint;
	}

	/** Builds a description; the hint is empty unless set. */
	public static class Builder {
		private final String title;
		private final String extra;
		private String hint = "";

		Builder(String title, String extra) {
			this.title = title;
			this.extra = extra;
		}

		public Builder hint(String hint) {
			this.hint = hint;
			return this;
		}

		public FormatDescription build() {
			return new FormatDescription(title, extra, hint);
		}
	}
}
