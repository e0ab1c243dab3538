// Stand-in for the Paper server API: an online player (messages, a 36-slot inventory, chest menus).
package standin.server;

import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class PlayerImpl extends LivingEntityImpl implements Player {
    private final String name;
    private final InventoryImpl.PlayerInventoryImpl inventory;
    private final InventoryImpl.ViewImpl ownView;
    private InventoryImpl.ViewImpl openView;
    private boolean closing;
    /**
     * Every message is recorded here and echoed to the output, whereas a real server only shows it
     * in the player's chat.
     */
    final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    boolean online = true;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;

    PlayerImpl(StandInServer server, String name, Location location) {
        super(server, EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.inventory = new InventoryImpl.PlayerInventoryImpl(this);
        this.ownView = new InventoryImpl.ViewImpl(new InventoryImpl(this, 5, "Crafting"), inventory, this);
    }

    @Override double defaultValue(Attribute attribute) { return attribute == Attribute.GENERIC_MOVEMENT_SPEED ? 0.1 : attribute.getDefaultValue(); }

    /** Players respawn at once, in place. */
    @Override void die() { health = getMaxHealth(); }
    @Override public double getEyeHeight() { return 1.62; }
    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        server.print("[to " + name + "] " + ChatColor.stripColor(message));
    }

    @Override public boolean isOnline() { return online; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryImpl.ViewImpl view = new InventoryImpl.ViewImpl((InventoryImpl) inventory, this.inventory, this);
        openView = view;
        server.printMenu(this, view);
        return view;
    }

    /** Fires InventoryCloseEvent while the view is still open, then goes back to the player's own view. */
    @Override public void closeInventory() {
        InventoryImpl.ViewImpl view = openView;
        if (view == null || closing) return;
        closing = true;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        } finally {
            closing = false;
        }
        if (openView == view) openView = null;
    }

    @Override public InventoryView getOpenInventory() { return openView != null ? openView : ownView; }
    boolean hasMenuOpen() { return openView != null; }
    @Override public GameMode getGameMode() { return gameMode; }
}
