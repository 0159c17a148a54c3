/*
 * Spaces grid items so the outer edges and the gaps between columns are all the same width. Only
 * the first row gets a top gap, and every item gets a bottom gap.
 */
package com.talnotec.app.main.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;

        // A column's right share and the next column's left share add up to spacing. With spacing
        // 30 and 3 columns, the left/right offsets are 30/10, 20/20 and 10/30. Integer division
        // can leave a gap one pixel short when spacing is not a multiple of spanCount.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only positions in the first row get a top gap, so rows below rely on the bottom gap of
        // the row above.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
