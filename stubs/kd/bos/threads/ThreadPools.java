// Stand-in for the platform: thread pools of daemon threads, so a run can end.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String name, int n) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(n, r -> daemon(r, name + "-" + count.incrementAndGet()));
    }

    public static void executeOnce(String name, Runnable task) {
        daemon(task, name).start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
