/*
 * RecyclerView adapter that shows web video entries either as a full-width image ad or as a row
 * with title, description, optional URL and logo. setData replaces the whole list with the one
 * held in a VideoFromWebData. Each row's click passes the bound entry to the listener. ViewHolder
 * looks up the child views once, when the holder is created.
 */
package com.drarenex.videodownloader.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.entity.VideoFromWeb;
import com.drarenex.videodownloader.entity.VideoFromWebData;
import com.drarenex.videodownloader.utils.ImageCache;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link VideoFromWeb} and makes a call to the
 * specified {@link VideosFromWeb.OnListFragmentInteractionListener}.
 */
public class WebVideoDataRecyclerViewAdapter extends RecyclerView.Adapter<WebVideoDataRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setData; getItemCount treats null as empty.
     */
    private ArrayList<VideoFromWeb> mValues;
    private final VideosFromWeb.OnListFragmentInteractionListener mListener;

    public WebVideoDataRecyclerViewAdapter(ArrayList<VideoFromWeb> items, VideosFromWeb.OnListFragmentInteractionListener listener) {
        // The reference is kept as is, so null is allowed and means no rows.
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        
        View view = null;
        
        // If inflation throws, a blank View is used so holder creation still returns. Its lookups
        // then find none of the row's child views.
        try {
            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_webvideodata, parent, false);
        } catch (Exception e) {
            
        }
        if (view == null) {
            view = new View(parent.getContext());
        }
        
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VideoFromWeb item = mValues.get(position);
        holder.mItem = item;
        
        // An ad row uses mLogo as its image URL and hides the text row; a normal row hides the ad
        // image.
        if (item.isImgAdversment) {
            
            holder.mLlayoutWebmain.setVisibility(View.GONE);
            holder.mImgViewAd.setVisibility(View.VISIBLE);
            holder.mImgViewAd.setmUrl(item.mLogo);
            ImageCache.setBitmap(item.mLogo, holder.mImgViewAd, true);
        } else {
            
            holder.mLlayoutWebmain.setVisibility(View.VISIBLE);
            holder.mImgViewAd.setVisibility(View.GONE);
            
            Utility.setText(holder.mTxtViewTitle, item.mTitle);
            Utility.setText(holder.mTextViewDescription, item.mDescription);
            
            // Without the flag, the URL view gets null text.
            if (item.mIsShowUrl) {
                Utility.setTextWithVisibility(holder.mTextViewUrl, item.mUrl);
            } else {
                Utility.setTextWithVisibility(holder.mTextViewUrl, null);
            }
            
            // Only values starting with "http" show a logo. An entry parsed without "lu" has an
            // empty string and so hides the logo.
            if (item.mLogo != null && item.mLogo.startsWith("http")) {
                holder.mImgViewLogo.setVisibility(View.VISIBLE);
                holder.mImgViewLogo.setmUrl(item.mLogo);
                ImageCache.setBitmap(item.mLogo, holder.mImgViewLogo, true);
            } else {
                holder.mImgViewLogo.setVisibility(View.GONE);
            }
        }
        
        // set the action here.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the fragment passed none at creation, and clicks then
                // do nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                  
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        
        public View mLlayoutWebmain = null;
        public ImageDownloadbleView mImgViewAd = null;
        public ImageDownloadbleView mImgViewLogo = null;
        public TextView mTxtViewTitle = null;
        public TextView mTextViewDescription = null;
        public TextView mTextViewUrl = null;

        public VideoFromWeb mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // A lookup that throws, such as a failed cast, leaves that field and every later field
            // null.
            try {
                mLlayoutWebmain   = view.findViewById(R.id.ll_webvideo_main);
                mImgViewAd = (ImageDownloadbleView)view.findViewById(R.id.img_view_ad);
                mImgViewLogo = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
                mTxtViewTitle = (TextView) view.findViewById(R.id.txtview_title);
                mTextViewDescription = (TextView) view.findViewById(R.id.txtview_description);
                mTextViewUrl = (TextView) view.findViewById(R.id.txtview_url);
            } catch (Exception e) {
                
            }
            
        }
    }

    /**
     * A null argument is ignored. Otherwise the adapter holds the same list object as the data and
     * redraws every row.
     */
    public void setData(VideoFromWebData data) {
        if (data != null) {
            mValues = data.mWebVideosList;
            notifyDataSetChanged();
        }
        
    }
}
