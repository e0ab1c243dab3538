/*
 * Routes the /etd subcommands. reload works from any sender, while start, quit, setup and
 * downloadall need a player and go through playerCommand. Every path returns true, so Bukkit never
 * prints the usage text from plugin.yml.
 */
package com.lanvitra.eternaltd.commands;

import com.lanvitra.eternaltd.config.WorldContainer;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.menus.EternalTDSetupMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EternalTDCommand implements CommandExecutor {
    private static final String USAGE = "[Eternal TD] Usage: /etd <start <level file>|quit|setup|reload|downloadall>";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(USAGE);
            return true;
        }
        // Matching ignores case, so "/etd RELOAD" works too.
        switch (args[0].toLowerCase()) {
            case "reload" -> ReloadCommand.reloadPlugin(sender);
            case "start", "quit", "setup", "downloadall" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("[Eternal TD] Only players can use this command.");
                    return true;
                }
                playerCommand(player, args);
            }
            default -> sender.sendMessage(USAGE);
        }
        return true;
    }

    private void playerCommand(Player player, String[] args) {
        switch (args[0].toLowerCase()) {
            case "start" -> {
                // The level name must match a key of getLevels() exactly. With no name given,
                // level stays null.
                LevelsConfigFields level = args.length < 2 ? null : LevelsConfigFields.getLevels().get(args[1]);
                // A disabled level gets the same reply as an unknown one. With no name given, the
                // message just reads "named !".
                if (level == null || !level.isEnabled())
                    player.sendMessage("[Eternal TD] There is no enabled level file named " + (args.length < 2 ? "" : args[1]) + "!");
                else
                    WorldContainer.instantiate(player, level);
            }
            case "quit" -> {
                LevelSession levelSession = LevelSession.getSession(player);
                if (levelSession != null) levelSession.destroy();
                else player.sendMessage("[Eternal TD] You are not in a level.");
            }
            case "setup" -> EternalTDSetupMenu.createMenu(player);
            // Only downloadall reaches here, since onCommand forwards just the four player
            // subcommands.
            default -> DownloadAllCommand.downloadAll(player);
        }
    }
}
