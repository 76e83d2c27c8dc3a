/*
 * Keeps one shared instance each of the license checker, the managed license source, the free
 * edition provider and the account manager in static fields. Getters expose them, and several
 * getters return the same object under two names. collectLicenses orders the licenses for display:
 * active Pro, active subscription, running evaluation, inactive Pro, inactive subscription, the
 * free edition when no Pro license exists, and finally an ended or deactivated evaluation on
 * request. createLicenseSummary combines licensee details, the account e-mail and that list
 * without the ended evaluation.
 */
package t3.utils.gui.license;

import java.util.ArrayList;
import java.util.List;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;

/**
 * Holds the license sources and the account manager shared by the license views.
 */
public class LicenseRegistry {

    /**
     * Created when the class loads and shared by every caller. DeactivateAdapter and
     * ReactivateAdapter change its trial state through getLicenseInfo.
     */
    private static final t3.common.license.LicenseChecker licenseInfo = new t3.common.license.LicenseChecker();
    
    private static final t3.common.license.managed.ManagedLicenseSource activeLicenseSource = t3.common.license.managed.ManagedLicenseSource.getInstance();
    
    private static final t3.common.edition.FreeEditionProvider trialSource = t3.common.edition.FreeEditionProvider.getInstance();

    private static final AuthManager accountManager = new AuthManager();


    /** 
     * Collects the licenses in the order in which their views are laid out.
     * @param includeEndedEvaluation - whether an ended or deactivated evaluation license is included at the end.
     * @return the licenses in display order
     */
    public static List<t3.common.license.LicenseInfo> collectLicenses(boolean includeEndedEvaluation) {
        // A new list is built on each call, so callers may keep or change it without affecting
        // later calls.
        List licenses = new ArrayList<>();        
        t3.common.license.LicenseInfo subscription = licenseInfo.getSubscriptionLicense();
        t3.common.license.LicenseInfo evaluation = licenseInfo.getEvaluation();
        t3.common.license.LicenseInfo managed = activeLicenseSource.getLicense();
        t3.common.license.LicenseInfo freeEdition = trialSource.getEdition();        
        
        /*
         * Collect active commercial licenses. List Pro before Subscription
         */
        if(managed instanceof t3.common.license.managed.ProLicense  && managed.isActive()){
            licenses.add(managed);
        }
        if(subscription instanceof t3.common.license.subscription.SubscriptionLicense && subscription.isActive()){
            licenses.add(subscription);
        }  
        // then add an active trial/eval license        
        if(evaluation instanceof t3.common.license.evaluation.EvaluationLicense){
            t3.common.license.evaluation.EvaluationLicense evaluationLicense  = (t3.common.license.evaluation.EvaluationLicense)evaluation;
            // Only a trial that has neither ended nor been deactivated is placed right after the
            // active commercial licenses.
            if(!evaluationLicense.hasEnded() && ! evaluationLicense.isDeactivated()){
                licenses.add(evaluation);
            }
        }        
        // then add expired commercial licenses, List Pro before Subscription
        if(managed instanceof t3.common.license.managed.ProLicense && !managed.isActive()){
            licenses.add(managed);
        }
        if(subscription instanceof t3.common.license.subscription.SubscriptionLicense && !subscription.isActive()){
            licenses.add(subscription);
        }
        
        // add free 
        if(!(managed instanceof t3.common.license.managed.ProLicense) && freeEdition instanceof t3.common.edition.FreeEdition && freeEdition.getStatus().isValid()){            
            licenses.add(freeEdition);
        }
    
        /*
         * Add an ended or deactivated eval license only when requested.
         */
        if(evaluation instanceof t3.common.license.evaluation.EvaluationLicense){
            t3.common.license.evaluation.EvaluationLicense evaluationLicense  = (t3.common.license.evaluation.EvaluationLicense)evaluation;

            // Example: a deactivated trial comes last in the list for collectLicenses(true) and is
            // absent for collectLicenses(false), which is the call createLicenseSummary makes.
            if((evaluationLicense.hasEnded() || evaluationLicense.isDeactivated())  && includeEndedEvaluation ){
                licenses.add(evaluation);
            }
        }
        return licenses;
    }

    public static AuthManager getAccountManager(){
        return accountManager;
    }

    public static t3.common.license.managed.ManagedLicenseSource getActiveSource(){
        return activeLicenseSource;
    }

    /**
     * Delegates to the shared account manager; getCurrentAccount returns the same value.
     */
    public static AccountDetails getAccountInfo() {
        return accountManager.getAccountDetails();
    }

    public static t3.common.license.LicenseChecker getLicenseInfo(){
        return licenseInfo;
    }
    


    /**
     * Alias of getLicenseInfo that returns the same shared checker.
     */
    public static t3.common.license.LicenseChecker getLicenseChecker() {
        return licenseInfo;
    }

    /**
     * Alias of getActiveSource.
     */
    public static t3.common.license.managed.ManagedLicenseSource getLicenseManager() {
        return activeLicenseSource;
    }

    /**
     * Alias of getAccountManager.
     */
    public static AuthManager getSessionManager() {
        return accountManager;
    }

    /** The signed-in account, or null. */
    public static AccountDetails getCurrentAccount() {
        return accountManager.getAccountDetails();
    }

    /**
     *  Summarizes the account and license state for display.
     * @return the account summary
     */
    public static AccountInfo createLicenseSummary(){
    

        // These defaults remain, meaning no license and empty names, when there is neither a Pro
        // license nor a signed-in account with the free edition.
        boolean hasLicense = false;
        String licenseeName = "";
        String licenseeCompany = "";       
        
        t3.common.license.LicenseInfo license = activeLicenseSource.getLicense();
        
        // A Pro license supplies its own licensee name and company.
        if(license instanceof t3.common.license.managed.ProLicense){
            hasLicense = true;
            t3.common.license.managed.ProLicense proLicense = (t3.common.license.managed.ProLicense) license;
            licenseeName = proLicense.getLicenseeName();
            licenseeCompany = proLicense.getLicenseeCompany();
    
        }else if(trialSource.getEdition() instanceof t3.common.edition.FreeEdition){
            // With the free edition, the names come from the managed source, and only while an
            // account is signed in.
            if(getAccountInfo() != null ){
                hasLicense = true;
                licenseeName = activeLicenseSource.getLicenseeName();
                licenseeCompany = activeLicenseSource.getLicenseeCompany();
            }
        }

        // The e-mail falls back to an empty string when nobody is signed in. The license list
        // leaves out an ended or deactivated evaluation.
        return new AccountInfo(licenseeName, licenseeCompany, accountManager.getAccountDetails() == null ? "" : accountManager.getAccountDetails().getEmail(), hasLicense, collectLicenses(false));
    }

    

}
