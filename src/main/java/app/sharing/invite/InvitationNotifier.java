/*
 * Tracks the Team Sharing folder invitations and Quick Share requests shown as notifications this
 * session, and runs the accept and decline flows for them. Fetches run on CompletableFuture pool
 * threads. Each fetched item is added to a shown-set, and only items not already there produce a
 * NotificationEntry on the display thread, with an id derived from the item's ObjectId. Accept and
 * decline calls also run off the display thread; they then report the result with a dialog or
 * notice on the current tab's shell, remove the item from its set and log telemetry. Removals and
 * fetches run the matching listener set; when a set held exactly MAX_INVITES_NBR items before a
 * removal, a refetch runs instead, and the refetch runs the listeners itself.
 */
package app.sharing.invite;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.teamsharing.Invitation;
import t3.items.ItemKind;
import t3.teamsharing.QuickShare;
import t3.h.notification.NotificationService;
import t3.sharing.notification.StateMap;
import t3.h.notification.TeamSharingClient;
import t3.veltavio.connection.SqlConnectionItem;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationEntry;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Add invites to {@link NotificationManager} notifications.
 */
public enum InvitationNotifier
{
  /**
   * Enum singleton: every caller shares the same shown-sets and listener sets for the whole
   * session.
   */
  INSTANCE;
  
  /**
   * When a shown-set holds exactly this many items before a removal, the server may still have
   * older items, so the removal triggers a fresh fetch instead of only running listeners. Example:
   * 100 Quick Shares shown, one declined, 99 remain, and retrieveQuickSharesAndNotify can add the
   * next one.
   */
  public static final int MAX_INVITES_NBR = 100;
  
  /**
   * Listeners run on whichever thread made the change, often a CompletableFuture pool thread, so
   * any SWT widget access inside them needs the display thread.
   */
  private final Set<Runnable> onQuickShareUpdate = new HashSet<>();
  private final Set<Runnable> onFolderInvitationsUpdate = new HashSet<>();
  /**
   * Keep track of all notifications that have already been shown.
   */
  private final Set<Invitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
  /**
   * Membership does two jobs: it stops repeat notifications, and it marks the Quick Share as
   * pending until an accept, a decline or a reset removes it. Copy-on-write lets background
   * fetches add items while other threads iterate over a snapshot.
   */
  private final Set<QuickShare> alreadyShownQuickShares = new CopyOnWriteArraySet<>();
  
  
  /**
   * Retrieve the set of Team Sharing folder invitations that have been shown during this session and not yet accepted or
   * declined.
   */
  public Set<Invitation> getTeamSharingFolderInvitations()
  {
    // Returns the live set, so callers see later additions and removals; changes made through it
    // would bypass the listeners.
    return this.alreadyShownInvitations;
  }
  
  public int getNbrTeamSharingFolderInvitations()
  {
    return this.alreadyShownInvitations.size();
  }
  
  /**
   * Retrieve the set of Quick Shares that have been shown during this session and not yet accepted or declined.
   */
  public Set<QuickShare> getQuickShareInvitations()
  {
    return this.alreadyShownQuickShares;
  }
  
  public int getNbrQuickShareInvitations()
  {
    return this.alreadyShownQuickShares.size();
  }
  
  /**
   * Adds a {@link Runnable} that runs whenever the Quick Shares change, possibly on a background thread.
   * <p>
   * Remove it by calling {@link #removeOnQuickShareUpdate}.
   */
  public void addOnQuickShareUpdate(Runnable r)
  {
    this.onQuickShareUpdate.add(r);
  }
  
  /**
   * Removes a {@link Runnable} added with {@link #addOnQuickShareUpdate}.
   */
  public void removeOnQuickShareUpdate(Runnable r)
  {
    this.onQuickShareUpdate.remove(r);
  }
  
  /**
   * Adds a {@link Runnable} that runs whenever the folder invitations change, possibly on a background thread.
   * <p>
   * Remove it by calling {@link #removeOnFolderInvitationsUpdate}.
   */
  public void addOnFolderInvitationsUpdate(Runnable r)
  {
    this.onFolderInvitationsUpdate.add(r);
  }
  
