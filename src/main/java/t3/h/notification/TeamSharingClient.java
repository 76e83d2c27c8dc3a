package t3.h.notification;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.UriUtils;
import t3.utils.json.GsonFactory;
import t3.common.auth.AuthManager;
import t3.common.license.policy.SharingPolicy;
import t3.common.http.HttpClientFactory;
import t3.common.http.HttpResult;
import t3.common.license.client.NotLoggedInException;
import t3.teamsharing.Contact;
import t3.teamsharing.FolderShare;
import t3.teamsharing.Invitation;
import t3.model.ItemRecord;
import t3.teamsharing.QuickShare;
import t3.teamsharing.SharedFolder;

public class TeamSharingClient {

    private static final ApiConfig apiConfig = ApiConfig.INSTANCE;
    /**
     * One AuthManager is shared by every call. The token is fetched again on each request.
     */
    private static final AuthManager accountManager = new AuthManager();
    private static final Gson gson = GsonFactory.create();

    private static URI buildApiUri(String path) {
        return UriUtils.toUri(TeamSharingClient.apiConfig.getTeamSharingApiUrl()
                + TeamSharingClient.apiConfig.getTeamSharingApiBasePath() + path);
    }

    /**
     * The new Exception only supplies a stack trace, so the log shows which call produced the
     * failing status. Nothing is thrown.
     */
    private static void logFailure(final HttpResult result) {
        Logger.warn(new Exception(), "Status code: {}, body: {}",
                result.getStatusCode(), result.getBody());
    }

