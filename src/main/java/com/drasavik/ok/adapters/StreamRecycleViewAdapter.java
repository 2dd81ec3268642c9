/*
 * Backs a RecyclerView list of saved streams, one row per StreamInfo showing its upper-cased name
 * and its URL. Tapping the row body launches the player through the ViewHolder's own click
 * handler. Tapping the options view goes through the adapter's shared onClick, which opens the
 * streams popup with this adapter and the layout so the popup can call back into deleteElement.
 * The list starts empty, and addNewStream and deleteElement edit it in place and notify only the
 * affected position.
 */
package com.drasavik.ok.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavik.ok.R;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.StreamInfo;
import com.drasavik.ok.media.Util;
import com.drasavik.ok.uiutils.PopupUtils;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.AdmobAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamRecycleViewAdapter extends RecyclerView.Adapter<StreamRecycleViewAdapter.ViewHolder> implements
        View.OnClickListener {

    /**
     * Replaced wholesale by setStreamsData and edited in place by addNewStream and deleteElement;
     * getItemCount treats null as empty.
     */
    private List<StreamInfo> mStreamsInfo;
    private Context mContext;
    private CommentsDataSource mDatasource;
    private final View mStreamsLayout;

    public StreamRecycleViewAdapter(Context inContext, View inViewAddStreamsLayout) {
        this.mContext = inContext;
        mDatasource = CommentsDataSource.getInstance();
        this.mStreamsLayout = inViewAddStreamsLayout;
        mStreamsInfo = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aqua_stream_list_element, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        StreamInfo fileElement = getItem(position);
        if (fileElement != null) {
            holder.mItem = fileElement;
            // The holder is stored as the tag so that the one shared onClick can look up the row's
            // current position, which inserts and removes above it change.
            holder.mViewOp.setTag(holder);
            holder.mViewOp.setOnClickListener(this);
            holder.mfileName.setText(fileElement.getName().toUpperCase(Locale.ENGLISH));
            holder.mfileUrl.setText(fileElement.getUrl());
            holder.itemView.setOnClickListener(holder);

        }
    }

    /**
     * Positions at or past the end yield null, which onBindViewHolder skips without binding the
     * row.
     */
    private StreamInfo getItem(int position) {
        return (position < mStreamsInfo.size()) ? mStreamsInfo.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mStreamsInfo != null ? mStreamsInfo.size() : 0;
    }

    /**
     * Only swaps the reference and does not notify, so the caller must refresh the view; later
     * adds and deletes then change the caller's own list.
     */
    public void setStreamsData(List<StreamInfo> streamsData) {
        this.mStreamsInfo = streamsData;
    }

    public void onClick(View v) {

        // getAdapterPosition gives the row's position at click time, not the position it was bound
        // at.
        int pos = ((ViewHolder) v.getTag()).getAdapterPosition();
        StreamInfo listElement = getItem(pos);

        PopupUtils.showStreamsPopup(mContext, v, listElement, mDatasource, pos, this, mStreamsLayout);
    }

    /**
     * pos must be a valid index; later rows shift up by one and only the removed row is animated.
     */
    public void deleteElement(int pos) {
        mStreamsInfo.remove(pos);
        notifyItemRemoved(pos);
    }

    public void addNewStream(StreamInfo information) {
        // New streams go on top, so with three rows the new one becomes 0 and the old ones move to
        // 1 through 3.
        mStreamsInfo.add(0, information);
        notifyItemInserted(0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StreamInfo mItem;
        public TextView mfileName;
        public TextView mfileUrl;
        public View mViewOp;

        public ViewHolder(View convertView) {
            super(convertView);
            mfileName = (TextView) convertView.findViewById(R.id.txt_stream_name);
            mfileUrl = (TextView) convertView.findViewById(R.id.txt_stream_url);
            mViewOp = convertView.findViewById(R.id.ll_options_more);
            Util.setOptionsVisible(mViewOp);
        }

        @Override
        public void onClick(View v) {
            // Plays the bound item's URL directly with AdmobAds.NO_ADS.
            Activitylauncher.launchPlayer(mContext, mItem.getUrl(), null, AdmobAds.NO_ADS, -1, -1, -1);
        }
    }
}