  /**
   * Removes a {@link Runnable} added with {@link #addOnFolderInvitationsUpdate}.
   */
  public void removeOnFolderInvitationsUpdate(Runnable r)
  {
    this.onFolderInvitationsUpdate.remove(r);
  }
  
  /**
   * Set up to receive events from the Notification Service.
   */
  public void setupEventHandler()
  {
    // The handler is created fresh on each call and is bound to this instance.
    NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
  }
  
  /**
   * Fetch Team Sharing folder invitations and add notifications to the {@link NotificationManager}.
   * <p>
   * Runs asynchronously so that the method returns immediately.
   */
  public void retrieveInvitationsAndNotify()
  {
    // The fetch runs on the common ForkJoinPool and the future is not kept, so an exception from
    // the client ends the task without running the listeners.
    CompletableFuture.runAsync(() -> {
      
      List<Invitation> invitations;
      
      invitations = TeamSharingClient.getInvitations();
      
      for (var ii : invitations)
      {
        // Already-shown invitations are skipped inside showFolderInvitationNotification, so
        // repeated fetches notify only for new ones.
        showFolderInvitationNotification(ii);
      }
      
      // Listeners run once per fetch, even when no invitation was new.
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    });
    
  }
  
  /**
   * Fetch Quick Shares and add notifications to the {@link NotificationManager}.
   * <p>
   * Runs asynchronously so that the method returns immediately.
   */
  public void retrieveQuickSharesAndNotify()
  {
    // Same flow as retrieveInvitationsAndNotify, applied to Quick Shares and their listeners.
    CompletableFuture.runAsync(() -> {
      
      List<QuickShare> quickShares;
      
      quickShares = TeamSharingClient.getQuickShares();
      
      for (var ii : quickShares)
      {
        showQuickShareNotification(ii);
      }
      
      this.onQuickShareUpdate.forEach(Runnable::run);
    });
    
  }
  
  private void removeQuickShares(List<String> hexIds)
  {
    // Read the size before removing, because the refetch test needs the count as it was. The test
    // is equality, not >=, so only a set filled to exactly 100 triggers it.
    var gotMaxInvites = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    
    // Matches on the hex form of each ObjectId; ids with no shown Quick Share are ignored.
    // Example: ids [a, b] against shown {a, c} leaves {c}.
    this.alreadyShownQuickShares.removeIf(cv -> hexIds.contains(cv.getObjectId().toHexString()));
    
    if (gotMaxInvites)
    {
      // The refetch runs the listeners itself when done, so they are not run here as well.
      this.retrieveQuickSharesAndNotify();
    }
    else
    {
      this.onQuickShareUpdate.forEach(Runnable::run);
    }
  }
  
  /**
   * Single-item variant. A null input, such as a failed lookup in deleteQuickShareContainer, does
   * nothing.
   */
  private void removeQuickShare(QuickShare quickShare)
  {
    if (quickShare == null)
    {
      return;
    }
    
    boolean gotMaxInvites = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;
    
    boolean found = this.alreadyShownQuickShares.remove(quickShare);
    
    // Nothing happens when the Quick Share was not in the set, so listeners only hear about real
    // changes.
    if (gotMaxInvites && found)
    {
      // 100 notifications is probably not the maximum nbr of notifications, so we may retrieve additional, older, notifications.
      this.retrieveQuickSharesAndNotify();
    }
    else if (found)
    {
      this.onQuickShareUpdate.forEach(Runnable::run);
    }
  }
  
  /**
   * Looks up the shown Quick Share by ObjectId; when none matches, null reaches removeQuickShare,
   * which returns without effect.
   */
  final void deleteQuickShareContainer(ObjectId containerId)
  {
    var quickShares = this.alreadyShownQuickShares;
    var optionalCv = quickShares.stream().filter(qs -> Objects.equals(qs.getObjectId(), containerId)).findAny();
    var quickShare = optionalCv.orElse(null);
    
    this.removeQuickShare(quickShare);
  }
  
