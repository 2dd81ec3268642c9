/*
 * Autocomplete adapter whose only suggestion is the trimmed text the user typed. getCount and
 * getItem read mFilteredData instead of ArrayAdapter's own storage. The filter replaces that list
 * on every publish and notifies observers. Rows are inflated from two_line_autocomplete, and a
 * holder is cached in each row's tag.
 */
package com.drarenex.videodownloader.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenex.videodownloader.R;

import java.util.ArrayList;

public class SearchViewAdapter extends ArrayAdapter<String> {
    private Context mContext;
    /**
     * Suggestions shown now; null until the first filter pass, which makes the count 0.
     */
    private ArrayList<String> mFilteredData;

    public SearchViewAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    /**
     * Override getView() to set the listSuggestion item
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String title = getItem(position);
        SuggestionHolder holder = null;
        if (title != null) {
            if (convertView == null) {
                // the passed view is null, we inflate the layout since we
                // dont have what we need
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // set the listSuggestion item inflated view and the holder

                convertView = inflater.inflate(R.layout.two_line_autocomplete, parent, false);

                // The holder is built only when a row is inflated, so the arrow icon is set once
                // and recycled rows reuse it.
                holder = new SuggestionHolder(convertView, mContext);
                convertView.setTag(holder);

            } else {
                // view already defined, retrieve view holder
                holder = (SuggestionHolder) convertView.getTag();
            }
            holder.mTitle.setText(title);

        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts only the filtered list; items held by the ArrayAdapter base are never consulted.
        if (mFilteredData != null) {
            return mFilteredData.size();
        }
        return 0;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Positions past the end return null, which makes getView skip binding.
        if (null != mFilteredData && mFilteredData.size() > position) {
            return mFilteredData.get(position);
        }
        return null;
    }

    /**
     * Swaps in the new list and notifies so the dropdown redraws with it.
     */
    private void setDropDowndata(ArrayList<String> dropDowndata) {
        this.mFilteredData = dropDowndata;
        notifyDataSetChanged();
    }

    private static class SuggestionHolder {
        final TextView mTitle;

        SuggestionHolder(@NonNull View convertView, Context context) {
            mTitle = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.suggestionIcon);
            icon.setImageDrawable(Utility
                    .getVectorDrawable(context, R.drawable.ic_arrow_forward_black_24dp));
        }
    }

    @NonNull
    @Override
    public Filter getFilter() {

        // A new filter is returned on each call; it keeps no state of its own.
        return new SearchFilter();
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // E.g. "  cats " yields ["cats"]; null or blank input yields an empty list and a count
            // of 0.
            ArrayList<String> filterResult = new ArrayList<>();

            if (null != constraint && constraint.toString().trim().length() > 0) {
                filterResult.add(constraint.toString().trim());
            }
            FilterResults results = new FilterResults();
            results.values = filterResult;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The results always hold the ArrayList built in performFiltering, so the cast
            // matches; the list is replaced wholesale.
            setDropDowndata((ArrayList<String>) results.values);
        }
    }
}
