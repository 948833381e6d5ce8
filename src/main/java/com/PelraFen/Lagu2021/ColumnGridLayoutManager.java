package com.PelraFen.Lagu2021;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A drop-in replacement for GridLayoutManager that keeps the column width
 * about the same as the view is resized.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {


    /**
     * The span count as callers requested it. The computed count goes only to super, so every
     * recalculation starts from this value.
     */
    protected int spanCount;

    /**
     * Weak, so the layout manager does not keep a detached RecyclerView alive.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount){
        super(context, spanCount);
    }

    /**
     * Starting from defaultSpanCount, which must be at least 1, this tries up to 8 extra columns.
     * It keeps the count whose column width is closest to the base width split into
     * defaultSpanCount columns, and never returns fewer than defaultSpanCount. Example: base width
     * 600 and default 2 give a target of 300; at width 1000, 3 columns (333) beat 2 (500) and 4
     * (250), so the result is 3.
     */
    protected final int computeSpanCount(int defaultSpanCount){

        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null){
            return defaultSpanCount;
        }

        // If we have no width, schedule the update for later.
        if (recyclerView.getWidth() == 0){
            // Before the first layout the width is 0. The listener recalculates once and then
            // removes itself.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return defaultSpanCount;
        }

        Context context = recyclerView.getContext();

        // Columns are only fine-tuned on large screens
        if (!ScreenUtils.isLargeScreen(context)){
            return defaultSpanCount;
        }

        // If we get here, then get the values we'll need.
        int columnWidth = ScreenUtils.getBaseWidth(context) / defaultSpanCount;

        int width = recyclerView.getWidth();

        // Some variables that will change in the loop, declared here to save creating them
        // repeatedly
        int resultMargin;
        int result = defaultSpanCount;

        int closeness = Integer.MAX_VALUE;
        int margin = Integer.MAX_VALUE;

        for (int test = 0; test < 9; test ++){
            resultMargin = Math.abs((width / (defaultSpanCount + test)) - columnWidth);
            if (resultMargin < margin) {
                margin = resultMargin;
                result = defaultSpanCount + test;
            } else if (resultMargin > closeness) {
                return result;
            }
            closeness = resultMargin;
        }

        return result;
    }

    @Override
    public void onAttachedToWindow(RecyclerView newRecycler){
        super.onAttachedToWindow(newRecycler);
        recyclerRef = new WeakReference<RecyclerView>(newRecycler);
        // Calling super.setSpanCount keeps this.spanCount at the requested value.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView oldRecycler, RecyclerView.Recycler recycler){
        super.onDetachedFromWindow(oldRecycler, recycler);
        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount){
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Class to handle updating the span count on resizes
     */

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView newRecycler){
            recyclerView = newRecycler;
        }

        @Override
        public final void onGlobalLayout() {

            // Remove the listener
            View view = recyclerView;
            // removeOnGlobalLayoutListener is only available from API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Then update the span count
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
