/*
 * Downloads a whole file over one HTTP connection. It writes from byte 0 of the target file in
 * reads of up to 512 bytes and reports each chunk as progress. The loop ends at the end of the
 * stream, when the item is stopped, when forceStop is called, or when the thread is interrupted. A
 * deleted item ends the run at once, with no further state change. Only a run that ends with no
 * error, stop or force stop marks the item finished and saves it.
 */
package com.drarenex.videodownloader.threads;

import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.utils.VolleyUtils;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileAtOnceRunnable extends Thread {

    private final DownloadItem mDownloadItem;
    private boolean isForceStopped;
    
    public DownloadFileAtOnceRunnable(final DownloadItem inDownloadItem) {
        
        mDownloadItem = inDownloadItem;
        inDownloadItem.resetDownloads();
    }
    
    /**
     * Sets the flag checked after each read and interrupts the thread. The loop's
     * Thread.interrupted check then ends the download after the current chunk.
     */
    public void forceStop() {

        isForceStopped = true;
        interrupt();
    }
    
    public void run() {

        HttpURLConnection conn = null;
        RandomAccessFile f = null;
        BufferedInputStream ipt = null;
        try {
            
            URL url = new URL(mDownloadItem.getmUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200 or 206 goes to the item's error path, and nothing is
            // written to the file.
            if(conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
            
                f = new RandomAccessFile(mDownloadItem.getmLocation() + "/"+mDownloadItem.getmFileName(),"rw");
                f.seek(0);
                int len = 0;
                ipt = new BufferedInputStream(conn.getInputStream());
                byte buf[] = new byte[512];
                do {
        
                    len = ipt.read(buf, 0, buf.length);
                    if(len == -1 || mDownloadItem.isStopped() || isForceStopped) {
                        break;
                    }
                    // Returning here still runs the finally block, but it skips the finished-state
                    // save below.
                    if (mDownloadItem.ismDeleted())
                        return;
        
                        f.write(buf, 0, len);
                        mDownloadItem.notifyProgess(len);
                }
                while (!Thread.interrupted());
    
            } else {
                mDownloadItem.onDownloadError();
            }

        } catch (Exception e) {
            // Every exception, even one while opening the file, is recorded as a network error.
            mDownloadItem.setNetworkError();
        } finally {
            // Closed on every way out: the end of the body, a deletion or an error.
            try {
                if (f != null)
                    f.close();
                if (ipt != null)
                    ipt.close();
            } catch (Exception e) {
            }
            if (conn != null)
                conn.disconnect();
        }
        
        // Reached after a normal loop exit, after an error response and after a caught exception.
        // The flags decide whether the item is stored as finished.
        if (!mDownloadItem.ismError() && !mDownloadItem.isStopped() && !isForceStopped) {
            mDownloadItem.setFinished(true);
            VolleyUtils.storeObjectInDB(mDownloadItem);
        }
    }
    
}