    /**
     * Returns a list of {@link SharedFolder SharedFolders}.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @return List of {@link SharedFolder SharedFolders}.
     */
    public static List<SharedFolder> getSharedFolders() {
        List<SharedFolder> folders = new ArrayList<>();
        if (isSharingBlocked()) {
            return folders;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/folder"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            // Any status of 300 or above counts as failure, including redirects, and the empty
            // list is returned. A parse error later also returns whatever was added so far, which
            // may be a partial list.
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return folders;
            }
            result.getBodyAsJsonArray().forEach(element -> folders.add(SharedFolder.fromJson(element.getAsJsonObject())));
            // Sorted oldest first by metadata timestamp. A folder with no record or metadata
            // throws here, and the caller gets the unsorted list built so far.
            folders.sort(Comparator.comparingInt(f -> f.record.getMetadata().getTimestamp()));
        } catch (Exception e) {
            Logger.error(e);
        }
        return folders;
    }

    /**
     * Returns the {@link SharedFolder} for a given ID.
     * <p>
     * Returns null if not logged in.
     *
     * @param id Folder ID
     * @return {@link SharedFolder}.
     */
    public static SharedFolder getSharedFolder(String id) {
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/folder/" + id))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }
            return SharedFolder.fromJson(result.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Creates a folder with the given name.
     *
     * @param name  Name for the new folder
     * @param error consumer that takes the error
     * @return {@link SharedFolder} if folder created successfully, null if creation failed
     */
    public static SharedFolder createFolder(String name, Consumer<Exception> error) {
        // Unlike the read methods, failures here are split: a bad status only logs, but an
        // exception also goes to the error consumer. A null return with no callback therefore
        // means the server refused.
        if (isSharingBlocked()) {
            return null;
        }

        JsonObject nameProperty = new JsonObject();
        nameProperty.addProperty("name", name);
        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .postJson(buildApiUri("/folder"), nameProperty)
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }
            return SharedFolder.fromJson(result.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            // error must be non-null. Otherwise this line throws out of the catch block.
            error.accept(e);
        }
        return null;
    }

    /**
     * Rename a folder from id.
     *
     * @param id      Folder id
     * @param newName New name for the folder
     * @return {@link SharedFolder} if name changed successfully, null if operation failed
     */
    public static SharedFolder renameFolder(String id, String newName) {
        if (isSharingBlocked()) {
            return null;
        }

        JsonObject nameProperty = new JsonObject();
        nameProperty.addProperty("name", newName);
        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .patch(buildApiUri("/folder/" + id), nameProperty)
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }
            return SharedFolder.fromJson(result.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Delete a folder from id.
     * <p>
     * Returns false if not logged in.
     *
     * @param id Folder id
     * @return true if the folder was removed successfully, otherwise false
     */
    public static boolean deleteFolder(String id) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .delete(buildApiUri("/folder/" + id))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result);
            }
            // Success is judged by status alone; the response body is ignored.
            return result.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Unsubscribe from a folder.
     * <p>
     * Returns false if not logged in.
     *
     * @param id ID of the shared folder.
     * @return true if the operation was successful, false if it failed
     */
    public static boolean unsubscribeFolder(String id) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .post(buildApiUri("/folder/" + id + "/unsubscribe"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
            }
            return result.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Get invitations.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @return List of {@link Invitation}.
     */
    public static List<Invitation> getInvitations() {
        List<Invitation> invitations = new ArrayList<>();
        if (isSharingBlocked()) {
            return invitations;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/invitation"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return invitations;
            }
            // Invitations are deserialised by reflection through the shared Gson instance, not a
            // fromJson factory like folders use.
            result.getBodyAsJsonArray().forEach(e -> invitations.add(gson.fromJson(e, Invitation.class)));
            // Same ordering as folders: ascending timestamp, oldest first.
            invitations.sort(Comparator.comparingInt(i -> i.getMetadata().getTimestamp()));
        } catch (Exception e) {
            Logger.error(e);
        }
        return invitations;
    }

    /**
     * Get a single invitation.
     * <p>
     * Returns null if not logged in.
     *
     * @param id Invitation ID
     * @return {@link Invitation}.
     */
    public static Invitation getInvitation(String id) {
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/invitation/" + id))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }
            return gson.fromJson(result.getBodyAsJsonObject(), Invitation.class);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Accepts invites as a list of UUIDs.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @param ids List of UUIDs.
     * @return List of successfully accepted UUIDs.
     */
    public static List<String> acceptInvitations(List<String> ids) {
        // An empty list means nothing was sent: either no ids were given or sharing is blocked. A
        // failed status or an exception returns null instead, so callers must handle both.
        if (ids.isEmpty() || isSharingBlocked()) {
            // do not make a request if there is nothing to accept.
            return Collections.emptyList();
        }

        try {
            JsonArray uuidArray = new JsonArray();
            // Duplicates are dropped before the cap, so at most 100 distinct ids go out. Example:
            // 150 ids with 60 repeats leaves 90 distinct ids, and all are sent. Ids past the
            // hundredth distinct one are silently not sent, so callers should compare the returned
            // list against what they asked for.
            ids.stream().distinct().limit(100L).forEach(uuidArray::add);

            HttpResult result = HttpClientFactory
                    .getDefault()
                    .postJson(buildApiUri("/invitation/accept"), uuidArray)
                    .withBearerToken(accountManager.getAccessToken()).execute();

            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            List<String> accepted = new ArrayList<>();
            // Only the ids the server lists under "successfullyApplied" are returned. This can be
            // fewer than were sent. If that key is missing, the lookup fails inside the try and
            // the method returns null.
            result.getBodyAsJsonObject().getAsJsonArray("successfullyApplied")
                    .forEach(e -> accepted.add(e.getAsString()));
            return accepted;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Decline invites as a list of UUIDs.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @param ids List of UUIDs.
     * @return List of successfully declined UUIDs.
     */
    public static List<String> declineInvitations(List<String> ids) {
        // Same contract as acceptInvitations: empty when nothing is sent, null on a failed status
        // or exception, and at most 100 distinct ids sent.
        if (ids.isEmpty() || isSharingBlocked()) {
            // do not make a request if there is nothing to decline.
            return Collections.emptyList();
        }

        try {
            JsonArray uuidArray = new JsonArray();
            ids.stream().distinct().limit(100L).forEach(uuidArray::add);

            HttpResult result = HttpClientFactory
                    .getDefault()
                    .postJson(buildApiUri("/invitation/decline"), uuidArray)
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            List<String> accepted = new ArrayList<>();
            result.getBodyAsJsonObject().getAsJsonArray("successfullyApplied")
                    .forEach(e -> accepted.add(e.getAsString()));
            return accepted;

        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Get folder sharing users.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @param id ID of the shared folder.
     * @return List of {@link FolderShare}.
     */
    public static List<FolderShare> getFolderShares(String id) {
        ArrayList<FolderShare> shares = new ArrayList<>();
        if (isSharingBlocked()) {
            return shares;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .get(buildApiUri("/folder/" + id + "/shared"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return shares;
            }

            result.getBodyAsJsonArray()
                    .forEach(s -> shares.add(gson.fromJson(s, FolderShare.class)));
        } catch (Exception e) {
            Logger.error(e);
        }
        return shares;
    }

    /**
     * Update the sharing users of a folder.
     * <p>
     * Returns null if not logged in.
     * <p>
     * If an error occurs but the request completed then
     * the {@link HttpResult HttpResult} will be available.
     *
     * @param id     ID of the shared folder.
     * @param shares List of {@link FolderShare}.
     * @param error  Consumer that takes the error.
     * @return {@link HttpResult HttpResult}.
     */
    public static HttpResult updateFolderShares(String id, List<FolderShare> shares, Consumer<Exception> error) {
        // A null return means either sharing is blocked or an exception occurred, and only the
        // second case calls error. A non-null result may still carry a failing status, which the
        // caller must check.
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory
                    .getDefault()
                    .put(buildApiUri("/folder/" + id + "/shared"), gson.toJson(shares))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
            }
            return result;
        } catch (Exception e) {
            Logger.error(e);
            error.accept(e);
            return null;
        }
    }

    /**
     * Get a {@link ItemRecord} of a resource in the specified folder.
     * <p>
     * Returns null if not logged in.
     *
     * @param folderId folder id
     * @param id       item id
     * @return {@link ItemRecord}
     */
    public static ItemRecord getResource(String folderId, String id) {
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .get(buildApiUri("/folder/" + folderId + "/resource/" + id))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();

            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            return ItemRecord.fromJson(folderId, result.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Saves a list of {@link ItemRecord ItemRecord's} to the server
     * under the given folder id.
     *
     * @param folderId the folder id
     * @param records  {@link ItemRecord ItemRecords} to be created
     * @return {@link ItemRecord ItemRecords} in server, returns null if not logged in.
     * @throws Exception if a failure occurred
     */
    public static List<ItemRecord> createResources(String folderId, List<ItemRecord> records) throws Exception {
        // Unlike the other resource calls, failures throw instead of returning null. Null here
        // means only that sharing is blocked.
        if (isSharingBlocked()) {
            return null;
        }

        JsonArray arr = new JsonArray();
        records.stream()
                .map(ItemRecord::toJson)
                .forEach(arr::add);

        final HttpResult result = HttpClientFactory
                .getDefault()
                .postJson(buildApiUri("/folder/" + folderId + "/resource"), arr)
                .withBearerToken(accountManager.getAccessToken())
                .execute();

        if (result.getStatusCode() >= 300) {
            logFailure(result);
            // The server body becomes the exception message so callers can show it.
            throw new Exception(result.getBody());
        }

        List<ItemRecord> created = new ArrayList<>();
        // Only records under "created" are returned, each tagged with folderId because the
        // response does not carry it.
        result.getBodyAsJsonObject()
                .getAsJsonArray("created")
                .forEach(i -> created.add(ItemRecord.fromJson(folderId, i.getAsJsonObject())));
        return created;
    }

    /**
     * Update a {@link ItemRecord} with new data.
     * <p>
     * Returns null if not logged in.
     *
     * @param folderId folder id
     * @param item     contains the new data with the same resource id
     * @return {@link ItemRecord}
     */
    public static ItemRecord updateResource(String folderId, ItemRecord item) {
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .patch(buildApiUri("/folder/" + folderId + "/resource/" + item.getObjectId()), item.toJson())
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            return ItemRecord.fromJson(folderId, result.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Delete list of resources from the specified folder.
     * <p>
     * Returns false if not logged in.
     *
     * @param folderId      folder id
     * @param resourceUUIDs ids of the resources to be deleted
     * @return true if the deletion was successful, false otherwise
     */
    public static boolean deleteResources(String folderId, List<String> resourceUUIDs) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            JsonArray uuidArray = new JsonArray();
            // Unlike the invitation calls, these ids are neither deduplicated nor capped.
            resourceUUIDs.forEach(uuidArray::add);

            HttpResult result = HttpClientFactory
                    .getDefault()
                    .postJson(buildApiUri("/folder/" + folderId + "/deleteResources"), uuidArray)
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();

            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
            }
            return result.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Lock a resource (item).
     * <p>
     * Returns false if not logged in.
     *
     * @param folderId   folder id
     * @param resourceId item id
     * @return true if the locking was successful, false otherwise
     */
    public static boolean lockResource(String folderId, String resourceId) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            HttpResult result = HttpClientFactory
                    .getDefault()
                    .post(buildApiUri("/folder/" + folderId + "/resource/" + resourceId + "/lock"))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();

            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
            }
            return result.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Release (unlock) a resource (item).
     * <p>
     * Returns false if not logged in.
     *
     * @param folderId   id of the folder
     * @param resourceId id of the resource to release
     * @return true if the release operation was successful, false otherwise
     */
    public static boolean releaseResource(String folderId, String resourceId) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            HttpResult result = HttpClientFactory
                    .getDefault()
                    .post(buildApiUri("/folder/" + folderId + "/resource/" + resourceId + "/release"))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();

            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
            }
            return result.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Returns the quick shares.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @return List of {@link QuickShare QuickShare}s
     */
    public static List<QuickShare> getQuickShares() {
        List<QuickShare> shares = new ArrayList<>();
        if (isSharingBlocked()) {
            return shares;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/quickShare"))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return shares;
            }

            result.getBodyAsJsonArray().forEach(item -> shares.add(QuickShare.fromJson(item.getAsJsonObject())));
            shares.sort(Comparator.comparingInt(q -> q.getMetadata().getTimestamp()));

        } catch (Exception e) {
            Logger.error(e);
        }
        return shares;
    }

    /**
     * Creates a quick share.
     *
     * @param quickShare QuickShare
     * @return success
     */
    public static boolean createQuickShare(QuickShare quickShare) {
        if (isSharingBlocked()) {
            return false;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .postJson(buildApiUri("/quickShare"), quickShare.toJson())
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();

            // Any status below 300 counts as success.
            if (result.getStatusCode() < 300) {
                return true; // "successful"
            }

            logFailure(result); // failed

        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Fetches a QuickShare preview.
     *
     * @param id QuickShare ID
     * @return the {@link QuickShare QuickShare}
     */
    public static QuickShare getQuickSharePreview(String id) {
        if (isSharingBlocked()) {
            return null;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .get(buildApiUri("/quickShare/" + id + "/preview"))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            return QuickShare.fromJson(result.getBodyAsJsonObject());

        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Accepts quick share
     *
     * @param id uuid of Quick Share
     * @return QuickShare
     */
    public static QuickShare acceptQuickShare(String id) {
        if (isSharingBlocked()) {
            return null;
        }
        try {
            HttpResult result = HttpClientFactory.getDefault()
                    .post(buildApiUri("/quickShare/" + id + "/accept"))
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }
            return QuickShare.fromJson(result.getBodyAsJsonObject());

        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Rejects quick shares as a list of UUIDs.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @param ids List of UUIDs as strings.
     * @return List of successfully rejected UUIDs.
     */
    public static List<String> rejectQuickShares(List<String> ids) {
        // Both operands are always evaluated here, so the policy check and refresh run even when
        // ids is empty. The result is still an empty list whenever ids is empty or sharing is
        // blocked.
        if (ids.isEmpty() | isSharingBlocked()) {
            // do not make a request if there is nothing to decline.
            return Collections.emptyList();
        }

        try {
            JsonArray uuidArray = new JsonArray();
            // Same dedupe-then-cap rule as acceptInvitations: at most 100 distinct ids per
            // request.
            ids.stream().distinct().limit(100L).forEach(uuidArray::add);

            HttpResult result = HttpClientFactory.getDefault()
                    .postJson(buildApiUri("/quickShare/reject"), uuidArray)
                    .withBearerToken(accountManager.getAccessToken())
                    .execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return null;
            }

            List<String> accepted = new ArrayList<>();
            result.getBodyAsJsonObject().getAsJsonArray("successfullyApplied")
                    .forEach(e -> accepted.add(e.getAsString()));

            return accepted;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns the contact list.
     * <p>
     * Returns an empty list if not logged in.
     *
     * @return List of contacts
     */
    public static List<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        if (isSharingBlocked()) {
            return contacts;
        }

        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/contactList"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // failed
                return contacts;
            }

            result.getBodyAsJsonArray().forEach(e -> contacts.add(gson.fromJson(e, Contact.class)));
        } catch (Exception e) {
            Logger.error(e);
        }
        return contacts;
    }

    /**
     * Returns the block list.
     *
     * @return List of contacts in the block list
     */
    public static List<String> getBlockList() {
        // This call is not gated by isSharingBlocked: it always hits the server, and a missing
        // login surfaces as an exception, so the method returns null.
        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/blockList"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // request failed
                return null;
            }

            final List<String> blockList = new ArrayList<>();
            // Each entry must be an object with a string "content". Otherwise the whole call
            // returns null, not a partial list.
            result.getBodyAsJsonArray().forEach(i -> blockList.add(i.getAsJsonObject().get("content").getAsString()));
            return blockList;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Updates the block list.
     *
     * @exception IOException if a processing exception occurred
     * @exception NotLoggedInException if not logged in
     * @exception ApiException if the request failed
     */
    public static void setBlockList(List<String> blockList) throws IOException, NotLoggedInException, ApiException {
        // This method is not gated either. It writes the list in the same {"content": ...} shape
        // that getBlockList reads back.
        final JsonArray jsonBlockList = new JsonArray();
        blockList.forEach(item -> {
            JsonObject newItem = new JsonObject();
            newItem.addProperty("content", item);
            jsonBlockList.add(newItem);
        });

        HttpResult result = HttpClientFactory
                .getDefault()
                .put(buildApiUri("/blockList"), jsonBlockList)
                .withBearerToken(accountManager.getAccessToken())
                .execute();

        if (result.getStatusCode() >= 300) {
            logFailure(result); // request failed
            throw ApiException.create(result.getBody());
        }
    }

    /**
     * Returns the spam exclusion list.
     *
     * @return List of contacts in the spam exclusion list
     */
    public static List<String> getSpamExclusionList() {
        // Not gated, and it parses the same way as getBlockList: null on any failure.
        try {
            HttpResult result = HttpClientFactory.getDefault().get(buildApiUri("/spamExclusionList"))
                    .withBearerToken(accountManager.getAccessToken()).execute();
            if (result.getStatusCode() >= 300) {
                logFailure(result); // request failed
                return null;
            }

            final List<String> spamExclusionList = new ArrayList<>();
            result.getBodyAsJsonArray().forEach(i -> spamExclusionList.add(i.getAsJsonObject().get("content").getAsString()));

            return spamExclusionList;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Updates the spam exclusion list.
     *
     * @exception IOException if a processing exception occurred
     * @exception NotLoggedInException if not logged in
     * @exception ApiException if the request failed
     */
    public static void setSpamExclusionList(List<String> spamExclusionList) throws IOException, NotLoggedInException, ApiException {
        final JsonArray jsonBlockList = new JsonArray();
        spamExclusionList.forEach(item -> {
            JsonObject newItem = new JsonObject();
            newItem.addProperty("content", item);
            jsonBlockList.add(newItem);
        });

        // Replaces the whole spam exclusion list with this one, using PUT.
        HttpResult result = HttpClientFactory
                .getDefault()
                .put(buildApiUri("/spamExclusionList"), jsonBlockList)
                .withBearerToken(accountManager.getAccessToken())
                .execute();

        if (result.getStatusCode() >= 300) {
            logFailure(result); // request failed
            throw ApiException.create(result.getBody());
        }
    }

    /**
     * @return true if an account is logged in
     */
    public static boolean isSignedIn() {
        return accountManager.isLoggedIn();
    }

    /**
     * Gates every request that checks it: true unless an account is signed in and the edition has
     * TEAM_SHARING. When both hold, the result comes from SharingPolicy after a refresh, so each
     * gated call also refreshes the policy.
     */
    private static boolean isSharingBlocked() {
        if (isSignedIn() && AppInfo.hasFeature(EditionFeature.TEAM_SHARING)) {
            // Refreshed on every call, so a policy change takes effect on the next request without
            // a restart.
            SharingPolicy.refresh();
            return !SharingPolicy.isRestricted();
        }
        return true;
    }
}
