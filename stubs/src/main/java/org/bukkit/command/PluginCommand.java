// Stand-in for the Paper server API.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plugin gets a message and true here, unlike Bukkit, which throws
        // CommandException; Bukkit also checks the sender's permission before running the
        // executor.
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
            return true;
        }
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty())
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return success;
    }

    public Plugin getPlugin() { return owningPlugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
}
