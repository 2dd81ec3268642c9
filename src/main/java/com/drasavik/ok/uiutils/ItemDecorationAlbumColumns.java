package com.drasavik.ok.uiutils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of inColumns columns: inSpacingPx between the cells and around the
 * outer edge.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int mSpacingPx;
    private final int mColumns;

    public ItemDecorationAlbumColumns(int inSpacingPx, int inColumns) {
        mSpacingPx = inSpacingPx;
        mColumns = Math.max(1, inColumns);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % mColumns;
        // Each cell gives up the same total width, so all columns stay equally wide.
        outRect.left = mSpacingPx - column * mSpacingPx / mColumns;
        outRect.right = (column + 1) * mSpacingPx / mColumns;
        if (position < mColumns) {
            outRect.top = mSpacingPx;
        }
        outRect.bottom = mSpacingPx;
    }
}
