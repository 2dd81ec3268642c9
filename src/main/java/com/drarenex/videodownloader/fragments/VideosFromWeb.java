/*
 * Fragment that lists web video entries loaded from a remote configuration, with swipe-to-refresh.
 * onCreateView sets up an empty adapter and calls startPluginsDataDownload, which shows a spinner
 * and runs startDownload on a new thread. startDownload shows any cached list first. It then
 * compares the meta text stored in the default preferences, keyed by the meta URL, with the
 * server's meta to decide whether to fetch the list again. All UI changes go through
 * runOnUiThread, which drops them once the fragment has no activity. The host must implement
 * OnListFragmentInteractionListener.
 */
package com.drarenex.videodownloader.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.VideoFromWeb;
import com.drarenex.videodownloader.entity.VideoFromWebData;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.VolleyUtils;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideosFromWeb extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * 1 or less gives a vertical list; a larger value gives a grid.
     */
    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    /**
     * Created empty in onCreateView and later filled only through setData.
     */
    private WebVideoDataRecyclerViewAdapter mVideoDataAdapter;
    private View mProgressbarWebVideos;
    
    private View mNoWebVideosLayout;
    private TextView mTxtNoWebVideos;
    private Button mSearchWebVideos;
    /**
     * Search URL used by the empty state when nothing was downloaded.
     */
    private String mDefaultWebVideoSearch;
    private String mDefaultNoWebVideosTxt;
    private SwipeRefreshLayout mSwipeToRefresh;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideosFromWeb() {
    }

    @SuppressWarnings("unused")
    public static VideosFromWeb newInstance(int columnCount) {
        VideosFromWeb fragment = new VideosFromWeb();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webvideodata_list, container, false);

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.list);
        mProgressbarWebVideos = view.findViewById(R.id.progressWebVideos);
        mNoWebVideosLayout = view.findViewById(R.id.ll_no_webvideos);
        mTxtNoWebVideos = (TextView) view.findViewById(R.id.txt_view_no_webvideos);
        mSearchWebVideos = (Button) view.findViewById(R.id.btn_search_webvideos);
        mDefaultNoWebVideosTxt = getString(R.string.msg_no_plugins_found);
        // The default engine prefix is followed by an already URL-encoded query.
        mDefaultWebVideoSearch = Constants.getDefaultSearchEngine() + "Hot%20Videos";
        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);
        
        // Set the adapter
        if (recycleView instanceof RecyclerView) {
            Context context = view.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            if (mColumnCount <= 1) {
                recycleView.setLayoutManager(layoutManager);
            } else {
                layoutManager = new GridLayoutManager(context, mColumnCount);
                recycleView.setLayoutManager(layoutManager);
            }
            // The null list makes getItemCount return 0 until setData runs.
            mVideoDataAdapter = new WebVideoDataRecyclerViewAdapter(null, mListener);
            recycleView.setAdapter(mVideoDataAdapter);

            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    recycleView.getContext(),
                    layoutManager.getOrientation());
            recycleView.addItemDecoration(mDividerItemDecoration);
            
        }
        
        startPluginsDataDownload();

        return view;
    }

    private void startPluginsDataDownload() {
        
        // The spinner is shown only when nothing is listed, so a refresh over existing entries
        // leaves the list on screen.
        if (mVideoDataAdapter == null || mVideoDataAdapter.getItemCount() == 0) {
            
            mProgressbarWebVideos.setVisibility(View.VISIBLE);
            mNoWebVideosLayout.setVisibility(View.GONE);
        }
        // start the download from server on another thread other than UI.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Network and file work runs off the UI thread. Each run uses two URLs from
                // DownloadApplication.getConfigUrl: one for the small meta text and one for the
                // full list.
                startDownload(DownloadApplication.getConfigUrl("https://config.example/plugin/com.drarenex.videodownloader.meta.txt"),
                        DownloadApplication.getConfigUrl("https://config.example/plugin/com.drarenex.videodownloader.txt"));
            }
        }).start();
    }
    
    /**
     *  setting from cache, then replace by updating new one.
     * @param inMetaUrl
     * @param inDataUrl
     */
    private void startDownload(String inMetaUrl, String inDataUrl) {
        
        // try to read the saved configuration from cache.
        boolean isCachedDataPresent = false;
        // A valid non-empty cached list is put on screen before any network call.
        VideoFromWebData cachedData = handleCachedData(inDataUrl);
        
        if (cachedData != null) {
             boolean isSet = setData(cachedData, true);
             if(isSet) {
                 isCachedDataPresent = true;
             }
        }
        // The stored meta is saved under the meta URL string itself.
        String storedMeta = DownloadApplication.getDefaultPref().getString(inMetaUrl, null);
        
        // meta info present means, some time in past data downloaded fully at least once.
        // check if we have fresh resource or not.
        if (storedMeta != null && isCachedDataPresent) {
           // store the meta here after download.
           
            byte[] metabyte = VolleyUtils.getDataFromServer(inMetaUrl);
            // This fetch happens only when both a cached list and a stored meta exist. If the
            // texts are equal ignoring case (stored "v1", server "V1"), nothing is downloaded;
            // otherwise the list is fetched again.
            if (metabyte != null) {
                String metaStr = new String(metabyte);
                
                if (storedMeta != null && storedMeta.equalsIgnoreCase(metaStr)) {
                    dataNotChanged(cachedData);
                } else {
                    // download the real content
                    // The new meta value is stored once the new list is downloaded, so the next
                    // start compares against it.
                    if (downloadData(inDataUrl, true)) {
                        // The meta is saved only after a successful fetch, so a failed download is
                        // retried on the next start.
                        DownloadApplication.getDefaultPref().edit().putString(inMetaUrl, metaStr).apply();
                    }
                }
            } else {
                // The meta fetch failed. setData posted its runnable first from this same thread,
                // so the cached list is already in the adapter when this runs, and only the
                // spinners stop.
                noDataPresent(mDefaultNoWebVideosTxt, mDefaultWebVideoSearch);
            }
        } else {
            // The meta of a fully downloaded list is stored, so the next start can check it.
            byte[] metabyte = VolleyUtils.getDataFromServer(inMetaUrl);
            if (downloadData(inDataUrl, true) && metabyte != null) {
                DownloadApplication.getDefaultPref().edit().putString(inMetaUrl, new String(metabyte)).apply();
            }
        }
    }
    
    /**
     * Reads the cached file for the data URL from VolleyUtils' app data folder and parses it. It
     * returns null for a missing file, any read or parse exception, or an empty list, and the
     * caller then goes to the network.
     */
    private VideoFromWebData handleCachedData(String inDataUrl) {
        // read from cache.
        try {
            byte[] fileCachedData = VolleyUtils.getFileData(inDataUrl, VolleyUtils.FOLDER_APP_DATA);
            if (fileCachedData != null) {
                String cachedData = new String(fileCachedData);
                VideoFromWebData data = VideoFromWebData.parseData(cachedData);
                if (data.mWebVideosList != null && data.mWebVideosList.size() > 0 ) {
                    return data;
                }
            }
        } catch (Exception e) {
            // all sort of exception while reading from app_data file.
        }
        return null;
    }

    /**
     * Posts to the UI thread, stops both spinners, and shows the empty-state text only while the
     * adapter has no items. The button in that state restarts the whole download.
     */
    private void noDataPresent(final String inText, final String inUrl) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                stopProgressBar();
                
                if (mVideoDataAdapter != null) {
                    if (mVideoDataAdapter.getItemCount() <= 0) {
                        mNoWebVideosLayout.setVisibility(View.VISIBLE);
                        mTxtNoWebVideos.setText(inText);
                        mSearchWebVideos.setOnClickListener( new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                startPluginsDataDownload();
                            }
                        });
                    }
                }
                
            }
        });
    }
    
    private void startBrowserActivity(String url) {
        // Forwards the URL only when the host is MainDownloadTabbedActivity.
        Activity currentActivity = getActivity();
        if (currentActivity != null && currentActivity instanceof MainDownloadTabbedActivity) {
            MainDownloadTabbedActivity activity = (MainDownloadTabbedActivity) currentActivity;
            activity.startBrowserActity(url);
        }
    }

    private void dataNotChanged(VideoFromWebData cachedData) {
        // cached data is still current; only stop the progress and show the search hint if needed.
        if (cachedData != null) {
            // The cached list is already shown, so the adapter is non-empty and this only stops
            // the spinners.
            noDataPresent(cachedData.mSearchString, cachedData.mSearchUrl);
        }
    }
    
    /**
     * Returns true whenever VolleyUtils.getData produced data, even with an empty list; in that
     * case the server's own search text replaces the defaults. A null result shows the default
     * message and URL.
     */
    private boolean downloadData(String inUrl, boolean withCacheUse) {
      
        VideoFromWebData data = VolleyUtils.getData(inUrl, withCacheUse);
        
        if (data != null) {
            boolean isSet = setData(data, false);
            
            if (!isSet) {
                noDataPresent(data.mSearchString, data.mSearchUrl);
            }
        } else {
            noDataPresent(mDefaultNoWebVideosTxt,  mDefaultWebVideoSearch);
        }
        return data != null;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VideoFromWeb item);
    }

    /**
     * Returns true only for a non-empty list; the adapter update and spinner stop are posted to
     * the UI thread. The result depends only on the data, not on whether the post reached the UI.
     */
    public boolean setData(final VideoFromWebData data, final boolean isFromCache) {
        boolean isSet = false;
        if (data != null) {
            if (data.mWebVideosList != null && data.mWebVideosList.size() > 0) {
                isSet = true;
                // you have data to set.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mVideoDataAdapter.setData(data);
                        stopProgressBar();
                    }
                });
            }
        }
        return isSet;
    }
    
    @Override
    public void onRefresh() {
        // A pull repeats the whole cache-then-network sequence.
        startPluginsDataDownload();
    }
    
    private void stopProgressBar() {
        // The null checks allow calls before the views exist.
        if (mProgressbarWebVideos != null) {
            mProgressbarWebVideos.setVisibility(View.GONE);
        }
        
        if (mSwipeToRefresh != null) {
            mSwipeToRefresh.setRefreshing(false);
        }
    }
    
    private void runOnUiThread(Runnable inRunnable) {
        // getActivity is null once detached, so the runnable is dropped without running.
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(inRunnable);
        }
    }
}
