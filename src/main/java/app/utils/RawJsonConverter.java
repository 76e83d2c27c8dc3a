/*
 * BSON JSON converter that writes its value verbatim as raw JSON; convert throws
 * ClassCastException when the value is not a String.
 */
package app.utils;

import org.bson.json.Converter;
import org.bson.json.StrictJsonWriter;

class RawJsonConverter implements Converter {
	public void writeRaw(String json, StrictJsonWriter writer) {
		writer.writeRaw(json);
	}

	@Override
	public void convert(Object json, StrictJsonWriter writer) {
		// Json is raw
		this.writeRaw((String) json, writer);
	}
}
