/*
 * Sends an error report to a configured server. sendErrorReport gives a BSON Document an id, turns
 * it into indented JSON, URL-encodes it and hands it to postErrorPayload as the form field er.
 * postErrorPayload does the HTTP POST and returns the status code, while sendErrorReport logs
 * failures instead of throwing.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.DocUrls;
import app.utils.UrlUtils;
import t3.utils.ssl.KeyStoreException;

public class ErrorReporter {
	private ErrorReporter() {
		// do nothing here
	}

	public static void sendErrorReport(Document doc) {
		if (doc == null) {
			Logger.error("Cannot send error report as expected report is null");
			return;
		}

		// Adds a fresh ObjectId when _id is absent or null, which changes the caller's document.
		if (doc.get("_id") == null) {
			doc.append("_id", new ObjectId());
		}

		JsonWriterSettings settings = JsonWriterSettings.builder().indent(true).build();
		String json = doc.toJson(settings);
		try {
			String encoded = URLEncoder.encode(json, StandardCharsets.UTF_8);
			postErrorPayload("er=" + encoded);
		} catch (UnsupportedEncodingException e) {
			Logger.error(e, "Could not send Document due to unsupported encoding (UTF-8)");
		} catch (IOException e) {
			Logger.error(e, "Could not post document to error server");
		} catch (KeyStoreException e) {
			Logger.error(e, "Could not post document due to SSL error");
		}
	}

	public static int postErrorPayload(String data) throws IOException, KeyStoreException {
		// Payloads without the er= prefix are refused locally with 400, and no connection is
		// opened.
		if (data == null || !data.startsWith("er=")) {
			Logger.error("Bad Request payload to error server");
			return 400;
		}

		String postUrl = DocUrls.ERROR_REPORT_URL.getUrl();

		HttpURLConnection con = (HttpURLConnection) UrlUtils.openConnection(postUrl);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The character count equals the byte count here because writeBytes writes one byte per
		// char.
		con.setRequestProperty("Content-Length", String.valueOf(data.length()));

		con.setDoOutput(true);
		con.setDoInput(true);

		try (DataOutputStream writer = new DataOutputStream(con.getOutputStream())) {
			writer.writeBytes(data);
		}

		int responseCode = con.getResponseCode();

		// Non-200 codes are logged but still returned for the caller to judge.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Logger.error("Response not OK: " + responseCode + " " + con.getResponseMessage());
		}
		return responseCode;
	}
}
