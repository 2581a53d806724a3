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
    private int b;

    public static class ViewHolder {
        private Context context;
        private SparseArray<View> b;
        private View c;
        private int d;

        private ViewHolder(Context context, ViewGroup viewGroup, int i) {
            this.b = new SparseArray<>();
            this.context = context;
            this.c = LayoutInflater.from(context).inflate(i, viewGroup, false);
            this.c.setTag(this);
        }

        public static ViewHolder get(Context context, View view, ViewGroup viewGroup, int i, int i2) {
            ViewHolder viewHolder = view == null ? new ViewHolder(context, viewGroup, i) : (ViewHolder) view.getTag();
            viewHolder.d = i2;
            viewHolder.c = view != null ? view : viewHolder.c;
            return viewHolder;
        }

        public View getConvertView() {
            return this.c;
        }

        public <T extends View> T findView(int i) {
            View view = this.b.get(i);
            if (view == null) {
                view = this.c.findViewById(i);
                this.b.put(i, view);
            }
            return (T) view;
        }

        public ViewHolder setText(int i, CharSequence charSequence) {
            View view = findView(i);
            if (view instanceof TextView) {
                ((TextView) view).setText(charSequence);
            }
            return this;
        }
    }

    public abstract void convert(ViewHolder viewHolder, T t);

    public ViewHolderAdapter(ArrayList<T> arrayList, int i) {
        this.items = arrayList;
        this.b = i;
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public T getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = ViewHolder.get(viewGroup.getContext(), view, viewGroup, this.b, i);
        convert(viewHolder, getItem(i));
        return viewHolder.getConvertView();
    }
}
