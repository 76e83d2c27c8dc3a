package app.utils.docsview;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.utils.AppPaths;
import app.utils.XmlSerializer;
import app.utils.connman.Connection2;
import app.utils.uuid.PropertyStore;

public class RefTargetStore {
    private static final String targetDbKey = "TARGET_DB";
    private static final String targetCollKey = "TARGET_COLL";
    private PropertyStore settings = openSettings(AppPaths.getRoamingFile("default-ref-targets.settings").toFile());

    public RefTargetStore() {
    }

    private static PropertyStore openSettings(File file) {
        return PropertyStore.create(1048576, file);
    }

    // NUL-separated source coordinates, hashed to a fixed-length settings key
    private static String buildCacheKey(Connection2 connection, String db, String collection, String field) {
        String connStr = (String)Optional.ofNullable(connection).map(c -> c.getId().toString()).orElse("");
        String key = connStr + "\u0000" + Strings.nullToEmpty(db) + "\u0000" + Strings.nullToEmpty(collection) + "\u0000" + Strings.nullToEmpty(field);
        return Hashing.md5().hashString(key, StandardCharsets.UTF_8).toString();
    }

    public void saveTarget(Connection2 connection, String sourceDb, String sourceColl, String field, String targetDb, String targetColl) {
        if (Strings.isNullOrEmpty(targetDb) || Strings.isNullOrEmpty(targetColl)) {
            return;
        }
        Map<String, String> target = new HashMap<>();
        target.put("TARGET_DB", targetDb);
        target.put("TARGET_COLL", targetColl);
        settings.put(buildCacheKey(connection, sourceDb, sourceColl, field), XmlSerializer.toXml(target));
        settings.save();
    }

    public RefTarget loadTarget(Connection2 connection, String sourceDb, String sourceColl, String field) {
        String cacheKey = buildCacheKey(connection, sourceDb, sourceColl, field);
        String serialized = settings.get(cacheKey);
        if (Strings.isNullOrEmpty(serialized)) {
            return new RefTarget(sourceDb, sourceColl);
        }
        Map<String, String> fields = (Map<String, String>) XmlSerializer.fromXml(serialized);
        return new RefTarget(Strings.nullToEmpty(fields.get("TARGET_DB")), Strings.nullToEmpty(fields.get("TARGET_COLL")));
    }
}
