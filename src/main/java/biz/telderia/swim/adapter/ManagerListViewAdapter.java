/*
 * Lists Record items by name and info, with an optional check icon for selection. mode_select,
 * fixed in the constructor, is read whenever a holder is created: 0 removes the icon from the
 * layout, and any other value shows it. Selection is read from each record's getSelected() on
 * every bind, so a caller toggling selection in onItemClick must update the record and notify the
 * adapter for the icon to change. Row taps pass the adapter position and row view to the
 * ClickListener, which must be set before rows are tapped.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;
import biz.telderia.swim.model.Record;

import java.util.List;

public class ManagerListViewAdapter extends RecyclerView.Adapter<ManagerListViewAdapter.ViewHolder> {

    private List<Record> records;
    private ClickListener clickListener;
    /**
     * 0 means plain list with no icon; any other value shows the selection icon.
     */
    private int mode_select = 0;

    public ManagerListViewAdapter(List<Record> records, int mode_select) {
        this.records = records;
        this.mode_select = mode_select;
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView info;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.recyclerViewItemName);
            info = itemView.findViewById(R.id.recyclerViewItemInfo);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            // Starts with the clear mark before any bind sets the real state.
            icon.setImageResource(R.drawable.mark_clear);
            // GONE removes the icon from layout entirely, so name and info take its space.
            if (mode_select == 0){
                icon.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while a change is pending.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

    }

    // create new views (invoked by the layout manager)
    @NonNull
    @Override
    public ManagerListViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.manager_list_item, parent, false);
        return new ViewHolder(v);
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull ManagerListViewAdapter.ViewHolder holder, int position) {

        Record obj = records.get(position);

        holder.name.setText(obj.getName());
        holder.info.setText(obj.getInfo());
        // Only a value of exactly 1 counts as selected; every other value shows the clear mark.
        if (obj.getSelected() == 1){
            holder.icon.setImageResource(R.drawable.mark_set);
        } else {
            holder.icon.setImageResource(R.drawable.mark_clear);
        }
    }

    // return the size of the list
    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Sets the listener for this adapter instance only.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

}
