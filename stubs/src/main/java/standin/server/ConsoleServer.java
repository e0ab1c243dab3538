// Stand-in for the Paper server API: the console server (one action per standard-input line; prints what players see).
package standin.server;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

/** java -jar standin-server.jar [--dir FOLDER] [--plugin JAR]... [--fmm] */
public final class ConsoleServer {
    private static final String HELP = """
            Actions (one per line):
              join NAME                   a player joins (world "world", at 0,65,0)
              quit NAME                   the player leaves
              cmd NAME /etd ...           the player types a command
              console CMD                 the console runs a command
              use NAME SLOT X Y Z         right-click block X Y Z with the item in hotbar slot SLOT (0-8)
              hand NAME ENTITYID [sneak]  right-click an entity with an empty hand (sneaking if 'sneak')
              click NAME SLOT             click a slot of the open menu
              menu NAME                   show the open menu again
              break NAME X Y Z            break a block
              wait N                      let N ticks pass (20 ticks = 1 second) before reading on
              entities NAME               id, type, name, location of the entities in the player's world
              inv NAME                    the player's inventory
              swap NAME SLOT SLOT         swap two inventory slots (e.g. bring slot 9 to the hotbar)
              block NAME X Y Z            a block's type in the player's world
              setblock NAME X Y Z MAT     set a block in the player's world
              help | stop""";

    private final StandInServer server;
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private long waitUntil = -1;
    private CountDownLatch waiting;

    private ConsoleServer(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("server");
        List<File> jars = new ArrayList<>();
        boolean fmm = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[++i]);
                case "--plugin" -> jars.add(new File(args[++i]));
                case "--fmm" -> fmm = true;
                default -> {
                    System.err.println("Usage: java -jar standin-server.jar [--dir FOLDER] [--plugin JAR]... [--fmm]");
                    System.exit(2);
                }
            }
        }
        StandInServer server = StandInServer.start(dir, fmm);
        server.realTime = true;
        File[] found = dir.resolve("plugins").toFile().listFiles((folder, name) -> name.endsWith(".jar"));
        List<File> all = new ArrayList<>(found == null ? List.of() : Arrays.stream(found).sorted().toList());
        all.addAll(jars);
        for (File jar : all) {
            try {
                server.loadPluginJar(jar);
            } catch (RuntimeException e) {
                server.getLogger().log(java.util.logging.Level.SEVERE, "Could not load " + jar, e);
            }
        }
        server.enableAll();
        server.print("Ready; type 'help' for the actions.");
        new ConsoleServer(server).run();
        System.exit(0);
    }

    private void run() {
        Thread reader = new Thread(this::read, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        boolean running = true;
        while (running) {
            for (Object item; running && (item = queue.poll()) != null; ) {
                if (item instanceof Runnable action) {
                    action.run();
                    continue;
                }
                if (item instanceof CountDownLatch latch) {
                    waiting = latch;
                    continue;
                }
                String line = (String) item;
                if (line.equals("stop")) running = false;
                else execute(line);
            }
            if (!running) break;
            server.tickOnce();
            if (waiting != null && server.getCurrentTick() >= waitUntil) {
                waiting.countDown();
                waiting = null;
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                // After a tick overruns its 50 ms, the schedule restarts from now, so lost ticks
                // are not made up as the vanilla server does after a short lag.
                next = System.nanoTime();
            }
        }
        server.print("Stopping the server");
        server.stop();
    }

    /** Queues lines for the main thread; 'wait N' holds the reader until N ticks have passed after the earlier lines ran. */
    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+");
                if (parts[0].equals("wait") && parts.length == 2 && parts[1].matches("\\d+")) {
                    CountDownLatch latch = new CountDownLatch(1);
                    int ticks = Integer.parseInt(parts[1]);
                    queue.add((Runnable) () -> waitUntil = server.getCurrentTick() + ticks);
                    queue.add(latch);
                    latch.await();
                    continue;
                }
                queue.add(line);
                if (line.equals("stop")) return;
            }
        } catch (Exception ignored) {
        }
        queue.add("stop");
    }

    private void execute(String line) {
        server.print("> " + line);
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "help" -> server.print(HELP);
                case "join" -> server.join(a[1]);
                case "quit" -> server.quit(player(a[1]));
                case "cmd" -> server.command(player(a[1]), line.split("\\s+", 3)[2]);
                case "console" -> Bukkit.dispatchCommand(server.getConsoleSender(), line.split("\\s+", 2)[1]);
                case "use" -> server.useItem(player(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
                case "hand" -> {
                    Player player = player(a[1]);
                    Entity target = player.getWorld().getEntities().stream()
                            .filter(entity -> entity.getEntityId() == Integer.parseInt(a[2])).findFirst().orElse(null);
                    if (target == null) server.print("No entity " + a[2] + " in " + player.getWorld().getName());
                    else server.useOnEntity(player, target, a.length > 3 && a[3].equals("sneak"));
                }
                case "click" -> server.clickMenu(player(a[1]), Integer.parseInt(a[2]));
                case "menu" -> {
                    PlayerImpl player = (PlayerImpl) player(a[1]);
                    if (player.hasMenuOpen()) server.printMenu(player, player.getOpenInventory());
                    else server.print(a[1] + " has no menu open");
                }
                case "break" -> server.breakBlock(player(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                case "entities" -> {
                    Player player = player(a[1]);
                    StringBuilder text = new StringBuilder("Entities in " + player.getWorld().getName() + ":");
                    for (Entity entity : player.getWorld().getEntities()) {
                        Location at = entity.getLocation();
                        text.append(String.format("%n  #%d %s \"%s\" %.2f,%.2f,%.2f", entity.getEntityId(), entity.getType(),
                                entity.getName(), at.getX(), at.getY(), at.getZ()));
                    }
                    server.print(text.toString());
                }
                case "inv" -> {
                    Player player = player(a[1]);
                    StringBuilder text = new StringBuilder(a[1] + "'s inventory (held slot " + player.getInventory().getHeldItemSlot() + "):");
                    ItemStack[] items = player.getInventory().getContents();
                    for (int slot = 0; slot < items.length; slot++)
                        if (items[slot] != null) text.append("\n  slot ").append(slot).append(": ").append(StandInServer.describe(items[slot]));
                    server.print(text.toString());
                }
                case "swap" -> {
                    Player player = player(a[1]);
                    ItemStack item = player.getInventory().getItem(Integer.parseInt(a[2]));
                    player.getInventory().setItem(Integer.parseInt(a[2]), player.getInventory().getItem(Integer.parseInt(a[3])));
                    player.getInventory().setItem(Integer.parseInt(a[3]), item);
                }
                case "block" -> {
                    Block block = player(a[1]).getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    server.print("Block " + a[2] + "," + a[3] + "," + a[4] + " in " + block.getWorld().getName() + ": " + block.getType());
                }
                case "setblock" -> {
                    Material material = Material.matchMaterial(a[5]);
                    if (material == null) server.print("Unknown material " + a[5]);
                    else player(a[1]).getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])).setType(material);
                }
                default -> server.print("Unknown action; type 'help'.");
            }
        } catch (NoSuchPlayer e) {
            server.print("No player named " + e.getMessage() + " is online");
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            server.print("Bad arguments; type 'help'.");
        } catch (RuntimeException e) {
            server.print("Failed: " + e);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new NoSuchPlayer(name);
        return player;
    }

    private static final class NoSuchPlayer extends RuntimeException {
        NoSuchPlayer(String name) {
            super(name);
        }
    }
}
