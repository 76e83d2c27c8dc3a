package t3.utils.mongo.shell.parser;

import t3.utils.parser.CommaExprContext;

/**
 * One "key: value" property of an object literal in a shell script: the key as written, the value's
 * source text and the property node itself.
 */
public class PropertyPair {

	public final String key;
	public final String content;
	public final CommaExprContext value;

	public PropertyPair(String key, String content, CommaExprContext value) {
		this.key = key;
		this.content = content;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + ": " + content;
	}
}
