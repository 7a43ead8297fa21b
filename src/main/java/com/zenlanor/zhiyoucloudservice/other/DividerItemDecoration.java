/*
 * Draws a divider drawable between RecyclerView rows or columns and reserves room for it after
 * each item. The constructor loads the drawable and a white fill paint, then checks the
 * orientation. onDraw picks the vertical or horizontal routine from that orientation, and
 * getItemOffsets sizes the gap from the drawable's intrinsic height or width.
 */
package com.zenlanor.zhiyoucloudservice.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlanor.zhiyoucloudservice.R;

//列表的分割线
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;
    private int padding;
    private Paint paint;

    public DividerItemDecoration(Context context,int orientation,int resId,int padding) {
        this.divider = context.getResources().getDrawable(resId);
        this.padding = padding;
        this.paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Runs last, so an invalid orientation throws only after the other fields are set, and the
        // instance is never returned.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation){
        if(orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL){
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (this.orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops before the last visible child, so no divider is painted after it, although
        // getItemOffsets still reserves space there. With 0 or 1 children nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            // With padding, a full-width white strip is painted first and the divider is inset by
            // padding at both ends. For example, a width of 1080 with no parent padding and
            // padding 32 gives a divider from 32 to 1048, with white showing at each side.
            if (padding > 0) {
                c.drawRect(left, top, right, bottom, paint);
                divider.setBounds(left + padding, top, right - padding, bottom);
            } else {
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Horizontal dividers ignore padding and span the parent's padded height.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if(this.orientation == RecyclerView.VERTICAL){
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else{
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
