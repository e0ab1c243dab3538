// Stand-in for the Paper server API: a mob; with a pathfinder target it walks straight toward it each tick at its movement speed.
package standin.server;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.*;

import java.util.UUID;

public class MobImpl extends LivingEntityImpl implements Ageable, Skeleton, Phantom, Sheep, PiglinBrute, Guardian, Creeper, Villager, PolarBear, Blaze,
        Enderman, CaveSpider, Silverfish, Zombie, Husk, Spider, Shulker {
    private final PathfinderImpl pathfinder = new PathfinderImpl();
    private Location target;
    private double speedMultiplier = 1;
    private boolean aware = true;

    MobImpl(StandInServer server, EntityType type, Location location) {
        super(server, type, location, UUID.randomUUID());
    }

    /** Unaware or AI-less mobs do not move. */
    void tickMovement() {
        if (target == null || !hasAI() || !aware || !isValid()) return;
        double step = getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue() * speedMultiplier;
        // The mob heads straight for the target, through any blocks, unlike Paper's pathfinder,
        // which plans a route around them.
        double dx = target.getX() - x, dy = target.getY() - y, dz = target.getZ() - z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > 0) yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        if (distance <= step) {
            x = target.getX();
            y = target.getY();
            z = target.getZ();
            target = null;
        } else {
            x += dx / distance * step;
            y += dy / distance * step;
            z += dz / distance * step;
        }
    }

    @Override public Pathfinder getPathfinder() { return pathfinder; }
    @Override public void setAware(boolean aware) { this.aware = aware; }

    /**
     * Does nothing here; Bukkit makes the mob an adult.
     */
    @Override public void setAdult() {
    }

    private final class PathfinderImpl implements Pathfinder {
        @Override public boolean moveTo(Location location) { return moveTo(location, 1); }

        public boolean moveTo(Location location, double speed) {
            if (location == null || location.getWorld() != world) return false;
            target = location.clone();
            speedMultiplier = speed;
            return true;
        }
    }
}
