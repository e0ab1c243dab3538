// Stand-in for the Paper server API: the server itself, and the in-process harness that tests drive.
package standin.server;

import com.lanvitra.freeminecraftmodels.FreeMinecraftModels;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.logging.*;

/**
 * One server per JVM (Bukkit's static server). Tests: the thread that calls start() is the main thread and tasks run only
 * inside tick(); async tasks run on real threads. The console server ticks it from its own loop.
 */
public class StandInServer implements Server {
    private final Path folder;
    private final PrintStream out;
    private final Logger logger;
    private final SchedulerImpl scheduler;
    private final PluginManagerImpl pluginManager;
    private final Map<String, WorldImpl> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, PlayerImpl> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Set<BossBarImpl> bossBars = Collections.newSetFromMap(new WeakHashMap<>());
    private final AtomicInteger entityIds = new AtomicInteger();
    private final ConsoleCommandSender console = new Console();
    volatile long currentTick;
    private volatile Thread mainThread;
    /** Set by the console server: ticks follow the clock, so tick() never waits for async work. */
    boolean realTime;
    private int seenOffMainSchedules;

    private StandInServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.mainThread = Thread.currentThread();
        this.logger = Logger.getLogger("StandInServer-" + System.identityHashCode(this));
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) return;
                print("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null)
                    synchronized (out) {
                        record.getThrown().printStackTrace(out);
                    }
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        });
        this.scheduler = new SchedulerImpl(this);
        this.pluginManager = new PluginManagerImpl(this);
    }

    /** Starts the server in the folder (world container; plug-in data in plugins/NAME), with the default world "world". */
    public static synchronized StandInServer start(Path folder, boolean withFreeMinecraftModels) {
        if (Bukkit.getServer() != null) throw new IllegalStateException("A server is already running in this JVM; stop() it first");
        try {
            Files.createDirectories(folder.resolve("plugins"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServer server = new StandInServer(folder, System.out);
        Bukkit.setServer(server);
        server.createWorld(new WorldCreator("world"));
        if (withFreeMinecraftModels) {
            Plugin models = server.register(new FreeMinecraftModels(),
                    new PluginDescriptionFile("FreeMinecraftModels", "stand-in", FreeMinecraftModels.class.getName()), StandInServer.class.getClassLoader());
            server.pluginManager.enablePlugin(models);
        }
        return server;
    }

    // ---- plug-ins ----

    /** Loads a plug-in from the test classpath through its plugin.yml resource (by the context class loader); calls onLoad. */
    public Plugin loadPlugin(String pluginYmlResource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StandInServer.class.getClassLoader();
        URL url = loader.getResource(pluginYmlResource);
        if (url == null) throw new IllegalArgumentException("No resource " + pluginYmlResource + " on the classpath");
        return load(url, loader);
    }

    /** Loads a plug-in jar in its own class loader (parent: the server's); calls onLoad. */
    public Plugin loadPluginJar(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            URL url = loader.findResource("plugin.yml");
            if (url == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
            return load(url, loader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Plugin load(URL pluginYml, ClassLoader loader) {
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            // A main class that is not a JavaPlugin fails here with ClassCastException; Bukkit
            // rejects it with InvalidPluginException.
            return register((JavaPlugin) main.getDeclaredConstructor().newInstance(), description, loader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + description.getMain(), e);
        }
    }

    private Plugin register(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, folder.resolve("plugins").resolve(description.getName()).toFile(), loader);
        pluginManager.add(plugin);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> values = entry.getValue();
            if (values.get("usage") != null) command.setUsage(String.valueOf(values.get("usage")));
            if (values.get("aliases") instanceof List<?> aliases) command.setAliases(aliases.stream().map(String::valueOf).toList());
            else if (values.get("aliases") != null) command.setAliases(List.of(String.valueOf(values.get("aliases"))));
            // Only the bare name and aliases are registered; Bukkit also registers each command
            // with the plug-in name as prefix, as in "name:label".
            commands.putIfAbsent(command.getName().toLowerCase(), command);
            for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(), command);
        }
        logger.info("Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while loading " + description.getFullName(), t);
        }
        return plugin;
    }

    /** Enables every loaded plug-in that is not enabled, (soft) dependencies first. */
    public void enableAll() {
        List<Plugin> pending = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        pending.removeIf(Plugin::isEnabled);
        Set<String> done = new HashSet<>();
        for (Plugin plugin : pluginManager.getPlugins()) if (plugin.isEnabled()) done.add(plugin.getName());
        while (!pending.isEmpty()) {
            Plugin next = pending.stream().filter(p -> {
                List<String> needs = new ArrayList<>(p.getDescription().getDepend());
                needs.addAll(p.getDescription().getSoftDepend());
                // A missing hard dependency counts as met here, and a cycle falls back to the
                // first pending plug-in; Bukkit does not enable a plug-in whose depend is missing.
                return needs.stream().allMatch(name -> done.contains(name) || pluginManager.getPlugin(name) == null);
            }).findFirst().orElse(pending.get(0));
            pending.remove(next);
            pluginManager.enablePlugin(next);
            done.add(next.getName());
        }
    }

    // ---- ticks ----

    /** Runs n ticks on the calling thread. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) tickOnce();
    }

    /** Ticks until the condition holds (checked before each tick); false if it still does not after maxTicks ticks. */
    public boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) return true;
            tickOnce();
        }
        return condition.getAsBoolean();
    }

    void tickOnce() {
        mainThread = Thread.currentThread();
        if (!realTime) awaitAsyncWork();
        currentTick++;
        scheduler.runDue(currentTick);
        for (WorldImpl world : getWorldImpls()) world.tick();
    }

    /** While async tasks run and have posted nothing new, wait a little (at most 200 ms) so they can make progress. */
    private void awaitAsyncWork() {
        long deadline = System.currentTimeMillis() + 200;
        while (scheduler.asyncRunning.get() > 0 && scheduler.offMainSchedules.get() == seenOffMainSchedules
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        seenOffMainSchedules = scheduler.offMainSchedules.get();
    }

    public long getCurrentTick() { return currentTick; }

    // ---- players and their actions ----

    /** A player joins the default world at its spawn (0,65,0); PlayerJoinEvent. */
    public Player join(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        WorldImpl world = worlds.get("world");
        PlayerImpl player = new PlayerImpl(this, name, world.getSpawnLocation());
        player.added = true;
        world.entities.add(player);
        players.put(player.getUniqueId(), player);
        print("* " + name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: open menu closed, PlayerQuitEvent, then offline and gone from the world. */
    public void quit(Player player) {
        PlayerImpl impl = (PlayerImpl) player;
        if (!impl.online) return;
        impl.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        impl.online = false;
        players.remove(player.getUniqueId());
        impl.remove();
        synchronized (bossBars) {
            for (BossBarImpl bar : new ArrayList<>(bossBars)) bar.removePlayer(player);
        }
        print("* " + player.getName() + " left");
    }

    /** The player types a command (with or without the leading '/'); the executor's answer, false for an unknown command. */
    public boolean command(Player player, String commandLine) { return dispatchCommand(player, commandLine); }

    /** Right click with the item in a hotbar slot on a block: PlayerInteractEvent RIGHT_CLICK_BLOCK; if not cancelled and the
     * item is a block, it is placed on top (BlockPlaceEvent; cancelled = not placed). */
    public PlayerInteractEvent useItem(Player player, int hotbarSlot, int x, int y, int z) {
        player.getInventory().setHeldItemSlot(hotbarSlot);
        ItemStack item = player.getInventory().getItem(hotbarSlot);
        Block block = player.getWorld().getBlockAt(x, y, z);
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && item != null && item.getType().isBlock()) {
            Block placed = block.getRelative(BlockFace.UP);
            if (placed.isEmpty()) {
                placed.setType(item.getType());
                BlockPlaceEvent place = new BlockPlaceEvent(placed);
                pluginManager.callEvent(place);
                if (place.isCancelled()) placed.setType(Material.AIR);
                else if (player.getGameMode() != GameMode.CREATIVE) {
                    item.setAmount(item.getAmount() - 1);
                    if (item.getAmount() <= 0) player.getInventory().setItem(hotbarSlot, null);
                }
            }
        }
        return event;
    }

    /** The player breaks a block: BlockBreakEvent; if not cancelled the block becomes AIR. */
    public BlockBreakEvent breakBlock(Player player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block);
        pluginManager.callEvent(event);
        // No items drop: the block just becomes AIR, where a survival-mode break on a real server
        // may drop the block's items.
        if (!event.isCancelled()) block.setType(Material.AIR);
        return event;
    }

    /** Right click with an empty hand (the first empty hotbar slot is selected, if any) on an entity, sneaking or not. */
    public PlayerInteractEntityEvent useOnEntity(Player player, Entity entity, boolean sneaking) {
        for (int slot = 0; slot < 9; slot++)
            if (player.getInventory().getItem(slot) == null) {
                player.getInventory().setHeldItemSlot(slot);
                break;
            }
        player.setSneaking(sneaking);
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND);
        try {
            pluginManager.callEvent(event);
        } finally {
            player.setSneaking(false);
        }
        return event;
    }

    /** Clicks a raw slot of the open menu: InventoryClickEvent; if not cancelled the item moves to the other inventory.
     * Null when no menu is open. The menu is printed again when its contents changed. */
    public InventoryClickEvent clickMenu(Player player, int slot) {
        PlayerImpl impl = (PlayerImpl) player;
        if (!impl.hasMenuOpen()) {
            print("[" + player.getName() + " has no menu open]");
            return null;
        }
        InventoryView view = impl.getOpenInventory();
        List<ItemStack> before = Arrays.asList(view.getTopInventory().getContents());
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        pluginManager.callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null) {
            Inventory from = event.getClickedInventory();
            Inventory to = from == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            // This moves the item the way a shift-click does; a plain click on a real server picks
            // the item up onto the cursor.
            from.setItem(event.getSlot(), null);
            for (ItemStack rest : to.addItem(item).values()) from.setItem(event.getSlot(), rest);
        }
        if (impl.getOpenInventory() == view && !before.equals(Arrays.asList(view.getTopInventory().getContents())))
            printMenu(impl, view);
        return event;
    }

    /** Every message the player received, colour codes kept. */
    public List<String> messages(Player player) {
        synchronized (((PlayerImpl) player).messages) {
            return new ArrayList<>(((PlayerImpl) player).messages);
        }
    }

    /** Disables the plug-ins (reverse order), stops the threads and frees Bukkit's static server for a new start. */
    public synchronized void stop() {
        if (Bukkit.getServer() != this) return;
        pluginManager.disablePlugins();
        scheduler.shutdown();
        for (PlayerImpl player : new ArrayList<>(players.values())) player.online = false;
        for (WorldImpl world : getWorldImpls()) world.unload();
        players.clear();
        worlds.clear();
        Bukkit.setServer(null);
    }

    // ---- output ----

    public void print(String line) {
        synchronized (out) {
            out.println(line);
        }
    }

    void printMenu(PlayerImpl player, InventoryView view) {
        StringBuilder text = new StringBuilder("[menu to " + player.getName() + "] " + ChatColor.stripColor(view.getTitle())
                + " (" + view.getTopInventory().getSize() + " slots)");
        ItemStack[] items = view.getTopInventory().getContents();
        for (int slot = 0; slot < items.length; slot++)
            if (items[slot] != null) text.append("\n  slot ").append(slot).append(": ").append(describe(items[slot]));
        print(text.toString());
    }

    /** "NAME (TYPE xN) | lore line | ..." with colour codes stripped. */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : item.getType().name();
        StringBuilder text = new StringBuilder(name + " (" + item.getType() + (item.getAmount() != 1 ? " x" + item.getAmount() : "") + ")");
        if (meta != null && meta.hasLore()) for (String line : meta.getLore()) text.append(" | ").append(ChatColor.stripColor(line));
        return text.toString();
    }

    // ---- Server ----

    int nextEntityId() { return entityIds.incrementAndGet(); }
    boolean isLoaded(WorldImpl world) { return world != null && worlds.get(world.getName()) == world; }

    List<WorldImpl> getWorldImpls() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override public SchedulerImpl getScheduler() { return scheduler; }
    @Override public PluginManagerImpl getPluginManager() { return pluginManager; }
    @Override public List<World> getWorlds() { return new ArrayList<>(getWorldImpls()); }
    @Override public World getWorld(String name) { return worlds.get(name); }

    /** Loads the world from folder <container>/<name>, creating the folder if absent; an already loaded world is returned. */
    @Override public World createWorld(WorldCreator creator) {
        synchronized (worlds) {
            WorldImpl world = worlds.get(creator.name());
            if (world != null) return world;
            File dir = new File(getWorldContainer(), creator.name());
            if (!dir.isDirectory() && !dir.mkdirs()) throw new UncheckedIOException(new IOException("Cannot create world folder " + dir));
            // Only the creator's name is used, and no WorldInitEvent or WorldLoadEvent is called,
            // as Bukkit would.
            world = new WorldImpl(this, creator.name());
            worlds.put(creator.name(), world);
            logger.info("Loaded world " + creator.name());
            return world;
        }
    }

    /** Refused (false) for the default world and for a world with players in it. */
    @Override public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and no WorldUnloadEvent is called; Bukkit calls it and keeps
        // the world loaded when it is cancelled.
        if (world == null || world.getName().equals("world") || worlds.get(world.getName()) != world || !world.getPlayers().isEmpty()) return false;
        ((WorldImpl) world).unload();
        worlds.remove(world.getName());
        logger.info("Unloaded world " + world.getName());
        return true;
    }

    @Override public File getWorldContainer() { return folder.toFile(); }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // This is a snapshot; Bukkit returns an unmodifiable view that follows joins and
            // quits.
            return List.copyOf(players.values());
        }
    }

    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override public Logger getLogger() { return logger; }

    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // Colour and style are dropped; only the title is kept.
        BossBarImpl bar = new BossBarImpl(this, title);
        synchronized (bossBars) {
            bossBars.add(bar);
        }
        return bar;
    }

    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        return new InventoryImpl(holder, size, title);
    }

    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[to console] " + ChatColor.stripColor(message)); }

        @Override public String getName() { return "CONSOLE"; }
    }
}
