/*
 * Lists video URLs as rows that show a name and a size, each of which can be downloaded. Tapping a
 * row, or choosing Download in its overflow menu, first offers the URL to an external downloader.
 * Only when that launch returns false is the in-app download dialog shown. Play in the menu hands
 * the URL to the dialog event listener. The list can be replaced with or without a redraw, and the
 * current list can be read back.
 */
package com.drarenex.videodownloader.adapters;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.EmbededVideoUrl;
import com.drarenex.videodownloader.utils.DialogUtils;
import com.drarenex.videodownloader.utils.IDownloadDialogEventListner;
import com.drarenex.videodownloader.utils.PlayerConfig;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class EmbededVideoAdapter extends RecyclerView.Adapter<EmbededVideoAdapter.ViewHolder> {
    /**
     * Receives play requests and is also cast to Activity to host the download dialog, so it must
     * be an Activity.
     */
    private final IDownloadDialogEventListner mDialogEventListner;
    private List<EmbededVideoUrl> mUrlList;
    private final Activity mActivity;
    public EmbededVideoAdapter(IDownloadDialogEventListner inListner, ArrayList<EmbededVideoUrl> vids, Activity inActivity) {
        mDialogEventListner=inListner;
        mUrlList=vids;
        mActivity=inActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.embeded_video_item, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null entry leaves the holder's earlier text, item and click handler as they were.
        final  EmbededVideoUrl item =mUrlList.get(position);
        if(item!=null){
            holder.mItem=item;
            Utility.setText(holder.mTxtEmbedVideoUrl,item.getmName());
            // A missing size string sets empty text, so a reused row does not keep another video's
            // size.
            if(item.getmSizeStr()!=null)
            Utility.setText(holder.mTxtMediaSize,item.getmSizeStr());
            else
            Utility.setText(holder.mTxtMediaSize,"");

            // The row tap uses the URL captured here at bind time, while the menu reads the URL
            // from mItem when it is clicked.
            final String url=item.getmUrl();
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadItem(url);
                }
            });
        }
    }

    private void downloadItem(String url) {

        // launchExternalDownloader reports whether it took the URL. A false result falls back to
        // the download dialog, with the listener acting as both Activity and callback.
        if (!PlayerConfig.launchExternalDownloader(mActivity, url)) {
            DialogUtils.showDownloadDialog((Activity) mDialogEventListner, mDialogEventListner,
                    url);
        }
    }

    @Override
    public int getItemCount() {
        return mUrlList !=null? mUrlList.size():0;
    }

    /**
     * When inNotify is false the list is replaced without any redraw, so rows keep showing the old
     * data until the caller notifies the adapter. A null list counts as empty.
     */
    public void setData(ArrayList<EmbededVideoUrl> data,boolean inNotify) {
        mUrlList =data;

        if(inNotify)
        this.notifyDataSetChanged();
    }

    public List<EmbededVideoUrl> getmUrlList() {
        return mUrlList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener ,PopupMenu.OnMenuItemClickListener {
        private final View mView;
        private final TextView mTxtEmbedVideoUrl;
        private final TextView mTxtMediaSize;
        private final ImageView mImgViewMore;
        private EmbededVideoUrl mItem;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTxtEmbedVideoUrl = (TextView) view.findViewById(R.id.txt_embed_video_url);
            mTxtMediaSize    = (TextView) view.findViewById(R.id.item_size);
            mImgViewMore=(ImageView)view.findViewById(R.id.item_more);
            mImgViewMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            showPopUp(v);
        }

        private void showPopUp(View v ){
                // The popup is anchored to the tapped overflow icon itself.
                PopupMenu popup = new PopupMenu(v.getContext(),v );
                popup.inflate(R.menu.browser_video_embed_options);
                popup.setOnMenuItemClickListener(this);
                popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final EmbededVideoUrl dtem=this.mItem;
            if(item.getItemId()==R.id.popup_action_download){
                downloadItem(dtem.getmUrl());
            }else if(item.getItemId()==R.id.popup_action_play){
                if(mDialogEventListner!=null){
                    mDialogEventListner.playVideo(mActivity,dtem.getmUrl());
                }
            }
            // Returns false for every menu item, including the ones it has just handled.
            return false;
        }
    }
}
