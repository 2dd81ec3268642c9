/*
 * Shows the saved streams read from the CommentsDataSource singleton and lets the user add more.
 * onViewCreated wires the views and adapter and starts a DownloadFilesTask; the task opens the
 * data source on a worker thread, reads every stream, closes it, and on the UI thread either fills
 * the adapter or reveals an add-stream button. The button, the add-stream menu item and an empty
 * list all lead to showDialog, which passes the same data source, adapter and button to
 * DialogUtils. Swipe-to-refresh and the refresh menu item rerun the same task.
 */
package com.drasavik.ok.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drasavik.ok.R;
import com.drasavik.ok.adapters.StreamRecycleViewAdapter;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.StreamInfo;
import com.drasavik.ok.uiutils.DialogUtils;

import java.util.List;

public class StreamFragment extends Fragment implements  View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View mProgress;
    private CommentsDataSource datasource;
    private StreamRecycleViewAdapter streamAdapter;
    private Button mAddStreamBtn;
    private SwipeRefreshLayout mSwipeToRefresh;

    public StreamFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.your_stream_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mProgress = view.findViewById(R.id.progess_indicator);
        datasource = CommentsDataSource.getInstance();
        mAddStreamBtn = (Button) view.findViewById(R.id.btn_no_content_retry);
        // The layout's retry button is reused as the add-stream button and is shared with the
        // adapter and the dialog.
        mAddStreamBtn.setText(R.string.add_stream);
        streamAdapter = new StreamRecycleViewAdapter(getActivity(), mAddStreamBtn);
        recyclerView.setAdapter(streamAdapter);
        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);

        if(getActivity()!=null) {
            // The Context passed to the task is not read by doInBackground; the check only skips
            // the first load when detached.
            new DownloadFilesTask().execute(getActivity());
        }

        Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // layoutManager is used only to read the orientation for the divider; the RecyclerView is
        // given its own new manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onRefresh() {
        new DownloadFilesTask().execute(getActivity());
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread and so may touch
     * the views.
     */
    private class DownloadFilesTask extends AsyncTask<Context, Integer, List<StreamInfo>> {
        @Override
        protected void onPostExecute(List<StreamInfo> values) {
            // A null list, which getAllStreams returns when reading fails, and an empty list both
            // show the add-stream button and leave the adapter's earlier data in place.
            if (values != null && values.size() != 0) {
                mAddStreamBtn.setVisibility(View.GONE);
                streamAdapter.setStreamsData(values);
                streamAdapter.notifyDataSetChanged();
            } else {
                mAddStreamBtn.setVisibility(View.VISIBLE);
                // The click handler is attached only in the empty case; a click reaches onClick
                // and opens the add-stream dialog.
                mAddStreamBtn.setOnClickListener(StreamFragment.this);
                mAddStreamBtn.setClickable(true);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (mSwipeToRefresh != null) {
                mSwipeToRefresh.setRefreshing(false);
            }
        }

        @Override
        protected List<StreamInfo> doInBackground(Context... params) {
            return getAllStreams();
        }
    }

    /**
     * close runs in finally even when open or the read throws; any exception leaves values null,
     * which onPostExecute treats as an empty list.
     */
    private List<StreamInfo> getAllStreams() {
        List<StreamInfo> values = null;
        try {
            datasource.open();
            values = datasource.getAllComments();
        } catch (Exception e) {
        } finally {
            datasource.close();
        }
        return values;
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    private void showDialog(){
        // The dialog receives the same data source, adapter and button this fragment uses for its
        // list.
        AlertDialog dialog = DialogUtils.createStreamDialog(null, 0, getActivity(), datasource, streamAdapter,
                mAddStreamBtn);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_refresh:
                onRefresh();
                // Refresh breaks out to the final return, so both handled items report true.
                break;
            case R.id.action_addstream:
                showDialog();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
