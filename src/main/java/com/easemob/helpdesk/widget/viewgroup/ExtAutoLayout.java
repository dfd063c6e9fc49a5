/*
 * Arranges child views left to right and wraps them into new rows when the next child would pass
 * the available width, like a flow layout. onMeasure sums the widest row and the stacked row
 * heights to size the group, and onLayout repeats the same wrapping to place each child inside its
 * margins. Children come from an Adapter through setAdapter, and toggle rebuilds them to switch
 * between showing all rows and a single row. A shared click listener is attached to the current
 * children and kept for children added later.
 */
package com.easemob.helpdesk.widget.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

public class ExtAutoLayout extends ViewGroup {

    /**
     * Height of the tallest child in the row being placed by onLayout; reset to zero at the start
     * of each layout and at every wrap.
     */
    private int lineHeight = 0;
    /**
     * When true, measuring reports a single row height and layout stops at the first wrap; flipped
     * only by toggle.
     */
    private boolean isShowSingleLine = false;
    /**
     * Recomputed on every onMeasure pass, so hasMultiLines is only meaningful after the view has
     * been measured.
     */
    private boolean isMultiLines;
    /**
     * Kept so toggle can recreate the children after clearing them.
     */
    private Adapter mAdapter;
    private OnClickListener mItemClickListener;
    /**
     * Created with red text in the constructor; onMeasure reads its measured width and height.
     */
    private TextView mTextView;

    public ExtAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setText("(4)");
        mTextView.setTextColor(Color.RED);
    }

    /**
     * removeAllViews before setAdapter is needed because setAdapter appends to existing children;
     * without it every toggle would duplicate the items.
     */
    public void toggle(){
        isShowSingleLine = !isShowSingleLine;
        if(mAdapter != null){
            removeAllViews();
            setAdapter(mAdapter);
        }
    }

    /**
     * Children inflated from XML get MarginLayoutParams, which onMeasure and onLayout cast to when
     * reading margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int lWidth = 0;
        int lHeight = 0;

        int indicatorWidth = mTextView.getMeasuredWidth();
        int indicatorHeight = mTextView.getMeasuredHeight();

        int rowFirstHeight = 0;
        // Reset on each pass so a layout that no longer wraps reports false.
        isMultiLines = false;
        LayoutParams nLp = mTextView.getLayoutParams();
        MarginLayoutParams nMlp = (MarginLayoutParams) nLp;
        // Example with width 100 and children 40x20, 50x30, 30x25 including margins: 40 fits,
        // 40+50=90 fits with row height 30, 90+30 wraps, so width becomes 90 and height 30, then
        // the last child adds its row to give 90 by 55.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 测量每一个child，并且将他的高度和宽度，记录下来
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
            // 当前宽度
            int childWidth = child.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
            // 当前高度
            int childHeight = child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
            // 如果当前的宽度加上初始宽度的和大于了要求的宽度，那么就需要进行折行
            if (lWidth + childWidth > sizeWidth) {//如果达到最大宽度
                isMultiLines = true;
                width = Math.max(width, lWidth);//算出之前最宽一行的宽度
                // 一旦换行，那么原来的宽度，将会不用，然后重新赋值
                height += lHeight;// 高度累积
                lWidth = childWidth;// 一旦换行，将会新的指
                // Cleared so the check just below sets it to the height of the child that starts
                // the new row.
                lHeight = 0;
            } else {
                lWidth += childWidth;
            }
            if (childHeight > lHeight) {
                lHeight = childHeight;// 算出来每一个的高度
            }
            // Despite its name, this ends as the tallest child across all rows, not only the
            // first.
            if (i == 0) {
                rowFirstHeight = childHeight;
            } else {
                rowFirstHeight = Math.max(rowFirstHeight, childHeight);
            }
            // 如果全部的测量完成，那么就重置width的值，因为一旦测量到最后一个的时候才对lwidth的值进行
            if (i == getChildCount() - 1) {
                width = Math.max(width, lWidth);
                height += lHeight;
            }
        }

        // Single-row mode takes the full spec width and ignores both spec modes.
        if (isShowSingleLine) {
            setMeasuredDimension(sizeWidth, rowFirstHeight);
        } else {
            // An EXACTLY spec wins; in any other mode the computed size is used, and with no
            // children it is 0 by 0.
            setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lineHeight = 0;
        // Wrapping here uses the actual assigned width, which may differ from the width used while
        // measuring.
        int lineWidth = getWidth();
        int xLeft = 0;
        int yTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A GONE child takes no place; the children after it are laid out as usual.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (childWidth + xLeft > lineWidth) {
                xLeft = 0;
                // Each row moves down by the tallest child of the row above it.
                yTop += lineHeight;
                lineHeight = 0;
                // In single-row mode, children after the first row are not given a new layout.
                if (isShowSingleLine) {
                    return;
                }
            }
            lineHeight = Math.max(lineHeight, childHeight);
            // The child is placed inside its margins, while xLeft below advances by the full
            // margin box.
            int cl = xLeft + lp.leftMargin;
            int ct = yTop + lp.topMargin;
            int cr = cl + child.getMeasuredWidth();
            int cb = ct + child.getMeasuredHeight();
            child.layout(cl, ct, cr, cb);
            xLeft += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
    }

    /**
     * Each adapter view is created with no convertView and appended after any existing children.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i, null, this);
                if (mItemClickListener != null) {
                    view.setOnClickListener(mItemClickListener);
                }
                addView(view);
            }
        }
    }

    /**
     * Reaches the current children and, kept, those that setAdapter or toggle add later.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
        for (int i = 0 ; i < getChildCount(); i++){
            View child = getChildAt(i);
            child.setOnClickListener(listener);
        }
    }

    /**
     * True when the last measure pass wrapped at least one child.
     */
    public boolean hasMultiLines() {
        return isMultiLines;
    }
}
