/*
 * Runs one License Manager connectivity check for a single settings variant and exposes the
 * outcome through the task's own future. runCheck submits the check and, once the check yields a
 * ConnectionResult, completes that future; getResult may only be called afterwards.
 */
package t3.common.connectivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import t3.common.auth.AuthConfig;
import t3.common.net.proxy.ConnectionSettings;
import t3.common.license.client.LicenseApiClient;
import app.utils.FutureCallbacks;
import app.utils.UriUtils;
import app.utils.uuid.AppSettings;
import t3.utils.tls.CertificateFetcher;

class ConnectivityTask {

	private final AppSettings config;
	private final CompletableFuture future;

	public ConnectivityTask(AppSettings settings) {
		this.config = settings;
		this.future = new CompletableFuture();
	}

	public CompletableFuture getFuture() {
		return future;
	}

	public ConnectionResult getResult() {
		// Throws instead of blocking when called before the check has finished.
		if (!future.isDone()) throw new IllegalStateException("Result is not ready yet");
		try {
			return (ConnectionResult) future.get();
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	public AppSettings getConfig() {
		return config;
	}

	void runCheck() {
		URL serviceUrl;
		try {
			// The service URL is resolved before anything is submitted, so a malformed URL throws
			// straight out of runCheck.
			serviceUrl = UriUtils.toUri(AuthConfig.INSTANCE.getLicensePortalApiUrl()).toURL();
		}
		catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		var lmApiFut = FutureCallbacks.submit(() -> {
			try {
				new LicenseApiClient().checkConnectivityWith(1000 * 30, ConnectionSettings.from(config));
				return ConnectionResult.success();
			} catch (Exception e) {
				// Any exception becomes a failure result instead of propagating, and the
				// certificate chain is fetched through the same proxy the check used.
				return ConnectionResult.failure(e, CertificateFetcher.fetchCertificates(serviceUrl, ConnectionSettings.from(config).getProxy()));
			}
		}, "License Manager connectivity check");
		FutureCallbacks.thenAccept(lmApiFut, (Consumer<ConnectionResult>) future::complete);
	}
}
