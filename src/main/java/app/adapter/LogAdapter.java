/*
 * Shows a read-only list of log entries, each row showing an ItemLog's date, info, optional sum
 * and manager name. The holder caches the four text views so that bind only sets their content.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.R;

import java.util.List;

public final class LogAdapter extends RecyclerView.Adapter {
    public final List<ItemLog> entries;

    public LogAdapter(List<ItemLog> entries) {
        super();
        this.entries = entries;
    }

    public LogAdapter.LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_log, parent, false);
        return new LogViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogAdapter.LogViewHolder viewHolder = (LogViewHolder) holder;
        ItemLog item = this.entries.get(position);

        // set text
        viewHolder.dateView.setText(item.getDate());
        viewHolder.infoView.setText(item.getInfo());
        // A zero value hides the sum with INVISIBLE, which keeps its space in the row; any other
        // value, negative too, is shown as a decimal string.
        if (item.getValue() != 0) {
            viewHolder.sumView.setVisibility(View.VISIBLE);
            viewHolder.sumView.setText(String.valueOf(item.getValue()));
        } else {
            viewHolder.sumView.setVisibility(View.INVISIBLE);
        }
        // Each bind sets every field, so a recycled row keeps nothing from its previous entry
        // except the hidden sum text.
        String userName = item.getManager() == null ? "" : item.getManager();

        viewHolder.nameView.setText(userName);
    }

    public int getItemCount() {
        return this.entries.size();
    }

    public final class LogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView dateView;
        public final TextView infoView;
        public final TextView sumView;
        public final TextView nameView;

        public LogViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.recyclerViewItemDate);
            infoView = itemView.findViewById(R.id.recyclerViewItemInfo);
            sumView = itemView.findViewById(R.id.recyclerViewItemSum);
            nameView = itemView.findViewById(R.id.recyclerViewItemName);
        }

        public void onClick(View v) {
        }

        /**
         * Returning true marks a long press as consumed, so no plain click follows it.
         */
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
