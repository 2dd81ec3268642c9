/*
 * Shows one row per MediaFolder with a cached thumbnail, the folder name and a video count, and
 * reports row taps to the fragment listener. The listener is also cast to Context for the player
 * launch and the delete dialog, so it has to be a Context. Each row's more icon opens a popup menu
 * whose choices open the folder, play from its first video or ask to delete it. updateMediaFolder
 * and the delete dialog both edit mValues in place and notify only the affected index, while
 * setMediaFolderData swaps the list without notifying.
 */
package com.drasavik.ok.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drarenex.videodownloader.utils.Utility;
import com.drasavik.ok.R;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.fragments.VideoFolderFragment;
import com.drasavik.ok.utils.Activitylauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFolderRecyclerViewAdapter extends RecyclerView.Adapter<VideoFolderRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setMediaFolderData is called; getItemCount and onBindViewHolder then treat it as
     * having no rows.
     */
    private List<MediaFolder> mValues;
    private final VideoFolderFragment.OnListFragmentInteractionListener mListener;

    public VideoFolderRecyclerViewAdapter(VideoFolderFragment.OnListFragmentInteractionListener listener) {

        mListener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_video_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing the item and bitmap keeps a reused row from showing the previous folder's
        // thumbnail before it is bound again; any exception is ignored so super.onViewRecycled
        // still runs.
        try {
            holder.mItem = null;
            if (holder.mVideoThumbLogo != null) {
                holder.mVideoThumbLogo.setImageBitmap(null);
            }
        } catch (Exception e) {
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (mValues != null) {
            MediaFolder item = mValues.get(position);
            holder.mItem = item;
            if (item != null) {
                // The cache is handed only the view, so the thumbnail path must be set on it
                // first.
                holder.mVideoThumbLogo.setmUrl(item.getThumbPath());
                DownloadedThumbImageCache.getImage(holder.mVideoThumbLogo);

                Utility.setTextWithVisibility(holder.mFolderName, item.getVideoFolderName());
                Utility.setTextWithVisibility(holder.mNoVideos, item.getNoOfVideosTxt(false));
                holder.mMoreImage.setOnClickListener(holder);
            }
        }

        // The listener reads holder.mItem when clicked, so it reports whatever item the holder
        // holds at that moment, which is null when the stored folder was null.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.mItem);
            }
        });
    }

    private void onItemClick(MediaFolder inItem) {
        if (null != mListener) {
            mListener.onListFragmentInteraction(inItem);
        }
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    public void setMediaFolderData(ArrayList<MediaFolder> mediaFolderData) {

        this.mValues = mediaFolderData;
    }

    /**
     * Needs mValues to be set. Finds the folder by indexOf, removes each deleted video from that
     * stored folder's list, and then drops or refreshes its row. For example, a folder of 3 videos
     * with all 3 deleted is removed with notifyItemRemoved, while 1 deleted leaves 2 and calls
     * notifyItemChanged. A folder not in the list is ignored.
     */
    public void updateMediaFolder(MediaFolder inUpdatedMediaFolder, ArrayList<VideoFile> deletedMediaList) {

        int index = mValues.indexOf(inUpdatedMediaFolder);
        if (index > -1) {
            MediaFolder changedItem = mValues.get(index);
            ArrayList<VideoFile> videos = changedItem.getVideoList();
            if (deletedMediaList != null) {
                for (int i = 0; i < deletedMediaList.size(); i++) {
                    VideoFile deletedVideo = deletedMediaList.get(i);
                    videos.remove(deletedVideo);
                }
            }
            if (videos.isEmpty()) {
                mValues.remove(changedItem);
                notifyItemRemoved(index);
            } else {
                // The returned text is discarded here; the row's label is fetched again in
                // onBindViewHolder after notifyItemChanged.
                changedItem.getNoOfVideosTxt(true);
                mValues.set(index, changedItem);
                notifyItemChanged(index);
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {


        private MediaFolder mItem;
        private final ImageDownloadbleView mVideoThumbLogo;
        private final TextView mFolderName;
        private final TextView mNoVideos;
        /**
         * The popup menu is anchored on this separate view rather than on the tapped icon.
         */
        private final View mPopupAnchor;
        private final View mView;
        private final ImageView mMoreImage;


        public ViewHolder(View view) {
            super(view);

            mView = view;
            mVideoThumbLogo = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
            mFolderName = (TextView) view.findViewById(R.id.item_name);
            mNoVideos = (TextView) view.findViewById(R.id.item_no_of_videos);
            mMoreImage = (ImageView) view.findViewById(R.id.item_more);
            mPopupAnchor = view.findViewById(R.id.view_popup_anchor);


        }


        private void showVideoFolderMorePopup(View v) {

            PopupMenu popup = new PopupMenu(v.getContext(), mPopupAnchor);
            popup.inflate(R.menu.popup_video_folder_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.popup_action_open) {
                onItemClick(mItem);
            } else if (id == R.id.popup_action_playall) {
                // Starts the player at the folder's first video with index 0 and passes the whole
                // folder along.
                Activitylauncher.launchPlayerActivity((Context) mListener, mItem.getVideoList().get(0), 0, mItem);
            } else if (id == R.id.popup_action_delete) {
                showDeleteConfirmDialog(mItem);
            }

            // Returns false for every choice, so the click is reported as not consumed.
            return false;
        }

        @Override
        public void onClick(View v) {

            // Only the more icon has this holder as its click listener, but the id check keeps
            // other views from opening the menu.
            if (v.getId() == R.id.item_more) {
                showVideoFolderMorePopup(v);
            }
        }
    }


    /**
     * On confirm, the row is removed first using the folder's index, then each video's file is
     * deleted from storage. The results of File.delete are not checked, so a file that fails to
     * delete still disappears from the list. Choosing no does nothing.
     */
    private void showDeleteConfirmDialog(final MediaFolder inItem) {
        new AlertDialog.Builder((Context)mListener)
                .setTitle("Confirm")
                .setMessage(R.string.delete_video_folder_confirmation_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        List<MediaFolder> values = mValues;
                        int index = values.indexOf(inItem);
                        values.remove(index);
                        notifyItemRemoved(index);

                        ArrayList<VideoFile> videoLists = inItem.getVideoList();
                        for (int i = 0; i < videoLists.size(); i++) {
                            VideoFile video = videoLists.get(i);
                            File tempFile = new File(video.getPath());
                            tempFile.delete();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
