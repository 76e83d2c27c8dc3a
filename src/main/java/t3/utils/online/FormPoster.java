/*
 * Posts an already encoded form body to a given URL and returns the HTTP status, logging any
 * non-200 reply.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.pmw.tinylog.Logger;

import app.utils.UrlUtils;
import t3.utils.ssl.KeyStoreException;

public class FormPoster {

	public static int postForm(String data, String url) throws IOException, KeyStoreException {

		HttpURLConnection con = (HttpURLConnection) UrlUtils.openConnection(url);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// data must not be null. Its char count matches the bytes sent, since writeBytes keeps
		// only the low byte of each char.
		con.setRequestProperty("Content-Length", String.valueOf(data.length()));

		con.setDoOutput(true);
		con.setDoInput(true);

		DataOutputStream writer = null;
		try {
			writer = new DataOutputStream(con.getOutputStream());
			writer.writeBytes(data);
		} finally {
			// Closes the stream even when writing fails.
			if (writer != null) {
				writer.close();
			}
		}

		int responseCode = con.getResponseCode();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			Logger.error("Response not OK: " + responseCode + " " + con.getResponseMessage());
		}
		return responseCode;
	}
}
