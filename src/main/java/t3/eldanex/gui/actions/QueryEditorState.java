/*
 * Tracks the loaded OpenTarget, the query name and a dirty flag for a DocsViewBase, and shows
 * dirtiness as a trailing "*" on the title ComboField. markDirty sets the flag only when a query
 * or name is present, and may append the star. setName and setQuery push the new value to the
 * view; if the state was dirty, they clear the flag and strip one trailing "*". setQuery also
 * warns when the loaded item is locked by someone other than the current account. setQueryRaw only
 * stores the query.
 */
package t3.eldanex.gui.actions;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.teamsharing.DropPayload;
import t3.model.ItemRecord;
import t3.h.cache.SharedFolderCache;
import app.utils.Platform;
import app.utils.QueryType;
import app.utils.TextUtils;
import t3.utils.edit.EditableView;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.history.gui.ReadOnlySupport;
import t3.utils.state.StatefulView;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.controls.ComboFieldWrapper;

public class QueryEditorState {

	private OpenTarget query = null;
	private String queryName = null;
	private boolean dirty = false;

	private final DocsViewBase queryView;
	private final ComboFieldWrapper titleWrapper;

	public QueryEditorState(DocsViewBase queryView, ComboField titleItem) {
		this.queryView = queryView;
		// With no title field, getTitleItem returns null. markDirty then returns before setting
		// the flag, and setName and setQuery skip the title edit.
		this.titleWrapper = titleItem != null ? new ComboFieldWrapper(titleItem) : null;
	}

	/**
	 * The flag counts only while a query or name is held. A name of "" still counts, because
	 * hasName tests only for null.
	 */
	public boolean isDirty() {
		return dirty && (hasQuery() || hasName());
	}

	public boolean hasName() {
		return queryName != null;
	}

	public boolean hasNonEmptyName() {
		return !Strings.isNullOrEmpty(queryName);
	}

	public boolean hasQuery() {
		return query != null;
	}

	public OpenTarget getQuery() {
		return query;
	}

	public ComboField getTitleItem() {
		return titleWrapper == null ? null : titleWrapper.getField();
	}

	/**
	 * The local dirty shadows the field. The field is only ever raised here, never lowered.
	 */
	public void markDirty() {
		ComboField titleItem = getTitleItem();

		if (WidgetUtils.isNullOrDisposed(titleItem))
			return;

		boolean dirty = hasQuery() || hasName();

		if (dirty) {
			queryView.setViewRedraw(true);
			this.dirty = dirty;
		}

		StyledString styledText = titleItem.getStyledText();

		if (styledText.isEmpty())
			// Do not show any suffix.
			return;

		if (queryView instanceof EditableView && !dirty)
			// Editable views only show the suffix for a loaded query or name.
			return;

		if (StatefulView.currentView() != null || styledText.getString().endsWith("*"))
			// If a view is current or the suffix is already set, don't make any changes.
			return;

		// A star is appended only when none is already there, so repeated calls never produce
		// "Title**".
		titleItem.setStyledText(styledText.append("*"));
	}

	public void clearName() {
		setName(null);
	}

	public void setName(String name) {
		// The view and the field both receive the normalized text, not the raw argument.
		String text = TextUtils.normalize(name);
		queryView.setSearchText(text);
		queryName = text;
		if (!dirty) return;

		dirty = false;
		ComboField titleItem = getTitleItem();

		if (WidgetUtils.isNullOrDisposed(titleItem))
			return;

		String titleText = titleItem.getText();

		// Removes exactly one trailing star, for example "Sales*" becomes "Sales".
		if (!titleText.isEmpty() && titleText.charAt(titleText.length() - 1) == '*')
			titleItem.setText(titleText.substring(0, titleText.length() - 1));
	}

	public void clearQuery() {
		setQuery(null);
	}

	/**
	 * clearName already resets the flag, so clearQuery then finds it false and skips the title
	 * edit.
	 */
	public void reset() {
		clearName();
		clearQuery();
	}

	public void setQuery(OpenTarget query) {
		// A query whose name is blank, such as "  ", is treated as no query, so the view shows
		// nothing and hasQuery returns false.
		if (query != null && StringUtils.isBlank(query.getName()))
			query = null;
		queryView.displayQuery(query);
		this.query = query;
		ComboField titleItem = getTitleItem();

		AccountDetails accountDetails = new AuthManager().getAccountDetails();
		// The lock warning needs a query, a live title field and a signed-in account.
		if (query != null && WidgetUtils.isLive(titleItem) && accountDetails != null) {
			ItemRecord item = query.toItemRecord();
			DropPayload sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(item.getSharedFolderId());
			if (!ReadOnlySupport.isNewOrUnlocked(item) && !ReadOnlySupport.isLockOwnerOrAdmin(item, sharedFolder, accountDetails)) {
				QueryType type = query.getQueryType();
				StringBuilder message = new StringBuilder()
						.append("The loaded ")
						.append(type)
						.append(" was set as read-only by ")
						.append(Platform.isMac() ? StringUtils.abbreviate(item.getLock().getDisplayName(), 15)
								: Platform.isLinux() ? StringUtils.abbreviate(item.getLock().getDisplayName(), 34)
								: StringUtils.abbreviate(item.getLock().getDisplayName(), 38))
						.append(". Any changes to it can only be saved as a new ").append(type).append(".");
				NotificationManager.INSTANCE.showNotice(titleItem.getControl().getShell(),
						NotificationType.WARNING, message.toString());
			}
		}

		// Clears dirtiness the same way setName does.
		if (!dirty) return;

		dirty = false;

		if (WidgetUtils.isNullOrDisposed(titleItem))
			return;

		String titleText = titleItem.getText();

		if (!titleText.isEmpty() && titleText.charAt(titleText.length() - 1) == '*')
			titleItem.setText(titleText.substring(0, titleText.length() - 1));
	}

	/**
	 * Stores the query only: there is no blank-name check, no view update, no lock warning and no
	 * change to the dirty flag.
	 */
	public void setQueryRaw(OpenTarget query) {
		this.query = query;
	}
}
