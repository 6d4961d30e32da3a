// Stand-in for ArchTaskExecutor of android.arch.core:runtime (not served), with the members the
// Room 1.1.1 runtime calls: getInstance (RoomDatabase, InvalidationTracker), isMainThread
// (RoomDatabase.assertNotMainThread) and executeOnDiskIO (InvalidationTracker.refreshVersionsAsync).
package android.arch.core.executor;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the library class, executors here cannot be replaced by setDelegate.
 */
public class ArchTaskExecutor {

    private static ArchTaskExecutor instance;

    private final Executor diskIO = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "arch_disk_io");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ArchTaskExecutor() {
    }

    public static synchronized ArchTaskExecutor getInstance() {
        if (instance == null) {
            instance = new ArchTaskExecutor();
        }
        return instance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
