/*
 * Draws a drawable as a horizontal divider below each RecyclerView item, and optionally above the
 * first item and below the last. getItemOffsets reserves the gap and onDraw paints into it. Both
 * use dividerHeight and the same position tests, so they always agree on where a divider goes. A
 * null drawable turns both off.
 */
package com.talnotec.app.main.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Separator extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public Separator(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no gap, and onDraw
        // skips them too.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = dividerHeight();
        if (position == 0 && showFirstDivider) {
            outRect.top = height;
        }
        // Every item but the last gets a bottom gap; the last one gets it only with
        // showLastDivider. With 5 items, positions 0 to 3 always get one and position 4 only with
        // the flag.
        if (position < state.getItemCount() - 1 || showLastDivider) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Dividers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();

        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && showFirstDivider) {
                // The top divider ends where the child's top margin begins, which is inside the
                // gap getItemOffsets reserved above position 0.
                int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - height, right, bottom);
                divider.draw(c);
            }
            if (position < state.getItemCount() - 1 || showLastDivider) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + height);
                divider.draw(c);
            }
        }
    }

    /**
     * Drawables with no intrinsic size, such as a plain ColorDrawable, report -1; the fallback of
     * 1 pixel keeps the divider visible.
     */
    private int dividerHeight() {
        int height = divider.getIntrinsicHeight();
        return height > 0 ? height : 1;
    }
}
