/*
 * Runs one endless download loop per thread. It takes a task from its AxelQueue, runs the before
 * hook, downloads through a new AxelWrapper and passes the outcome to the after hook. It re-queues
 * the task when either hook returns false.
 */
package com.quasator.cclib.httplib.axel;

import com.quasator.cclib.util.TimeUtil;

import org.apache.log4j.Logger;

public class AxelWorker extends Thread {
    private static Logger logger = Logger.getLogger(AxelWorker.class);
    public AxelQueue queue;
    /**
     * Volatile because AxelQueue reads curTask and wrapper from another thread to report status.
     */
    public volatile AxelTask curTask;
    private int connectionNum;
    private int maxSpeed;
    public volatile AxelWrapper wrapper;

    public AxelWorker(AxelQueue q,int connectionNum, int maxSpeed) {
        this.queue = q;
        this.connectionNum = connectionNum;
        this.maxSpeed = maxSpeed;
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
        if (!handle(curTask)) {
            // Pauses briefly and then appends the failed task to the tail, so it is retried after
            // the tasks already waiting.
            TimeUtil.sleep(5);
            queue.addTask(curTask);
        }
        // Cleared so the status report no longer lists this worker as busy.
        curTask = null;

    }
    private boolean handle(AxelTask task) {
        if (!task.hookBeforeHttpAction()) {
            logger.error("error before task ");
            return false;
        }
        wrapper = new AxelWrapper(task.getURLAddress(), task.getFilePath(), connectionNum,maxSpeed );
        logger.info("Begin download "+task.getURLAddress());
        wrapper.download();
        logger.info("finish download. code=" +wrapper.getReturnCode());
        boolean downloadStatus = wrapper.isSuccessDownload();
        // A failed download is retried only if hookAfterHttpAction returns false for it.
        return task.hookAfterHttpAction(downloadStatus);
    }
}
