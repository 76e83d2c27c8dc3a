/*
 * Builds one LicenseBanner per license type by acting as a LicenseVisitor. Each visit method
 * forwards to a create method, which works out the title, description, toolbar callback and body
 * callback and passes them to the LicenseBanner constructor under the parent composite. Toolbar
 * buttons get adapters that hold this factory, through which they reach the parent shell and the
 * refresh callback. Deactivating or reactivating a trial changes the shared state in
 * LicenseRegistry and then runs refreshCallback. Visiting an account license, or a Pro license
 * that is not the managed kind, yields null instead of a banner.
 */
package t3.utils.gui.license;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.AccountLicense;
import t3.common.license.LicenseVisitor;
import t3.common.edition.FreeEdition;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.LicenseType;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.time.DateUtil;

/**
 * Creates the banner view for each kind of license.
 */
public class LicenseViewFactory implements LicenseVisitor {

    /**
     * Parent of every banner built here. Adapters also use its shell to open dialogs.
     */
    final Composite parent;
    /**
     * Run by the deactivate and reactivate adapters after they change the trial state.
     */
    final Runnable refreshCallback;

    public LicenseViewFactory(Composite parent, Runnable refreshCallback) {
        this.parent = parent;
        this.refreshCallback = refreshCallback;
    }

    /**
     * Each call appends one push button. The icon name may be null, as for the usage-token button,
     * and is handed to IconFactory unchanged.
     */
    private void addToolButton(ToolBar toolBar, String text, IconName item, SelectionAdapter selectionAdapter){
        ToolItem toolItem = new ToolItem(toolBar, 8);
        toolItem.setImage(IconFactory.getImage(item));
        toolItem.setText(text);
        toolItem.addSelectionListener(selectionAdapter);
    }


    public LicenseBanner createSubscriptionView(t3.common.license.subscription.SubscriptionLicense license) {
        String header = "License ID: " + license.getLicenseId() + "\n";
        // Monthly licenses start warning 7 days before expiry; all others start 28 days before.
        int warningDays = license.isMonthly() ? 7 : 28;
        LocalDate today = DateUtil.today();
        // Whole days from today to the expiry date, negative once expired. Example: with 10 days
        // left, a yearly license (limit 28) shows Renew and a warning, while a monthly one (limit
        // 7) shows neither.
        int daysLeft = (int) (license.getExpiryDate().toEpochDay() - today.toEpochDay());
        // Dates are always formatted as full English dates, whatever the system locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        String description;
        // Subscription licenses show the expiry date. Other licenses show the date as the end of
        // update eligibility.
        if (license.isSubscription()) {
            description = header + "Expires on " + formatter.format(license.getExpiryDate());
        } else {
            description = header + "Valid for all updates until " + formatter.format(license.getExpiryDate());
        }
        // No toolbar while more than warningDays remain. Otherwise the toolbar gets one Renew
        // button, whose URL depends on whether the license has expired and on its tier.
        return new LicenseBanner(this.parent, license.getDisplayName(), description, daysLeft > warningDays ? null : (Consumer<ToolBar>) toolBar -> {
            String renewUrl;

            // Monthly is tested before enterprise and pro, so a monthly license always gets a
            // monthly renewal page, expired or not.
            if (daysLeft < 0) {
                if (license.isMonthly()) {
                    renewUrl = DocUrls.RENEW_MONTHLY_EXPIRED.toUrl();
                } else if (license.isEnterprise()) {
                    renewUrl = DocUrls.RENEW_ULTIMATE_EXPIRED.toUrl();
                } else if (license.isPro()) {
                    renewUrl = DocUrls.RENEW_PRO_EXPIRED.toUrl();
                } else {
                    renewUrl = DocUrls.RENEW_DEFAULT_EXPIRED.toUrl();
                }
            } else if (license.isMonthly()) {
                renewUrl = DocUrls.RENEW_MONTHLY.toUrl();
            } else if (license.isEnterprise()) {
                renewUrl = DocUrls.RENEW_ULTIMATE.toUrl();
            } else if (license.isPro()) {
                renewUrl = DocUrls.RENEW_PRO.toUrl();
            } else {
                renewUrl = DocUrls.RENEW_DEFAULT.toUrl();
            }
            addToolButton(toolBar, "Renew", IconName.Renew, new OpenLinkAdapter(this, renewUrl));
        }, true, (Consumer<Composite>) (Composite composite) -> {
            // The body stays empty while daysLeft exceeds warningDays, matching the missing
            // toolbar.
            if (daysLeft < 0) {
                new t3.utils.gui.preferences.InfoLabel(composite, "Your Studio 3T license has expired. To renew, click the button above.", MessageLevel.ERROR);
            } else if (daysLeft <= warningDays) {
                // Example: daysLeft 0 reads "expire today", and daysLeft 5 reads "expire in 5
                // days".
                new t3.utils.gui.preferences.InfoLabel(composite, "Your Studio 3T license will expire " + (daysLeft == 0 ? "today" : "in " + daysLeft + " days") + ". To renew, click the button above.", MessageLevel.WARNING);
            }

        });
    }

