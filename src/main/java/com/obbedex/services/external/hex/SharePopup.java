/*
 * Builds a drop-down popup that lists names and lets the user pick one or remove it. createPopup
 * stacks a background view, a list and a custom scroll bar in a frame. The adapter turns each name
 * into a row whose taps go to the caller's ShareLoginCallback. Removing a row drops it from the
 * adapter's own copy of the names and then shrinks the background once the list has changed.
 * showBelow posts the drop-down to the anchor's queue, and any dismissal reaches the callback's
 * onDismiss.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A PopupWindow that remembers the vertical gap to leave below its anchor.
 */
public class SharePopup extends PopupWindow {

    private final int yOffset;

    public SharePopup(int width, int height, int yOffset) {
        super(width, height);
        this.yOffset = yOffset;
    }

    /**
     * Returns null for a null context and for any exception while building, including one raised
     * by a null list, so callers must check the result.
     */
    public static SharePopup createPopup(Context context, List<String> list, ShareLoginCallback inputCallback) {
        if (context == null) {
            return null;
        }

        try {
            int popupWidth = UiScaleUtil.scaledPixels(340);
            int popupHeight = UiScaleUtil.scaledPixels(300);
            int yOffset = UiScaleUtil.scaledPixels(8);
            int itemHeight = UiScaleUtil.scaledPixels(40);
            int verticalPadding = UiScaleUtil.scaledPixels(8);
            // The background is as tall as the rows plus padding, capped at the popup height. In
            // the units given to scaledPixels, three names give 3 × 40 + 2 × 8 = 136, which is
            // below 300, so the background is 136 tall. Eight names give 336, so it stops at 300.
            int height = Math.min(popupHeight, (list.size() * itemHeight) + (verticalPadding * 2));

            // The window and the list always use the full popup height. Only the background view
            // follows the content, so a short list shows a short backdrop inside a taller window.
            SharePopup popup = new SharePopup(popupWidth, popupHeight, yOffset);
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            frameLayout.setLayoutParams(layoutParams);

            // This view is also handed to the adapter as its container, which is why a removal can
            // shrink it later.
            View view = new View(context);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(viewLayoutParams);
            view.setBackgroundResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_bg_share_popup"));
            frameLayout.addView(view);

            MuMuVerticalScrollBar scrollBar = new MuMuVerticalScrollBar(context);
            int scrollBarWidth = UiScaleUtil.scaledPixels(8);
            int thumbSize = UiScaleUtil.scaledPixels(118);
            // The bar spans the list's padded area: the full height less the top and bottom
            // padding, with matching margins.
            FrameLayout.LayoutParams scrollBarLayoutParams = new FrameLayout.LayoutParams(scrollBarWidth, popupHeight - (verticalPadding * 2));
            // The bar sits on the end edge.
            scrollBarLayoutParams.gravity = Gravity.END;
            scrollBarLayoutParams.topMargin = verticalPadding;
            scrollBarLayoutParams.bottomMargin = verticalPadding;
            scrollBar.setLayoutParams(scrollBarLayoutParams);
            scrollBar.setThumbSize(scrollBarWidth, thumbSize);
            scrollBar.setScrollRate(0.5f);

            MuMuListView muMuListView = new MuMuListView(context);
            muMuListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight));
            muMuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The adapter gets its own copy, so removals never change the caller's list.
            ArrayList mNameList = new ArrayList(list);
            muMuListView.setAdapter(new ShareLoginAdapter(mNameList, itemHeight, verticalPadding, view, scrollBar, inputCallback));
            muMuListView.setDivider(null);

