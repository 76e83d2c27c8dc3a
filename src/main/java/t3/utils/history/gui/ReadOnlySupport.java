/*
 * Decides how saved queries in shared folders may be changed under read-only locks. The menu item
 * and save-target methods first look the item up in ResourceCache by its ObjectId hex string. They
 * then combine the cached record's folder and lock, the folder's state and role from
 * SharedFolderCache, and the signed-in account from AuthManager. A record without a folder id
 * counts as new and is not restricted. A locked record can be changed only by the lock owner
 * (emails compared ignoring case) or a folder admin.
 */
package t3.utils.history.gui;

import java.util.Optional;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.teamsharing.DropPayload;
import t3.sharing.MemberRole;
import t3.model.ItemRecord;
import app.sharing.invite.ResourceAdapter;
import t3.h.cache.ResourceCache;
import t3.h.cache.SharedFolderCache;
import app.utils.QueryType;
import app.utils.gui.EnableItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public class ReadOnlySupport {

    /**
     * Limit in characters reported by nameLengthMessage; for example, fieldName "query" gives
     * "Given query name exceeds maximum limit of 125 characters".
     */
    public static final int MAX_NAME_LENGTH = 125;

    public static String nameLengthMessage(String fieldName) {
        return String.format("Given %s name exceeds maximum limit of %d characters", fieldName, MAX_NAME_LENGTH);
    }

    public static EnableItem createReadOnlyMenuItem(Menu parent, ItemRecord item, QueryType type) {
        EnableItem lockItem = new EnableItem(parent, SWT.NONE);
        lockItem.setImage(IconFactory.getImage(IconName.LockLocked));
        lockItem.setText("&Set as read-only");

        // A null item, or any lookup step that yields null, leaves saved null; the listener below
        // still receives that null.
        ItemRecord saved = (ItemRecord) Optional.ofNullable(item)
            .map(ResourceAdapter::toObjectId)
            .map(ObjectId::toHexString)
            .map(ResourceCache.INSTANCE::getResource)
            .orElse(null);

        Shell shell = parent.getShell();

        lockItem.addSelectionListener(new ReadOnlyLockListener(saved, shell, type));

        AccountDetails user = new AuthManager().getAccountDetails();

        // The item stays enabled only when the record sits in a folder and an account is signed
        // in; otherwise the else branch disables it.
        if (saved != null && saved.getFolderId() != null && user != null) {

            DropPayload sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(saved.getFolderId());

            // A missing or inactive shared folder disables the item, even for an unlocked record.
            if (sharedFolder == null || !sharedFolder.isActive()) {
                lockItem.setEnabled(false);
            }

            // A locked record turns the item into an unlock action, usable only by the lock owner
            // or a folder admin.
            if (saved.getLock() != null) {

                lockItem.setText("Remove read\u2012only lock");
                lockItem.setImage(IconFactory.getImage(IconName.LockUnlocked));

                if (sharedFolder == null || (sharedFolder.getRole() != MemberRole.ADMIN && !saved.getLock().getOwnerEmail().equalsIgnoreCase(user.getEmail()))) {
                    lockItem.setEnabled(false);
                }
            }
        } else {
            lockItem.setEnabled(false);
        }

        return lockItem;
    }

    public static AlwaysShowAuthDbListener resolveSaveTarget(Shell shell, ItemRecord item, QueryType type) {

        ItemRecord record = (ItemRecord) Optional.ofNullable(item)
            .map(ResourceAdapter::toObjectId)
            .map(ObjectId::toHexString)
            .map(ResourceCache.INSTANCE::getResource)
            .orElse(null);

        if (isNew(record)) {
            return AlwaysShowAuthDbListener.SAVE;
        }

        // Once past isNew, record and its folder id cannot be null, so the lookup and isNotLocked
        // below receive non-null values.
        DropPayload sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(record.getFolderId());

        if (sharedFolder == null) {
            return AlwaysShowAuthDbListener.SAVE_AS;
        }

        if (!sharedFolder.isActive()) {
            return AlwaysShowAuthDbListener.SAVE_AS;
        }

        if (isNotLocked(record)) {
            return AlwaysShowAuthDbListener.SAVE;
        }

        AccountDetails user = new AuthManager().getAccountDetails();

        if (user == null) {
            return AlwaysShowAuthDbListener.SAVE_AS;
        }

        // Reached only for locked records, which isLockOwnerOrAdmin needs.
        if (isLockOwnerOrAdmin(record, sharedFolder, user)) {

            String title = "Save changes to " + type;
            String msg = String.join("",
                "The current ",
                String.valueOf(type),
                " is set as read\u2012only. The shared folder editor who set the lock and ",
                "the shared folder managers can choose to overwrite read\u2012only ",
                type.getPluralName(),
                " at any time.\n\n",
                "Would you like to overwrite the current ",
                String.valueOf(type),
                "?"
            );

            // the choice can be remembered under the given preference key
            boolean overwrite = Dialogs.openRememberedChoice(shell, title, msg, 5, "overwrite_locked_query",
                    new String[]{"Overwrite", IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;

            // A result of 0 is taken as Overwrite and gives SAVE; anything else gives CANCEL.
            return overwrite ? AlwaysShowAuthDbListener.SAVE : AlwaysShowAuthDbListener.CANCEL;
        }

        String title = "Save changes to " + type;
        String msg = String.join("",
            "This ",
            String.valueOf(type),
            " is currently set in read-only mode, and any changes can only be saved as a new ",
            String.valueOf(type),
            " until the lock is released by its owner or by a folder admin.\n\n",
            "Would you like to save your changes as a new ",
            String.valueOf(type),
            "?"
        );

        boolean choice = Dialogs.confirm(shell, title, msg, "Save as");

        // A confirmed dialog gives SAVE_AS; a declined one gives CANCEL.
        return choice ? AlwaysShowAuthDbListener.SAVE_AS : AlwaysShowAuthDbListener.CANCEL;
    }

    public static boolean canEditOrOwn(ItemRecord saved) {

        if (isNewOrUnlocked(saved)) {
            return true;
        }

        AccountDetails user = new AuthManager().getAccountDetails();

        if (user == null) {
            return false;
        }

        DropPayload sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(saved.getFolderId());

        return isLockOwnerOrAdmin(saved, sharedFolder, user);
    }

    /**
     * This needs a locked item and a non-null user; a null sharedFolder grants no admin role. The
     * owner check runs first.
     */
    public static boolean isLockOwnerOrAdmin(ItemRecord item, DropPayload sharedFolder, AccountDetails user) {
        return item.getLock().getOwnerEmail().equalsIgnoreCase(user.getEmail())
                || (sharedFolder != null && sharedFolder.getRole() == MemberRole.ADMIN);
    }

    /**
     * A null item counts as new, so the result is true for it.
     */
    public static boolean isNewOrUnlocked(ItemRecord item) {
        return isNew(item) || isNotLocked(item);
    }

    /**
     * A record without a folder id is treated as new, just like a null one.
     */
    private static boolean isNew(ItemRecord item) {
        return item == null || item.getFolderId() == null;
    }

    /**
     * Needs a non-null item; callers check isNew first.
     */
    static boolean isNotLocked(ItemRecord item) {
        return item.getLock() == null;
    }

    /**
     * Asks what to do with the changes to a loaded saved query: overwrite it (SAVE), save them as
     * a new one (SAVE_AS) or nothing (CANCEL, also when the dialog is closed).
     */
    public static AlwaysShowAuthDbListener ask(Shell shell, String name, String typeName) {
        int choice = Dialogs.ask(shell, "Save changes to " + typeName,
            String.format("Do you want to overwrite the %s \"%s\", or save your changes as a new %s?", typeName, name, typeName),
            MessageDialog.QUESTION, new String[]{"Overwrite", "Save as new", IDialogConstants.CANCEL_LABEL}, 0);
        // Index 0 (Overwrite) gives SAVE and 1 (Save as new) gives SAVE_AS; any other value, such
        // as 2 for the cancel button, gives CANCEL.
        return choice == 0 ? AlwaysShowAuthDbListener.SAVE
            : choice == 1 ? AlwaysShowAuthDbListener.SAVE_AS : AlwaysShowAuthDbListener.CANCEL;
    }
}
