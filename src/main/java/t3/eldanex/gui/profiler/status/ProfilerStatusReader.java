package t3.eldanex.gui.profiler.status;

import org.bson.Document;

import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.utils.mongo.DocumentCodec;

/**
 * Reads the reply of the "profile" command into the profiler status the tab shows.
 */
public final class ProfilerStatusReader {

	private ProfilerStatusReader() {
	}

	/**
	 * The profiler counts as on for any level above 0 ("was" in the reply); the whole reply is kept,
	 * so its "filter" field can be matched.
	 */
	public static ProfilerFilter read(Document result) {
		Object level = result.get("was");
		boolean on = level instanceof Number number && number.intValue() > 0;
		return new ProfilerFilter(on, DocumentCodec.fromDocument(result));
	}
}
