/*
 * Adapts two plain Consumers to Guava's FutureCallback, passing a future's result to one and its
 * failure Throwable to the other.
 */
package app.utils;

import com.google.common.util.concurrent.FutureCallback;

import javax.annotation.Nullable;

class ConsumerCallback implements FutureCallback {

  final java.util.function.Consumer onSuccessHandler;
  final java.util.function.Consumer onFailureHandler;

  ConsumerCallback(
      java.util.function.Consumer onSuccessHandler,
      java.util.function.Consumer onFailureHandler) {
    this.onSuccessHandler = onSuccessHandler;
    this.onFailureHandler = onFailureHandler;
  }

  @Override
  public void onSuccess(@Nullable Object result) {
    // The result may be null and is passed on unchanged.
    onSuccessHandler.accept(result);
  }

  @Override
  public void onFailure(Throwable t) {
    onFailureHandler.accept(t);
  }
}
