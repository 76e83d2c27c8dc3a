/*
 * Formats finished connectivity tasks as plain text: a summary of the current proxy configuration,
 * then one numbered section per test with its proxy switches and either a success line or the
 * error message, stack trace and certificate details. Each task's result is read through
 * getResult, so the report must be built only after every task's future is done, as
 * ConnectivityChecker does after allOf.
 */
package t3.common.connectivity;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import app.utils.uuid.AppSettings;
import t3.utils.proxy.ProxyConfig;

public class DiagnosticReport {

	private final AppSettings config;
	private final List results;

	public DiagnosticReport(AppSettings config, List results) {
		this.config = config;
		this.results = results;
	}

	public String buildReport() {
		StringJoiner result = new StringJoiner("\n");

		result.add(buildConfigSummary());

		result.add("Tests Performed and their Results:");
		result.add("");
		for (int i = 0; i < results.size(); i++) {
			ConnectivityTask task = (ConnectivityTask) results.get(i);
			result.add("Test " + (i + 1));
			result.add("---------------");
			result.add("");
			result.add("Proxy Enabled: " + task.getConfig().isProxyEnabled());
			result.add("UseDifferentProxyConfigForLicenseManager: " + task.getConfig().isDifferentProxyForLicenseManager());
			result.add("Selection Method: " + task.getConfig().getProxyConfigForLicenseManager().getProxyType());
			// Basic auth is judged from the username alone: any non-empty username counts, so
			// tests 5 to 7 always print false.
			result.add("Using basic auth: " + !StringUtils.isEmpty(task.getConfig().getProxyConfigForLicenseManager().getUsername()));
			result.add("");
			if (task.getResult().isSuccessful()) {
				result.add("Connection was Successfully Completed");
			}
			else {
				result.add("Connection was not Successful");
				result.add(task.getResult().getError().getMessage());
				result.add(ExceptionUtils.getStackTrace(task.getResult().getError()));
				result.add("Certificate Chain Information:");
				result.add("");
				// Only X509 certificates are listed; a certificate of any other type is skipped
				// and produces no line.
				for (Certificate certificate : task.getResult().getCertificates()) {
					if (certificate instanceof X509Certificate x509Cert) {
						result.add("Issuer: " + x509Cert.getIssuerX500Principal());
						result.add("Subject: " + x509Cert.getSubjectX500Principal());
						result.add("Not after: " + x509Cert.getNotAfter());
						result.add("");
					}
				}
			}
			result.add("");
		}

		return result.toString();
	}

	private String buildConfigSummary() {
		List lines = new ArrayList();
		lines.add("License Manager Network Diagnostic Report:\n");

		lines.add("Current Configuration:");
		// A copy of the license-manager map, so the removals below leave the map returned by toMap
		// unchanged; because it is a HashMap, the order of entries in the output is not fixed.
		Map<String, Object> configProps = new HashMap<>(config.getProxyConfigForLicenseManager().toMap());
		ProxyConfig proxyConfig = config.getProxyConfig();
		// The host and port flags come from the general proxy config, not from the license-manager
		// config that supplies the other entries.
		configProps.put("Proxy host added", !StringUtils.isBlank(proxyConfig.getHost()));
		configProps.put("Proxy port added", proxyConfig.getPort() > 0);
		// The map must hold a non-null basicAuthUsername entry; the username and password are then
		// removed, so the report shows only whether a username is set.
		configProps.put("Proxy basicAuthUsername added", !StringUtils.isBlank(configProps.get("basicAuthUsername").toString()));
		configProps.remove("basicAuthUsername");
		configProps.remove("basicAuthPassword");
		configProps.put("isUseDifferentProxyConfigForLicenseManager", String.valueOf(config.isDifferentProxyForLicenseManager()));
		configProps.put("Proxy", config.getProxy().type().toString());
		configProps.put("Proxy Enabled", config.isProxyEnabled());

		lines.add(configProps.entrySet().stream()
				.map(e -> e.getKey() + ": " + e.getValue())
				.collect(Collectors.joining("\n")));

		lines.add("\n");
		return String.join("\n", lines);
	}
}
