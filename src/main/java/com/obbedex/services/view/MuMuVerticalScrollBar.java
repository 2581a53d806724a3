/*
 * Draws a track and a thumb beside a ListView and keeps the thumb in step with the list. attachTo
 * registers this view as the list's scroll listener, and every scroll calls refresh. refresh turns
 * the first visible position into a 0 to 1 fraction that onDraw uses to place the thumb. Touch
 * drags work the other way and scroll the list. Nothing happens until attachTo is called.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A scroll bar beside a list: the thumb shows how far the list is scrolled, and dragging the bar
 * scrolls the list by the drag divided by the scroll rate. It hides while the whole list fits.
 */
public class MuMuVerticalScrollBar extends View implements AbsListView.OnScrollListener {
    private ListView listView;
    private Drawable thumb = new ColorDrawable(Color.GRAY);
    private Drawable track = new ColorDrawable(Color.LTGRAY);
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Divides the drag distance. setScrollRate ignores zero and negative values, so this is never
     * zero.
     */
    private float scrollRate = 1f;
    /**
     * Fraction of the hidden items scrolled past, which refresh keeps between 0 and 1.
     */
    private float progress;
    private float lastY;

    public MuMuVerticalScrollBar(Context context) {
        super(context);
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
        invalidate();
    }

    public void setSize(int width, int height) {
        setThumbSize(width, height);
    }

    public void setStyle(int width, int minHeight, int thumbDrawable, int trackDrawable) {
        thumb = getContext().getDrawable(thumbDrawable);
        track = getContext().getDrawable(trackDrawable);
        setThumbSize(width, minHeight);
    }

    public void setScrollRate(float rate) {
        if (rate > 0) {
            scrollRate = rate;
        }
    }

    public void attachTo(ListView list) {
        listView = list;
        // setOnScrollListener replaces any listener the list already had.
        list.setOnScrollListener(this);
        refresh();
    }

    /**
     * Reads the list's position again, for example after its items changed.
     */
    public void refresh() {
        if (listView == null) {
            return;
        }
        int count = listView.getCount();
        int visible = listView.getChildCount();
        // INVISIBLE keeps the bar's space while the list is empty or every item fits on screen.
        setVisibility(count > 0 && visible < count ? VISIBLE : INVISIBLE);
        int hidden = count - visible;
        // Example: 50 items with 10 rows on screen leaves 40 hidden, and a first visible position
        // of 20 gives 0.5. The min holds progress at 1 if the position passes that count.
        progress = hidden > 0 ? Math.min(1f, listView.getFirstVisiblePosition() / (float) hidden) : 0f;
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // With a rate of 2, a 40 px drag scrolls the list by 20 px. The resulting onScroll
            // then calls refresh, so the thumb follows.
            listView.scrollListBy((int) ((event.getY() - lastY) / scrollRate));
            lastY = event.getY();
        }
        // Consumes every touch once a list is attached, so the rest of the drag keeps arriving at
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unset sizes fall back to the full width and a third of the height. Sizes that are set
        // are clipped to the view.
        int width = thumbWidth > 0 ? Math.min(thumbWidth, getWidth()) : getWidth();
        int height = thumbHeight > 0 ? Math.min(thumbHeight, getHeight()) : getHeight() / 3;
        int left = (getWidth() - width) / 2;
        track.setBounds(left, 0, left + width, getHeight());
        track.draw(canvas);
        // The thumb travels only the height it does not cover itself. In a 300 px bar with a 100
        // px thumb and progress 0.5, top is 100.
        int top = (int) ((getHeight() - height) * progress);
        thumb.setBounds(left, top, left + width, top + height);
        thumb.draw(canvas);
    }
}
