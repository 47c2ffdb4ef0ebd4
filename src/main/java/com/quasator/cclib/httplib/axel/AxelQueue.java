/*
 * Keeps a pool of download threads that share one waiting list of tasks. The constructor starts a
 * fixed number of AxelWorker threads at once. Each worker repeatedly takes the head task,
 * downloads it with the given connection count and speed limit, and appends it again when a hook
 * reports failure. Callers feed work through addTask, and appendStatusElement writes a snapshot of
 * the waiting length and each busy worker's URL and progress into an XML element.
 */
package com.quasator.cclib.httplib.axel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.dom4j.Element;

public class AxelQueue {
    /** 下载链接的等候队列 */
    private ConcurrentLinkedQueue<AxelTask> tasks;
    /** 最大线程数 */
    private int maxWorkerNum;
    /** worker的队列 */
    private List<AxelWorker> workers;
    /** 工作线程等待任务队列的时间间隔 */
    private int sleepInterval = 10;
    private int axelConnectionNum;
    private int axelMaxSpeed;
    public AxelQueue(int workerNum, int connectionNum, int maxSpeed,
            int sleepInterval) {
        // The queue and the interval are set before initialize because the started workers poll
        // the queue and read the interval right away.
        this.tasks = new ConcurrentLinkedQueue<AxelTask>();
        this.workers = new ArrayList<AxelWorker>();
        this.maxWorkerNum = workerNum;
        this.axelConnectionNum = connectionNum;
        this.axelMaxSpeed = maxSpeed;
        this.sleepInterval = sleepInterval;
        initialize();
    }
    private void initialize() {
        for (int i = 0; i < maxWorkerNum; i++) {
            AxelWorker aw = new AxelWorker(this, this.axelConnectionNum,
                    this.axelMaxSpeed);
            aw.start();
            workers.add(aw);
        }
    }
    public void appendStatusElement(Element pool) {
        Element queue = pool.addElement("axelqueue");
        queue.addAttribute("waitlength", tasks.size() + "");
        queue.addAttribute("maxworkernum", maxWorkerNum + "");
        int workernum = 0;
        for (AxelWorker w : workers) {
            // curTask is read once into a local because the worker thread may clear it between the
            // null check and its use.
            AxelTask curTask = w.curTask;
            if (curTask == null)
                continue;
            workernum ++ ;
            Element workerElem = queue.addElement("worker");
            workerElem.addAttribute("url", curTask.getURLAddress());
            if (w.wrapper != null){
                // Before the first progress line is parsed, getPercent returns null, and the
                // concatenation turns that into the text "null".
                workerElem.addAttribute("percent", w.wrapper.getPercent()+"");
                workerElem.addAttribute("speed", w.wrapper.getSpeed());
            }
        }
        queue.addAttribute("workernum", workernum+"");
    }
    public int getQueueSize() {
        return tasks.size();
    }
    
    /**
     * 将下载任务加入到队列中
     */
    public boolean addTask(AxelTask t) {
        // The queue is unbounded, so offer always returns true.
        return tasks.offer(t);
    }

    /**
     * 提取一个下载任务
     */
    public AxelTask pollTask() {
        return tasks.poll();
    }
    public int getSleepInterval() {
        return sleepInterval;
    }
    public void setSleepInterval(int sleepInterval) {
        this.sleepInterval = sleepInterval;
    }

}
