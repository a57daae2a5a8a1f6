package com.b.a.b;

import android.content.Context;

import com.b.a.b.a.a.c;
import com.b.a.c.d;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class a_2 {

    /**
     * Uses a size- or count-limited f when either limit is positive. If building f throws
     * IOException, the error goes to com.b.a.c.a.a and the method falls through to b. Both use the
     * reserve directory from b(context).
     */
    public static com.b.a.a.a.a_2 a(Context context, com.b.a.a.a.b.a nameGenerator, long cacheMaxSize, int cacheMaxFileCount) {
        File reserveCacheDir = b(context);
        if (cacheMaxSize > 0 || cacheMaxFileCount > 0) {
            File individualCacheDir = d.b(context);
            try {
                return new com.b.a.a.a.a.a.f(individualCacheDir, reserveCacheDir, nameGenerator, cacheMaxSize, cacheMaxFileCount);
            } catch (IOException e) {
                com.b.a.c.a.a(e);
            }
        }

        File individualCacheDir = d.a(context);
        return new com.b.a.a.a.a.b(individualCacheDir, reserveCacheDir, nameGenerator);
    }

    public static com.b.a.a.b.a_2 a(int cacheSize) {
        // Only exactly 0 selects the default; negative sizes pass through unchanged. A 256 MiB
        // heap limit gives 33554432.
        if (cacheSize == 0) {
            // Default to an eighth of the maximum heap
            cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
        }

        com.b.a.a.b.a_2 instance = new com.b.a.a.b.a.b(cacheSize);
        return instance;
    }

    public static com.b.a.b.b.b a(boolean mDeviceNetworkNotSpeedy) {
        return new com.b.a.b.b.a(mDeviceNetworkNotSpeedy);
    }

    public static com.b.a.b.d.b a(Context context) {
        return new com.b.a.b.d.a(context);
    }

    public static Executor a() {
        // Priority 5 and the "uil-pool-d-" prefix go to b_2.
        return Executors.newCachedThreadPool(a(5, "uil-pool-d-"));
    }

    public static Executor a(
            int threadPoolSize,
            int threadPriority,
            com.b.a.b.a.b tasksProcessingType) {
        // Non-LIFO types use an unbounded LinkedBlockingQueue. Core and max sizes are equal, so
        // the pool stays at threadPoolSize and extra tasks wait in the queue.
        boolean lifo = tasksProcessingType == com.b.a.b.a.b.LIFO;
        BlockingQueue<Runnable> taskQueue =
                lifo ? new c<Runnable>() : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
                a(threadPriority, "uil-pool-"));
    }

    private static ThreadFactory a(int threadPriority, String threadNamePrefix) {
        return new b_2(threadPriority, threadNamePrefix);
    }

    public static com.b.a.a.a.b.a b() {
        return new com.b.a.a.a.b.b();
    }

    public static com.b.a.b.c.a c() {
        return new com.b.a.b.c.b();
    }

    /**
     * Uses the "uil-images" subdirectory if it exists or can be created; otherwise returns the app
     * cache directory itself.
     */
    private static File b(Context context) {
        File appCacheDir = d.a(context, false);
        File individualCacheDir = new File(appCacheDir,"uil-images");
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            appCacheDir = individualCacheDir;
        }
        return appCacheDir;
    }

}
