/*
 * Loads the text saved on disk for a URL on a background thread and feeds it to the given parser.
 * The same parser object is then handed to the listener on the main thread.
 */
package com.drasavik.ok.volley;

import android.os.AsyncTask;

import com.drasavik.ok.HDVideoPlayerApplication;

/**
 * Reads a cached response from disk in the background, parses it and reports back to the listener.
 */
class DownloadFilesTask extends AsyncTask<String, Integer, IParsable> {
    private IParsable mParsable;
    private IFileSystemCache mListner;

    public DownloadFilesTask(IParsable inParsable,IFileSystemCache inListner)
    {
        mParsable = inParsable;
        mListner = inListner;
    }
    @Override
    protected IParsable doInBackground(String... inFiles) {
        try {
            // getCacheData returns null when no file exists, and that null is passed straight to
            // parseData. Any exception is swallowed, so onPostExecute still reports the parser.
            String cachedData = VollyUtility.getCacheData(HDVideoPlayerApplication.getContext(),inFiles[0]);
            mParsable.parseData(cachedData);

        }
        catch (Exception e)
        {
        }

        return mParsable;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(IParsable result) {

        mListner.onFileSystemCache(mParsable);
    }
}
