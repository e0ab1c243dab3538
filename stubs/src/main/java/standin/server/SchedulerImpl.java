// Stand-in for the Paper server API: the scheduler (main-thread ticks, real async threads).
package standin.server;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class SchedulerImpl implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "standin-async");
        thread.setDaemon(true);
        return thread;
    });
    /** Async bodies running now; and how many tasks were scheduled from threads other than the main thread. */
    final AtomicInteger asyncRunning = new AtomicInteger();
    final AtomicInteger offMainSchedules = new AtomicInteger();

    SchedulerImpl(StandInServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }

        @Override public void cancel() { cancelled = true; }

        void runBody() {
            try {
                body.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period, boolean async) {
        if (plugin == null || body == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, period <= 0 ? -1 : period);
        if (!server.isPrimaryThread()) offMainSchedules.incrementAndGet();
        if (async) {
            submit(task);
            return task;
        }
        synchronized (tasks) {
            task.nextRun = server.currentTick + Math.max(1, delay);
            tasks.add(task);
        }
        return task;
    }

    private void submit(Task task) {
        asyncRunning.incrementAndGet();
        pool.execute(() -> {
            try {
                if (!task.cancelled) task.runBody();
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    /** Runs every task due at this tick, in order of due tick then id. */
    void runDue(long tick) {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) if (task.nextRun <= tick) due.add(task);
        }
        due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            task.runBody();
            synchronized (tasks) {
                if (task.period > 0 && !task.cancelled) task.nextRun = tick + task.period;
                else tasks.remove(task);
            }
        }
    }

    void shutdown() {
        synchronized (tasks) {
            tasks.forEach(Task::cancel);
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, false); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, false); }
    /**
     * A negative period becomes 1 here and repeats every tick, whereas the Bukkit server runs a
     * task with a negative period only once.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, true); }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            // Only tasks waiting for a tick are in this list. Async tasks already handed to the
            // pool are not cancelled and still run, whereas Bukkit's cancelTasks also stops
            // pending async tasks.
            for (Task task : tasks) if (task.owner == plugin) task.cancel();
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
