package t3.utils.mongo.copy;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A pasted view whose definition the server no longer lists reports its failure, so its task in
 * the Operations pane ends instead of running on.
 */
class CopyViewsTaskTest {

    @Test
    void viewWithoutDefinitionReportsFailure() {
        AtomicReference<Throwable> reported = new AtomicReference<>();
        new CopyViewsTask(null, null, "archive", "recent", (error, name) -> reported.set((Throwable) error)).run();
        assertNotNull(reported.get());
    }
}
