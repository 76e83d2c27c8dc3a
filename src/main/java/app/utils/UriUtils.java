/*
 * Parses a string into a URI, rethrowing a syntax error wrapped in an unchecked RuntimeException.
 */
package app.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils {

	public static URI toUri(String uri) {
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

}
