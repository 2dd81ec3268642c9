/*
 * Fragment that shows the download list kept by the DownloaderService that
 * MainDownloadTabbedActivity holds. The host must implement OnListFragmentInteractionListener, or
 * onAttach throws. onCreateView builds the list from the service's current data, if the service is
 * bound. Each onResume registers the fragment with the activity through setListData, and the
 * activity then pushes new lists through onDownloadData and the empty or non-empty state through
 * handleProgress. The download button's clicks are forwarded to the activity, and the search
 * button asks it to open the browser with no URL.
 */
package com.drarenex.videodownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.adapters.DownloadItemRecyclerViewAdapter;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.services.DownloaderService;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class DownloadItemFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate for the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * A value of 1 or less gives a vertical list, and a larger value gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;

    /**
     * Set in onAttach and cleared in onDetach; handed to the adapter when the view is created.
     */
    private OnListFragmentInteractionListener mListener;
    
    private View mNoDownloadsMsgLayout;
    private TextView mNoDownloadsTxtView;
    private View mProgressBarDownloadInfo;
    private Button mBtnDownloadVideos;
    private Button mSerachVideos;
    private DownloadItemRecyclerViewAdapter mDownloadItemRecycleAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadItemFragment() {
    }

    @SuppressWarnings("unused")
    public static DownloadItemFragment newInstance(int columnCount) {
        DownloadItemFragment fragment = new DownloadItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the default of 1 stays.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadlistfragment_layout, container, false);
        
        mNoDownloadsMsgLayout = view.findViewById(R.id.no_downloads_view);
        mNoDownloadsTxtView = (TextView) view.findViewById(R.id.txt_view_no_downloads_present);
        mProgressBarDownloadInfo = view.findViewById(R.id.progressDownloadInfo);
        mBtnDownloadVideos = (Button) view.findViewById(R.id.btn_download_videos);
        mSerachVideos = (Button) view.findViewById(R.id.btn_search_video);
        
        mSerachVideos.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null URL is passed to the activity's startBrowserActity.
                startBrowserActivity(null);   
            }
        });
        
        mBtnDownloadVideos.setEnabled(true);
        mBtnDownloadVideos.setClickable(true);
        mBtnDownloadVideos.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Goes through the public onClick below, which forwards the button to the
                // activity.
                DownloadItemFragment.this.onClick(v);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.download_recycle_view);
        
        // The check fails only when findViewById returns null. The adapter then stays null, and
        // onDownloadData later does nothing.
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            // This manager is never attached to the list; it only supplies the vertical
            // orientation for the divider.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            
            // Null when the service is not bound yet. The adapter is then built with null, and the
            // real list arrives later through onDownloadData.
            List<DownloadItem> data = this.getBoundServiceData(this.getActivity());
            mDownloadItemRecycleAdapter = new DownloadItemRecyclerViewAdapter(data, mListener, this);
            recyclerView.setAdapter(mDownloadItemRecycleAdapter);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    recyclerView.getContext(),
                    linearLayoutManager.getOrientation());
            recyclerView.addItemDecoration(mDividerItemDecoration);
        }
        return view;
    }
    
    private void startBrowserActivity(String url) {
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null && currentActivity instanceof MainDownloadTabbedActivity) {
            MainDownloadTabbedActivity activity = (MainDownloadTabbedActivity) currentActivity;
            activity.startBrowserActity(url);
        }
    }

    /**
     * Returns the service's list, or null when the host is not MainDownloadTabbedActivity or it
     * has no service yet.
     */
    private List<DownloadItem> getBoundServiceData(FragmentActivity activity) {
        if (activity != null && activity instanceof MainDownloadTabbedActivity) {
            MainDownloadTabbedActivity downloader = (MainDownloadTabbedActivity) activity;
            DownloaderService boundService = downloader.getmDownloadService();
            if (boundService != null) {
                return boundService.getmAllDownloadingUrlInfo();
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here at attach time makes a host without the interface fail at once.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
    
    @Override
    public void onResume () {
        super.onResume();
        
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null && currentActivity instanceof MainDownloadTabbedActivity) {
            MainDownloadTabbedActivity activity = (MainDownloadTabbedActivity) currentActivity;
            // Registered on every resume, so the activity always targets the fragment instance
            // that is currently shown.
            activity.setListData(this);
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
        void onListFragmentInteraction(DownloadItem item, boolean isLongClick);
        void onItemDeleted(DownloadItem item);
        void postRunnable (Runnable inRunnable);
    }
    
    public void onDownloadData(ArrayList<DownloadItem> downloadList) {
        // Does nothing when the view has not been created, because the adapter only exists after
        // onCreateView.
        if (mDownloadItemRecycleAdapter != null) {
            mDownloadItemRecycleAdapter.setData(downloadList);
        }
    }

    /**
     * Needs onCreateView to have run, since the views are used without null checks. It hides the
     * progress bar, then shows the empty message for a null or empty list and hides it otherwise.
     */
    public void handleProgress(List<DownloadItem> info) {
        this.mProgressBarDownloadInfo.setVisibility(View.GONE);
        if (info == null || info.isEmpty()) {
            showNoDownloadsLayout();
        } else {
            hideNoDownloadsLayout();
        }
    }

    private void hideNoDownloadsLayout() {
       
        // Skips the call when the layout is already gone.
        if ( mNoDownloadsMsgLayout.getVisibility() != View.GONE ) {
            mNoDownloadsMsgLayout.setVisibility(View.GONE);
        }

    }

    private void showNoDownloadsLayout() {
        mNoDownloadsTxtView.setText(R.string.no_downloads_msg1);
        mNoDownloadsMsgLayout.setVisibility(View.VISIBLE);
        
    }
    

    /**
     * Public so both the button listener and outside callers can forward a click; nothing happens
     * unless the host is MainDownloadTabbedActivity.
     */
    public void onClick(View btn) {
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null && currentActivity instanceof MainDownloadTabbedActivity) {
            MainDownloadTabbedActivity activity = (MainDownloadTabbedActivity) currentActivity;
            activity.onClick(btn);
        }
    }

}
