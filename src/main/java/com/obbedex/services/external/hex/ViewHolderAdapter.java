/*
 * Base list adapter that inflates one layout per row and reuses rows the list hands back. Each
 * row's child views are cached in a holder stored as the row's tag. getView fetches or creates the
 * holder, and the subclass fills it in convert.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class ViewHolderAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;
    private int layoutId;

    public static class ViewHolder {
        private Context context;
        private SparseArray<View> views;
        private View convertView;
        private int position;

        /**
         * Inflates without attaching to the parent, so the list can add the row itself, and stores
         * the holder as the row's tag for reuse.
         */
        private ViewHolder(Context context, ViewGroup viewGroup, int layoutId) {
            this.views = new SparseArray<>();
            this.context = context;
            this.convertView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            this.convertView.setTag(this);
        }

        /**
         * A recycled view must come from this adapter, because its tag is cast to ViewHolder. The
         * position is updated on every call.
         */
        public static ViewHolder get(Context context, View view, ViewGroup viewGroup, int layoutId, int position) {
            ViewHolder viewHolder = view == null ? new ViewHolder(context, viewGroup, layoutId) : (ViewHolder) view.getTag();
            viewHolder.position = position;
            viewHolder.convertView = view != null ? view : viewHolder.convertView;
            return viewHolder;
        }

        public View getConvertView() {
            return this.convertView;
        }

        /**
         * Looks each id up once and caches the result by id. An id that is not found is cached as
         * null and looked up again next time. The cast to the requested type is unchecked, so a
         * wrong type fails where the result is used.
         */
        public <T extends View> T findView(int viewId) {
            View view = this.views.get(viewId);
            if (view == null) {
                view = this.convertView.findViewById(viewId);
                this.views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * Ignores ids that are not TextViews and returns the holder so calls can be chained.
         */
        public ViewHolder setText(int viewId, CharSequence charSequence) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(charSequence);
            }
            return this;
        }
    }

    public abstract void convert(ViewHolder viewHolder, T t);

    public ViewHolderAdapter(ArrayList<T> arrayList, int layoutId) {
        this.items = arrayList;
        this.layoutId = layoutId;
    }

    /**
     * A null list counts as empty, so the list asks for no rows and getItem is never reached for
     * it.
     */
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = ViewHolder.get(viewGroup.getContext(), view, viewGroup, this.layoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }
}
