package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.ClientGroup;
import biz.telderia.swim.R;

import java.util.List;

/**
 * Adapter over the client ids of a group's members. Each row's name is looked up through the
 * repository on every bind.
 */
public final class GroupAdapter extends RecyclerView.Adapter {
    public static GroupListener listener;
    /**
     * The constructor sets this, and onBindViewHolder dereferences it, so it must be non-null by the first
     * bind.
     */
    public AppDatabase repository = null;
    public final List<Integer> clientIds;

    public interface GroupListener { }

    public final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView nameView;

        public GroupHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.nameView = (TextView) view.findViewById(R.id.name);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // A click only calls notifyItemChanged on the adapter attached to the activity's list. The listener
            // must be a ClientGroup.GroupItemListener.
            int index = getAdapterPosition();
            ((GroupAdapter) ((RecyclerView) ((ClientGroup.GroupItemListener) listener).activity.findViewById(R.id.recyclerView)).getAdapter()).notifyItemChanged(index);
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            listener.getClass();
            getAdapterPosition();
            return true;
        }
    }

    public GroupAdapter(List<Integer> clientIds, AppDatabase repository) {
        this.clientIds = clientIds;
        this.repository = repository;
        int size = clientIds.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return clientIds.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int index) {
        // The stored Integer becomes the row id, e.g. client 42 yields 42L. Positions outside the
        // list yield -1.
        if (index < 0 || index >= clientIds.size()) {
            return -1L;
        }
        return clientIds.get(index);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        GroupHolder groupHolder = (GroupHolder) viewHolder;
        Integer num = clientIds.get(index);
        String name = this.repository.getClientSummary(num).getName();
        groupHolder.nameView.setText(name);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new GroupHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_group, recyclerView, false));
    }
}
