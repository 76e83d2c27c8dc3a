/*
 * Holds a finished response's status, reason phrase, headers and body, with header names folded to
 * lower case so that lookups ignore case; the body can also be parsed as a JSON object or array.
 */
package t3.common.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HttpResult {

    private final int statusCode;
    private final String reasonPhrase;
    private final Map headers;
    private final String body;

    public HttpResult(int statusCode, String reasonPhrase, Map headers, String body) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        // Keys that differ only in case are merged, so Content-Type: [a] and content-type: [b]
        // become content-type: [a, b]; each map value must be a Collection.
        this.headers = normalizeHeaders(headers);
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public List getHeaderValues(String name) {
        // A name that is absent yields an empty list rather than null.
        return (List)headers.getOrDefault(toLowerCaseKey(name), Collections.emptyList());
    }

    public String getBody() {
        return body;
    }

    public JsonObject getBodyAsJsonObject() {
        // A blank body gives an empty object, while non-blank text that is not a JSON object makes
        // the parse or getAsJsonObject throw.
        if (StringUtils.isBlank(body)) {
            return new JsonObject();
        }
        return new JsonParser().parse(body).getAsJsonObject();
    }

    public JsonArray getBodyAsJsonArray() {
        if (StringUtils.isBlank(body)) {
            return new JsonArray();
        }
        return new JsonParser().parse(body).getAsJsonArray();
    }

    private static Map normalizeHeaders(Map map) {
        var result = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            ((List)result.computeIfAbsent(toLowerCaseKey((String)entry.getKey()), key -> new ArrayList())).addAll((Collection)entry.getValue());
        }
        return result;
    }

    private static String toLowerCaseKey(String key) {
        // The fixed locale keeps case folding independent of the JVM's default locale.
        return key.toLowerCase(Locale.ENGLISH);
    }
}
