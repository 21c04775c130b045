/*
 * Lists ItemPayment entries with pay date, sum, info, client name, session count and an optional
 * selection icon. mode_select, given to the constructor, is read when each holder is created and
 * removes the icon when 0. Binding formats the date, marks done entries with a text prefix, and
 * colours the sum red for entries of type -1, which also show no session count. Taps and long
 * presses on a row pass the adapter position and row view to the one ClickListener, which must be
 * set before rows are touched.
 */
package biz.telderia.swim.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemPayment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//  class representing the rows of the list
public class PaymentListViewAdapter extends RecyclerView.Adapter<PaymentListViewAdapter.ViewHolder> {

    private List<ItemPayment> records;
    private ClickListener clickListener;
    /**
     * 0 hides the selection icon for every row; any other value shows it.
     */
    private int mode_select = 0;

    public PaymentListViewAdapter(List<ItemPayment> records, int mode_select) {
        this.records = records;
        this.mode_select = mode_select;
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView date;
        private TextView info;
        private TextView sum;
        private TextView cnt;
        private TextView name;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            date = itemView.findViewById(R.id.recyclerViewItemDate);
            sum = itemView.findViewById(R.id.recyclerViewItemSum);
            info = itemView.findViewById(R.id.recyclerViewItemInfo);
            name = itemView.findViewById(R.id.recyclerViewItemName);
            cnt = itemView.findViewById(R.id.recyclerViewItemCnt);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            // Clear mark is the starting state until a bind reads the record's selection.
            icon.setImageResource(R.drawable.mark_clear);
            // GONE frees the icon's space, unlike INVISIBLE.
            if (mode_select == 0){
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during pending layout changes.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press so no click follows it.
            return true;
        }

    }

    // create new views (invoked by the layout manager)
    @NonNull
    @Override
    public PaymentListViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_list, parent, false);
        return new ViewHolder(v);
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull PaymentListViewAdapter.ViewHolder holder, int position) {

        ItemPayment obj = records.get(position);
        // The pay date is a double of milliseconds since the epoch; the cast to long drops any
        // fraction before formatting.
        double obj_date = obj.getDatePay();
        Date date = new Date();
        date.setTime((long) obj_date);
        // A day.month.four-digit-year formatter is created on every bind.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
        holder.date.setText(formatDate.format(date));

        holder.sum.setText(obj.getSum());
        // Only flagDone 0 shows info as is; any other value puts a fixed marker in front.
        if (obj.getFlagDone() == 0) {
            holder.info.setText(obj.getInfo());
        } else {
            holder.info.setText("[Х] " + obj.getInfo());
        }
        holder.name.setText(obj.getClientName());
        // Type -1 gets a red sum and empty session text; every other type gets black sum and the
        // session count, so a reused row never keeps the previous colour or count.
        if (obj.getType() == -1){
            holder.sum.setTextColor(Color.RED);
            holder.cnt.setText("");
        } else {
            holder.sum.setTextColor(Color.BLACK);
            holder.cnt.setText(obj.getSessions());
        }
        // Only 1 counts as selected; other values show the clear mark.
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
     * Each instance holds its own listener, and each call replaces it.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Positions index into records; the view is the whole row.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
