/*
 * Static helpers that queue GET requests through the shared Volley queue. They also read and write
 * raw response text in a CachedRequest folder, one file per URL, named by the URL string's
 * hashCode. GsonRequest calls cacheData after parsing, and DownloadFilesTask calls getCacheData
 * before any network call.
 */
package com.drasavik.ok.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.drasavik.ok.HDVideoPlayerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public class VollyUtility {
    /**
     * 60 * 1000 = 60,000 ms socket timeout for the overload without headers.
     */
    private static int initialTimeoutMs = 60 * 1000;
    private static final String CACHE_FOLDER_NAME = "CachedRequest";
    public static void sendGetRequest(String inUrl, IParsable inParasable,Response.Listener<IParsable> inListner,Response.ErrorListener inErrorListner) {

        GsonRequest request = new GsonRequest(Request.Method.GET,
        		inUrl, inParasable, inListner,
        		inErrorListner);

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        request.setShouldCache(true);
        // One retry with a backoff multiplier of 1.0. The retry's timeout is therefore 60,000 +
        // 60,000 * 1.0 = 120,000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, 1, 1.0f));
        queue.add(request);
    }
    public static void sendGetRequest(String inUrl, IParsable inParasable, Response.Listener<IParsable> inListner, Response.ErrorListener inErrorListner,HashMap<String,String> headers) {

        GsonRequest request = new GsonRequest(Request.Method.GET,
                inUrl, inParasable, inListner,
                inErrorListner);
        // Unlike the other overload, setShouldCache is not called here, so Volley's default
        // applies.
        request.setHeaders(headers);
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // 300,000 ms, five minutes, for the first attempt, with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));

        queue.add(request);
    }
    public static String getCacheData(Context inContext,String inURL)
    {
        try{

            // The file name must match the one cacheData builds: the decimal inURL.hashCode(),
            // which can be negative.
            File curFile = new File(getCacheDirectory(inContext)+"/"+inURL.hashCode());
            if(curFile.exists())
            {
                FileInputStream input = new FileInputStream(curFile);
                char[] cBuffer = new char[1024];
                int iRead;
                Reader InReader = new InputStreamReader(input);
                StringBuilder StrResp = new StringBuilder();
                try {

                    do

                    {

                        // read returns -1 at end of stream, which ends the loop. Only positive
                        // counts are appended.
                        iRead = InReader.read(cBuffer, 0, cBuffer.length);

                        if(iRead>0)

                            StrResp.append(cBuffer, 0, iRead);

                    } while(iRead>=0);
                } finally {
                    input.close();
                    InReader.close();
                }

                return StrResp.toString();
            }
            else
                return null;


        }catch(Exception e)
        {
            // Null covers both a missing file and any read failure.
            return null;
        }
    }
    /**
     * Creates the CachedRequest folder under the external cache directory on demand, or under the
     * internal one while external storage is not available.
     */
    private static String getCacheDirectory(Context inContext)
    {
 	    File cacheDirectory = inContext.getExternalCacheDir();
 	    if (cacheDirectory == null) {
 	        cacheDirectory = inContext.getCacheDir();
 	    }
 	    File folder = new File(cacheDirectory.getAbsoluteFile()+"/"+CACHE_FOLDER_NAME);
 	    if (!folder.exists()) {
 	    	folder.mkdirs();
         }
 	    return folder.getAbsolutePath();
    }
    public static void cacheData(String inFileData, String inURL) throws IOException
    {
        try {

            File curFile = new File(getCacheDirectory(HDVideoPlayerApplication.getContext()) + "/" + inURL.hashCode());
            if (!curFile.exists())
                curFile.createNewFile();

            // FileOutputStream truncates an existing file, so each call replaces the earlier text
            // for that URL.
            FileOutputStream outputStram = new FileOutputStream(curFile);
            try {
                // getBytes uses the platform default charset, which is also what the
                // InputStreamReader in getCacheData decodes with.
                outputStram.write(inFileData.getBytes());
                outputStram.flush();
            } finally {
                outputStram.close();
            }
        }catch(Exception e)
        {

        }
    }
}