    /**
     * Uses the same date logic as createSubscriptionView. The toolbar and body come from four
     * checks run in order, and each later match replaces both callbacks: token renewal, expiry
     * window, over limit, then missing seat. Example: a license that is over limit and inside its
     * warning window shows only Contact support and the over-limit message.
     */
    public LicenseBanner createBasicView(t3.common.license.managed.ProLicense license) {
        String header = "License ID: " + license.getLicenseId() + "\n";
        int warningDays = license.isMonthly() ? 7 : 28;
        LocalDate today = DateUtil.today();
        int daysLeft = (int) (license.getExpiryDate().toEpochDay() - today.toEpochDay());
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        String description;
        if (license.isSubscription()) {
            description = header + "Expires on " + formatter.format(license.getExpiryDate());
        } else {
            description = header + "Valid for all updates until " + formatter.format(license.getExpiryDate());
        }

        Consumer toolBarAction = null;
        Consumer bodyAction = null;
        // The token is read from the shared managed source, not from the license argument.
        t3.common.license.managed.UsageToken usageToken = LicenseRegistry.getActiveSource().getUsageToken();


        /*
         * Check for token status
         */
        if (usageToken.needsRenewal()) {
            // A negative remaining duration means the token has already expired.
            final String tokenMessage = usageToken.getRemaining().isNegative() ? "Usage token has expired" : "Usage token will expire soon";
            toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                // An iconless button that shows the token message in a dialog.
                addToolButton(toolBar, "Why am I seeing this message?", null, new ShowMessageAdapter(this, tokenMessage));
            };
            bodyAction = (Consumer<Composite>) (Composite composite) -> {
                new t3.utils.gui.preferences.InfoLabel(composite, tokenMessage, MessageLevel.WARNING);
            };
        }
        // Unlike the subscription view, any date inside the window, past expiry included, gets one
        // Renew button with a single renewal URL.
        if (daysLeft <= warningDays) {
            toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                String renewUrl = DocUrls.RENEW.toUrl();
                addToolButton(toolBar, "Renew", IconName.Renew, new LaunchUrlAdapter(this, renewUrl));
            };
            bodyAction = (Consumer<Composite>) (composite) -> {
                // Both messages say the Free edition stays available. The wording only differs
                // between already expired and expiring soon.
                if (daysLeft < 0) {
                    new t3.utils.gui.preferences.InfoLabel(composite, "Your Studio 3T license has expired. To renew, click the button above. Until you renew or upgrade, you will have access to the Free edition of Studio 3T.", MessageLevel.ERROR);
                } else {
                    new t3.utils.gui.preferences.InfoLabel(composite, "Your Studio 3T license will expire " + (daysLeft == 0 ? "today" : "in " + daysLeft + " days") + ". To renew, click the button above. After your license will have expired you will still have access to the Free edition of Studio 3T.", MessageLevel.WARNING);
                }

            };
        }
        // Overrides the token and expiry callbacks set above.
        if (license.getStatus().isOverLimit()) {
            final String overLimitMessage = "Your license is being used on too many computers. Please click the button above to contact our support team to resolve this issue. In the meantime you still have access to the Free edition of Studio 3T.";
            toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                addToolButton(toolBar, "Contact support", IconName.Renew, new LicenseUsageAdapter(this));
            };
            bodyAction = (Consumer<Composite>) (Composite composite) -> {
                new t3.utils.gui.preferences.InfoLabel(composite, overLimitMessage, MessageLevel.WARNING);

            };
        }

        // Checked last, so a missing seat takes precedence over every other state.
        if (license.getStatus().isSeatMissing()) {
            final String noSeatMessage = "You have no seat assigned. Until a seat has been assigned to you, you still have access to the Free edition of Studio 3T.";
            toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                addToolButton(toolBar, "Contact support", IconName.Renew, new NoSeatAdapter(this));
            };
            bodyAction = (Consumer<Composite>) (Composite composite) -> {
                new t3.utils.gui.preferences.InfoLabel(composite, noSeatMessage, MessageLevel.WARNING);

            };
        }
        // Both callbacks stay null when no check matched, which gives a banner with only a title
        // and a description.
        return new LicenseBanner(this.parent, license.getDisplayName(), description, toolBarAction, true, bodyAction);
    }

    /**
     * Handles three cases. An ended trial gets no button; a deactivated one gets a Reactivate
     * button; both are greyed. A running trial gets a status suffix on its title and, when another
     * license can take over, a Deactivate button.
     */
    public LicenseBanner createEvaluationView(t3.common.license.evaluation.EvaluationLicense license) {
        // Decides whether a running trial may be switched off and how its text ends.
        boolean hasFallback = LicenseRegistry.getLicenseInfo().hasFallbackLicense();
        t3.common.license.LicenseInfo fallbackLicense = AppInfo.getFallbackLicense();

        String displayName;

        String description;

        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        Consumer toolBarAction = null;
        displayName = license.getDisplayName();
        if (license.hasEnded()) {
            // The end date may be null here, in which case the sentence ends without a date.
            description = "Your " + license.getDisplayName() + " has ended" + (license.getEndDate() == null ? "." : " on " + formatter.format(license.getEndDate()) + ".");
        } else if (license.isDeactivated()) {
            toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                addToolButton(toolBar, "Reactivate", IconName.Reactivate, new ReactivateAdapter(this));
            };
            description = "Your Studio 3T Full Product Trial was deactivated. Until " + formatter.format(license.getEndDate()) + " you can reactivate it at any time. ";
        } else {
            // An extended trial is labelled Extended; any other running trial is labelled Active.
            if (license.isExtended()) {
                displayName = displayName + " (Extended)";
            } else {
                displayName = displayName + " (Active)";
            }

            if (hasFallback) {
                toolBarAction = (Consumer<ToolBar>) (toolBar) -> {
                    addToolButton(toolBar, "Deactivate", IconName.Deactivate, new DeactivateAdapter(this));
                };
            }

            // The wording depends on the fallback license. A free fallback gives a "product" trial
            // and a purchase link; any other gives an "access" trial and a license-manager link.
            String text = "Your free " + (fallbackLicense.isFree() ? "product" : "access") + " trial of Studio 3T will be available until ";
            text = text + formatter.format(license.getEndDate());
            if (hasFallback) {
                text = text + ", and can be disabled at any time. ";
            }

            // A fallback of none is named after the free license type, not after its own edition.
            text = text + (fallbackLicense.isFree() ? "At the end of this period, Studio 3T will automatically switch to " + fallbackLicense.getEdition().displayString() + ". To purchase one or more of our commercial editions, " + DocUrls.PURCHASE.withSource("license-manager").withMedium("button").withCampaign("inapp").withContent("licensing-options").toLink("click here") + "." : "At the end of this period, Studio 3T will automatically switch to " + (fallbackLicense.isNone() ? LicenseType.FREE.displayString() : fallbackLicense.getEdition().displayString()) + ". To purchase additional licenses, " + DocUrls.LICENSE_MANAGER.withSource("license-manager").withMedium("button").withCampaign("inapp").withContent("licensing-options").toLink("click here") + ".");
            if (!hasFallback) {
                // Without a fallback, the text explains why no Deactivate button is shown.
                text = text + "\n\nYour Trial cannot be disabled because there are no other fallback licenses. Log in to your 3T Account, " + DocUrls.PURCHASE.toLink("purchase a new Studio 3T license") + " or " + DocUrls.LICENSE_MANAGER.toLink("add seats through the License Manager") + ".";
            }

            description = text;
        }

        // Enabled only for a running trial, so ended and deactivated banners are drawn grey.
        // Evaluation banners never have body content.
        return new LicenseBanner(this.parent, displayName, description, toolBarAction, !license.isDeactivated() && !license.hasEnded(), (Consumer<Composite>) null);
    }

    /**
     * The description is fixed text with comparison and support links, plus a Purchase a license
     * button. The edition is used only for the title.
     */
    public LicenseBanner createFreeView(FreeEdition edition) {
        DocUrls supportUrl = DocUrls.SUPPORT.withSource("license-manager").withMedium("dialog");
        String description = "Studio 3T Basic, Pro and Ultimate editions are loaded with powerful tools and features that help you get more done and save time. To find out more, " + DocUrls.EDITION_COMPARISON.withSource("freemylicense").withMedium("button").withCampaign("inapp").toLink("check out our product comparison page") + ".\n\nIf you believe your organization has purchased licensing for you, but you have not received an invitation, please contact your license admin to request access. For any further issues, don't hesitate to " + supportUrl.toLink("contact our customer support team") + ".";
        return new LicenseBanner(this.parent, edition.getDisplayName(), description, (Consumer<ToolBar>) (ToolBar toolBar) -> {
            this.addToolButton(toolBar, "Purchase a license", IconName.Purchase, new PurchaseLinkAdapter(this));
        }, true, (Consumer<Composite>) null);
    }

    /**
     * Account licenses get no banner, so the caller receives null.
     */
    public LicenseBanner createNoneView(AccountLicense license) {
        return null;
    }

    @Override
    public Object visit(AccountLicense license) {
        return this.createNoneView(license);
    }

    @Override
    public Object visit(FreeEdition edition) {
        return this.createFreeView(edition);
    }

    @Override
    public Object visit(t3.common.license.evaluation.EvaluationLicense license) {
        return this.createEvaluationView(license);
    }

    @Override
    public Object visit(t3.common.license.pro.ProLicense license) {
        // Only the managed subclass of Pro license gets a banner; any other Pro license maps to
        // null.
        return license instanceof t3.common.license.managed.ProLicense managed ? this.createBasicView(managed) : null;
    }

    @Override
    public Object visit(t3.common.license.subscription.SubscriptionLicense license) {
        return this.createSubscriptionView(license);
    }
}
