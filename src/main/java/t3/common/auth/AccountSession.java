package t3.common.auth;

/**
 * A completed sign-in: the account and the tokens that authorize its requests.
 */
public class AccountSession {

    private final AccountDetails account;
    private final TokenRequest tokens;

    public AccountSession(AccountDetails account, TokenRequest tokens) {
        this.account = account;
        this.tokens = tokens;
    }

    public AccountDetails getAccount() {
        return account;
    }

    public String getAccessToken() {
        return tokens.getAccessToken();
    }
}
