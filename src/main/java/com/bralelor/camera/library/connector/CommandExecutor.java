/*
 * Runs submitted Runnables one at a time, in submission order, on a single named worker thread.
 * The constructor builds a ThreadPoolExecutor with one core and one maximum thread over an
 * unbounded deque, then replays whatever the pending queue holds through execute. execute hands a
 * command to the pool only while isRunning is true; otherwise it logs and drops it. shutdown
 * discards queued work and nulls the pool, so every later execute is dropped.
 */
package com.bralelor.camera.library.connector;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper For Thread Executor
 */
public class CommandExecutor {
    private final TimeUnit timeUnit;
    private ThreadFactory threadFactory;
    private int corePoolSize;
    private int maxPoolSize;
    private BlockingDeque<Runnable> workQueue;
    private ThreadPoolExecutor executor;
    private PendingQueue<Runnable> pendingCommands;

    public CommandExecutor(String threadName) {
        this.timeUnit = TimeUnit.SECONDS;
        this.corePoolSize = 0;
        this.maxPoolSize = 0;
        this.workQueue = new LinkedBlockingDeque();
        this.pendingCommands = new PendingQueue();
        this.threadFactory = new CommandExecutor.ThreadNameFactory
                (threadName);
        // With one core and one maximum thread, tasks never run in parallel; extra tasks wait in
        // workQueue.
        this.corePoolSize = 1;
        this.maxPoolSize = 1;
        if (!this.isRunning()) {
            this.executor = new ThreadPoolExecutor(this.corePoolSize, this
                    .maxPoolSize, 30L, this.timeUnit, this.workQueue, this
                    .threadFactory);
        }

        if (this.pendingCommands != null && this.pendingCommands.size() >
                0) {
            // The pending items are copied and cleared before the replay, so execute works on a
            // snapshot.
            ArrayList<Runnable> pending = this.pendingCommands.copyItems();
            this.pendingCommands.clearItems();

            for (Runnable r : pending) {
                this.execute(r);
            }

            pending.clear();
        }

    }

    public void execute(Runnable command) {
        // A command sent while the pool is null or shutting down is logged and lost, not held for
        // later.
        if (this.isRunning()) {
            try {
                this.executor.execute(command);
            } catch (RejectedExecutionException e) {
                Log.e("HZThreadExecutor", "Try to send command after " +
                        "shutdown.");
            }
        } else {
            Log.e("HZThreadExecutor", "Try to send command with invalid " +
                    "executor.");
        }

    }


    public void shutdown() {
        if (this.executor != null && !this.executor.isShutdown()) {
            // purge removes cancelled futures from the queue; shutdownNow then interrupts the
            // running task and discards the rest.
            this.executor.purge();
            this.pendingCommands.clearItems();
            this.executor.shutdownNow();
            // Once executor is null, isRunning is false and this block cannot run again.
            this.executor = null;
        }

    }

    public boolean isRunning() {
        return this.executor != null && !this.executor.isShutdown() && !this
                .executor.isTerminating() && !this.executor
                .isTerminated();
    }

    private class ThreadNameFactory implements ThreadFactory {
        private int threadCount = 0;
        private String threadName;

        ThreadNameFactory(String name) {
            this.threadName = name;
        }

        public Thread newThread(Runnable r) {
            // A null, empty or all-whitespace name is replaced once by HZThread_ plus the counter,
            // for example HZThread_0. The stored name is then non-blank, so later threads reuse
            // that same name.
            if (TextUtils.isEmpty(this.threadName) || TextUtils.isEmpty
                    (this.threadName.trim())) {
                this.threadName = StringUtils.newStringBuilder("HZThread_")
                        .append(this.threadCount).toString();
                ++this.threadCount;
            }

            StringUtils.newStringBuilder("Create thread: ").append(this
                    .threadName).toString();
            return new Thread(r, this.threadName);
        }
    }
}
