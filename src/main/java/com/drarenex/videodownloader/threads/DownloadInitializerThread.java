/*
 * Decides how a requested URL is downloaded. One connection reads the content length and type. An
 * HTML page goes back to the HTML listener. For anything else, a ten-byte range probe near the end
 * checks whether the server answers with partial content. A 206 answer leads to an item split into
 * BLOCK_SIZE ranges. Any other answer, or a length of 1 to 10, leads to a single-thread item. In
 * both cases the target file is created, the item is stored and passed to the download listener,
 * and the HTML listener is told the background download started.
 */
package com.drarenex.videodownloader.threads;

import com.drarenex.videodownloader.entity.DownloadInfo;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.utils.HtmlLinkListner;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.utils.VolleyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class DownloadInitializerThread extends Thread {
    
    /**
     * mLocation and mFileName are replaced by the chosen folder and the created file name before
     * the item is built.
     */
    private String mLocation;
    private String mFileName;
    private String mUrl;
    private IDownloadFile mDownloadListner;
    private HtmlLinkListner mHtmlDownloadListner;
    /**
     * Thread count for the multi-block item only.
     */
    private final int mNoOfThreads;
    
    public DownloadInitializerThread(final String inLocation, final String inFileName,
            final String inUrl, final HtmlLinkListner inHtmlLinkListner,
            final int inNoOfThreads) {
        
        mLocation = inLocation;
        mFileName = inFileName;
        mUrl = inUrl;
        mHtmlDownloadListner = inHtmlLinkListner;
        mNoOfThreads = inNoOfThreads;
    }
        
    public void setDownloadListner(IDownloadFile inDownloadListner) {
        
        mDownloadListner = inDownloadListner;
    }
    
    public void run() {
        
        URL url;
        try {
            
            url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // These one-minute timeouts apply to this first request only. The probe connection
            // sets none.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            // The length picks the path below: above 10 leads to a range probe, 1 to 10 to a
            // single-thread download, and anything else to an error report.
            long length = Utility.getLong(conn.getHeaderField("content-length"));
            
            String contentType = conn.getContentType();
            
            // Disconnected before any body is read, since only the headers were needed.
            conn.disconnect();
            
            if(contentType != null && contentType.contains("text/html")) {
                
                // With no HTML listener an HTML page is neither downloaded nor reported. The run
                // just clears the listeners below.
                if(mHtmlDownloadListner != null) {
                    
                    mHtmlDownloadListner.onHtmlLink(mUrl);
                    mHtmlDownloadListner = null;
                    mDownloadListner = null;
                    return;
                    
                }
            }
            
            else {

                if (length > 10) {
                    
                    // Probe with a small range request to see whether the server supports partial downloads
                    conn = (HttpURLConnection) url.openConnection();
                    // For a length of 5000 this sends "bytes=4990-5000".
                    conn.setRequestProperty("Range", "bytes=" + (length-10) + "-" + length);
                    int probeCode = conn.getResponseCode();
                    // Only the status is wanted, so the probe's body is not read.
                    conn.disconnect();
                    if (probeCode != 206) {

                        downloadFileInSingleThread(length, contentType);
                    } else {
                            
                        LinkedList<DownloadInfo> downloadQueue = new LinkedList<DownloadInfo>(); 
                        
                        final long noOfBlocks = VolleyUtils.getBlockCount(length);
                        // The folder is chosen from the content type before the file is created.
                        // The name that file creation returns is the one the item records.
                        mLocation = Utility.getDownloadFolder(contentType, mLocation);
                        mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, length, true, mUrl);
                        // Blocks are BLOCK_SIZE (524288) bytes, and the last one runs to length-1.
                        // For example, with length 1200000 and a block count of 3 the blocks are
                        // 0-524287, 524288-1048575 and 1048576-1199999.
                        for (int i = 0; i < noOfBlocks; i++) {
                            
                            // Casting to long before multiplying keeps offsets above the int range
                            // from overflowing.
                            long start = (long) VolleyUtils.BLOCK_SIZE * i;
                            long end;
                            if(i < noOfBlocks-1)
                                end = VolleyUtils.BLOCK_SIZE + start - 1;
                            else
                                end = length - 1;
                            
                
                            downloadQueue.add(new DownloadInfo(i, start, end));
                        }
                        // The item gets the full block queue and the configured thread count.
                        final DownloadItem downloadItem =  new DownloadItem(downloadQueue, mUrl, mLocation,
                                mFileName, mNoOfThreads, length, false, contentType);
                        downloadItem.setNoOfBytes(Utility.formatBytes(length));
                        // Stored first, so the workers' saves update this row. setDownloadListner
                        // must be called before start. Otherwise this throws, and the error is
                        // reported through the HTML listener.
                        VolleyUtils.storeObjectInDB(downloadItem);
                        mDownloadListner.startDownloadService(downloadItem);
                        
                        if(mHtmlDownloadListner != null)
                            mHtmlDownloadListner.onDownloadBgDownloadStarted();
                    } 
                }
                else {
                    // A length of 0 with an HTML listener is reported as a download error. With no
                    // listener, nothing is started or reported.
                    if (length > 0)
                        downloadFileInSingleThread(length, contentType);
                    else if (mHtmlDownloadListner != null) {
                        
                        mHtmlDownloadListner.onDownloadError(mUrl);
                        mHtmlDownloadListner = null;
                        mDownloadListner = null;
                        return;
                    }
                    
                }
            }
            mHtmlDownloadListner = null;
            mDownloadListner = null;
            
        } catch (IOException e) {
            
            // IOException and every other exception are reported the same way. These paths do not
            // clear the listener fields.
            e.printStackTrace();
            if(mHtmlDownloadListner != null)
                mHtmlDownloadListner.onDownloadError(mUrl);
        } catch (Exception e) {
            if(mHtmlDownloadListner != null)
                mHtmlDownloadListner.onDownloadError(mUrl);
            e.printStackTrace();
        }
    }
        
    /**
     * The single-thread item gets an empty block queue and a thread count of 1. A failure here is
     * reported to the HTML listener as a download error.
     */
    private void downloadFileInSingleThread(final long inLength, final String inContentType) {
        
        try {
            LinkedList<DownloadInfo> list = new LinkedList<DownloadInfo>();
            mLocation = Utility.getDownloadFolder(inContentType, mLocation);
            mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, inLength, true, mUrl);
            final DownloadItem downloadItem = new DownloadItem(list, mUrl, mLocation, mFileName, 1, inLength, true, inContentType);
            VolleyUtils.storeObjectInDB(downloadItem);
            mDownloadListner.startDownloadService(downloadItem);

            if(mHtmlDownloadListner != null)
                mHtmlDownloadListner.onDownloadBgDownloadStarted();
            
            // Only the download listener is cleared here. run clears both fields after this
            // returns.
            mDownloadListner = null;
            mDownloadListner = null;
        } catch (Exception e) {
            if(mHtmlDownloadListner != null)
                mHtmlDownloadListner.onDownloadError(mUrl);
        }
    }
    
}
