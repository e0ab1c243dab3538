// Stand-in for the Paper server API: a boss bar; title/progress changes are printed for its players.
package standin.server;

import org.bukkit.ChatColor;
import org.bukkit.boss.*;
import org.bukkit.entity.Player;

import java.util.*;
import java.util.stream.Collectors;

public class BossBarImpl implements BossBar {
    private final StandInServer server;
    private String title;
    private double progress = 1;
    private final Set<Player> players = new LinkedHashSet<>();
    private String shown;

    BossBarImpl(StandInServer server, String title) {
        this.server = server;
        this.title = title;
    }

    private String text() { return ChatColor.stripColor(title) + " (" + Math.round(progress * 100) + "%)"; }
    private String names() { return players.stream().map(Player::getName).collect(Collectors.joining(",")); }

    /**
     * Prints the text to the console instead of drawing a bar on the players' screens as Paper
     * does, and prints nothing while no player is added or the text is unchanged.
     */
    private void show() {
        if (players.isEmpty() || text().equals(shown)) return;
        shown = text();
        server.print("[bossbar " + names() + "] " + shown);
    }

    @Override public void setTitle(String title) {
        this.title = title;
        show();
    }

    @Override public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
        show();
    }

    @Override public void addPlayer(Player player) {
        if (!players.add(player)) return;
        shown = null;
        show();
    }

    @Override public void removePlayer(Player player) {
        if (players.remove(player)) server.print("[bossbar gone for " + player.getName() + "] " + text());
    }

    @Override public void removeAll() {
        for (Player player : new ArrayList<>(players)) removePlayer(player);
    }
}
