/*
 * Finds a route between two grid squares of a level with an A* search and returns it as a list
 * ordered from start to end, or null when no route is found. pathfind resets the level's
 * pathfinding data, then repeatedly takes the open square with the lowest F cost from getCurrent
 * and records a parent link on each neighbour it opens. When the end square is taken,
 * recursivelyAddParent follows those parent links back to the start. Ground searches skip squares
 * that are not valid path squares, while air searches may cross any square.
 */
package com.lanvitra.eternaltd.util;

import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.level.LevelPathfinding;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AStarPathfinding {
    public static List<GridSquare> pathfind(GridSquare start, GridSquare end, LevelPathfinding levelPathfinding, boolean air) {
        GridSquare.clearPathfindingData(levelPathfinding);
        Set<GridSquare> openSet = new HashSet<>();
        Set<GridSquare> closedSet = new HashSet<>();
        List<GridSquare> path = new ArrayList<>();
        start.setGCost(0);
        start.calculateFCost(end);
        openSet.add(start);
        // The search gives up after 100000 expansions, then warns and clears the pathfinding data
        // instead of looping on a very large grid.
        for (int i = 0; i < 100000; i++) {
            GridSquare current = getCurrent(openSet, air);
            // An empty open set, or for a ground search one with no valid square, means end cannot
            // be reached.
            if (current == null) return null;
            openSet.remove(current);
            closedSet.add(current);
            // This compares by identity, so end must be the same GridSquare instance that the
            // neighbour lists hold.
            if (current == end) {
                path.add(end);
                recursivelyAddParent(path, end);
                // The parent chain is collected end-first, so it is reversed to run from start to
                // end.
                Collections.reverse(path);
                return path;
            }
            if (current.getPathfindingNeighbors() != null) {
                for (GridSquare neighbor : current.getPathfindingNeighbors()) {
                    // The condition reads as (ground search and square not walkable) or already
                    // closed.
                    if (!air && !neighbor.isValidPath() || closedSet.contains(neighbor)) continue;
                    // A neighbour that is already open keeps its current parent unless
                    // newGCostIsLower reports that the route through current is cheaper, measured
                    // by the real-world distance between the squares.
                    if (!neighbor.newGCostIsLower(current.getGCost() + current.getRealLocation().distance(neighbor.getRealLocation())) && openSet.contains(neighbor))
                        continue;
                    neighbor.calculateFCost(end);
                    neighbor.setParent(current);
                    openSet.add(neighbor);
                }
            }
        }
        Logger.warn("Failed to path for path sx=" + start.getGridX() + " sz=" + start.getGridZ() + " ex=" + end.getGridX() + " ez=" + end.getGridZ());
        GridSquare.clearPathfindingData(levelPathfinding);
        return null;
    }

    /**
     * Adds each ancestor in turn until it reaches a square with no parent, so the recursion is as
     * deep as the path is long.
     */
    private static void recursivelyAddParent(List<GridSquare> path, GridSquare gridSquare) {
        if (gridSquare.getParent() == null) return;
        path.add(gridSquare.getParent());
        recursivelyAddParent(path, gridSquare.getParent());
    }

    private static GridSquare getCurrent(Set<GridSquare> openSet, boolean air) {
        GridSquare lowestCostSquare = null;
        double lowestCostScore = Double.MAX_VALUE;
        // A lone open square is returned without the walkability check, so the start square is
        // expanded even on a ground search.
        if (openSet.size() == 1) return openSet.iterator().next();
        // This is a linear scan of the open set. On equal F costs, the first square in hash
        // iteration order wins.
        for (GridSquare gridSquare : openSet) {
            if (!air && !gridSquare.isValidPath()) continue;
            double score = gridSquare.getFCost();
            if (score < lowestCostScore) {
                lowestCostScore = score;
                lowestCostSquare = gridSquare;
            }
        }
        return lowestCostSquare;
    }

}
