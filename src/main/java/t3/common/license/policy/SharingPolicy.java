package t3.common.license.policy;

import t3.common.auth.AuthManager;

/**
 * Stand-in for the team sharing policy that the account service hands out, which is not rebuilt:
 * sharing counts as restricted whenever no account is signed in, which with the sign-in stand-in
 * is always.
 */
public class SharingPolicy {

    private static volatile boolean restricted = true;

    private SharingPolicy() {
    }

    /** Reads the policy again for the account signed in now. */
    public static void refresh() {
        restricted = !new AuthManager().isLoggedIn();
    }

    public static boolean isRestricted() {
        return restricted;
    }
}
