// Stand-in for the Paper server API.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
