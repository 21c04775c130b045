/*
 * Lists ItemPaytype entries by name and sum, with an optional selection icon. mode_select, set
 * once in the constructor, is read as each holder is created: 0 removes the icon, any other value
 * shows it. Each bind picks the icon from the record's getSelected(), so changes appear only after
 * the record is updated and the adapter notified. Taps and long presses pass the adapter position
 * and row view to the ClickListener, which must be set before rows are touched.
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
import biz.telderia.swim.model.ItemPaytype;

import java.util.List;

//  class representing the rows of the list
public class PaytypeListViewAdapter extends RecyclerView.Adapter<PaytypeListViewAdapter.ViewHolder> {

    private List<ItemPaytype> records;
    private ClickListener clickListener;
    /**
     * 0 means no icon in any row; other values show the selection icon.
     */
    private int mode_select = 0;

    public PaytypeListViewAdapter(List<ItemPaytype> records, int mode_select) {
        this.records = records;
        this.mode_select = mode_select;
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView name;
        private TextView sum;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            name = itemView.findViewById(R.id.recyclerViewItemName);
            sum = itemView.findViewById(R.id.recyclerViewItemSum);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            // Clear mark until a bind applies the record's state.
            icon.setImageResource(R.drawable.mark_clear);
            // GONE lets the name and sum use the icon's space.
            if (mode_select == 0){
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while a change is pending.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press so onClick does not also run.
            return true;
        }

    }

    // create new views (invoked by the layout manager)
    @NonNull
    @Override
    public PaytypeListViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paytype_list, parent, false);
        return new ViewHolder(v);
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull PaytypeListViewAdapter.ViewHolder holder, int position) {

        ItemPaytype obj = records.get(position);
        holder.name.setText(obj.getName());
        holder.sum.setText(obj.getSum());
        // Only exactly 1 shows the set mark; every other value shows the clear mark.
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
     * Keeps one listener per adapter; each call replaces the previous one.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Positions index into records; the view is the row that was touched.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
