package t3.common.auth;

/**
 * The signed-in account as the identity service describes it.
 */
public class AccountDetails {

    private final String email;
    private final String name;

    public AccountDetails(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
