/*
 * Body a mind drives: its entity, profile, capabilities and a validity check.
 */
package com.lanvitra.eternaltd.magmacore.ai;

import org.bukkit.entity.LivingEntity;

public interface MobBody {
    LivingEntity entity();
    MindBodyProfile profile();
    MindBodyCapabilities capabilities();
    boolean isValid();
}
