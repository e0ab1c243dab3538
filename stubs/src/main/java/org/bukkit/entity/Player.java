// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();
    String getDisplayName();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean performCommand(String command);
    void setOp(boolean op);
    void updateInventory();
}
