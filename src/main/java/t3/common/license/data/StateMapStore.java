package t3.common.license.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import app.utils.AppPaths;
import t3.common.lic2.Certificate3T;

/**
 * Keeps the last usage token and its certificate chain in the roaming directory, one Base64
 * certificate a line with the token first.
 */
public class StateMapStore {

	private StateMapStore() {
	}

	private static Path getFile() {
		return AppPaths.getRoamingDirectoryFile("usage-token");
	}

	public static void save(StateMap stateMap) throws IOException, GeneralSecurityException {
		List<String> lines = new ArrayList<>();
		lines.add(stateMap.getUsageToken().encodeBase64());
		for (Certificate3T certificate : stateMap.getCertificateChain())
			lines.add(certificate.encodeBase64());
		Files.write(getFile(), lines);
	}
}
