/*
 * Runs the License Manager connectivity check under seven variants of the given settings and
 * bundles the finished tasks into one DiagnosticReport. Each variant is a separate copy of the
 * settings. The returned future completes with the report only after every task's future is done.
 */
package t3.common.connectivity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.net.proxy.ProxyMode;
import app.utils.uuid.AppSettings;
import t3.utils.crypto.passwords.Credentials2;

public class ConnectivityChecker {

	public static CompletableFuture runConnectivityChecks(AppSettings settings) {
		List<ConnectivityTask> tasks = buildTestConfigs(settings)
				.stream()
				.map(config -> {
					// runCheck is called inside the map, so each check starts as soon as its task
					// exists; the report later calls getResult, which requires that task's future
					// to be done.
					ConnectivityTask task = new ConnectivityTask(config);
					task.runCheck();
					return task;
				})
				.toList();

		return CompletableFuture.allOf(tasks.stream()
				.map(ConnectivityTask::getFuture)
				.toArray(CompletableFuture[]::new)
		).thenApply(v -> new DiagnosticReport(settings, tasks));
	}

	// The first test uses the settings unchanged; the others vary the proxy setup.
	private static List<AppSettings> buildTestConfigs(AppSettings settings) {
		AppSettings test1 = settings.copy();

		// Test 2 turns the proxy on and uses a separate License Manager proxy with system
		// selection; test 3 sets the same type but turns the separate config off, and test 4 turns
		// proxying off entirely.
		AppSettings test2 = settings.copy();
		test2.setProxyEnabled(true);
		test2.setDifferentProxyForLicenseManager(true);
		test2.getProxyConfigForLicenseManager().setProxyType(ProxyMode.SYSTEM);

		AppSettings test3 = settings.copy();
		test3.setProxyEnabled(true);
		test3.getProxyConfigForLicenseManager().setProxyType(ProxyMode.SYSTEM);
		test3.setDifferentProxyForLicenseManager(false);

		AppSettings test4 = settings.copy();
		test4.setProxyEnabled(false);
		test4.getProxyConfigForLicenseManager().setProxyType(ProxyMode.NO_PROXY);
		test4.setDifferentProxyForLicenseManager(true);

		AppSettings test5 = settings.copy();
		test5.getProxyConfigForLicenseManager().setProxyType(ProxyMode.SYSTEM);
		test5.setProxyEnabled(true);
		// Tests 5 to 7 repeat tests 2 to 4 with an empty username and empty credentials, so the
		// report lists them without basic auth.
		test5.getProxyConfigForLicenseManager().setUsername("");
		test5.getProxyConfigForLicenseManager().setCredentials(new Credentials2("".toCharArray()));
		test5.setDifferentProxyForLicenseManager(true);

		AppSettings test6 = settings.copy();
		test6.setProxyEnabled(true);
		test6.getProxyConfigForLicenseManager().setProxyType(ProxyMode.SYSTEM);
		test6.getProxyConfigForLicenseManager().setUsername("");
		test6.getProxyConfigForLicenseManager().setCredentials(new Credentials2("".toCharArray()));
		test6.setDifferentProxyForLicenseManager(false);

		AppSettings test7 = settings.copy();
		test7.setProxyEnabled(false);
		test7.getProxyConfigForLicenseManager().setProxyType(ProxyMode.NO_PROXY);
		test7.getProxyConfigForLicenseManager().setUsername("");
		test7.getProxyConfigForLicenseManager().setCredentials(new Credentials2("".toCharArray()));
		test7.setDifferentProxyForLicenseManager(true);

		return List.of(
				test1,
				test2,
				test3,
				test4,
				test5,
				test6,
				test7
		);
	}


}
