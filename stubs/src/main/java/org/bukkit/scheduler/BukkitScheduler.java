// Stand-in for the Minecraft server (Bukkit API), not part of the PlugPilot plug-in.
// Asynchronous tasks get threads of their own; main-thread tasks wait in a queue.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final List<Thread> asynchronous = new CopyOnWriteArrayList<>();

    /**
     * The plugin is ignored, while Bukkit throws when it is disabled.
     */
    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(task);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task);
        asynchronous.add(thread);
        thread.start();
    }

    // On the main thread: runs its tasks until no asynchronous task can queue more
    public void runUntilIdle() throws InterruptedException {
        while (true) {
            Runnable task = mainThread.poll(10, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.run();
            } else {
                asynchronous.removeIf(thread -> !thread.isAlive());
                if (asynchronous.isEmpty() && mainThread.isEmpty()) return;
            }
        }
    }
}
