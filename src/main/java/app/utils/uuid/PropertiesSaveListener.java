package app.utils.uuid;

import java.util.List;

/**
 * Told after the application settings were saved, with the keys of the properties that changed.
 */
public interface PropertiesSaveListener {

    void onPropertiesSaved(List<String> changedKeys);
}
