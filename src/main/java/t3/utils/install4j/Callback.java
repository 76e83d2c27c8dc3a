package t3.utils.install4j;

import java.util.function.Consumer;

/**
 * Told how an installer application that was launched in the background ended: with an exit code,
 * or with a failure to run at all.
 */
public class Callback {

    private final Consumer<Integer> exitHandler;
    private final Runnable failureHandler;

    public Callback(Consumer<Integer> exitHandler, Runnable failureHandler) {
        this.exitHandler = exitHandler;
        this.failureHandler = failureHandler;
    }

    public void exited(int exitValue) {
        exitHandler.accept(exitValue);
    }

    public void actionFailed() {
        failureHandler.run();
    }
}
