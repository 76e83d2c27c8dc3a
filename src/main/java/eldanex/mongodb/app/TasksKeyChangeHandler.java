package eldanex.mongodb.app;

import java.util.Map;

import com.google.gson.Gson;

import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.crypto.passwords.PasswordCodec;
import t3.utils.gui.collection.ThrowingBiConsumer2;

/**
 * Called with the old and new keys: converts the secrets that saved tasks keep in their settings
 * to the new keys and saves the tasks file.
 */
class TasksKeyChangeHandler implements ThrowingBiConsumer2 {

    private final Gson gson = new Gson();

    @Override
    public void accept(KeyStoreManager oldKeys, KeyStoreManager newKeys) throws Exception {
        TaskStore store = TaskStore.getInstance();
        boolean changed = false;
        for (TaskEntry task : store.getTasks()) {
            for (Map.Entry<String, Object> setting : task.getSettings().entrySet()) {
                Credentials2 secret = toCredentials(setting.getValue());
                if (secret != null) {
                    setting.setValue(PasswordCodec.convert(secret, oldKeys, newKeys));
                    changed = true;
                }
            }
        }
        if (changed) {
            store.save();
        }
    }

    /**
     * The secret a setting holds: a Credentials2 itself, or the object of its two fields that the
     * tasks file reads back in its place; null for any other value.
     */
    private Credentials2 toCredentials(Object value) {
        if (value instanceof Credentials2 credentials) {
            return credentials;
        }
        if (value instanceof Map<?, ?> map && map.containsKey("encrypted")
                && map.keySet().stream().allMatch(k -> "encrypted".equals(k) || "iv".equals(k))) {
            return gson.fromJson(gson.toJsonTree(map), Credentials2.class);
        }
        return null;
    }
}
