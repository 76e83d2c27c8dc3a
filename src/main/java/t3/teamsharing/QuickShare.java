package t3.teamsharing;

import java.util.List;

import com.google.gson.JsonObject;

import t3.h.notification.TeamSharingClient;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.model.ItemRecord;

/**
 * An item (connection or saved query) that another user sent to this user, outside any shared
 * folder, waiting to be accepted or declined.
 */
public class QuickShare extends ItemRecord<ItemMapper> {

    private Contact sender;

    protected QuickShare() {
    }

    public static QuickShare fromJson(JsonObject json) {
        return read(json, QuickShare.class, null);
    }

    public Contact getSender() {
        return sender;
    }

    /** Tells the service that the item was accepted; null when it failed. */
    public QuickShare confirmAccept() {
        return TeamSharingClient.acceptQuickShare(getObjectId().toHexString());
    }

    /** Tells the service that the item was declined; true when it was. */
    public boolean decline() {
        String id = getObjectId().toHexString();
        List<String> declined = TeamSharingClient.rejectQuickShares(List.of(id));
        return declined != null && declined.contains(id);
    }
}
