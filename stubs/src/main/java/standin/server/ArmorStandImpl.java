// Stand-in for the Paper server API: an armour stand.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

import java.util.UUID;

public class ArmorStandImpl extends LivingEntityImpl implements ArmorStand {
    private boolean visible = true, marker, small;

    ArmorStandImpl(StandInServer server, Location location) {
        super(server, EntityType.ARMOR_STAND, location, UUID.randomUUID());
    }

    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isMarker() { return marker; }
    @Override public void setMarker(boolean marker) { this.marker = marker; }
    @Override public boolean isSmall() { return small; }
    @Override public void setSmall(boolean small) { this.small = small; }
}
