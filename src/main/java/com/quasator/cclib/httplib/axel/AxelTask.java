/*
 * Describes a download job for AxelWorker: its URL, its target path, and before and after hooks,
 * where false from either hook sends the job back to the queue.
 */
package com.quasator.cclib.httplib.axel;

public interface AxelTask {
    /**
     * 返回URL地址
     */
    public String getURLAddress();

    /**
     * 在发起http请求前的处理，如检查传入的参数
     * 
     * @return 成功为true，失败为false
     */
    public boolean hookBeforeHttpAction();

    /**
     * 在http请求后的处理，比如，可能对返回结果进行处理
     * 
     * @return 成功为true，失败为false
     */
    public boolean hookAfterHttpAction(boolean isSuccessDownload);

    /**
     * 返回存放下载内容的文件的路径
     */
    public String getFilePath(); 
}
