/*
 * Loads data for a URL in stages. start reads the file cache. If the subclass accepts the cached
 * copy, a meta value is fetched and compared with the one stored in preferences under the meta
 * URL. A match reports no change; otherwise, or when the cached copy is rejected, the data is
 * fetched from the network.
 */
package com.drasavik.ok.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drasavik.ok.HDVideoPlayerApplication;

/**
 *
 * CHECK FOR META NWETWORK REQUEST WITH FALLBACK ON CACHE
 *
 */
public abstract class MetaCheckRequest implements Response.Listener<IParsable>,Response.ErrorListener, IFileSystemCache {

    private Response.Listener<IParsable> mProperDatalistner = new Response.Listener<IParsable>() {

        @Override
        public void onResponse(IParsable response) {
            // Storing the new meta before forwarding the data means the next run can match it and
            // skip the download.
            HDVideoPlayerApplication.storeInDefaultPref(mMetaUrl,mCurMeta);
            MetaCheckRequest.this.onResponse(response);
        }};

        private Response.Listener<IParsable> mMetaObtanedListner = new Response.Listener<IParsable>() {

        @Override
        public void onResponse(IParsable response) {
                EntityMetaData metaData = (EntityMetaData) response;
               String curMeta = HDVideoPlayerApplication.getStringPref(mMetaUrl);
                // A missing stored or fetched meta counts as a change. The comparison ignores
                // case.
                if(curMeta!=null && metaData.getMeta()!=null && curMeta.equalsIgnoreCase( metaData.getMeta()))
            {
                MetaCheckRequest.this.onNoMetachanged();
            }
            else
            {
                mCurMeta = metaData.getMeta();
                VollyUtility.sendGetRequest(mUrl, mParsable, mProperDatalistner, MetaCheckRequest.this);
            }
        }};
        private Response.ErrorListener mMetaErrorListner = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // If the meta request fails, the data is fetched directly. The stored meta is left
                // as it was.
                VollyUtility.sendGetRequest(mUrl, mParsable,MetaCheckRequest.this, MetaCheckRequest.this);
            }};

        protected String mCurMeta;
    private String mMetaUrl;
    private String mUrl;
    private IParsable mParsable;

    public MetaCheckRequest(String inUrl, String inMeta, IParsable inParsable)
    {
        mUrl = inUrl;
        mMetaUrl = inMeta;
        mParsable = inParsable;
    }

    public void start()
    {
        new DownloadFilesTask(mParsable,this).execute(mUrl);
    }

    @Override
    public void onFileSystemCache(IParsable inPasable)
    {
        if(onResponseCached(inPasable))
        {
            // The cached copy was accepted, so first check whether the meta changed before doing a
            // full download.
            VollyUtility.sendGetRequest(mMetaUrl, new EntityMetaData(), mMetaObtanedListner, mMetaErrorListner);
        }
        else
        {
            VollyUtility.sendGetRequest(mUrl,mParsable, this, this);
        }
    }

    public void refresh()
    {
        VollyUtility.sendGetRequest(mUrl, mParsable, this, this);
    }

    public abstract boolean onResponseCached(IParsable inPasable);
    public abstract void onNoMetachanged();

}
