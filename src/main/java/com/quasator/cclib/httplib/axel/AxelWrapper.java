/*
 * Runs the axel command-line downloader for one URL and target file, blocking until the process
 * ends. While it runs, download reads the merged output line by line and uses regular expressions
 * to pick out the file size, the progress percentage and the current speed. Percent and speed are
 * volatile, so another thread can poll them through the getters in the meantime. After the process
 * exits, its exit code decides isSuccessDownload.
 */
package com.quasator.cclib.httplib.axel;

import com.quasator.cclib.util.RegexUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class AxelWrapper {
    private static Logger logger = Logger.getLogger(AxelWrapper.class);
    /**
     * The group captures the number in a progress bracket such as "[ 42%", here 42.
     */
    private static final String PAT_PERCENT = "\\[\\s*(\\d+)%";
    /**
     * The group captures a decimal speed with an optional K or M prefix, such as 123.4KB/s from "[
     * 123.4KB/s".
     */
    private static final String PAT_SPEED = "\\[\\s*(\\d+\\.\\d+[KM]?B/s)";
    /**
     * The group captures a byte count that may contain commas, such as 1,234,567, which is
     * stripped to 1234567 before parsing.
     */
    private static final String PAT_SIZE = "([\\d,]+) bytes";
    private Integer code;
    private volatile Integer percent;
    private volatile String speed;
    private Long fileSize;
    private String url;
    private String filePath;
    /**
     * Stays true until download returns, so isSuccessDownload reports false for a download that
     * has not finished.
     */
    private boolean working = true;
    private int connectionNum ;
    private int maxSpeed;
    public AxelWrapper(String url, String filepath, int connectionNum, int maxSpeed) {
        this.url = url;
        this.filePath = filepath;
        this.connectionNum = connectionNum;
        this.maxSpeed = maxSpeed;
    }

    public boolean isSuccessDownload() {
        if (working) return false;
        // code stays null when the process could not be started or waitFor was interrupted; any
        // non-zero exit code also counts as failure.
        if (this.code==null || this.code != 0) return false;
        return true;
    }
    public void download() {
        File dstDir = new File(filePath).getParentFile();
        // Creates missing parent directories first; a bare file name has no parent and is used as
        // given.
        if (dstDir != null && !dstDir.exists()){
            dstDir.mkdirs();
        }
        // Built only for the log line; the process is started from the argument array below.
        // maxSpeed is multiplied by 1024 for -s, so 100 becomes 102400.
        String downloadCommand = String.format("axel -a -n %d -s %d %s -o %s", connectionNum,
                maxSpeed * 1024, url,filePath);
        logger.info(downloadCommand);
        // arguments are passed directly, without a shell, so the url and path are not interpreted
        String[] realcmd = new String[] { "axel", "-a", "-n", String.valueOf(connectionNum), "-s",
                String.valueOf(maxSpeed * 1024), String.valueOf(url), "-o", filePath };
        ProcessBuilder pb = new ProcessBuilder(realcmd);
        pb.directory(new File("/tmp"));
        // Merges stderr into stdout, so one reader drains all output and the process cannot stall
        // on an unread error pipe.
        pb.redirectErrorStream(true);
        InputStreamReader isr = null;
        BufferedReader br = null;
        Process proc = null;
        try {
            proc = pb.start();
            isr = new InputStreamReader(proc.getInputStream());
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                try {
                    if (line.startsWith("File size: ")){
                        String sizeString = RegexUtil.getMatchString(line, PAT_SIZE);
                        if(sizeString!=null){
                            sizeString = sizeString.replace(",", "");
                            this.fileSize = Long.parseLong(sizeString);
                            logger.info("Filesize: "+this.fileSize);
                        }
                    }
                    if (line.startsWith("[")){
                        String percentString = RegexUtil.getMatchString(line, PAT_PERCENT);
                         if (percentString != null)
                             this.percent = Integer.parseInt(percentString);
                        // axel的最后一行进度没有速度，保留上一行的速度
                        String speedString = RegexUtil.getMatchString(line, PAT_SPEED);
                        if (speedString != null)
                            this.speed = speedString;
                    }
                } catch (NumberFormatException e) {
                    logger.error("",e);
                }
            }
            this.code = proc.waitFor();
        } catch (IOException e) {
            logger.error("",e);
        } catch (InterruptedException e) {
            logger.error("",e);
        } finally {
            if (proc != null){
                proc.destroy();
            }
            if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					br = null;
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					isr = null;
				}
			}
        }
        // Set after the finally block, so it flips on the normal path and after a caught
        // IOException or InterruptedException.
        working = false;
    }
    public Integer getReturnCode() {
        return code;
    }

    public Integer getPercent() {
        return percent;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getSpeed() {
        return speed;
    }
    public String getUrl() {
        return url;
    }
    public String getFilePath() {
        return filePath;
    }

}
