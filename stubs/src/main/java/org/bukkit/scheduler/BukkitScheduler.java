// Stand-in for the Bukkit API's scheduler: an async task runs on a new thread at once.
package org.bukkit.scheduler;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler
{
    private final AtomicInteger lastTaskId = new AtomicInteger();

    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task)
    {
        new Thread(task).start();
        return lastTaskId.incrementAndGet();
    }
}
