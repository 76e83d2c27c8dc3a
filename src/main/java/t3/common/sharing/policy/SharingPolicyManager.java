package t3.common.sharing.policy;

import t3.common.auth.AuthManager;

/**
 * Stand-in for the account service's sharing policy, which is not rebuilt: a policy is known only
 * for a signed-in account, and with the sign-in stand-in no account is ever signed in.
 */
public class SharingPolicyManager {

    private static final SharingPolicyManager INSTANCE = new SharingPolicyManager();

    private final AuthManager authManager = new AuthManager();

    private SharingPolicyManager() {
    }

    public static SharingPolicyManager getInstance() {
        return INSTANCE;
    }

    /** The policy of the signed-in account; null while nobody is signed in. */
    public SharingPolicy getCurrentPolicy() {
        return authManager.isLoggedIn() ? new SharingPolicy(false) : null;
    }
}
