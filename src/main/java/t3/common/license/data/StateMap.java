package t3.common.license.data;

import java.util.Set;

import t3.common.lic2.Certificate3T;

/**
 * A usage token that the account service issued, with the certificate chain that vouches for it.
 */
public class StateMap {

	private final Certificate3T usageToken;
	private final Set<Certificate3T> certificateChain;

	public StateMap(Certificate3T usageToken, Set<Certificate3T> certificateChain) {
		this.usageToken = usageToken;
		this.certificateChain = Set.copyOf(certificateChain);
	}

	public Certificate3T getUsageToken() {
		return usageToken;
	}

	public Set<Certificate3T> getCertificateChain() {
		return certificateChain;
	}
}
