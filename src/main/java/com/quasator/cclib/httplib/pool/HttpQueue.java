/*
 * Keeps a fixed pool of HttpWorker threads that share one waiting list of HTTP tasks. The
 * constructor starts them immediately. Each worker repeatedly takes the head task, performs the
 * request and re-appends the task when handling fails. Callers add work with addTask, and the two
 * appendStatusElement methods write snapshots of the queue and the busy workers into an XML
 * element.
 */
package com.quasator.cclib.httplib.pool;

import com.quasator.cclib.httplib.QueryStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.dom4j.Element;

public class HttpQueue {
    /** 下载链接的等候队列 */
    private ConcurrentLinkedQueue<HttpTask> tasks;
    /** 最大线程数 */
    private int maxWorkerNum;
    /** worker的队列 */
    private List<HttpWorker> workers;
    /** 工作线程等待任务队列的时间间隔 */
    private int sleepInterval = 10;

    public HttpQueue(int workerNum, int sleepInterval) {
        // Created before initialize because the started workers poll it right away.
        this.tasks = new ConcurrentLinkedQueue<HttpTask>();
        this.workers = new ArrayList<HttpWorker>();
        this.maxWorkerNum = workerNum;
        this.sleepInterval = sleepInterval;
        initialize();
    }
    private void initialize() {
        for (int i = 0; i < maxWorkerNum; i++) {
            HttpWorker hw = new HttpWorker(this);
            hw.start();
            workers.add(hw);
        }
    }
    public void appendStatusElement(Element pool) {
        Element queue = pool.addElement("httpqueue");
        queue.addAttribute("waitlength", tasks.size() + "");
        queue.addAttribute("maxworkernum", maxWorkerNum + "");
        int workernum = 0;
        // Lists only busy workers, and workernum counts them; curTask is read once because the
        // worker may clear it concurrently.
        for (HttpWorker w : workers) {
            HttpTask curTask = w.curTask;
            if (curTask == null)
                continue;
            workernum ++ ;
            Element workerElem = queue.addElement("worker");
            workerElem.addAttribute("url", curTask.getURLAddress());
            workerElem.addAttribute("param", QueryStringUtil.createQueryString(curTask.getRequestParamMap()));
        }
        queue.addAttribute("workernum", workernum+"");
    }
    /**
     * Takes an element name from the caller; unlike the other variant, worknum is the total pool
     * size, busy or not, and no busy count is written.
     */
    public void appendStatusElement(Element pool, String elementName) {
        Element queue = pool.addElement(elementName);
        queue.addAttribute("length", tasks.size() + "");
        queue.addAttribute("worknum", workers.size() + "");
        
        for (HttpWorker w : workers) {
            HttpTask curTask = w.curTask;
            if (curTask == null)
                continue;
            Element workerElem = queue.addElement("worker");
            workerElem.addAttribute("url", curTask.getURLAddress());
            workerElem.addAttribute("param", QueryStringUtil.createQueryString(curTask.getRequestParamMap()));
        }
    }
    public int getQueueSize() {
        return tasks.size();
    }
    
    /**
     * 将Http任务加入到队列中
     */
    public boolean addTask(HttpTask t) {
        // The queue is unbounded, so offer always returns true.
        return tasks.offer(t);
    }

    /**
     * 提取一个Http任务
     */
    public HttpTask pollTask() {
        return tasks.poll();
    }
    public int getSleepInterval() {
        return sleepInterval;
    }
    public void setSleepInterval(int sleepInterval) {
        this.sleepInterval = sleepInterval;
    }

}
