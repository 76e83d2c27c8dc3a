package t3.common.cloud.account;

/**
 * A signed-in account: its email address and whether that address is verified.
 */
public class Account {

	private final String email;
	private final EmailStatus emailStatus;

	public Account(String email, EmailStatus emailStatus) {
		this.email = email;
		this.emailStatus = emailStatus;
	}

	public String getEmail() {
		return email;
	}

	public EmailStatus getEmailStatus() {
		return emailStatus;
	}
}
