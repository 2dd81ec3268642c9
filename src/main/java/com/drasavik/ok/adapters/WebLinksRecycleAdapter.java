/*
 * Shows a fixed four-row list. Positions 0 to 2 are link rows labelled with their own position
 * number and share one click listener, and position 3 holds the single NativeExpressAdView passed
 * in. getItemViewType picks the ad type only for position 3, and onCreateViewHolder inflates the
 * ad layout for any type other than the link type.
 */
package com.drasavik.ok.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.drasavik.ok.R;

public class WebLinksRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two values only need to differ from each other.
     */
    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;
    private final View.OnClickListener mListener;
    private final NativeExpressAdView mNativeAdView;

    public WebLinksRecycleAdapter(View.OnClickListener inListener, NativeExpressAdView inNativeAdView) {
        this.mListener = inListener;
        mNativeAdView = inNativeAdView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_LINK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.weblivelinks_layout_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_express_ad_layout, parent, false);
            holder = new ViewAdHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 3 ? VIEW_TYPE_AD : VIEW_TYPE_LINK;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // With four rows, position 3 is the only one that reaches the ad branch.
        if (position < 3) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Each link row shows its own index as text, for example "0" for the first row.
            holder.mTextView.setText(String.valueOf(position));
            holder.mView.setOnClickListener(mListener);
        } else {
            try {
                ViewAdHolder nativeExpressHolder = (ViewAdHolder) viewHolder;
                NativeExpressAdView adView = mNativeAdView;
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                // The card is emptied, and the ad is detached from any earlier parent before being
                // added, since a View can have only one parent. This lets the one ad view move
                // into whichever card is bound. Any exception is ignored, which leaves that card
                // empty.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
            } catch (Exception e) {

            }
        }


    }


    @Override
    public int getItemCount() {
        // A fixed count that matches the three link rows plus the ad row.
        return 4;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final View mView;

        private ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTextView = (TextView) itemView.findViewById(R.id.txt_view_name);
        }
    }


    /**
     * Has no fields; the ad view is attached to itemView in onBindViewHolder.
     */
    private class ViewAdHolder extends RecyclerView.ViewHolder {
        private ViewAdHolder(View view) {
            super(view);
        }
    }
}
