/*
 * Lists favourite videos loaded from the shared CommentsDataSource singleton. onViewCreated looks
 * up the views, takes the data source and installs the adapter; onResume, the refresh menu item
 * and swipe-to-refresh all go through refresh, which shows the progress view and starts a
 * GetAllFavourateInfoTask with this fragment as its listener. The task's result arrives in
 * onFavDataObtained, which fills the adapter, shows or hides the empty message and stops both
 * progress indicators. refresh needs the views and data source set in onViewCreated, so it must
 * not run before the view exists.
 */
package com.drasavik.ok.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavik.ok.R;
import com.drasavik.ok.adapters.FavVideosRecycleAdaper;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.interfaces.IFavourateDBListner;
import com.drasavik.ok.tasks.GetAllFavourateInfoTask;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment implements IFavourateDBListner, SwipeRefreshLayout.OnRefreshListener {
    protected CommentsDataSource databaseHelper;
    protected TextView mNoVideoTxt;
    private SwipeRefreshLayout mSwipeToRefresh;
    private View progessIndicator;

    private FavVideosRecycleAdaper mFavVideoAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refresh();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Returns true only after a load task has started; callers use the result to decide whether
     * the swipe spinner should keep spinning until onFavDataObtained clears it.
     */
    protected boolean refresh() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            progessIndicator.setVisibility(View.VISIBLE);
            new GetAllFavourateInfoTask(this,databaseHelper).execute();
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_folder_list,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        RecyclerView mediaList = (RecyclerView) rootView.findViewById(R.id.list);
        progessIndicator = rootView.findViewById(R.id.progess_indicator);
        mNoVideoTxt= (TextView) rootView.findViewById(R.id.txt_no_content_msg);
        mSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);

        // Protected so a subclass can supply a different empty-list message; it needs mNoVideoTxt,
        // found just above.
        setNoFavText();
        // Assigned here, before onResume calls refresh, which hands it to the task.
        databaseHelper = CommentsDataSource.getInstance();


        mFavVideoAdapter = new FavVideosRecycleAdaper();
        mediaList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        mediaList.setAdapter(mFavVideoAdapter);

    }

    protected void setNoFavText() {
        mNoVideoTxt.setText(R.string.no_favourite_selected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is turned on only when a load actually started, because only then will
        // onFavDataObtained turn it off again.
        if(refresh()){
            if(mSwipeToRefresh!=null) {
                mSwipeToRefresh.setRefreshing(true);
            }
        }
    }

    @Override
    public void onFavDataObtained(ArrayList<FavourateInfo> result) {
        // Any exception while updating views is caught and dropped, which also skips the steps
        // after the one that failed.
        try {
            mFavVideoAdapter.setData(result);
            mFavVideoAdapter.notifyDataSetChanged();
            // A null result and an empty list both show the no-favourites message.
            if (result == null || result.isEmpty()) {
                mNoVideoTxt.setVisibility(View.VISIBLE);
            } else {
                mNoVideoTxt.setVisibility(View.GONE);
            }
            if(progessIndicator!=null){
                progessIndicator.setVisibility(View.GONE);
            }

            if (mSwipeToRefresh != null) {
                mSwipeToRefresh.setRefreshing(false);
            }

        }catch (Exception e){
        }
    }

    @Override
    public void onRefresh() {
        // With no activity, no task starts and no callback will clear the spinner the swipe
        // gesture began, so it is cleared here.
        if(!refresh()) {
            if (mSwipeToRefresh != null) {
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    }
}
