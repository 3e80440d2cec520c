/*
 * Drops registered entries that have waited too long. register adds an entry to a shared queue and
 * makes sure a background MonitorThread is alive. That thread wakes every second, scans a copy of
 * the queue, and for each entry older than 60000 ms unregisters it and then calls its onTimeout.
 * The thread holds its monitor weakly and skips a pass once the monitor is gone.
 */
package com.bralelor.camera.library.connector;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A monitor thread requires to force quit if exceeds timeout.
 */
public class TimeoutMonitor {

    private static class MonitorThread extends Thread {
        /**
         * Null when the thread was built with a null monitor; the loop then only sleeps.
         */
        private WeakReference<TimeoutMonitor> monitorRef;
        private boolean running = true;

        MonitorThread(TimeoutMonitor monitor) {

            if (monitor != null) {
                this.monitorRef = new WeakReference<TimeoutMonitor>(monitor);
            }

            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop goes on; it does not stop the thread.
                    Log.w("HZTimeoutMonitor", "Timeout monitor error.");
                }

                if (monitorRef == null) continue;
                TimeoutMonitor monitor = monitorRef.get();
                if (monitor == null || monitor.entries == null) continue;

                // Iterates over a copy of the entries. An entry times out when its start
                // time is positive and more than 60000 ms ago. A start time of 0 or less never
                // times out.
                for (TimedEntry entry : monitor.entries.copyItems()) {
                    if (!running) break;

                    boolean timeout = false;
                    if (entry != null) {
                        long startTime = entry.getStartTime();
                        long interval = 0;
                        if (startTime > 0) {
                            interval = System.currentTimeMillis() - startTime;
                        }

                        int retryCount = entry.getRetryCount();
                        timeout = interval > 60000L;
                    }

                    // The entry is removed before onTimeout runs, so it is not reported again on
                    // the next pass. A start time 61000 ms ago gives an interval of 61000, above
                    // 60000, so it times out; at exactly 60000 it does not.
                    if (timeout) {
                        monitor.unregister(entry);
                        entry.onTimeout();
                    }
                }
            }
        }
    }

    /**
     * An entry that is dropped once it has been monitored for too long.
     */
    public interface TimedEntry {

        int getRetryCount();

        /**
         * Timeout notification, process
         */
        void onTimeout();

        long getStartTime();
    }

    private PendingQueue<TimedEntry> entries;
    private MonitorThread monitorThread;
    private static TimeoutMonitor instance;

    public TimeoutMonitor() {
        entries = new PendingQueue<TimedEntry>();
    }

    /**
     * Singleton instance.
     */
    public static TimeoutMonitor getInstance() {
        // Lazily creates the shared monitor under the class lock; the public constructor still
        // allows other instances, each with its own queue and thread.
        synchronized (TimeoutMonitor.class) {
            if (instance == null) {
                instance = new TimeoutMonitor();
            }
        }

        return instance;
    }

    private synchronized void ensureMonitorRunning() {
        // A thread that has died or been interrupted is discarded and a new one is started, so
        // register leaves a live thread behind.
        if (monitorThread != null && (monitorThread.isInterrupted() || !monitorThread.isAlive())) {
            monitorThread = null;
        }

        if (monitorThread == null) {
            // Start monitor thread
            monitorThread = new MonitorThread(this);
            monitorThread.start();
        }
    }

    public void register(TimedEntry entry) {
        // Null entries are ignored.
        if (entry != null) {
            entries.addItem(entry);
            ensureMonitorRunning();
        }

    }

    public void unregister(TimedEntry entry) {
        entries.removeItem(entry);
    }
}
