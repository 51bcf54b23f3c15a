package com.timmy.tdialog.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.TBaseAdapter;

/**
 * Stand-in for the dialog library com.timmy.tdialog (TListDialog): a dialog showing one list
 * whose rows come from a TBaseAdapter. Only the members the app calls.
 */
public class TListDialog extends TDialog {

    private TBaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    public static class Builder {
        private final TListDialog dialog = new TListDialog();
        private TBaseAdapter.OnAdapterItemClickListener listener;

        public Builder(FragmentManager fragmentManager) {
            dialog.fragmentManager = fragmentManager;
        }

        /** Width as a share of the screen width. */
        public Builder setScreenWidthAspect(Context context, float aspect) {
            dialog.width = (int) (context.getResources().getDisplayMetrics().widthPixels * aspect);
            return this;
        }

        /** Height as a share of the screen height. */
        public Builder setScreenHeightAspect(Context context, float aspect) {
            dialog.height = (int) (context.getResources().getDisplayMetrics().heightPixels * aspect);
            return this;
        }

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public Builder setAdapter(TBaseAdapter adapter) {
            dialog.adapter = adapter;
            return this;
        }

        public Builder setOnAdapterItemClickListener(TBaseAdapter.OnAdapterItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        public TListDialog create() {
            if (dialog.adapter != null) dialog.adapter.setOnAdapterItemClickListener(listener, dialog);
            return dialog;
        }
    }
}
