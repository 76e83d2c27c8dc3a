/*
 * A synchronized set of active job keys. PurgeJob.start adds to it and each DeleteThread exit
 * removes from it. unregister drops every key with that start time whatever its name, and both
 * lookups scan the whole set.
 */
package app.mongo.purge;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JobRegistry {

    private final Set<JobKey> keys
            = Collections.synchronizedSet(new HashSet<>());

    public void register(String name, long startNanos) {
        this.keys.add(new JobKey(this, name, startNanos));
    }

    public void unregister(long startNanos) {
        this.keys.removeIf(x -> x.startNanos == startNanos);
    }

    public boolean containsStart(long startNanos) {
        return this.keys
                .stream()
                .anyMatch(x -> x.startNanos == startNanos);
    }

    public boolean containsName(String name) {
        return this.keys
                .stream()
                .anyMatch(x -> x.jobName.equals(name));
    }
}
