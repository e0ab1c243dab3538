/*
 * Declares shoot, which DamageTower's scanner calls once per attack interval.
 */
package com.lanvitra.eternaltd.towers;

public interface TowerInterface {
    void shoot();
}
