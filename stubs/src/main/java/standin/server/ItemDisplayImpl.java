// Stand-in for the Paper server API: an item display.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

import java.util.UUID;

public class ItemDisplayImpl extends EntityImpl implements ItemDisplay {
    private ItemStack item;
    private Transformation transformation;

    ItemDisplayImpl(StandInServer server, Location location) {
        super(server, EntityType.ITEM_DISPLAY, location, UUID.randomUUID());
    }

    @Override public ItemStack getItemStack() { return item; }
    @Override public void setItemStack(ItemStack item) { this.item = item == null ? null : item.clone(); }
    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation transformation) { this.transformation = transformation; }
}
