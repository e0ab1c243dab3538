// Stand-in for the Paper server API: an item display.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

import java.util.UUID;

public class ItemDisplayImpl extends EntityImpl implements ItemDisplay {
    ItemDisplayImpl(StandInServer server, Location location) {
        super(server, EntityType.ITEM_DISPLAY, location, UUID.randomUUID());
    }

    /**
     * Both setters ignore their argument, unlike Paper, where they set the shown item and its
     * transformation.
     */
    @Override public void setItemStack(ItemStack item) {
    }

    @Override public void setTransformation(Transformation transformation) {
    }
}
