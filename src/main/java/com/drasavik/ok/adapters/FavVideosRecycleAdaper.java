/*
 * Backs a RecyclerView of favourite entries held in mValues; each row shows the entry's name and a
 * thumbnail fetched by URL through a cache. Tapping the row opens the player for that entry. The
 * more view opens a popup menu whose items either play the entry or remove it. Removal drops the
 * entry from the list, tells the RecyclerView, then deletes it from storage in a background task.
 */
package com.drasavik.ok.adapters;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drasavik.ok.R;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.tasks.FavRemoveTask;
import com.drasavik.ok.utils.Activitylauncher;

import java.util.ArrayList;

/**
 * Favourite videos: a tap plays the favourite, the more-menu plays or removes it.
 */
public class FavVideosRecycleAdaper extends RecyclerView.Adapter<FavVideosRecycleAdaper.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and null counts as empty. setData does
     * not notify the adapter, so the caller must do so for rows to refresh.
     */
    private ArrayList<FavourateInfo> mValues;

    public void setData(ArrayList<FavourateInfo> inData) {
        mValues = inData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fav_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FavourateInfo item = mValues.get(position);
        holder.mName.setText(item.getName());
        // Clears the old bitmap of a recycled row so it does not show while the new thumbnail
        // loads.
        holder.mThumb.setImageBitmap(null);
        // The URL is set on the view before the view is handed to the thumbnail cache.
        holder.mThumb.setmUrl(item.getThumbUrl());
        DownloadedThumbImageCache.getImage(holder.mThumb);
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    private void removeFavourite(int inPosition) {
        // The list shrinks before notifyItemRemoved so the RecyclerView sees a matching count, and
        // the stored entry is deleted only after the row is gone.
        FavourateInfo item = mValues.remove(inPosition);
        notifyItemRemoved(inPosition);
        new FavRemoveTask(CommentsDataSource.getInstance(), false).execute(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final ImageDownloadbleView mThumb;
        private final TextView mName;
        private final View mMore;

        public ViewHolder(View view) {
            super(view);
            mThumb = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
            mName = (TextView) view.findViewById(R.id.item_name);
            mMore = view.findViewById(R.id.item_more);
            view.setOnClickListener(this);
            mMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION while the row is being removed or rebound, and
            // the click is ignored then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // One listener serves both the row and its more view, and the view passed in tells
            // them apart.
            if (v == mMore) {
                PopupMenu popup = new PopupMenu(v.getContext(), mMore);
                popup.inflate(R.menu.popup_fav_video_options);
                popup.setOnMenuItemClickListener(this);
                popup.show();
            } else {
                Activitylauncher.launchPlayerActivity(v.getContext(), mValues.get(position));
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The position is read again when a menu item is chosen, since rows may have shifted
            // while the popup was open.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            int id = item.getItemId();
            if (id == R.id.popup_action_play) {
                Activitylauncher.launchPlayerActivity(itemView.getContext(), mValues.get(position));
            } else if (id == R.id.popup_action_remove_fav) {
                removeFavourite(position);
            } else {
                // Returning false for other items leaves them unhandled here.
                return false;
            }
            return true;
        }
    }
}
