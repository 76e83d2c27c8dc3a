package t3.utils.data.query.presets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * The saved presets, by id; they are kept in the application's settings.
 */
public class PresetRegistry {

    private static final String STORE = "Presets";
    private static final String KEY = "presets";
    private static final Type LIST_TYPE = new TypeToken<List<Preset>>() {}.getType();

    private static PresetRegistry instance;

    private final Map<String, Preset> presets = new LinkedHashMap<>();

    private PresetRegistry() {
        String json = store().get(KEY);
        if (json == null)
            return;
        try {
            for (Preset preset : (List<Preset>) new Gson().fromJson(json, LIST_TYPE))
                presets.put(preset.getId(), preset);
        } catch (RuntimeException e) {
            Logger.warn(e, "Saved presets could not be read");
        }
    }

    public static synchronized PresetRegistry getInstance() {
        if (instance == null)
            instance = new PresetRegistry();
        return instance;
    }

    /**
     * The preset saved under the id (in its text form), or null when there is none.
     */
    public synchronized Preset find(Object id) {
        return id == null ? null : presets.get(id.toString());
    }

    public synchronized void save(Preset preset) {
        presets.put(preset.getId(), preset);
        persist();
    }

    public synchronized void remove(String id) {
        if (presets.remove(id) != null)
            persist();
    }

    private void persist() {
        PropertyStore store = store();
        store.put(KEY, new Gson().toJson(new ArrayList<>(presets.values()), LIST_TYPE));
        store.save();
    }

    private static PropertyStore store() {
        return AppContext.getInstance().getStore(STORE);
    }
}
