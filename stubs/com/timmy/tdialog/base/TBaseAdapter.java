package com.timmy.tdialog.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timmy.tdialog.TDialog;

import java.util.List;

/**
 * Stand-in for the dialog library com.timmy.tdialog (TBaseAdapter): a list adapter that inflates
 * one row layout per item, lets the subclass bind it and reports row taps with the dialog.
 * Only the members the app calls.
 */
public abstract class TBaseAdapter<T> extends RecyclerView.Adapter<BindViewHolder> {

    public interface OnAdapterItemClickListener<T> {
        void onItemClick(BindViewHolder holder, int position, T t, TDialog tDialog);
    }

    private final int layoutRes;
    private final List<T> datas;
    private OnAdapterItemClickListener<T> listener;
    private TDialog dialog;

    public TBaseAdapter(int layoutRes, List<T> datas) {
        this.layoutRes = layoutRes;
        this.datas = datas;
    }

    protected abstract void onBind(BindViewHolder holder, int position, T t);

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<T> listener, TDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public BindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BindViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final BindViewHolder holder, int position) {
        final T item = datas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(holder, holder.getAdapterPosition(), item, dialog);
            }
        });
        onBind(holder, position, item);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
