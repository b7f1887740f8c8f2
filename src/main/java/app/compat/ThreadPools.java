/*
 * Lazily builds one process-wide set of three thread pools: a single-thread executor and two
 * executors sized from ToolUtils.getPoolSizes. All three use unbounded queues and a five-minute
 * idle keep-alive. getInstance uses double-checked locking on a volatile field, so concurrent
 * first calls build the set only once and later calls return it without locking. The context
 * matters only on the call that builds the set.
 */
package app.compat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tools.ToolUtils;

public final class ThreadPools {
    /**
     * Volatile so that a thread seeing a non-null value also sees the fully built pools.
     */
    public static volatile ThreadPools instance;
    public static final Object lock;
    public final ThreadPoolExecutor ioExecutor;
    public final ThreadPoolExecutor networkExecutor;
    public final ThreadPoolExecutor singleExecutor;

    static {
        lock = new Object();
    }

    /**
     * Arguments are in the order single, network, io; getInstance passes two identically
     * configured pools for the last two.
     */
    public ThreadPools(ThreadPoolExecutor threadPoolExecutor, ThreadPoolExecutor networkThreadPoolExecutor, ThreadPoolExecutor threadPoolExecutor2) {
        this.singleExecutor = threadPoolExecutor;
        this.networkExecutor = networkThreadPoolExecutor;
        this.ioExecutor = threadPoolExecutor2;
    }

    public static ThreadPools getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have built the instance
                // between the unlocked check and getting the lock.
                if (instance != null) {
                    return instance;
                }
                // Core and maximum size are both 1, and the unbounded queue holds extra tasks, so
                // tasks on this executor run one at a time in submission order.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
                // Created under this lock, before getPoolSizes reads from it.
                if (ToolUtils.instance == null) {
                    ToolUtils.instance = new ToolUtils(2);
                }
                // Core and maximum pool sizes for the two sized executors
                int[] poolSizes = ToolUtils.getPoolSizes(context);
                new Handler(Looper.getMainLooper());
                instance = new ThreadPools(threadPoolExecutor, new ThreadPoolExecutor(poolSizes[0], poolSizes[1], 5L, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy()), new ThreadPoolExecutor(poolSizes[0], poolSizes[1], 5L, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy()));
            }
        }
        return instance;
    }
}
