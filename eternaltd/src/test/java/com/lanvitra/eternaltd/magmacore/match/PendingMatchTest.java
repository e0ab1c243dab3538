package com.lanvitra.eternaltd.magmacore.match;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class PendingMatchTest {
    @Test
    void timeoutCancelAndAdmissionReleaseThePlayerOnce(@TempDir Path folder) {
        StandInServer server = StandInServer.start(folder, false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
        try {
            Player player = server.join("Alice");
            List<PendingMatch.CancelReason> reasons = new ArrayList<>();

            PendingMatch timingOut = PendingMatch.request(List.of(player), 5);
            timingOut.onCancel(reasons::add);
            // While a request for the player is still open, a second request returns null.
            assertNull(PendingMatch.request(List.of(player), 5));
            // Six ticks outlast the five-tick timeout.
            server.tick(6);
            assertEquals(List.of(PendingMatch.CancelReason.TIMEOUT), reasons);

            // A listener cancelling again from inside the callback, as WorldContainer does, and a
            // later cancel fire nothing more; the timeout no longer fires either.
            reasons.clear();
            PendingMatch cancelled = PendingMatch.request(List.of(player), 5);
            // Calls cancel again from inside its own callback, so a second firing from re-entry
            // would add a second reason.
            cancelled.onCancel(reason -> {
                reasons.add(reason);
                cancelled.cancel();
            });
            cancelled.cancel();
            cancelled.cancel();
            server.tick(6);
            assertEquals(List.of(PendingMatch.CancelReason.CANCELLED), reasons);

            PendingMatch admitted = PendingMatch.request(List.of(player), 5);
            MatchPlayer matchPlayer = new MatchPlayer(player);
            MatchInstance match = () -> matchPlayer;
            admitted.onCancel(reasons::add);
            assertEquals(AdmissionResult.ADMITTED, admitted.complete(match));
            // Once admitted, a second completion reports CANCELLED rather than admitting again.
            assertEquals(AdmissionResult.CANCELLED, admitted.complete(match));
            admitted.cancel();
            server.tick(6);
            // The one reason is the CANCELLED left over from the previous stage, so the admitted
            // request fired no callback at all.
            assertEquals(1, reasons.size());
            assertEquals(match, MatchPlayer.getMatch(player));
            // Admission keeps the player bound, so new requests are still refused.
            assertNull(PendingMatch.request(List.of(player), 5));

            MatchPlayer.release(player);
            PendingMatch again = PendingMatch.request(List.of(player), 5);
            assertNotNull(again);
            // Cancels the new request so that nothing stays pending when the server stops.
            again.cancel();
        } finally {
            server.stop();
        }
    }
}
