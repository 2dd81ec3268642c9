/*
 * Shows the device's video folders in a grid, or a list for one column, with a swipe-to-refresh
 * spinner and a sort submenu. onAttach requires the host to implement
 * OnListFragmentInteractionListener, and onCreateView hands that listener to the adapter before
 * calling refreshData. setVideoFolderData shows any cached folders from MediaUtility at once, then
 * starts a MediaFolderThraed with this fragment as its listener, unless one is still alive;
 * results arrive in setFolderData, which moves the view updates onto the UI thread. Choosing a
 * sort item stores a sort code in Settings, rebuilds the menu to match, and reloads the folders.
 */
package com.drasavik.ok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavik.ok.R;
import com.drasavik.ok.adapters.VideoFolderRecyclerViewAdapter;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.interfaces.IMediaFolderListner;
import com.drasavik.ok.media.MediaUtility;
import com.drasavik.ok.thread.MediaFolderThraed;
import com.drasavik.ok.uiutils.ItemDecorationAlbumColumns;
import com.drasavik.ok.utils.Settings;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideoFolderFragment extends Fragment implements IMediaFolderListner,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private TextView mNoVideoTxt;
    private View mProgressView;
    /**
     * Used when the fragment has no arguments; a value of 1 or less gives a single-column list.
     */
    private int mColumnCount = 2;
    /**
     * Kept so a new scan is not started while the previous thread is still alive.
     */
    private MediaFolderThraed mThraed;
    private VideoFolderRecyclerViewAdapter mVideoItemAdapter;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView passes it to the adapter, so onAttach
     * must run first.
     */
    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeToRefresh;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoFolderFragment() {
    }

    @SuppressWarnings("unused")
    public static VideoFolderFragment newInstance(int columnCount) {
        // The count travels in the arguments Bundle, which the fragment manager restores when it
        // re-creates the fragment, so onCreate sees it again.
        VideoFolderFragment fragment = new VideoFolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The submenu is rebuilt from the stored sort code each time the menu is created; 99 is
        // its order among the menu's items.
        SubMenu fileMenu = menu.addSubMenu(Menu.NONE, R.id.action_sort_by, 99, R.string.sort_by);
        // After any descending sort (Settings.SORT_BY_*_DESC) all three ascending items appear.
        // Any other code, SORT_BY_NAME included, offers name descending.
        final int sortType = Settings.getSortType();
        // After an ascending sort, offer the descending variant of that criterion
        if (sortType == Settings.SORT_BY_NAME_DESC ||
                sortType == Settings.SORT_BY_LEN_DESC ||
                sortType == Settings.SORT_BY_DATE_DESC) {
            fileMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
            fileMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
            fileMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);
        } else if(sortType == Settings.SORT_BY_LEN){
            fileMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
            fileMenu.add(Menu.NONE, R.id.action_sort_len_desc, Menu.NONE, R.string.sort_len_desc);
            fileMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);
        }else if(sortType == Settings.SORT_BY_DATE) {
            fileMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
            fileMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
            fileMenu.add(Menu.NONE, R.id.action_sort_date_desc, Menu.NONE, R.string.sort_date_desc);
        } else{
            fileMenu.add(Menu.NONE, R.id.action_sort_name_desc, Menu.NONE, R.string.sort_name_desc);
            fileMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
            fileMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch stores the new code first, so that the rebuilt menu reflects the new choice,
        // and then reloads the list.
        int id = item.getItemId();
        if (id == R.id.action_sort_name) {
            Settings.setSortBy(Settings.SORT_BY_NAME);
            invalidateOptionsMenu();
            sortListData();
            return true;
        } else if (id == R.id.action_sort_name_desc) {
            Settings.setSortBy(Settings.SORT_BY_NAME_DESC);
            invalidateOptionsMenu();
            sortListData();
            return true;
        } else if (id == R.id.action_sort_len) {
            Settings.setSortBy(Settings.SORT_BY_LEN);
            invalidateOptionsMenu();
            sortListData();
            return true;
        }else if (id == R.id.action_sort_len_desc) {
            Settings.setSortBy(Settings.SORT_BY_LEN_DESC);
            invalidateOptionsMenu();
            sortListData();
            return true;
        }  else if (id == R.id.action_sort_date) {
            Settings.setSortBy(Settings.SORT_BY_DATE);
            invalidateOptionsMenu();
            sortListData();
            return true;
        } else if (id == R.id.action_sort_date_desc) {
            Settings.setSortBy(Settings.SORT_BY_DATE_DESC);
            invalidateOptionsMenu();
            sortListData();
            return true;
        }

        return super.onOptionsItemSelected(item);


    }
    private void sortListData(){
        // No sorting happens here; it reloads through refreshData, which does nothing while a scan
        // thread is still alive.
        refreshData();
    }

    private void invalidateOptionsMenu() {
        // Failures while invalidating the menu are caught and dropped.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }catch (Exception e){
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
        mProgressView  = view.findViewById(R.id.progess_indicator);
        mNoVideoTxt= (TextView) view.findViewById(R.id.txt_no_content_msg);
        mNoVideoTxt.setText(R.string.no_videos_present);
        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        GridLayoutManager layoutManager = null;
        // Counts of 1 or less, including 0 or negative, fall back to a linear list.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            layoutManager = new GridLayoutManager(context, mColumnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (layoutManager != null) {
            // Spacing is added only in grid mode, and its column count comes from resources, not
            // from mColumnCount.
            recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                    getResources().getDimensionPixelSize(R.dimen.photos_list_spacing),
                    getResources().getInteger(R.integer.photo_list_preview_columns)));
        }

        // mListener was set in onAttach, which runs before onCreateView.
        mVideoItemAdapter = new VideoFolderRecyclerViewAdapter(mListener);
        recyclerView.setAdapter(mVideoItemAdapter);

        // The first load starts here, while the view is being created.
        refreshData();
        return view;
    }

    private void refreshData() {
        FragmentActivity activity = getActivity();
        if(activity!=null){
          if(setVideoFolderData(activity)){
              // The spinner starts only when a scan thread started, since only a non-cached result
              // from that scan clears it.
              mSwipeToRefresh.setRefreshing(true);
          }
        }
    }

    private boolean setVideoFolderData(FragmentActivity activity){
       if(activity!=null) {
            boolean thraedStartd = false;
            // While a scan is alive this returns false and does not show the cache again.
            if (mThraed == null || !mThraed.isAlive()) {
                boolean isCachPresent = false;
                ArrayList<MediaFolder> cachedFolderData = MediaUtility.getCachedFolderData();
                // A non-empty cache is shown at once with isCached true, so the spinner keeps
                // running while the scan continues.
                if (cachedFolderData != null && !cachedFolderData.isEmpty()) {
                    setFolderData(cachedFolderData, true);
                    isCachPresent = true;
                }
                showProgress(isCachPresent);
                // The thread is told whether cached data is already on screen.
                mThraed = new MediaFolderThraed(this, isCachPresent);
                mThraed.start();
                thraedStartd = true;
            }
            return thraedStartd;
        }
        return false;
    }

    private void showProgress(boolean isCachPresent) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means the adapter is never built without a host listener.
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

    @Override
    public void setFolderData(final ArrayList<MediaFolder> allVideoFiles, final boolean isCached) {
        // May be called off the UI thread, so the view work is posted there; when the fragment has
        // no activity, the result is dropped.
        final FragmentActivity curActivity = getActivity();
        if (curActivity != null) {
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoItemAdapter.setMediaFolderData(allVideoFiles);
                    mVideoItemAdapter.notifyDataSetChanged();
                    try {
                        // The progress view hides for any non-empty result, or for a non-cached
                        // result even if it is empty; for example, a fresh scan that finds nothing
                        // hides it and shows the no-videos text.
                        if (mProgressView != null && allVideoFiles != null && allVideoFiles.size() > 0) {
                            mProgressView.setVisibility(View.GONE);
                        } else if(mProgressView != null && !isCached) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        if (allVideoFiles == null || allVideoFiles.size() == 0) {
                            if (mNoVideoTxt != null) {
                                mNoVideoTxt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mNoVideoTxt != null) {
                                mNoVideoTxt.setVisibility(View.GONE);
                            }
                        }

                        // Only a non-cached result stops the spinner, so the scan, not the cache,
                        // ends the refresh.
                        if (mSwipeToRefresh != null && !isCached) {
                            mSwipeToRefresh.setRefreshing(false);
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    @Override
    public void onRefresh() {
        // When a scan is already running, no new one starts and the spinner from this swipe is
        // stopped at once.
        if (!setVideoFolderData(getActivity())) {
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    public void updateMediaFolder(MediaFolder inUpdatedMediaFolder, ArrayList<VideoFile> deletedMediaList) {
        // Updates are ignored until onCreateView has created the adapter.
        if(mVideoItemAdapter!=null){
            mVideoItemAdapter.updateMediaFolder(inUpdatedMediaFolder,deletedMediaList);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Implemented by the host activity, which onAttach requires; the adapter receives it.
         */
        void onListFragmentInteraction(MediaFolder item);
    }

}
