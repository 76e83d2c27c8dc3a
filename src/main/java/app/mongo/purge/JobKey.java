/*
 * Identifies a registered purge job by start time and name. equals and hashCode compare only those
 * two fields, so the registry reference has no effect on set membership.
 */
package app.mongo.purge;

import java.util.Objects;

public class JobKey {

    final long startNanos;
    final String jobName;

    final JobRegistry registry;

    public JobKey(
            JobRegistry registry,
            String jobName,
            long startNanos) {

        this.registry = registry;
        this.startNanos = startNanos;
        this.jobName = jobName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Rejecting subclasses keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;
        JobKey x = (JobKey)o;

        return (
                this.startNanos == x.startNanos) &&
                this.jobName.equals(x.jobName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startNanos, jobName);
    }
}
