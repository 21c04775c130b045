/*
 * Lists Record rows with name, info and an optional check mark, and reports each tap to the static
 * listener as an adapter position. iconMode, read as each holder is built, hides the mark column
 * when 0; otherwise the mark follows each record's selected flag on every bind. The listener must
 * be set before any row is tapped, since onClick calls it without a check.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.model.Record;
import biz.telderia.swim.R;

import java.util.List;

public final class ManagerListAdapter extends RecyclerView.Adapter {
    public final List<Record> items;
    public static ManagerListAdapter.ManagerListener listener;
    /**
     * Read only in the holder constructor, so a later change affects only holders created after
     * it.
     */
    public int iconMode = 0;

    /**
     * The list is raw; each element is read back as a Record in bind.
     */
    public ManagerListAdapter(int iconMode, List items) {
        super();
        this.items = items;
        this.iconMode = iconMode;
    }

    public ManagerListAdapter.ManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.manager_list_item, parent, false);
        return new ManagerViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ManagerListAdapter.ManagerViewHolder viewHolder = (ManagerViewHolder) holder;
        Record item = this.items.get(position);

        // set text
        viewHolder.nameView.setText(item.getName());
        viewHolder.infoView.setText(item.getInfo());

        // set icon mark
        int iconResource = item.getSelected() == 1 ? R.drawable.mark_set : R.drawable.mark_clear;
        // Only selected == 1 shows the set mark. Any other value shows it clear.
        viewHolder.iconView.setImageResource(iconResource);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public interface ManagerListener {
        /**
         * Gets the tapped row's position; taps with no position are filtered out before this is
         * called.
         */
        void onItemSelected(int position);
    }

    public final class ManagerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameView;
        public final TextView infoView;
        public final ImageView iconView;

        public ManagerViewHolder(View itemView) {
            super(itemView);

            // The whole row is the tap target.
            itemView.setOnClickListener(this);

            this.nameView = itemView.findViewById(R.id.recyclerViewItemName);
            this.infoView = itemView.findViewById(R.id.recyclerViewItemInfo);
            this.iconView = itemView.findViewById(R.id.recyclerViewItemIcon);

            iconView.setImageResource(R.drawable.mark_clear);
            // GONE also takes the icon's space out of the row.
            if (iconMode == 0) iconView.setVisibility(View.GONE);
        }

        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending or after the item is removed; such a tap is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ManagerListAdapter.listener.onItemSelected(this.getAdapterPosition());
        }
    }
}
