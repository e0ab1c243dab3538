// Stand-in for the Paper server API: an armour stand.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

import java.util.UUID;

public class ArmorStandImpl extends LivingEntityImpl implements ArmorStand {
    ArmorStandImpl(StandInServer server, Location location) {
        super(server, EntityType.ARMOR_STAND, location, UUID.randomUUID());
    }

    /**
     * Both setters here ignore their flag, unlike Paper, where they hide the stand or make it a
     * marker without a hitbox.
     */
    @Override public void setVisible(boolean visible) {
    }

    @Override public void setMarker(boolean marker) {
    }
}
