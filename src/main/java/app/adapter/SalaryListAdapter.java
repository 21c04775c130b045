/*
 * Binds salary rows from ItemPayment: date, sum, info, name and an optional mark. The static
 * listener must be a SalaryListActivity.ItemClickListener, as both click handlers cast it to reach
 * the activity. The activity's mode picks what a tap does, and a long press opens details in any
 * mode. Select-mode flags are written on the activity's items and drawn from this adapter's
 * entries, so the two lists must hold the same objects in the same order.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.R;
import biz.telderia.swim.SalaryListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Salary list built from ItemPayment rows. In selectMode 1 a tap picks one entry and returns its
 * id as the activity result; otherwise a tap opens it.
 */
public final class SalaryListAdapter extends RecyclerView.Adapter {
    public final List<ItemPayment> entries;
    public static SalaryListAdapter.SalaryListener listener;
    public int iconMode = 0;

    public SalaryListAdapter(int iconMode, List entries) {
        super();
        this.entries = entries;
        this.iconMode = iconMode;
    }

    public SalaryListAdapter.SalaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_salary_list, parent, false);
        return new SalaryViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalaryListAdapter.SalaryViewHolder viewHolder = (SalaryViewHolder) holder;
        ItemPayment item = this.entries.get(position);

        // set text
        double longDate = item.getDatePay();
        Date date = new Date();
        // The double date is truncated to epoch milliseconds and shown as day.month.year in the
        // default time zone.
        date.setTime((long) longDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        viewHolder.dateView.setText(sdf.format(date));
        viewHolder.sumView.setText(item.getSum());

        // Null and empty info both show as an empty string.
        String tmpInfo = (item.getInfo() != null && item.getInfo().length() > 0) ? item.getInfo() : "";
        viewHolder.infoView.setText(tmpInfo);

        viewHolder.nameView.setText(item.getClientName());

        // set icon mark
        int iconResource = item.getSelected() == 1 ? R.drawable.mark_set : R.drawable.mark_clear;
        // Each bind redraws the mark from the item's flag, so notifyItemChanged in onClick is what
        // updates it.
        viewHolder.iconView.setImageResource(iconResource);
    }

    public int getItemCount() {
        return this.entries.size();
    }

    public interface SalaryListener {
    }

    public final class SalaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView dateView;
        public final TextView sumView;
        public final TextView infoView;
        public final TextView nameView;

        public final ImageView iconView;

        public SalaryViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            dateView = itemView.findViewById(R.id.recyclerViewItemDate);
            sumView = itemView.findViewById(R.id.recyclerViewItemSum);
            infoView = itemView.findViewById(R.id.recyclerViewItemInfo);
            nameView = itemView.findViewById(R.id.recyclerViewItemName);
            iconView = itemView.findViewById(R.id.recyclerViewItemIcon);

            iconView.setImageResource(R.drawable.mark_clear);
            // iconMode is read when each holder is built; with 0 the mark stays hidden for that
            // holder.
            if (iconMode == 0) iconView.setVisibility(View.GONE);
        }

        public void onClick(View v) {
            SalaryListener current = SalaryListAdapter.listener;
            int position = this.getAdapterPosition();
            // A tap with no adapter position is dropped before the mode check.
            if (position == RecyclerView.NO_POSITION) return;
            SalaryListActivity activity = ((SalaryListActivity.ItemClickListener) current).activity;
            if (activity.mode == 1) {
                // Single choice: clear every mark, remembering the one that was set
                int selected = -1;
                // Every flag is cleared; selected keeps the index of the set one, or of the last
                // if several were set, else -1.
                for (int i = 0; i < activity.items.size(); i++) {
                    ItemPayment item = (ItemPayment) activity.items.get(i);
                    if (item.getSelected() == 1) {
                        selected = i;
                    }
                    item.setSelected(0);
                }
                Intent intent = new Intent();
                // Tapping the already chosen row clears it and sets result code 0; any other row
                // becomes the choice and its id the result code. With row 3 chosen, tapping 3
                // leaves none chosen and tapping 1 picks 1.
                if (selected == position) {
                    activity.setResult(0, intent);
                } else {
                    ItemPayment item = (ItemPayment) activity.items.get(position);
                    item.setSelected(1);
                    activity.setResult(item.getID(), intent);
                }
                RecyclerView.Adapter adapter = (SalaryListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
                // Redraws only the old and new rows; -1 means there was no old one.
                if (selected != -1) {
                    adapter.notifyItemChanged(selected);
                }
                adapter.notifyItemChanged(position);
            } else {
                // The position indexes activity.items, so that list must match this adapter's
                // entries.
                activity.openDetails(position);
            }
        }

        /**
         * Long press skips the mode check and opens details even in select mode.
         */
        public boolean onLongClick(View v) {
            SalaryListener current = SalaryListAdapter.listener;
            int position = this.getAdapterPosition();
            ((SalaryListActivity.ItemClickListener) current).activity.openDetails(position);
            return true;
        }
    }
}
