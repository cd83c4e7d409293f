package com.garvanix.office.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows of T: a subclass makes a row's holder (createHolder) and fills it
 * (bindHolder); refreshList shows another list, addData appends to it.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> list = new ArrayList<T>();

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position, T data);

    public void refreshList(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** A row's holder. */
    public class MyHolder extends RecyclerView.ViewHolder {
        public MyHolder(View itemView) {
            super(itemView);
        }
    }
}
