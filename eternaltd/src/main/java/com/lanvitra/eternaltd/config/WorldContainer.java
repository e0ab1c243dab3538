/*
 * Finds packaged world templates under the plugin's worlds folder and, for each player request,
 * copies one into a uniquely named instance folder off the main thread, then loads it and hands it
 * to a level session on the main thread. A PendingJoin ties each request to a PendingMatch
 * reservation, a generation number and a future that the async task blocks on to learn whether the
 * loaded world now owns the folder. Each copied folder gets a marker file naming its base and
 * instance, and deletion and stale cleanup go through marker checks. Instance names are the base
 * name, "_" and a decimal index, reserved under the class lock. Until initialize runs, instantiate
 * finds no template.
 */
package com.lanvitra.eternaltd.config;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.level.TutorialLevel;
import com.lanvitra.eternaltd.magmacore.instance.InstanceProtector;
import com.lanvitra.eternaltd.magmacore.match.AdmissionResult;
import com.lanvitra.eternaltd.magmacore.match.PendingMatch;
import com.lanvitra.eternaltd.magmacore.util.FileUtils;
import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.eternaltd.magmacore.util.TemporaryWorldManager;
import com.lanvitra.eternaltd.magmacore.util.WorldFolderResolver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class WorldContainer {
    /**
     * copyRecursively rejects any template entry with this name, so a marker can only come from
     * writeOwnershipMarker.
     */
    private static final String INSTANCE_MARKER_FILENAME = ".eternaltd-instance";
    /**
     * Must be the marker's first line; readMarkerBaseName returns null for any other first line.
     */
    private static final String INSTANCE_MARKER_VERSION = "eternaltd-instance-v1";
    /**
     * Passed to PendingMatch.request as the reservation timeout; a TIMEOUT cancellation produces
     * the "took too long" message in instantiate.
     */
    private static final long PREPARATION_TIMEOUT_TICKS = 12_000L;
    /**
     * Null until initialize runs, and replaced on each call; holds only top-level directories
     * whose names contain no dot.
     */
    private static HashSet<File> worlds;
    /**
     * Names handed out but not yet released; merged with names on disk so two overlapping
     * reservations cannot get the same index.
     */
    private static final Set<String> reservedInstanceNames = new HashSet<>();
    /**
     * One entry per player with a preparation in flight; removals mostly use remove(key, value) so
     * a finished request cannot evict a newer one.
     */
    private static final Map<UUID, PendingJoin> pendingPlayers = new ConcurrentHashMap<>();
    /**
     * Bumped by cancelPendingInstantiations; a request that captured an older value fails
     * isCurrent from then on.
     */
    private static final AtomicLong instantiationGeneration = new AtomicLong();

    private WorldContainer() {
    }

    /**
     * Assigns an empty set before any check, so a folder failure leaves worlds empty rather than
     * null.
     */
    public static void initialize() {
        worlds = new HashSet<>();
        File worldsFolder = new File(MetadataHandler.PLUGIN.getDataFolder().getAbsolutePath() + File.separatorChar + "worlds");
        if (!worldsFolder.exists() && !worldsFolder.mkdirs()) {
            Logger.warn("Failed to create worlds directory for Eternal TD!");
            return;
        }

        File[] files = worldsFolder.listFiles(File::isDirectory);
        if (files == null) {
            Logger.warn("Failed to list Eternal TD's packaged worlds directory!");
            return;
        }

        // A name with a dot is skipped, so "arena" is kept as a template while "arena.old" is
        // ignored.
        for (File file : files)
            if (!file.getName().contains("."))
                worlds.add(file);
        Logger.info("Found " + worlds.size() + " world levels!");
    }

    /*
Spawns a free world for a player to use
 */
    public static void instantiate(Player player, LevelsConfigFields levelsConfigFields) {
        // Exact, case-sensitive match on the folder name against the configured world name.
        File world = null;
        if (worlds != null) for (File file : worlds)
            if (file.getName().equals(levelsConfigFields.getWorldName())) {
                world = file;
                break;
            }
        if (world == null) {
            player.sendMessage("[Eternal TD] Could not find world with the name " + levelsConfigFields.getWorldName() + "!");
            return;
        }
        // All validation runs before any reservation is made, so these early returns leave nothing
        // to undo.
        if (levelsConfigFields.getWavesConfigFields() == null) {
            player.sendMessage("[Eternal TD] Map " + levelsConfigFields.getLevelName() + " does not have a correctly configured waves file! The game will not start.");
            return;
        }
        if (!isSafeWorldName(levelsConfigFields.getWorldName())) {
            player.sendMessage("[Eternal TD] Map " + levelsConfigFields.getLevelName() + " has an invalid world folder name. The game will not start.");
            return;
        }
        if (!levelsConfigFields.hasUsableCoordinates()) {
            player.sendMessage("[Eternal TD] This level has missing or invalid floor, entrance, or exit coordinates. Nothing was started.");
            return;
        }
        UUID playerId = player.getUniqueId();
        // Checked before PendingMatch.request so a repeat start during preparation gets its own
        // message instead of the match message.
        if (pendingPlayers.containsKey(playerId)) {
            player.sendMessage("[Eternal TD] Your level is already being prepared. Please wait!");
            return;
        }
        // A null reservation is reported to the player as already being in a match.
        PendingMatch reservation = PendingMatch.request(List.of(player), PREPARATION_TIMEOUT_TICKS);
        if (reservation == null) {
            player.sendMessage("[Eternal TD] You are already in a match!");
            return;
        }
        // Captures the generation now; a later cancelPendingInstantiations makes this request
        // stale.
        PendingJoin request = new PendingJoin(instantiationGeneration.get(), reservation);
        pendingPlayers.put(playerId, request);
        // Every cancellation of the reservation, timeout or otherwise, ends in
        // cancelPendingInstantiation, which cancels the PendingJoin and makes the async task's
        // next ensureCurrent throw.
        reservation.onCancel(reason -> {
            if (reason == PendingMatch.CancelReason.TIMEOUT && player.isOnline())
                player.sendMessage("[Eternal TD] Preparing the level took too long, so it was cancelled.");
            cancelPendingInstantiation(playerId);
        });
        player.sendMessage("[Eternal TD] Preparing world - hang tight!");
        // Read on the main thread before the async hop; the instance folder is this directory plus
        // the reserved name.
        File worldFile = Bukkit.getWorldContainer();
        File finalWorld = world;
        try {
            // Reserves a name and copies files off the main thread, then schedules loading on the
            // main thread and blocks on the admission future for the outcome.
            Bukkit.getScheduler().runTaskAsynchronously(MetadataHandler.PLUGIN, () -> {
                String instancedName = null;
                boolean transferred = false;
                try {
                    // ensureCurrent throws IOException when cancelled; isCurrent is then false, so
                    // the catch stays silent.
                    request.ensureCurrent();
                    instancedName = reserveInstanceName(levelsConfigFields.getWorldName());
                    copyOwnedWorldTemplate(
                            finalWorld.toPath(),
                            worldFile.toPath().resolve(instancedName),
                            levelsConfigFields.getWorldName(),
                            instancedName,
                            request
                    );
                    request.ensureCurrent();
                    String completedName = instancedName;
                    // World loading and joining the match run on the main thread.
                    Bukkit.getScheduler().runTask(MetadataHandler.PLUGIN, () -> {
                        // A false result has already cancelled the request, which completes
                        // admission with false and lets the async finally delete the copy.
                        if (!request.beginAdmission(player))
                            return;
                        boolean accepted = false;
                        try {
                            accepted = finishInstantiation(player, levelsConfigFields, completedName, request);
                        } finally {
                            // True once the world was loaded (nativeOwned), even if admission
                            // failed, because finishInstantiation then owns cleanup and the async
                            // finally must not delete the folder.
                            request.admission.complete(accepted || request.nativeOwned);
                            // Admitted or rolled back, the player is no longer being prepared, so
                            // a second start now answers from PendingMatch, not "already being prepared".
                            pendingPlayers.remove(playerId, request);
                        }
                    });
                    // Completed either by the block above or by cancel while not yet admitting, so
                    // a timeout or disable still wakes this thread.
                    transferred = request.admission.join();
                } catch (Exception exception) {
                    // Cancellation surfaces here as an exception too; only failures of a
                    // still-current request are logged and shown to the player.
                    if (request.isCurrent()) {
                        Logger.warn("Failed to prepare Eternal TD world " + instancedName + ": " + exception.getMessage());
                        exception.printStackTrace();
                        sendPlayerMessageOnMainThread(player, "[Eternal TD] Failed to prepare the level world. Nothing was started; check the server console.");
                    }
                } finally {
                    // A non-null name means one was reserved; the folder goes only if its marker
                    // matches, and the name is released either way.
                    if (instancedName != null) {
                        if (!transferred)
                            deleteOwnedInstance(levelsConfigFields.getWorldName(), instancedName);
                        releaseInstanceName(instancedName);
                    }
                    pendingPlayers.remove(playerId, request);
                    // Once the world is transferred the reservation lives on in the level session,
                    // so it is released only when nothing was transferred.
                    if (!transferred)
                        releaseOnMainThread(request);
                }
            });
        } catch (RuntimeException failure) {
            // Scheduling the async task itself threw, so the map entry and reservation are undone
            // here before rethrowing.
            pendingPlayers.remove(playerId, request);
            request.cancel();
            throw failure;
        }
    }

    /**
     * Called from the async thread; if scheduling throws, the cancel is dropped.
     */
    private static void releaseOnMainThread(PendingJoin request) {
        try {
            Bukkit.getScheduler().runTask(MetadataHandler.PLUGIN, request::cancel);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Does nothing for an id with no pending entry.
     */
    public static void cancelPendingInstantiation(UUID playerId) {
        PendingJoin request = pendingPlayers.remove(playerId);
        if (request != null) request.cancel();
    }

    /**
     * Bumping the generation first makes every request captured before it stale, including ones
     * this loop does not reach.
     */
    public static void cancelPendingInstantiations() {
        instantiationGeneration.incrementAndGet();
        pendingPlayers.forEach((player, request) -> {
            request.cancel();
            pendingPlayers.remove(player, request);
        });
    }

    private static final class PendingJoin {
        private final long generation;
        private final PendingMatch reservation;
        /**
         * Completes with true only when the folder now belongs to a loaded world; false tells the
         * async task to delete its copy.
         */
        private final CompletableFuture<Boolean> admission = new CompletableFuture<>();
        private volatile boolean cancelled;
        private volatile boolean nativeOwned;
        /**
         * Guarded by this object's monitor; cancel and beginAdmission are both synchronized.
         */
        private boolean admitting;

        private PendingJoin(long generation, PendingMatch reservation) {
            this.generation = generation;
            this.reservation = reservation;
        }

        private boolean isCurrent() {
            // Also false once the plugin is disabled or the generation has moved on.
            return !cancelled && isCurrentGeneration(generation);
        }

        private void ensureCurrent() throws IOException {
            if (!isCurrent()) throw new IOException("Eternal TD world preparation was cancelled");
        }

        /**
         * After admission has begun, the future is left for the main-thread finally block so it
         * reports the real outcome.
         */
        private synchronized void cancel() {
            cancelled = true;
            if (!admitting) admission.complete(false);
            reservation.cancel();
        }

        /**
         * The cancel call inside reenters the same monitor, so checking and cancelling happen as
         * one step against a concurrent cancel.
         */
        private synchronized boolean beginAdmission(Player player) {
            if (!isCurrent() || !player.isOnline()) {
                cancel();
                return false;
            }
            admitting = true;
            return true;
        }
    }

    /**
     * Used from the async task, so the message is scheduled on the main thread; a scheduling
     * failure is only logged.
     */
    private static void sendPlayerMessageOnMainThread(Player player, String message) {
        try {
            Bukkit.getScheduler().runTask(MetadataHandler.PLUGIN, () -> player.sendMessage(message));
        } catch (RuntimeException exception) {
            Logger.warn("Could not schedule Eternal TD's world-preparation failure message: " + exception.getMessage());
        }
    }

    /**
     * Returns whether a world was loaded, not whether the player joined; after loading, cleanup on
     * failure happens here through destroy or rollback instead of the async delete.
     */
    private static boolean finishInstantiation(
            Player player,
            LevelsConfigFields levelsConfigFields,
            String instancedName,
            PendingJoin request
    ) {
        World newWorld = null;
        LevelSession levelSession = null;
        try {
            newWorld = TemporaryWorldManager.loadVoidTemporaryWorld(instancedName, levelsConfigFields.getEnvironment());
            if (newWorld == null) throw new IllegalStateException("Bukkit could not load the copied world");
            // Set right after loading so the async side stops treating the folder as its own to
            // delete.
            request.nativeOwned = true;
            // When neither layout holds a valid marker, one is written into the resolved folder;
            // CREATE_NEW fails if a marker file already exists, and that is only logged.
            if (ownedBaseName(instancedName) == null) {
                try {
                    writeOwnershipMarker(
                            WorldFolderResolver.resolve(instancedName).toPath(),
                            levelsConfigFields.getWorldName(),
                            instancedName
                    );
                } catch (IOException exception) {
                    Logger.warn("Could not re-assert the ownership marker for " + instancedName + "; the world folder may not auto-delete: " + exception.getMessage());
                }
            }
            levelSession = new LevelSession(newWorld, player, levelsConfigFields);
            // Anything but ADMITTED is thrown and handled by the rollback below.
            AdmissionResult admission = request.reservation.complete(levelSession);
            if (admission != AdmissionResult.ADMITTED)
                throw new IllegalStateException("The player could not join the level: " + admission);

            // The tutorial is chosen by this exact config filename.
            if (levelsConfigFields.getFilename().equals("tutorial.yml"))
                new TutorialLevel(levelSession);
            player.sendMessage("[Eternal TD] Created your world! We're ready to go.");
        } catch (Exception exception) {
            Logger.warn("Failed to start Eternal TD instance " + instancedName + ": " + exception.getMessage());
            exception.printStackTrace();
            player.sendMessage("[Eternal TD] Failed to start the level. Your player and the temporary world were rolled back.");
            // The reservation is cancelled before world cleanup, so the player leaves the match
            // either way.
            request.reservation.cancel();
            try {
                // A session owns its world, so destroy is used when one exists; otherwise only the
                // loaded world is rolled back.
                if (levelSession != null)
                    levelSession.destroy();
                else if (newWorld != null)
                    rollbackLoadedInstance(newWorld, levelsConfigFields.getWorldName(), instancedName);
            } catch (RuntimeException cleanupFailure) {
                Logger.warn("Could not clean up the failed EternalTD level " + instancedName + ": " + cleanupFailure.getMessage());
            }
        }
        // Example: load returns null, the exception is thrown and logged, this returns false, and
        // the async finally deletes the copied folder.
        return newWorld != null;
    }

    /**
     * For base "arena", "arena_3" is considered and "arena_copy" is not; loaded worlds and folders
     * without a matching marker are skipped.
     */
    public static void cleanupOwnedInstances(String baseWorldName) {
        if (!isSafeWorldName(baseWorldName)) return;
        for (String candidate : WorldFolderResolver.listAllWorldNames()) {
            if (!isExactInstanceName(baseWorldName, candidate)) continue;
            if (Bukkit.getWorld(candidate) != null) {
                Logger.warn("Skipping stale-instance cleanup for loaded world " + candidate + ".");
                continue;
            }
            if (!deleteOwnedInstance(baseWorldName, candidate))
                Logger.warn("Leaving exact-looking world " + candidate + " untouched because it lacks Eternal TD ownership provenance.");
        }
    }

    /**
     * With a valid marker the loaded world is deleted by TemporaryWorldManager; otherwise
     * deleteOwnedInstance runs, which checks the marker again.
     */
    private static void rollbackLoadedInstance(World world, String baseWorldName, String instanceName) {
        if (world != null) {
            InstanceProtector.removeProtectedWorld(world);
            if (ownedBaseName(instanceName) != null) {
                TemporaryWorldManager.permanentlyDeleteWorld(world);
                return;
            }
        }
        deleteOwnedInstance(baseWorldName, instanceName);
    }

    /**
     * Writes the marker before copying so a partial folder still carries it; on any failure the
     * target is deleted and non-IO errors are wrapped in IOException.
     */
    private static void copyOwnedWorldTemplate(
            Path source,
            Path target,
            String baseWorldName,
            String instanceName,
            PendingJoin request
    ) throws IOException {
        validateClonePaths(source, target, baseWorldName, instanceName);
        request.ensureCurrent();
        // createDirectory fails if the target appeared after validation.
        Files.createDirectory(target);
        try {
            request.ensureCurrent();
            writeOwnershipMarker(target, baseWorldName, instanceName);
            try (Stream<Path> children = Files.list(source)) {
                for (Path child : children.toList())
                    copyRecursively(child, target.resolve(child.getFileName()), request);
            }
            request.ensureCurrent();
            // Re-reads the marker after copying, so the finished folder passes the same check
            // deletion uses.
            if (!hasOwnershipMarker(target, baseWorldName, instanceName))
                throw new IOException("The copied world failed its ownership-provenance check");
        } catch (Exception exception) {
            try {
                FileUtils.deleteDirectory(target);
            } catch (IOException rollbackFailure) {
                exception.addSuppressed(rollbackFailure);
            }
            if (exception instanceof IOException ioException) throw ioException;
            throw new IOException("Failed to copy world template", exception);
        }
    }

    /**
     * Throws on the first failed rule: identity, template shape with level.dat, target name equal
     * to the instance name, target absent, and an existing parent directory.
     */
    private static void validateClonePaths(Path source, Path target, String baseWorldName, String instanceName) throws IOException {
        if (!isSafeWorldName(baseWorldName) || !isExactInstanceName(baseWorldName, instanceName))
            throw new IOException("Invalid Eternal TD instance identity");
        if (source == null || !Files.isDirectory(source) || Files.isSymbolicLink(source))
            throw new IOException("World template is missing, invalid, or symbolic");
        if (!Files.isRegularFile(source.resolve("level.dat")))
            throw new IOException("World template is missing level.dat");
        if (target == null || target.getFileName() == null || !instanceName.equals(target.getFileName().toString()))
            throw new IOException("World target does not match the reserved instance identity");
        if (Files.exists(target))
            throw new IOException("World target already exists");
        Path parent = target.toAbsolutePath().normalize().getParent();
        if (parent == null || !Files.isDirectory(parent))
            throw new IOException("World target parent does not exist");
    }

    /**
     * Checks cancellation at every entry so a cancel stops a large copy partway; symbolic links,
     * markers and entries that are neither files nor directories abort it.
     */
    private static void copyRecursively(Path source, Path target, PendingJoin request) throws IOException {
        request.ensureCurrent();
        if (Files.isSymbolicLink(source))
            throw new IOException("Symbolic links are not allowed in Eternal TD world templates: " + source);
        if (source.getFileName() != null && INSTANCE_MARKER_FILENAME.equals(source.getFileName().toString()))
            throw new IOException("World templates may not contain Eternal TD instance ownership markers");
        if (Files.isDirectory(source)) {
            Files.createDirectory(target);
            try (Stream<Path> children = Files.list(source)) {
                for (Path child : children.toList())
                    copyRecursively(child, target.resolve(child.getFileName()), request);
            }
        } else if (Files.isRegularFile(source)) {
            Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
        } else {
            throw new IOException("Unsupported world-template entry: " + source);
        }
    }

    /**
     * True only when a matching marker exists in either layout and neither folder exists after
     * deletion.
     */
    private static boolean deleteOwnedInstance(String baseWorldName, String instanceName) {
        if (!isExactInstanceName(baseWorldName, instanceName)) return false;
        Path legacy = WorldFolderResolver.legacyFolder(instanceName);
        Path modern = WorldFolderResolver.modernFolder(instanceName);
        if (!hasOwnershipMarker(legacy, baseWorldName, instanceName)
                && !hasOwnershipMarker(modern, baseWorldName, instanceName))
            return false;
        WorldFolderResolver.deleteAllLayouts(instanceName);
        return !Files.exists(legacy) && !Files.exists(modern);
    }

    /**
     * Returns the base name from the first folder layout holding a valid marker for this instance,
     * or null.
     */
    private static String ownedBaseName(String instanceName) {
        if (instanceName == null) return null;
        for (Path folder : Set.of(WorldFolderResolver.legacyFolder(instanceName), WorldFolderResolver.modernFolder(instanceName))) {
            String baseWorldName = readMarkerBaseName(folder, instanceName);
            if (baseWorldName != null) return baseWorldName;
        }
        return null;
    }

    /**
     * Example: "eternaltd-instance-v1\nbase=arena\ninstance=arena_2\n" splits into four parts with
     * a trailing empty one, giving "arena" for instance "arena_2"; any mismatch or read failure
     * yields null.
     */
    private static String readMarkerBaseName(Path folder, String instanceName) {
        if (folder == null || instanceName == null) return null;
        Path marker = folder.resolve(INSTANCE_MARKER_FILENAME);
        if (!Files.isRegularFile(marker)) return null;
        try {
            String[] lines = Files.readString(marker, StandardCharsets.UTF_8).split("\\R", -1);
            if (lines.length < 3 || !INSTANCE_MARKER_VERSION.equals(lines[0])) return null;
            String baseWorldName = lines[1].startsWith("base=") ? lines[1].substring("base=".length()) : null;
            String markedInstanceName = lines[2].startsWith("instance=") ? lines[2].substring("instance=".length()) : null;
            if (!instanceName.equals(markedInstanceName) || !isExactInstanceName(baseWorldName, instanceName)) return null;
            return baseWorldName;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * "arena_007" passes, "arena_" and "arena_-1" fail, and an all-digit suffix too large for an
     * int fails in parseInt.
     */
    private static boolean isExactInstanceName(String baseWorldName, String candidate) {
        if (!isSafeWorldName(baseWorldName) || candidate == null) return false;
        String prefix = baseWorldName + "_";
        if (!candidate.startsWith(prefix)) return false;
        String suffix = candidate.substring(prefix.length());
        if (suffix.isEmpty()) return false;
        for (int i = 0; i < suffix.length(); i++) if (!Character.isDigit(suffix.charAt(i))) return false;
        try {
            return Integer.parseInt(suffix) >= 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Returns one above the highest index seen, so gaps are not reused: arena_0 and arena_4 give
     * 5.
     */
    private static int nextInstanceIndex(String baseWorldName, Iterable<String> existingNames) {
        int nextIndex = 0;
        String prefix = baseWorldName + "_";
        for (String existingName : existingNames) {
            if (!isExactInstanceName(baseWorldName, existingName)) continue;
            // isExactInstanceName already parsed this suffix, so this parse succeeds.
            int index = Integer.parseInt(existingName.substring(prefix.length()));
            // An index of Integer.MAX_VALUE is skipped so index + 1 cannot overflow.
            if (index >= nextIndex && index < Integer.MAX_VALUE) nextIndex = index + 1;
        }
        return nextIndex;
    }

    /**
     * Shares the class lock with releaseInstanceName, so listing, picking and recording a name
     * happen as one step.
     */
    private static synchronized String reserveInstanceName(String baseWorldName) {
        Set<String> existingNames = new HashSet<>(WorldFolderResolver.listAllWorldNames());
        existingNames.addAll(reservedInstanceNames);
        int nextIndex = nextInstanceIndex(baseWorldName, existingNames);
        String instanceName = baseWorldName + "_" + nextIndex;
        reservedInstanceNames.add(instanceName);
        return instanceName;
    }

    private static synchronized void releaseInstanceName(String instanceName) {
        reservedInstanceNames.remove(instanceName);
    }

    /**
     * Also false when PLUGIN is null or disabled, so a disable stops in-flight preparations.
     */
    private static boolean isCurrentGeneration(long generation) {
        return generation == instantiationGeneration.get()
                && MetadataHandler.PLUGIN != null
                && MetadataHandler.PLUGIN.isEnabled();
    }

    /**
     * Rejects blank names, "." and "..", separators, colons and control characters: "../x" fails
     * on '/', while "a.b" passes.
     */
    private static boolean isSafeWorldName(String worldName) {
        if (worldName == null || worldName.isBlank() || ".".equals(worldName) || "..".equals(worldName)) {
            return false;
        }
        for (int i = 0; i < worldName.length(); i++) {
            char character = worldName.charAt(i);
            if (character == '/' || character == '\\' || character == ':' || Character.isISOControl(character))
                return false;
        }
        return true;
    }

    /**
     * Same three-line format readMarkerBaseName expects; CREATE_NEW makes writing fail if a marker
     * already exists.
     */
    private static void writeOwnershipMarker(Path folder, String baseWorldName, String instanceName) throws IOException {
        String marker = INSTANCE_MARKER_VERSION + "\nbase=" + baseWorldName + "\ninstance=" + instanceName + "\n";
        Files.writeString(
                folder.resolve(INSTANCE_MARKER_FILENAME),
                marker,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE_NEW,
                StandardOpenOption.WRITE
        );
    }

    /**
     * False for a null base name, a missing or unreadable marker, or a marker naming another base.
     */
    private static boolean hasOwnershipMarker(Path folder, String baseWorldName, String instanceName) {
        return baseWorldName != null && baseWorldName.equals(readMarkerBaseName(folder, instanceName));
    }
}
