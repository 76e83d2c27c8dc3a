package t3.h.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * With nobody signed in, the sharing sidebar's requests end in the plain refusal: no invitations
 * or Quick Shares, and accepting or declining one does nothing.
 */
class TeamSharingClientTest {

    @Test
    void nobodySignedInGetsNoSharing() {
        assertTrue(TeamSharingClient.getInvitations().isEmpty());
        assertTrue(TeamSharingClient.getQuickShares().isEmpty());
        assertNull(TeamSharingClient.acceptQuickShare("0123456789abcdef01234567"));
        assertEquals(List.of(), TeamSharingClient.rejectQuickShares(List.of("0123456789abcdef01234567")));
    }
}
