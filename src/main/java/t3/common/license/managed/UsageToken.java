package t3.common.license.managed;

import java.time.Duration;
import java.time.Instant;

/**
 * The usage token that a managed licence holds for a time: when it expires and whether it is due
 * to be renewed.
 */
public class UsageToken {

    /** A token is renewed once less than this is left of it. */
    private static final Duration RENEWAL_WINDOW = Duration.ofDays(1);

    private final Instant expiresAt;

    public UsageToken(Instant expiresAt) {
        this.expiresAt = expiresAt;
    }

    /** The time left until the token expires; negative once it has expired. */
    public Duration getRemaining() {
        return Duration.between(Instant.now(), expiresAt);
    }

    public boolean needsRenewal() {
        return getRemaining().compareTo(RENEWAL_WINDOW) < 0;
    }
}
