/*
 * Answers proxy authentication requests with a fixed username and the stored password.
 */
package t3.common.http.impl;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import t3.utils.crypto.passwords.Credentials2;

public class ProxyAuthenticator extends Authenticator {

    private final String username;
    private final Credentials2 credentials;

    public ProxyAuthenticator(String username, Credentials2 credentials) {
        this.username = username;
        this.credentials = credentials;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The password is used only inside the withPassword callback; when it is null, the base
        // Authenticator answer, which supplies no credentials, is returned instead.
        return credentials.withPassword(pass -> {
            if (pass == null) {
                return super.getPasswordAuthentication();
            }
            return new PasswordAuthentication(username, pass);
        });
    }
}
