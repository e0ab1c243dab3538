package com.lanvitra.eternaltd.config;

import com.lanvitra.eternaltd.level.LevelPathfinding;
import com.lanvitra.eternaltd.towers.Tower;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;

/**
 * One 3x3 square of the level floor. It also carries the A* search state, which
 * clearPathfindingData resets before each search. Equality is identity.
 */
public class GridSquare {
    @Getter
    private final Location realLocation;
    @Getter
    private final int gridX;
    @Getter
    private final int gridZ;
    /**
     * The four edge-adjacent squares, which are the moves a walking entity can make.
     */
    @Getter
    private final List<GridSquare> pathfindingNeighbors = new ArrayList<>();
    /**
     * The eight squares around this one, which are the squares support bonuses reach.
     */
    @Getter
    private final List<GridSquare> towerNeighbors = new ArrayList<>();
    @Getter
    @Setter
    private boolean constructable = true;
    @Getter
    @Setter
    private boolean validPath = true;
    @Getter
    @Setter
    private Tower tower = null;
    /**
     * MAX_VALUE marks an unvisited square, so any real candidate cost counts as lower.
     */
    @Getter
    @Setter
    private double gCost = Double.MAX_VALUE;
    /**
     * No setter: only calculateFCost and clearPathfindingData change this.
     */
    @Getter
    private double fCost = Double.MAX_VALUE;
    @Getter
    @Setter
    private GridSquare parent = null;

    public GridSquare(Location realLocation, int gridX, int gridZ) {
        this.realLocation = realLocation;
        this.gridX = gridX;
        this.gridZ = gridZ;
    }

    public static long gridKey(int x, int z) {
        // x goes in the high 32 bits, z in the low 32; masking z stops a negative z from filling
        // the high bits with ones. Example: x=1, z=2 gives 4294967298.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static void clearPathfindingData(LevelPathfinding levelPathfinding) {
        for (GridSquare gridSquare : levelPathfinding.getPlayableArea()) {
            gridSquare.gCost = Double.MAX_VALUE;
            gridSquare.fCost = Double.MAX_VALUE;
            gridSquare.parent = null;
        }
    }

    public void findNeighbors(Map<Long, GridSquare> gridIndex, int xSize, int zSize) {
        // Cleared first so calling this again after the grid changes does not duplicate
        // neighbours.
        pathfindingNeighbors.clear();
        towerNeighbors.clear();
        for (int x = -1; x < 2; x++)
            for (int z = -1; z < 2; z++) {
                if (x == 0 && z == 0) continue;
                int neighborX = gridX + x;
                int neighborZ = gridZ + z;
                // Squares outside the grid, and coordinates with no square in the index, are
                // skipped, so edge and hole squares have fewer neighbours.
                if (neighborX < 0 || neighborZ < 0 || neighborX >= xSize || neighborZ >= zSize) continue;
                GridSquare neighbor = gridIndex.get(gridKey(neighborX, neighborZ));
                if (neighbor == null) continue;
                towerNeighbors.add(neighbor);
                // One offset being zero means edge-adjacent; diagonals only reach towerNeighbors.
                if (x == 0 || z == 0) pathfindingNeighbors.add(neighbor);
            }
    }

    /**
     * The heuristic is the straight distance to the end square.
     */
    public void calculateFCost(GridSquare end) {
        fCost = gCost + realLocation.distance(end.getRealLocation());
    }

    /**
     * Stores the candidate when it is cheaper than the current cost.
     */
    public boolean newGCostIsLower(double candidateGCost) {
        // An equal cost returns false, so the route already recorded is kept.
        if (candidateGCost >= gCost) return false;
        gCost = candidateGCost;
        return true;
    }
}
