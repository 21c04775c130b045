/*
 * Shows a checklist of temporary contacts by id, with each name read through the repository on
 * every bind and a marks array recording which rows are ticked. A tap flips the row's mark in the
 * adapter attached to the activity's list, which is found through the static listener. It then
 * calls notifyItemChanged so the next bind draws the new icon. A long press is consumed without
 * any effect.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.ContactsListActivity;
import biz.telderia.swim.R;

import java.util.List;

public final class SimpleListAdapter extends RecyclerView.Adapter {
    public static SimpleListListener listener;
    /**
     * Holds one entry per id, with 1 meaning ticked. It is null when the id list was empty at
     * construction, in which case clicks skip toggling, and it keeps its size if the list changes
     * later.
     */
    public int[] marks = null;
    public AppDatabase repository = null;
    public final List<Integer> ids;

    public interface SimpleListListener { }

    public final class SimpleListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ImageView markIcon;
        public final TextView nameView;

        public SimpleListHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.nameView = (TextView) view.findViewById(R.id.recyclerViewItemName);
            this.markIcon = (ImageView) view.findViewById(R.id.recyclerViewItemIcon);
            // Every row starts cleared, and onBindViewHolder sets the real icon on each bind. Unlike the client
            // list, the icon is never hidden.
            markIcon.setImageResource(R.drawable.mark_clear);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            int index = getAdapterPosition();
            // The adapter is fetched from the activity's view instead of using this holder's outer
            // instance, so the listener's activity must be the one showing this list.
            SimpleListAdapter listAdapter = (SimpleListAdapter) ((RecyclerView) ((ContactsListActivity.ContactItemListener) listener).activity.findViewById(R.id.recyclerView)).getAdapter();
            int[] mark = listAdapter.marks;
            // For example, with marks [0,1], a tap on row 0 gives [1,1], and a second tap on row 0
            // returns it to [0,1].
            if (mark != null) {
                if (mark[index] == 1) {
                    mark[index] = 0;
                } else {
                    mark[index] = 1;
                }
                listAdapter.notifyItemChanged(index);
            }
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            listener.getClass();
            getAdapterPosition();
            return true;
        }
    }

    public SimpleListAdapter(List<Integer> ids, AppDatabase appDatabase) {
        this.ids = ids;
        this.repository = appDatabase;
        if (ids.size() > 0) {
            marks = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                marks[i] = 0;
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return ids.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        SimpleListHolder listHolder = (SimpleListHolder) viewHolder;
        Integer num = ids.get(index);
        // getTmpContactName is queried on every bind, so each name reflects the repository at the
        // moment its row is shown.
        listHolder.nameView.setText(repository.getTmpContactName(num));
        int mark = marks[index];
        int image;
        if (mark == 1) {
            image = R.drawable.mark_set;
        } else {
            image = R.drawable.mark_clear;
        }
        listHolder.markIcon.setImageResource(image);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new SimpleListHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_simple_list, recyclerView, false));
    }
}