            Resources resources = context.getResources();
            if (resources != null) {
                muMuListView.setCacheColorHint(resources.getColor(ResourceUtil.getResourceId("color", "mumu_sdk_global_transparent")));
            }
            // The list's built-in scroll bar is off, and the custom bar attached below shows the
            // scroll position instead.
            muMuListView.setVerticalScrollBarEnabled(false);
            muMuListView.setPadding(0, verticalPadding, 0, verticalPadding);
            // A one-element array lets the anonymous listener update the down position, and NaN
            // marks that no down event has been seen.
            final float[] downY = {Float.NaN};
            final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            muMuListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return false;
                    }

                    // A tap on the list outside
                    // its rows dismisses the popup; a touch-up that ends a drag (or a drag that a row
                    // started, whose down the list never saw) belongs to the scroll. Returning false
                    // leaves the event for the list and its rows.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY[0] = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // When downY is NaN the difference is NaN and the comparison is false,
                            // so an up without its own down is never taken as a tap. A move within
                            // the touch slop, say 3 pixels against a slop of 8, still counts as a
                            // tap.
                            boolean tap = Math.abs(event.getY() - downY[0]) <= touchSlop;
                            // Reset after every up, so each tap must start with its own down.
                            downY[0] = Float.NaN;
                            if (!tap) {
                                break;
                            }
                            try {
                                if (popup.isShowing()) {
                                    popup.dismiss();
                                }
                            } catch (Exception e) {
                                SdkLog.logException(e);
                            }
                    }
                    return false;
                }
            });

            scrollBar.attachTo(muMuListView);
            // Children draw in the order they were added, so the scroll bar sits over the list and
            // the list sits over the background.
            frameLayout.addView(muMuListView);
            frameLayout.addView(scrollBar);

            popup.setContentView(frameLayout);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // Runs on every dismissal, including the one from a tap in the list, so onDismiss
            // reaches the caller however the popup closes.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (inputCallback != null) {
                        inputCallback.onDismiss();
                    }
                }
            });
            return popup;
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
    }

    /**
     * Does nothing for a null anchor. The show is posted to the anchor's message queue instead of
     * running at once, and a failure there is logged instead of thrown.
     */
    public void showBelow(final View anchor) {
        if (anchor == null) {
            return;
        }

        anchor.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // yOffset pushes the popup that far below the anchor's bottom edge.
                    showAsDropDown(anchor, 0, yOffset);
                } catch (Exception e) {
                    SdkLog.logException(e);
                }
            }
        });
    }

    /**
     * One row, made of a name label and a remove button. A tap on the row reports onSelect and a
     * tap on remove reports onRemove. Both pass the name last given to setName, and only once a
     * callback is set.
     */
    public static class ShareLoginItemView extends RelativeLayout {
        private TextView nameView = null;
        private MuMuVerticalScrollBar scrollBar = null;
        private String currentValue = null;
        private ShareLoginCallback callback = null;

        public ShareLoginItemView(Context context) {
            super(context);
            initialize();
        }

        /**
         * A failure while binding is logged rather than thrown, so a row can exist with some views
         * unbound; setName and the scroll bar hooks check for null.
         */
        private void initialize() {
            try {
                bindViews(getContext());
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }

        private void bindViews(Context context) {

            if (context == null) {
                return;
            }

            // Inflating with attachToRoot true returns the root, so itemView is this row itself
            // and the layout's children become its children.
            View itemView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_share_login_popup_item"), this, true);
            if (itemView == null) {
                return;
            }

            nameView = (TextView) itemView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_share_name"));
            View removeButton = itemView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_share_remove"));
            int removePadding = UiScaleUtil.scaledPixels(5);
            int removeMarginEnd = UiScaleUtil.scaledPixels(7);
            int nameMarginStart = UiScaleUtil.scaledPixels(12);

            ViewGroup.LayoutParams itemViewLayoutParams = itemView.getLayoutParams();
            int removeSize = UiScaleUtil.scaledPixels(26);
            int itemHeight = UiScaleUtil.scaledPixels(40);

            // A row without layout params gets full width and one item height, the same 40 units
            // the adapter uses in its height sums.
            if (itemViewLayoutParams == null) {
                itemViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            }

            itemView.setLayoutParams(itemViewLayoutParams);
            itemView.setBackgroundResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_bg_share_popup_item"));

            ViewUtils.setClickListener(itemView, new ViewUtils.ClickAction() {
                @Override
                public void onClick() {
                    // Clicks that come before setName or before a callback is set are ignored.
                    if (currentValue == null || callback == null) {
                        return;
                    }
                    callback.onSelect(currentValue);
                }
            });

            if (nameView != null) {
                ViewGroup.LayoutParams nameViewParams = nameView.getLayoutParams();
                // The start margin, and below it the remove button's size and padding, are applied
                // only when the inflated params support margins. The text size is set either way.
                if (nameViewParams instanceof MarginLayoutParams) {
                    ((MarginLayoutParams) nameViewParams).setMarginStart(nameMarginStart);
                    nameView.setLayoutParams(nameViewParams);
                }

                UiScaleUtil.setScaledTextSize(nameView, 16);
            }

            if (removeButton != null) {
                ViewGroup.LayoutParams removeParams = removeButton.getLayoutParams();

                if (removeParams instanceof MarginLayoutParams) {
                    removeParams.width = removeSize;
                    removeParams.height = removeSize;
                    ((MarginLayoutParams) removeParams).setMarginEnd(removeMarginEnd);
                    removeButton.setLayoutParams(removeParams);
                    removeButton.setPadding(removePadding, removePadding, removePadding, removePadding);
                }

                // The remove listener is set even when the button's params lack margins.
                ViewUtils.setClickListener(removeButton, new ViewUtils.ClickAction() {
                    @Override
                    public void onClick() {
                        if (currentValue == null || callback == null) {
                            return;
                        }
                        callback.onRemove(currentValue);
                    }
                });
            }
        }

        public void setName(String value) {
            // The value is kept even when the label is missing, so clicks still report it.
            currentValue = value;

            if (nameView != null) {
                nameView.setText(value);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Refreshing on attach and on detach lets the bar follow rows as they enter and leave
            // the list while it scrolls or shrinks.
            if (scrollBar != null) {
                scrollBar.refresh();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            if (scrollBar != null) {
                scrollBar.refresh();
            }
        }

        public void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
            this.scrollBar = scrollBar;
        }

        public void setShareLoginPopupCallback(ShareLoginCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Feeds the names to the list and owns the copy made in createPopup; removeItem changes that
     * copy in place.
     */
    public static class ShareLoginAdapter extends BaseAdapter {
        private final ArrayList<String> items;
        private final int itemHeight;
        private final int verticalPadding;
        private final View container;
        private final MuMuVerticalScrollBar scrollBar;
        private final ShareLoginCallback callback;

        public ShareLoginAdapter(ArrayList<String> items, int itemHeight, int verticalPadding, View container, MuMuVerticalScrollBar scrollBar, ShareLoginCallback callback) {
            this.items = items;
            this.itemHeight = itemHeight;
            this.verticalPadding = verticalPadding;
            this.container = container;
            this.scrollBar = scrollBar;
            this.callback = callback;
        }

        /**
         * Removes only the first entry equal to value. A null value, or one not in the list,
         * changes nothing and triggers no resize.
         */
        public void removeItem(String value) {
            try {
                if (items == null) {
                    return;
                }

                int removeIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && items.get(i).equals(value)) {
                        removeIndex = i;
                        break;
                    }
                }

                if (removeIndex != -1) {
                    items.remove(removeIndex);
                    notifyDataSetChanged();

                    if (container != null) {
                        // shrink the background to the remaining items once the list has re-laid out
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Going from three names to two gives 2 × 40 + 16 = 96, under
                                    // the current 136, so the background shrinks. With nine names
                                    // capped at 300, removing one gives 336, which is not smaller,
                                    // so the height stays.
                                    int height = (items.size() * itemHeight) + (verticalPadding * 2);
                                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

                                    // The height only ever shrinks here; the background never
                                    // grows back.
                                    if (layoutParams != null && height < layoutParams.height) {
                                        layoutParams.height = height;
                                        container.setLayoutParams(layoutParams);
                                    }

                                    // The bar is refreshed even when the height did not change,
                                    // because the item count did.
                                    if (scrollBar != null) {
                                        scrollBar.refresh();
                                    }
                                } catch (Exception e) {
                                    SdkLog.logException(e);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so after a removal an id no longer refers to the same name.
            return position;
        }

        /**
         * Reuses convertView only when it is already a row. Otherwise, given a parent, it builds a
         * new row tied to the scroll bar and to a wrapping callback. With neither, it returns
         * null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareLoginItemView itemConvertView;
            if ((convertView instanceof ShareLoginItemView)) {
                itemConvertView = (ShareLoginItemView) convertView;
            } else if (parent != null) {
                ShareLoginItemView shareLoginItemView = new ShareLoginItemView(parent.getContext());
                shareLoginItemView.setMuMuVerticalScrollBar(scrollBar);
                // The wrapper forwards every event to the caller's callback. On remove it also
                // drops the name from this adapter, after the caller has been told.
                shareLoginItemView.setShareLoginPopupCallback(new ShareLoginCallback() {
                    @Override
                    public void onRemove(String value) {

                        if (callback != null) {
                            callback.onRemove(value);
                        }

                        removeItem(value);
                    }

                    @Override
                    public void onSelect(String value) {

                        if (callback != null) {
                            callback.onSelect(value);
                        }
                    }

                    @Override
                    public void onDismiss() {

                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                });

                itemConvertView = shareLoginItemView;
            } else {
                itemConvertView = null;
            }

            // The bounds check keeps a stale position from reading past the end of the list.
            if (itemConvertView != null && position >= 0 && position < items.size()) {
                itemConvertView.setName(items.get(position));
            }
            return itemConvertView;
        }
    }

    /**
     * Reports a row picked, a row's remove button pressed and the popup dismissed. onSelect leaves
     * the popup open, so closing it is up to the caller.
     */
    public interface ShareLoginCallback {
        void onSelect(String value);

        void onRemove(String value);

        void onDismiss();
    }
}
