package t3.teamsharing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import t3.model.ItemRecord;
import t3.utils.json.GsonFactory;

/**
 * A shared folder with its resources, as one answer of the team sharing service holds them.
 */
public class SharedFolder {

    private static final Gson gson = GsonFactory.create();

    /** The folder; null when the answer held none. */
    public final DropPayload folder;
    /** The folder as listed, with the metadata it is sorted by. */
    public final DropPayload record;
    public final List<ItemRecord> resources = new ArrayList<>();

    private SharedFolder(DropPayload folder) {
        this.folder = folder;
        this.record = folder;
    }

    /** Reads {"folder": {...}, "resources": [...]} as the service sends it. */
    public static SharedFolder fromJson(JsonObject json) {
        DropPayload folder = json.has("folder") ? gson.fromJson(json.get("folder"), DropPayload.class) : null;
        SharedFolder sharedFolder = new SharedFolder(folder);
        if (folder != null && json.has("resources")) {
            String folderId = folder.getId().toHexString();
            for (JsonElement resource : json.getAsJsonArray("resources")) {
                sharedFolder.resources.add(ItemRecord.fromJson(folderId, resource.getAsJsonObject()));
            }
        }
        return sharedFolder;
    }
}
