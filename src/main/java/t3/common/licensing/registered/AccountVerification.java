package t3.common.licensing.registered;

/**
 * Stand-in for the account service's e-mail verification, which is not rebuilt: an address can
 * only be verified for a signed-in account, and with the sign-in stand-in nobody is signed in.
 */
public class AccountVerification {

    private AccountVerification() {
    }

    public static boolean isEmailVerified() {
        // No account service answers, so no address is ever confirmed.
        return false;
    }
}