  /**
   * Folder-invitation counterpart of removeQuickShares, with the same size-before-removal and
   * refetch rule.
   */
  private void removeFolderInvitations(List<String> hexIds)
  {
    var gotMaxInvites = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    
    this.alreadyShownInvitations.removeIf(fi -> hexIds.contains(fi.getId().toHexString()));
    
    if (gotMaxInvites)
    {
      this.retrieveInvitationsAndNotify();
    }
    else
    {
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }
  
  /**
   * Folder-invitation counterpart of removeQuickShare, including the null no-op and the found-only
   * listener run.
   */
  private void removeFolderInvitation(Invitation invitation)
  {
    if (invitation == null)
    {
      return;
    }
    
    boolean gotMaxInvites = this.getNbrTeamSharingFolderInvitations() == MAX_INVITES_NBR;
    
    boolean found = this.alreadyShownInvitations.remove(invitation);
    
    if (gotMaxInvites && found)
    {
      // 100 notifications is probably not the maximum nbr of notifications, so we may retrieve additional, older, notifications.
      this.retrieveInvitationsAndNotify();
    }
    else if (found)
    {
      this.onFolderInvitationsUpdate.forEach(Runnable::run);
    }
  }
  
  /**
   * Looks up the shown invitation by id; no match passes null and leaves the set unchanged.
   */
  final void deleteFolderInvitation(ObjectId containerId)
  {
    var invitations = this.alreadyShownInvitations;
    var optionalInvite = invitations.stream().filter(qs -> Objects.equals(qs.getId(), containerId)).findAny();
    var invite = optionalInvite.orElse(null);
    
    this.removeFolderInvitation(invite);
  }
  
  /**
   * Fetches one invitation by its id string. thenAccept runs on the pool thread that completed the
   * lookup, so the error dialog is queued to the display thread with asyncExec. An exception from
   * getInvitation skips thenAccept entirely.
   */
  final void retrieveInvitationAndNotify(String invitationId)
  {
    CompletableFuture.supplyAsync(() -> {
      Invitation invitation;
      invitation = TeamSharingClient.getInvitation(invitationId);
      return invitation;
      
    }).thenAccept(invitation -> {
      
      if (invitation == null)
      {
        WidgetUtils.asyncExec(() -> {
          Dialogs.showError(
              TabOpener.getCurrent().getShell(),
              "Invitation not found",
              "The invitation could not be found. Has it already been accepted or declined?");
        });
      }
      else
      {
        // Listeners run even if the invitation was already in the set and no new notification
        // appeared.
        this.showFolderInvitationNotification(invitation);
        this.onFolderInvitationsUpdate.forEach(Runnable::run);
      }
    });
    
  }
  
  /**
   * Quick Share counterpart of retrieveInvitationAndNotify, using the preview fetch.
   */
  final void retrieveQuickSharePreviewAndNotify(String quickShareId)
  {
    CompletableFuture.supplyAsync(() -> {
      QuickShare quickShare;
      quickShare = TeamSharingClient.getQuickSharePreview(quickShareId);
      return quickShare;
      
    }).thenAccept((QuickShare quickShare) -> {
      
      if (quickShare == null)
      {
        WidgetUtils.asyncExec(this::showErrorQuickShareNotFound);
      }
      else
      {
        this.showQuickShareNotification(quickShare);
        this.onQuickShareUpdate.forEach(Runnable::run);
      }
    });
  }
  
  /**
   * Shows a dialog that lets the user accept or decline the invitation.
   */
  public void showInvitationDetails(Invitation invitation)
  {
    var title = "Team Sharing folder invitation";
    // The content factory receives the dialog's parent composite and builds two wrapping labels
    // that fill its width.
    var msg = new Function<Composite,Control>() {
      public Control apply(Composite c)
      {
        var content = new Composite(c, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().build());
        
        Label label;
        label = new Label(content, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
        label.setText(String.format(
            "%s is inviting you to join the shared folder \"%s\" as %s.",
            invitation.getInviter().getDisplayName(),
            invitation.getFolderName(),
            invitation.getRole().getInviteAction()));
        
        label = new Label(content, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
        label.setText("Would you like to accept the invitation?");
        
        return content;
      }
    };
    
    var buttons = new String[] {"Accept Invitation", "Decline Invitation"};
    var eventResult = Dialogs.showCustomDialog(TabOpener.getCurrent().getShell(), title, msg, 3, buttons, 0);
    
    // Only Dialog.OK leads to accept and only Dialog.CANCEL to decline; any other result leaves
    // the invitation pending in the shown set.
    if (eventResult == Dialog.OK)
    {
      this.acceptSharedFolderInvitation(invitation);
    }
    else if (eventResult == Dialog.CANCEL)
    {
      this.declineSharedFolderInvitation(invitation);
    }
  }
  
  
  public void acceptAllSharedFolderInvitations()
  {
    // The id list is built inside the supplier, on the pool thread, from the set as it is at that
    // moment.
    CompletableFuture.supplyAsync(() -> TeamSharingClient.acceptInvitations(
        this.alreadyShownInvitations.stream().map(fi -> fi.getId()).map(ObjectId::toHexString).toList()))
        
        .thenAccept(acceptedHexIds -> {
          
          if (acceptedHexIds != null)
          {
            // Computed before removeFolderInvitations shrinks the set. Example: 5 shown and 4 ids
            // returned, so allAccepted is false, 4 are removed and the partial-failure dialog
            // appears.
            boolean allAccepted = this.alreadyShownInvitations.size() == acceptedHexIds.size();
            this.removeFolderInvitations(acceptedHexIds);
            
            WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
              if (!allAccepted)
              {
                Dialogs.showError(
                    TabOpener.getCurrent().getShell(),
                    "Error accepting invitations",
                    "Some invitations could not be accepted. Have they already been accepted or declined?");
              }
              else
              {
                NotificationManager.INSTANCE.showNotice(
                    TabOpener.getCurrent().getShell(),
                    NotificationType.SUCCESS,
                    "You have successfully joined the shared folders.");
              }
            });
            
            Telemetry.INSTANCE.logQuickShareAcceptInvite(
                true,
                ItemKind.UNKNOWN,
                allAccepted,
                true);
          }
          else
          {
            // A null result means the whole request failed: nothing is removed and every
            // invitation stays pending.
            WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
              Dialogs.showError(
                  TabOpener.getCurrent().getShell(),
                  "Error accepting invitations",
                  "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening.");
            });
            
            Telemetry.INSTANCE.logQuickShareAcceptInvite(true, ItemKind.UNKNOWN, false, true);
          }
        });
  }
  
  /**
   * Same flow as acceptAllSharedFolderInvitations, but full success shows no notice; only partial
   * or total failure opens a dialog.
   */
  public void declineAllSharedFolderInvitations()
  {
    CompletableFuture.supplyAsync(() -> TeamSharingClient.declineInvitations(
        this.alreadyShownInvitations.stream().map(fi -> fi.getId()).map(ObjectId::toHexString).toList()))
        
        .thenAccept(declinedHexIds -> {
          
          if (declinedHexIds != null)
          {
            boolean allRejected = this.alreadyShownInvitations.size() == declinedHexIds.size();
            this.removeFolderInvitations(declinedHexIds);
            
            if (!allRejected)
            {
              WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
                Dialogs.showError(
                    TabOpener.getCurrent().getShell(),
                    "Error declining invitations",
                    "Some invitations could not be declined. Have they already been accepted or declined?");
              });
            }
            
            Telemetry.INSTANCE.logQuickShareRejectInvite(true, ItemKind.UNKNOWN, allRejected, true);
          }
          else
          {
            WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
              Dialogs.showError(
                  TabOpener.getCurrent().getShell(),
                  "Error declining invitations",
                  "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening.");
            });
            
            Telemetry.INSTANCE.logQuickShareRejectInvite(true, ItemKind.UNKNOWN, false, true);
          }
          
        });
  }
  
  public void acceptSharedFolderInvitation(Invitation invitation)
  {
    // accept() runs off the display thread; the outcome is handled inside execOnShell on the
    // current tab's shell.
    CompletableFuture.supplyAsync(() -> invitation.accept())
        
        .thenAccept(accepted -> WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
          
          if (accepted)
          {
            NotificationManager.INSTANCE.showNotice(
                TabOpener.getCurrent().getShell(),
                NotificationType.SUCCESS,
                "You have successfully joined the shared folder " + invitation.getFolderName() + ".");
          }
          else
          {
            Dialogs.showError(
                TabOpener.getCurrent().getShell(),
                "Error accepting invitation",
                "The invitation could not be accepted. Has it already been accepted or declined?");
          }
          
          // Removed even on failure, so the invitation leaves the pending set; it is shown again
          // only if a later fetch returns it.
          this.removeFolderInvitation(invitation);
          
          Telemetry.INSTANCE.logQuickShareAcceptInvite(true, ItemKind.UNKNOWN, accepted, false);
          
        }));
    
  }
  
  /**
   * Mirror of acceptSharedFolderInvitation without a success notice; the invitation is removed on
   * either outcome.
   */
  public void declineSharedFolderInvitation(Invitation invitation)
  {
    CompletableFuture.supplyAsync(() -> invitation.decline())
        
        .thenAccept(declined -> WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
          
          if (!declined)
          {
            Dialogs.showError(
                TabOpener.getCurrent().getShell(),
                "Error declining invitation",
                "The invitation could not be declined. Has it already been accepted or declined?");
          }
          
          Telemetry.INSTANCE.logQuickShareRejectInvite(true, ItemKind.UNKNOWN, declined, false);
          
          this.removeFolderInvitation(invitation);
        }));
    
  }
  
  /**
   * Clears the sets of shown invitations and Quick Shares, so that they can be shown again, and notifies the listeners.
   */
  public void resetInvites()
  {
    // After clearing, the next fetch treats every item as new and notifies for it again.
    this.alreadyShownQuickShares.clear();
    this.alreadyShownInvitations.clear();
    
    this.onQuickShareUpdate.forEach(Runnable::run);
    this.onFolderInvitationsUpdate.forEach(Runnable::run);
  }
  
  /**
   * Shows a notification for the invitation unless it has already been shown.
   */
  private void showFolderInvitationNotification(Invitation invitation)
  {
    // CopyOnWriteArraySet.add is an atomic check-and-insert, so concurrent fetches of the same
    // invitation produce one notification. The item is recorded before the notification is queued.
    if (!this.alreadyShownInvitations.add(invitation))
    {
      // already shown
      return;
    }
    
    // The NotificationEntry is built on the display thread. Its action queues
    // showInvitationDetails with a further asyncExec instead of running it inline.
    WidgetUtils.asyncExec(() -> {
      var notification = new NotificationEntry(
          NotificationType.INFO,
          "Team Sharing folder invitation",
          String.format(
              "%s is inviting you to join the shared folder \"%s\" as %s.",
              invitation.getInviter().getDisplayName(),
              invitation.getFolderName(),
              invitation.getRole().getInviteAction()),
          "Review Invitation",
          () -> WidgetUtils.asyncExec(() -> {
            this.showInvitationDetails(invitation);
          }),
          true);
      
      // nameUUIDFromBytes derives a name-based UUID from the id bytes, so the same invitation
      // always gets the same notification id.
      NotificationManager.INSTANCE.showDialogWithId(
          notification,
          UUID.nameUUIDFromBytes(invitation.getId().toByteArray()));
    });
    
  }
  
  /**
   * Fetches the Quick Share content if needed and shows the dialog to accept or decline it.
   */
  public void showQuickShareDetails(QuickShare quickShare)
  {
    var future = this.fetchQuickShareContentIfMissing(quickShare);
    // Null means the Quick Share itself was null, and the not-found error has already been shown.
    if (future == null)
    {
      return;
    }
    
    // The callback moves to the display thread because both the dialog and the error need it.
    future.thenAccept(fetchedQs -> WidgetUtils.asyncExec(() -> {
      
      // A null fetch result gets the not-found error instead of the dialog.
      if (fetchedQs == null)
      {
        this.showErrorQuickShareNotFound();
        return;
      }
      
      var dialog = new QuickShareContentDialog(TabOpener.getCurrent().getShell(), fetchedQs);
      int id = dialog.open();
      
      // Any id other than OK_ID or -1 leaves the Quick Share pending.
      if (id == IDialogConstants.OK_ID)
      {
        this.acceptQuickShare(fetchedQs);
      }
      // -1 means the request was declined
      else if (id == -1)
      {
        this.declineQuickShare(fetchedQs);
      }
    }));
    
  }
  
  /**
   * Returns null only for null input, after showing the not-found error itself, so callers just
   * return. If content is present, the future completes with the same object; otherwise it fetches
   * the preview by hex id, which may complete with null.
   */
  private CompletableFuture<QuickShare> fetchQuickShareContentIfMissing(QuickShare quickShare)
  {
    if (quickShare == null)
    {
      this.showErrorQuickShareNotFound();
      return null;
    }
    
    var quickShareId = quickShare.getObjectId().toHexString();
    
    var future = CompletableFuture.supplyAsync(() -> quickShare.getContent() == null
        ? TeamSharingClient.getQuickSharePreview(quickShareId)
        : quickShare);
    
    return future;
  }
  
  
  /**
   * Same flow as declineAllSharedFolderInvitations, applied to Quick Shares; here too the size
   * comparison comes before the removal.
   */
  public void declineAllQuickShareInvitations()
  {
    CompletableFuture.supplyAsync(() -> TeamSharingClient.rejectQuickShares(
        this.alreadyShownQuickShares.stream().map(qs -> qs.getObjectId()).map(ObjectId::toHexString).toList()))
        
        .thenAccept(declinedHexIds -> {
          
          if (declinedHexIds != null)
          {
            boolean allRejected = this.alreadyShownQuickShares.size() == declinedHexIds.size();
            this.removeQuickShares(declinedHexIds);
            
            WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
              if (!allRejected)
              {
                Dialogs.showError(
                    TabOpener.getCurrent().getShell(),
                    "Error declining Quick Share requests",
                    "Some Quick Share requests could not be declined. Have they already been accepted or declined?");
              }
            });
            
            Telemetry.INSTANCE.logQuickShareRejectInvite(false, ItemKind.UNKNOWN, allRejected, true);
          }
          else
          {
            WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
              Dialogs.showError(
                  TabOpener.getCurrent().getShell(),
                  "Error declining Quick Share requests",
                  "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening.");
            });
            
            Telemetry.INSTANCE.logQuickShareRejectInvite(false, ItemKind.UNKNOWN, false, true);
          }
          
        });
  }
  
  /**
   * Storing runs inside execOnShell because the bookmark case opens a save dialog. If
   * storeQuickShare returns false, nothing more happens: the Quick Share stays pending and no
   * telemetry is logged.
   */
  public void acceptQuickShare(QuickShare qs)
  {
    WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
      var stored = this.storeQuickShare(qs);
      
      if (stored)
      {
        // confirmAccept runs off the display thread, and a null result counts as failure. The
        // Quick Share is removed on both outcomes, before the result is shown.
        CompletableFuture.supplyAsync(() -> qs.confirmAccept()).thenAccept(accepted -> {
          this.removeQuickShare(qs);
          
          WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
            if (accepted == null)
            {
              Dialogs.showError(
                  TabOpener.getCurrent().getShell(),
                  "Error accepting Quick Share request",
                  "The Quick Share request could not be accepted. Has it already been accepted or declined?");
            }
            else
            {
              NotificationManager.INSTANCE.showNotice(
                  TabOpener.getCurrent().getShell(),
                  NotificationType.SUCCESS,
                  "The resource has been successfully saved to your selected folder.");
            }
          });
          
          // qs is the object passed in; storeQuickShare reassigning its own parameter does not
          // change it here.
          Telemetry.INSTANCE.logQuickShareAcceptInvite(false, qs.getKind(), accepted != null, false);
        });
      }
    });
  }
  
  /**
   * Declines off the display thread, then reports any failure, removes the Quick Share on either
   * outcome and logs telemetry.
   */
  public void declineQuickShare(QuickShare quickShare)
  {
    CompletableFuture.supplyAsync(() -> quickShare.decline())
        
        .thenAccept(declined -> WidgetUtils.execOnShell(TabOpener.getCurrent().getShell(), () -> {
          
          if (!declined)
          {
            Dialogs.showError(
                TabOpener.getCurrent().getShell(),
                "Error declining Quick Share request",
                "The Quick Share request could not be declined. Has it already been accepted or declined?");
          }
          
          this.removeQuickShare(quickShare);
          
          Telemetry.INSTANCE.logQuickShareRejectInvite(false, quickShare.getKind(), declined, false);
        }));
    
  }
  
  /**
   * Makes sure content is present, then saves it according to its kind, and returns true only when
   * the store call reports success. join waits on the calling thread, here the display thread,
   * until any preview fetch completes. A null fetch result or missing content returns false.
   */
  private boolean storeQuickShare(QuickShare qs)
  {
    var future = this.fetchQuickShareContentIfMissing(qs);
    if (future != null)
    {
      // Reassigns the local parameter only; the caller keeps its own reference.
      qs = future.join();
    }
    
    if (qs == null || qs.getContent() == null)
    {
      return false;
    }
    
    boolean stored;
    
    // The content is cast to the type each kind carries, so a kind and content that disagree throw
    // ClassCastException.
    switch (qs.getKind())
    {
      case SQL_CONNECTION:
        stored = SqlConnectionHandler.getInstance().addConnection((SqlConnectionItem) qs.getContent());
      break;
      
      case MONGODB_CONNECTION:
        stored = ConnectionManager.getInstance().addConnection((MongoConnectionInfo) qs.getContent());
      break;
      
      case BOOKMARK:
        var bookmark = (OpenTarget) qs.getContent();
        // Opens the save dialog for the bookmark, aimed at MY_RESOURCES, with a completion
        // callback that does nothing.
        stored = SaveQueryDialog.showSaveQueryWithNotice(
            TabOpener.getCurrent().getShell(),
            bookmark,
            false,
            SaveTrigger.QUICKSHARE_ACCEPT,
            SavedQueriesTab.MY_RESOURCES,
            (OpenTarget target, Boolean flag) -> {},
            false);
      break;
      
      // UNKNOWN and any kind not listed are never stored.
      case UNKNOWN:
      default:
        stored = false;
    }
    
    return stored;
  }
  
  /**
   * This opens a dialog, so both fetch callbacks queue it on the display thread; the direct call
   * in fetchQuickShareContentIfMissing runs on its caller's thread.
   */
  private void showErrorQuickShareNotFound()
  {
    Dialogs.showError(
        TabOpener.getCurrent().getShell(),
        "Quick Share request not found",
        "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection.");
  }
  
  /**
   * Shows a notification for the Quick Share unless it has already been shown.
   */
  private void showQuickShareNotification(QuickShare quickShare)
  {
    // Same atomic add-then-notify guard as showFolderInvitationNotification, keyed on the Quick
    // Share.
    if (!this.alreadyShownQuickShares.add(quickShare))
    {
      // already shown
      return;
    }
    
    WidgetUtils.asyncExec(() -> {
      var notification = new NotificationEntry(
          NotificationType.INFO,
          "Incoming Quick Share request",
          String.format(
              "%s would like to share the %s \"%s\" with you.",
              quickShare.getSender().getDisplayName(),
              quickShare.getKind().getDescription(),
              quickShare.getName()),
          "Review Quick Share",
          () -> WidgetUtils.asyncExec(() -> {
            this.showQuickShareDetails(quickShare);
          }),
          true);
      
      // A name-based UUID from the ObjectId bytes gives each Quick Share a stable notification id.
      NotificationManager.INSTANCE.showDialogWithId(
          notification,
          UUID.nameUUIDFromBytes(quickShare.getObjectId().toByteArray()));
    });
  }
  
  private StateMap createNotificationHandler()
  {
    // The handler is a PreferenceContentProvider holding this instance, returned as a StateMap.
    var contentAdapter = new PreferenceContentProvider(this);
    return contentAdapter;
  }
  
  
}
