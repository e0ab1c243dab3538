// Stand-in for the Paper server API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usageMessage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public String getName() { return name; }
    public String getUsage() { return usageMessage; }
    /**
     * Paper stores a null usage as an empty one; this stub keeps null.
     */
    public void setUsage(String usage) { this.usageMessage = usage; }
    public List<String> getAliases() { return aliases; }
    public void setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); }
}
