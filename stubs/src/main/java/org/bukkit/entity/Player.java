// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean performCommand(String command);
}
