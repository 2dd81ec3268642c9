/*
 * Lists the videos of one passed-in folder and lets the user play, inspect, favourite or delete
 * each. onCreate copies the folder's videos into mVideos, which the adapter, the row handlers and
 * playVideo all index by position, so that list is the single shared state. Each deletion removes
 * the file, the row and the list entry, then rewrites the activity result. That result carries the
 * trimmed folder and every video deleted so far in this screen.
 */
package com.drasavik.ok;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.tasks.FavInsertTask;
import com.drasavik.ok.utils.Activitylauncher;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one folder (MEDIAL_FOLDER_EXTRA). Deleted videos go back to the caller under
 * FOLDER_DELETED_VIDEOS_EXTRA, with the folder under MEDIAL_FOLDER_EXTRA.
 */
public class FolderVideoActivity extends AppCompatActivity {

    /**
     * Built in onCreate over mVideos; stays null when the intent carries no folder.
     */
    private MediaFolder mMediaFolder;
    /**
     * Backs the adapter: its order is the row order, and a position from the adapter indexes
     * straight into it.
     */
    private ArrayList<VideoFile> mVideos;
    /**
     * Grows by one per successful delete and is never cleared, so each new result holds every
     * video deleted since this screen opened.
     */
    private final ArrayList<VideoFile> mDeletedVideos = new ArrayList<>();
    private FolderVideoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MediaFolder folder = (MediaFolder) getIntent().getSerializableExtra(Activitylauncher.MEDIAL_FOLDER_EXTRA);
        mVideos = new ArrayList<>();
        if (folder != null) {
            if (folder.getVideoList() != null) {
                // A folder with a null video list leaves mVideos empty, so the screen shows no
                // rows.
                mVideos.addAll(folder.getVideoList());
            }
            // A folder of its own over this list: the caller's folder changes only through the
            // result, and the play list handed to the player matches the positions shown.
            mMediaFolder = new MediaFolder(folder.getVideoFolderName(), mVideos, folder.getLastModified());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (mMediaFolder != null) {
                actionBar.setTitle(mMediaFolder.getVideoFolderName());
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.folder_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new FolderVideoAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void playVideo(int position) {
        // Passes the position along with mMediaFolder, whose list is mVideos, so the index the
        // player receives points at the same video the user tapped.
        Activitylauncher.launchPlayerActivity(this, mVideos.get(position), position, mMediaFolder);
    }

    private void addToFavourites(VideoFile video) {
        FavourateInfo favItem = FavourateInfo.getFavItem(video);
        // The toast appears only when FavourateInfo built an item; a null result adds and reports
        // nothing.
        if (favItem != null) {
            // The false argument is passed through to FavInsertTask unchanged.
            new FavInsertTask(CommentsDataSource.getInstance(), false).execute(favItem);
            Toast.makeText(this, R.string.main_msg_added_to_fav, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteConfirmDialog(final VideoFile video) {
        new AlertDialog.Builder(this)
                .setTitle(video.getName())
                .setMessage(R.string.main_delete_video_confirmation_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs only on the positive button; the negative button has a null
                        // listener and just closes the dialog.
                        deleteVideo(video);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void deleteVideo(VideoFile video) {
        File file = new File(video.getPath());
        // A failed delete counts as failure only if the file is still there. A file that is
        // already gone is treated as deleted and removed from the list.
        if (!file.delete() && file.exists()) {
            Toast.makeText(this, R.string.main_msg_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        int index = mVideos.indexOf(video);
        // When indexOf finds no match (-1), no row is removed, but the video is still recorded as
        // deleted and the result is still sent.
        if (index > -1) {
            mVideos.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
        // Keeps the folder sent back pointing at the trimmed list.
        mMediaFolder.setVideoList(mVideos);
        mDeletedVideos.add(video);

        Intent result = new Intent();
        result.putExtra(Activitylauncher.MEDIAL_FOLDER_EXTRA, mMediaFolder);
        result.putExtra(Activitylauncher.FOLDER_DELETED_VIDEOS_EXTRA, mDeletedVideos);
        // Set again after every delete, so the caller receives the latest folder and the full
        // deleted list whenever this screen finishes.
        setResult(RESULT_OK, result);
    }

    private class FolderVideoAdapter extends RecyclerView.Adapter<FolderVideoAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.folder_video_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoFile video = mVideos.get(position);
            holder.mName.setText(video.getName());
            holder.mSize.setText(video.getSizeInStr());
            // Clears the bitmap a recycled holder may still show from another video before the
            // cache is asked for this video's thumbnail.
            holder.mThumb.setImageBitmap(null);
            // The video path is set on the view before the call to
            // DownloadedThumbImageCache.getImage.
            holder.mThumb.setmUrl(video.getPath());
            DownloadedThumbImageCache.getImage(holder.mThumb);
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
            private final ImageDownloadbleView mThumb;
            private final TextView mName;
            private final TextView mSize;
            private final View mMore;

            ViewHolder(View view) {
                super(view);
                mThumb = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
                mName = (TextView) view.findViewById(R.id.item_name);
                mSize = (TextView) view.findViewById(R.id.item_size);
                mMore = view.findViewById(R.id.item_more);
                view.setOnClickListener(this);
                mMore.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while a removal is still pending layout,
                // so a tap on a row being deleted does nothing.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // One listener serves both the row and its "more" view: the "more" view opens the
                // options popup, and any other tap plays the video.
                if (v == mMore) {
                    PopupMenu popup = new PopupMenu(v.getContext(), mMore);
                    popup.inflate(R.menu.popup_folder_video_options);
                    popup.setOnMenuItemClickListener(this);
                    popup.show();
                } else {
                    playVideo(position);
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Read again here because the popup can outlive a change to the list made after it
                // opened.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                VideoFile video = mVideos.get(position);
                int id = item.getItemId();
                if (id == R.id.popup_action_play) {
                    playVideo(position);
                } else if (id == R.id.popup_action_details) {
                    Activitylauncher.launchVideoDetails(FolderVideoActivity.this, video);
                } else if (id == R.id.popup_action_add_fav) {
                    addToFavourites(video);
                } else if (id == R.id.popup_action_delete) {
                    showDeleteConfirmDialog(video);
                } else {
                    // Unknown menu ids return false, so the click is not reported as handled.
                    return false;
                }
                return true;
            }
        }
    }
}
