/*
 * Thread that loops forever taking HttpTask objects from its HttpQueue. Each task gets its before
 * hook, then a GET request with the task's parameters and request strategy, then its after hook
 * with the response. Any failure puts the task back at the queue's tail.
 */
package com.quasator.cclib.httplib.pool;

import com.quasator.cclib.httplib.HttpWrapper;
import com.quasator.cclib.httplib.strategy.HttpRequestStrategy;
import com.quasator.cclib.util.TimeUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class HttpWorker extends Thread {
    private static Logger logger = Logger.getLogger(HttpWorker.class);
    private HttpQueue queue;
    /**
     * Volatile because HttpQueue reads it from another thread for status reports.
     */
    public volatile HttpTask curTask;

    public HttpWorker(HttpQueue q) {
        this.queue = q;
    }

    @Override
    public void run() {
        while (true) {
            work();
            TimeUtil.sleep(queue.getSleepInterval());
        }
    }

    private void work() {
        curTask = queue.pollTask();
        if (curTask == null)
            return;
        // Re-queued immediately with no pause, so the task runs again once the tasks ahead of it
        // are taken.
        if (!handle(curTask))
            queue.addTask(curTask);
        // Cleared so status reports stop listing this worker as busy.
        curTask = null;

    }
    private boolean handle(HttpTask task) {
        if (!task.hookBeforeHttpAction()) {
            logger.error("error before task ");
            return false;
        }
        Map<String, String> paramMap = task.getRequestParamMap();

        HttpRequestStrategy strategy = task.getStrategy();
        String url = task.getURLAddress();
        HttpWrapper wrapper = new HttpWrapper(strategy);
        String res = wrapper.retrieve(url, HttpWrapper.HttpMethod.GET, paramMap,10);
        // A null response is treated as a communication failure, and the task is retried.
        if (res == null) {
            logger.warn("Http communication error");
            return false;
        }
        if (!task.hookAfterHttpAction(res, strategy, url)) {
            logger.error("error after task ");
            return false;
        }
        return true;
    }
}
