package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of an SQL export; the type key names the kind of source the statements are written
 * for. Saved with the export unit as a map.
 */
public class SqlOptions {

	public String typeKey;

	public Map toMap() {
		Map map = new HashMap();
		if (typeKey != null) {
			map.put("typeKey", typeKey);
		}
		return map;
	}

	public static SqlOptions fromMap(Map map) {
		SqlOptions options = new SqlOptions();
		if (map != null) {
			options.typeKey = (String) map.get("typeKey");
		}
		return options;
	}
}
