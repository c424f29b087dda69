/*
 * Gives each grid cell offsets so the gaps between columns are equal. It works from the cell's
 * column (adapter position modulo span count) with integer division.
 */
package com.galsalin.camera.longdistancehdpro.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes every item takes one span.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With 3 columns and spacing 10, left/right come out as 10/3, 7/6 and 4/10: 10 on both
            // outer edges and 10 across each gap.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With 3 columns and spacing 10, left/right come out as 0/7, 3/4 and 6/0, so each gap
            // totals 10 and the outer edges get none.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top gap; each later row is spaced 10 below the row above.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
