package app.utils.ssh;

import t3.utils.crypto.passwords.Credentials2;

public interface SshSettings {

    boolean isTunnelEnabled();

    String getDisplayName();
    
    String getHost();

    int getPort();
    
    SshAuthMode getAuthMode();

    String getUsername();
    
    Credentials2 getPassword();
    
    boolean isPrivateKeyUsePassword();
    
    Credentials2 getPassphrase();
    
    /**
     * Username "u", host "h" and port 22 give "u@h:22". A null username prints as "null".
     */
    default String getDescription() {
    	return String.format("%s@%s:%d", getUsername(), getHost(), getPort());
    }
    
	String getPrivateKeyPath();
		
}
