/*
 * Turns a level's configured locations into a grid of 3x3-block squares, maps the configured start
 * and end points onto that grid, and caches land and air routes from every start to its cheapest
 * reachable end. The constructor parses the area first. If that fails, or no start or end
 * resolves, isValidGameArea becomes false, and the start and end sets may stay null. recachePaths
 * fills both caches directly. The package-level candidate methods instead compute land paths as a
 * snapshot, check it against the current blocked squares and start/end sets, then publish it.
 */
package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.eternaltd.util.AStarPathfinding;
import com.lanvitra.eternaltd.util.ConfigurationLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class LevelPathfinding {
    /**
     * Stores all the paths here for referencing later
     */
    @Getter
    private final HashMap<GridSquare, List<GridSquare>> precachedLandPaths = new HashMap<>();
    @Getter
    private final HashMap<GridSquare, List<GridSquare>> precachedAirPaths = new HashMap<>();
    @Getter
    private final Set<GridSquare> playableArea = new HashSet<>();
    /**
     * Looks up squares by the key GridSquare.gridKey builds from grid X and Z. The first square
     * stored for a key wins, and both toGrid and neighbor discovery read from here.
     */
    private final HashMap<Long, GridSquare> gridIndex = new HashMap<>();
    private final LevelsConfigFields levelsConfigFields;
    private final World world;
    @Getter
    private HashSet<GridSquare> startLocations;
    @Getter
    private HashSet<GridSquare> endLocations;
    /**
     * Lowest block-centered X and Z of the area (block coordinate plus 0.5), null until
     * parseGameArea succeeds. toGrid(Location) unboxes them, so it needs a parsed area.
     */
    private Double minX;
    private Double minZ;
    @Getter
    private boolean isValidGameArea = true;

    public LevelPathfinding(LevelsConfigFields levelsConfigFields, World world) {
        this.levelsConfigFields = levelsConfigFields;
        this.world = world;
        if (!parseGameArea()) {
            isValidGameArea = false;
            return;
        }
        // Only reached after the grid exists, since toGrid looks squares up in gridIndex.
        this.startLocations = toGrid(levelsConfigFields.getStartLocation());
        this.endLocations = toGrid(levelsConfigFields.getEndLocation());
        if (startLocations.isEmpty() || endLocations.isEmpty()) isValidGameArea = false;
    }

    private HashSet<GridSquare> toGrid(List<String> locationStrings) {
        List<Location> locations = ConfigurationLocation.deserialize(locationStrings);
        HashSet<GridSquare> gridSquares = new HashSet<>();
        for (Location location : locations) {
            location.setWorld(world);
            GridSquare newGridSquare = toGrid(location);
            if (newGridSquare == null) {
                Logger.warn("Failed to get valid start / end location for entry " + location + "! This is almost certainly because the location is not at the center of the 3x3 grid!");
                continue;
            }
            // Start and end squares are made unconstructable. An earlier square with the same grid
            // coordinates is dropped, so duplicate entries leave one square.
            newGridSquare.setConstructable(false);
            gridSquares.removeIf(square ->
                    square.getGridX() == newGridSquare.getGridX() &&
                    square.getGridZ() == newGridSquare.getGridZ());
            gridSquares.add(newGridSquare);
        }
        return gridSquares;
    }

    private boolean parseGameArea() {
        Double lowestX = null;
        Double highestX = null;
        Double lowestZ = null;
        Double highestZ = null;
        Double y = null;
        List<Location> parsedLocations = new ArrayList<>();
        for (String string : levelsConfigFields.getLevelLocations()) {
            Location location = ConfigurationLocation.deserialize(string);
            if (location == null) continue;
            location.setWorld(world);
            // Shift to the block center so the bounds and the stored real locations sit mid-block.
            location.add(new Vector(0.5, 0, 0.5));

            // Height comes from the first parsed location only.
            if (y == null) y = location.getY();

            if (lowestX == null) lowestX = location.getX();
            else lowestX = Math.min(lowestX, location.getX());

            if (highestX == null) highestX = location.getX();
            else highestX = Math.max(highestX, location.getX());

            if (lowestZ == null) lowestZ = location.getZ();
            else lowestZ = Math.min(lowestZ, location.getZ());

            if (highestZ == null) highestZ = location.getZ();
            else highestZ = Math.max(highestZ, location.getZ());

            parsedLocations.add(location);
        }
        if (parsedLocations.isEmpty() || lowestX == null || highestX == null  || lowestZ == null  || highestZ == null  || y == null ) return false;
        // Squares are three blocks wide, so spans count in threes: X from 10.5 to 16.5 gives 6 / 3
        // + 1 = 3 columns.
        int xSize = (int) ((Math.abs(highestX - lowestX)) / 3d + 1);
        int zSize = (int) ((Math.abs(highestZ - lowestZ)) / 3d + 1);
        this.minX = lowestX;
        this.minZ = lowestZ;
        //Generate initial grid
        for (Location location : parsedLocations) {
            // With minX 10.5, block X 10 gives (int)(-0.5 / 3 + 1) = 0 and block X 13 gives
            // (int)(2.5 / 3 + 1) = 1, so columns start at 0.
            GridSquare gridSquare = new GridSquare(location, (int) ((location.getBlockX() - minX) / 3 + 1), (int) ((location.getBlockZ() - minZ) / 3 + 1));
            playableArea.add(gridSquare);
            gridIndex.putIfAbsent(GridSquare.gridKey(gridSquare.getGridX(), gridSquare.getGridZ()), gridSquare);
        }
        // Neighbors are linked only once every square is indexed. Each square's chunk is
        // force-loaded, which releaseForceLoadedChunks undoes.
        for (GridSquare gridSquare : playableArea) {
            gridSquare.findNeighbors(gridIndex, xSize, zSize);
            gridSquare.getRealLocation().getChunk().setForceLoaded(true);
        }
        return true;
    }

    public void releaseForceLoadedChunks() {
        for (GridSquare gridSquare : playableArea)
            gridSquare.getRealLocation().getChunk().setForceLoaded(false);
    }

    /**
     * Snapshot of land paths together with the blocked squares and the start and end sets they
     * were computed from.
     */
    record LandPathCandidate(
            Map<GridSquare, List<GridSquare>> paths,
            Set<GridSquare> blocked,
            Set<GridSquare> starts,
            Set<GridSquare> ends) {
    }

    /**
     * Computes a fresh land path per start without touching the cache. blocked records every
     * playable square whose isValidPath is false at that moment, and Set.copyOf freezes the start
     * and end sets.
     */
    LandPathCandidate prepareLandPaths() {
        Map<GridSquare, List<GridSquare>> paths = new HashMap<>();
        for (GridSquare start : startLocations)
            paths.put(start, bestPathFrom(start, false));
        Set<GridSquare> blocked = new HashSet<>();
        for (GridSquare square : playableArea)
            if (!square.isValidPath()) blocked.add(square);
        return new LandPathCandidate(paths, blocked, Set.copyOf(startLocations), Set.copyOf(endLocations));
    }

    /**
     * A candidate is stale if the starts or ends changed or any square's blocked state flipped.
     * contains equal to isValidPath means either a recorded-blocked square is now valid or an
     * unrecorded one is now invalid.
     */
    boolean isCurrent(LandPathCandidate candidate) {
        if (!candidate.starts().equals(startLocations) || !candidate.ends().equals(endLocations)) return false;
        for (GridSquare square : playableArea)
            if (candidate.blocked().contains(square) == square.isValidPath()) return false;
        return true;
    }

    boolean isComplete(LandPathCandidate candidate) {
        return !precacheIsIncomplete(candidate.paths().values());
    }

    /**
     * Replaces the whole land cache so no entry from an older snapshot survives; air paths are
     * untouched.
     */
    void publishLandPaths(LandPathCandidate candidate) {
        precachedLandPaths.clear();
        precachedLandPaths.putAll(candidate.paths());
    }

    /**
     * Land paths are always rebuilt, overwriting per-start entries. Air paths are computed only
     * while that cache is empty, so they are built once. The counter adds one per end tried for
     * each start.
     */
    public void recachePaths() {
        long beforeTime = System.currentTimeMillis();
        int pathCounter = 0;

        for (GridSquare startSquare : startLocations) {
            precachedLandPaths.put(startSquare, bestPathFrom(startSquare, false));
            pathCounter += endLocations.size();
        }

        if (precachedAirPaths.isEmpty())
            for (GridSquare startSquare : startLocations) {
                precachedAirPaths.put(startSquare, bestPathFrom(startSquare, true));
                pathCounter += endLocations.size();
            }

        long timeSpan = System.currentTimeMillis() - beforeTime;
        Logger.debug("Took " + timeSpan + "ms to calculate " + pathCounter + " paths with A* pathfinding!");
    }

    /**
     * Runs A* to each end and keeps the path whose final square has the lowest G cost, read as
     * that route's total cost. With ends costing 12 and 9, the 9 path wins. Ties keep the first
     * found, in set iteration order. Returns an empty list when no end is reachable.
     */
    private List<GridSquare> bestPathFrom(GridSquare startSquare, boolean air) {
        List<GridSquare> bestPath = new ArrayList<>();
        double bestGCost = -1;
        for (GridSquare endSquare : endLocations) {
            List<GridSquare> newPath = AStarPathfinding.pathfind(startSquare, endSquare, this, air);
            if (newPath == null || newPath.isEmpty()) continue;
            if (bestGCost < 0 || bestGCost > newPath.get(newPath.size() - 1).getGCost()) {
                bestPath = newPath;
                bestGCost = newPath.get(newPath.size() - 1).getGCost();
            }
        }
        return bestPath;
    }

    /**
     * Checks that every spawn start has a path
     *
     * @return True when all starts have paths for both land and air pathing
     */
    public boolean hasCompletePaths() {
        // Invalid areas and null or empty start/end sets cannot have complete paths.
        if (!isValidGameArea || startLocations == null || startLocations.isEmpty() || endLocations == null || endLocations.isEmpty())
            return false;
        if (precacheIsIncomplete(precachedLandPaths.values())) return false;
        return !precacheIsIncomplete(precachedAirPaths.values());
    }

    /**
     * Incomplete when the cache holds a different number of paths than there are starts, or any
     * path is null or empty. With two starts and one cached path, 1 != 2 reports incomplete. An
     * air cache never filled has size 0 and so is incomplete.
     */
    private boolean precacheIsIncomplete(Collection<List<GridSquare>> paths) {
        if (paths.size() != startLocations.size()) return true;
        for (List<GridSquare> path : paths) 
            if (path == null || path.isEmpty()) return true;
        return false;
    }

    public GridSquare toGrid(Location location) {
        // Adds 1.5 before dividing, so with minX 10.5, blocks 9 to 11 land in column 0 and blocks
        // 12 to 14 in column 1. Returns null when no square has the resulting key.
        int x = (int) ((location.getBlockX() + 1.5 - minX) / 3d);
        int z = (int) ((location.getBlockZ() + 1.5 - minZ) / 3d);
        return gridIndex.get(GridSquare.gridKey(x, z));
    }
}
