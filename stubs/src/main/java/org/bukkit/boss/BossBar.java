// Stand-in for the Paper server API.
package org.bukkit.boss;

import org.bukkit.entity.Player;

import java.util.List;

public interface BossBar {
    String getTitle();
    void setTitle(String title);
    BarColor getColor();
    void setColor(BarColor color);
    BarStyle getStyle();
    void setStyle(BarStyle style);
    double getProgress();
    /** @throws IllegalArgumentException outside 0..1 */
    void setProgress(double progress);
    void addPlayer(Player player);
    void removePlayer(Player player);
    void removeAll();
    List<Player> getPlayers();
    void setVisible(boolean visible);
    boolean isVisible();
}
