/*
 * Lists payment types with name, sum and an optional mark. Taps go through the static listener,
 * cast to PaytypeList.ItemClickListener, to its activity. With selectMode 1 a tap makes a single
 * choice and sets the activity result; otherwise it opens details, and a long press opens details
 * in every mode. Marks are set on the activity's payTypes but drawn from this adapter's entries,
 * so both lists must hold the same objects in the same order.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.model.ItemPaytype;
import biz.telderia.swim.PaytypeList;
import biz.telderia.swim.R;

import java.util.List;

public final class PaytypeListAdapter extends RecyclerView.Adapter {
    public final List<ItemPaytype> entries;
    public static PaytypeListAdapter.PaytypeListener listener;
    public int iconMode = 0;

    public PaytypeListAdapter(int iconMode, List entries) {
        super();
        this.entries = entries;
        this.iconMode = iconMode;
    }

    public PaytypeListAdapter.PaytypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_paytype_list, parent, false);
        return new PaytypeViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaytypeListAdapter.PaytypeViewHolder viewHolder = (PaytypeViewHolder) holder;
        ItemPaytype item = this.entries.get(position);

        // set text
        viewHolder.nameView.setText(item.getName());
        viewHolder.sumView.setText(item.sum);

        // set icon mark
        int iconResource = item.getSelected() == 1 ? R.drawable.mark_set : R.drawable.mark_clear;
        // Each bind redraws the mark from the flag that onClick keeps on the shared item.
        viewHolder.iconView.setImageResource(iconResource);
    }

    public int getItemCount() {
        return this.entries.size();
    }

    public interface PaytypeListener {
    }

    public final class PaytypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView nameView;
        public final TextView sumView;
        public final ImageView iconView;

        public PaytypeViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            nameView = itemView.findViewById(R.id.recyclerViewItemName);
            sumView = itemView.findViewById(R.id.recyclerViewItemSum);
            iconView = itemView.findViewById(R.id.recyclerViewItemIcon);


            iconView.setImageResource(R.drawable.mark_clear);
            // iconMode is read once per holder; 0 hides the mark, and bind never makes it visible
            // again.
            if (iconMode == 0) iconView.setVisibility(View.GONE);
        }

        public void onClick(View v) {
            PaytypeListener current = PaytypeListAdapter.listener;
            int position = this.getAdapterPosition();
            // A tap with no position, such as one during a pending update, is dropped before
            // either mode runs.
            if (position == RecyclerView.NO_POSITION) return;
            PaytypeList activity = ((PaytypeList.ItemClickListener) current).activity;
            if (activity.selectMode == 1) {
                // Single choice: clear every mark, remembering the one that was set
                int selected = -1;
                // Clears every flag while noting the set one, so the old row can be redrawn
                // without a second search.
                for (int i = 0; i < activity.payTypes.size(); i++) {
                    ItemPaytype item = (ItemPaytype) activity.payTypes.get(i);
                    if (item.getSelected() == 1) {
                        selected = i;
                    }
                    item.setSelected(0);
                }
                Intent intent = new Intent();
                // Tapping the chosen row unselects it and sets result code 0; tapping any other
                // row selects it and sets its id as the result code.
                if (selected == position) {
                    activity.setResult(0, intent);
                } else {
                    ItemPaytype item = (ItemPaytype) activity.payTypes.get(position);
                    item.setSelected(1);
                    activity.setResult(item.getID(), intent);
                }
                RecyclerView.Adapter adapter = (PaytypeListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
                // -1 means nothing was chosen before, so only the tapped row is redrawn.
                if (selected != -1) {
                    adapter.notifyItemChanged(selected);
                }
                adapter.notifyItemChanged(position);
            } else {
                // The adapter position indexes activity.payTypes, so that list must match this
                // adapter's entries.
                activity.openDetails(position);
            }
        }

        /**
         * Long press skips the mode check, so it opens details even in select mode.
         */
        public boolean onLongClick(View v) {
            PaytypeListener current = PaytypeListAdapter.listener;
            int position = this.getAdapterPosition();
            ((PaytypeList.ItemClickListener) current).activity.openDetails(position);
            return true;
        }
    }
}
