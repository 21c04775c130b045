/*
 * Displays ItemLog entries one per row from a single layout: date, info text, a value shown only
 * when non-zero, and the manager name. The records list is held as passed in, and each bind reads
 * the entry at that position. Clicks on rows reach no caller.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemLog;

import java.util.List;

// class representing the rows of the list
public class LogViewAdapter extends RecyclerView.Adapter<LogViewAdapter.ViewHolder> {

    /**
     * The caller's list, assigned without copying; changes need a notify call to show.
     */
    private List<ItemLog> records;

    public LogViewAdapter(List<ItemLog> records) {
        this.records = records;
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView date;
        private TextView info;
        private TextView sum;
        private TextView manager;

        public ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.recyclerViewItemDate);
            info = itemView.findViewById(R.id.recyclerViewItemInfo);
            sum = itemView.findViewById(R.id.recyclerViewItemSum);
            manager = itemView.findViewById(R.id.recyclerViewItemName);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes a long press whenever this holder is set as a view's
            // long-click listener.
            return true;
        }

    }

    // create new views (invoked by the layout manager)
    @NonNull
    @Override
    public LogViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new ViewHolder(v);
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull LogViewAdapter.ViewHolder holder, int position) {

        ItemLog obj = records.get(position);
        holder.date.setText(obj.getDate());
        holder.info.setText(obj.getInfo());
        // A zero value hides the sum but keeps its space (INVISIBLE); any other value is shown as
        // String.valueOf of it.
        if (obj.getValue() != 0){
            holder.sum.setVisibility(View.VISIBLE);
            String str = String.valueOf(obj.getValue());
            holder.sum.setText(str);
        } else {
            holder.sum.setVisibility(View.INVISIBLE);
        }
        String s_manager = obj.getManager();
        // A null manager becomes empty text so a reused row does not keep an earlier name.
        if (s_manager == null){ s_manager = ""; }
        holder.manager.setText(s_manager);
    }

    // return the size of the list
    @Override
    public int getItemCount() {
        return records.size();
    }


}
