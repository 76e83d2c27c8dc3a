/*
 * Wraps Guava listenable futures for background work. submit runs a callable on a named
 * BackgroundTask and settles a SettableFuture with its result or with anything it throws. Every
 * addCallback overload funnels into the four-argument one, defaulting to the direct executor and
 * to a failure handler that does nothing, while thenAccept logs failures instead.
 */
package app.utils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Static helper methods for producing listenable futures and attaching callbacks.
 */
public class FutureCallbacks {

	public static void addCallback(Executor executor, ListenableFuture future, Consumer onSuccess, Consumer<? super Throwable> onFailure) {
        Futures.addCallback(future, new ConsumerCallback(onSuccess, onFailure), executor);
	}

	public static void addCallback(Executor executor, ListenableFuture future, Consumer onSuccess) {
        addCallback(executor, future, onSuccess, e -> {});
	}

	public static void addCallback(ListenableFuture future, Consumer onSuccess, Consumer<? super Throwable> onFailure) {
		// The direct executor runs the callbacks on whichever thread completes the future, or at
		// once on the caller's thread if the future is already done.
		addCallback(MoreExecutors.directExecutor(), future, onSuccess, onFailure);
	}

	public static void addCallback(ListenableFuture future, Consumer onSuccess) {
		addCallback(future, onSuccess, e -> {});
	}

	public static ListenableFuture submit(Callable callable, String taskName) {
		SettableFuture future = SettableFuture.create();
		new BackgroundTask(() -> {
			try {
				future.set(callable.call());
			} catch(Throwable th) {
				future.setException(th);
			}
		}, taskName).start();
		return future;
	}

	/** Passes the future's value to the consumer once it completes; failures are logged. */
	public static void thenAccept(ListenableFuture future, Consumer onSuccess) {
		addCallback(future, onSuccess, e -> Logger.error(e, "Background task failed"));
	}
}
