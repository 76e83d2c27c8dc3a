package t3.common.cloud.account;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;

/**
 * Stand-in for the account service, which is not rebuilt: the account is the one signed in through
 * AuthManager (none in this build), and its email counts as unverified since no service confirms it.
 */
public class AccountManager {

	private static final AccountManager INSTANCE = new AccountManager();

	private final AuthManager authManager = new AuthManager();

	private AccountManager() {
	}

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The signed-in account, or null while nobody is signed in.
	 */
	public Account getAccount() {
		AccountDetails details = authManager.getAccountDetails();
		return details == null ? null : new Account(details.getEmail(), EmailStatus.UNVERIFIED);
	}
}
