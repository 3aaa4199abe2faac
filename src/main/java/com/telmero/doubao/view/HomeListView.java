/*
 * Drives the header from raw touch events. ACTION_DOWN decides whether a pull may start,
 * ACTION_MOVE resizes the header to the halved drag distance, and ACTION_UP or ACTION_CANCEL
 * either starts a refresh or collapses the header. mRefreshing blocks new pulls until the owner
 * calls onRefreshComplete. Every event still goes on to ListView, so normal scrolling keeps
 * working.
 */
package com.telmero.doubao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header. Pulling down from the top past the header's height and letting
 * go calls OnRefreshListener.onRefresh() once; a shorter pull only hides the header again.
 */
public class HomeListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // A pull moves the header by half the finger's distance.
    private static final int RATIO = 2;

    private TextView mHeader;
    private int mHeaderHeight;
    private float mStartY;
    private boolean mPulling;
    private boolean mRefreshing;
    private OnRefreshListener mRefreshListener;

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels; at density 2 this is 120, so the finger must travel 240 pixels to reach
        // the refresh threshold.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        setHeaderHeight(0);
        // Added with height 0 and isSelectable false, so it starts hidden and item clicks skip it.
        addHeaderView(mHeader, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Until this runs, mRefreshing stays true and no new pull can begin.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPulling = !mRefreshing && getFirstVisiblePosition() == 0;
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    float distance = pullDistance(ev);
                    // Dragging back above the start point leaves the header at its last positive
                    // height.
                    if (distance > 0) {
                        setHeaderHeight((int) distance);
                        mHeader.setText(distance >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // With no listener set, even a long pull only collapses the header.
                    if (pullDistance(ev) >= mHeaderHeight && mRefreshListener != null) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新……");
                        setHeaderHeight(mHeaderHeight);
                        mRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private float pullDistance(MotionEvent ev) {
        return (ev.getY() - mStartY) / RATIO;
    }

    private void setHeaderHeight(int height) {
        // ListView rows take AbsListView.LayoutParams; height 0 hides the header.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
