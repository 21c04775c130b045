/*
 * Binds a list of ItemPayment records to RecyclerView rows inflated from item_salary_list, each
 * showing the pay date as dd.MM.yyyy, the sum text, the info text, the client name and a selection
 * mark. Every holder sends taps and long taps, with the adapter position, to the one ClickListener
 * set through setOnItemClickListener. When mode_select is 0 the mark icon is hidden as each holder
 * is created. Otherwise the bound record's selected value picks a set or clear drawable.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemPayment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SalaryListViewAdapter extends RecyclerView.Adapter<SalaryListViewAdapter.ViewHolder> {

    /**
     * Stored by reference from the constructor, so the row count is always this list's current
     * size.
     */
    private List<ItemPayment> records;
    /**
     * It must be set before the first tap.
     */
    private ClickListener clickListener;

    /**
     * Read only when a holder is created: 0 hides the mark icon on every row, and any other value
     * leaves it visible.
     */
    private int mode_select = 0;

    public SalaryListViewAdapter(List<ItemPayment> records, int mode_select) {
        this.records = records;
        this.mode_select = mode_select;
    }

    /**
     * Inner, not static, so each holder reads the adapter's mode_select and clickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        private TextView date;
        private TextView info;
        private TextView sum;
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
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            // Starts with the clear mark so the icon has a defined image even before the first
            // bind.
            icon.setImageResource(R.drawable.mark_clear);
            if (mode_select == 0)
                icon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION while the list is changing, and it is
            // passed on unchanged.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true marks the long press as handled, so the view does not also deliver
            // onClick for the same press.
            return true;
        }
    }

    @Override
    public SalaryListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // given so the layout's params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_salary_list, viewGroup, false);
        return new SalaryListViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SalaryListViewAdapter.ViewHolder viewHolder, int i) {
        ItemPayment r = records.get(i);
        double ddd = r.getDatePay();
        Date d = new Date();
        // datePay is used as epoch milliseconds, and the cast drops any fraction, e.g. 86400000.7
        // becomes 86400000.
        d.setTime((long)ddd);
        // A new formatter is built on each bind, using the default locale and time zone, so the
        // shown day depends on the device zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        viewHolder.date.setText(formatter.format(d));
        viewHolder.sum.setText(r.getSum());
        String strInfo = r.getInfo();
        // A null or empty info sets empty text, which clears whatever a recycled holder showed for
        // an earlier record.
        if (strInfo != null && strInfo.length() > 0)
            viewHolder.info.setText(r.getInfo());
        else
            viewHolder.info.setText("");
        viewHolder.name.setText(r.getClientName());
        r.getType();

        // Only a value of exactly 1 shows the set mark. Both branches set an image because a
        // recycled holder still has the previous record's mark.
        if (r.getSelected() == 1)
            viewHolder.icon.setImageResource(R.drawable.mark_set);
        else
            viewHolder.icon.setImageResource(R.drawable.mark_clear);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    // Устанавливает слушателя нажатий на элементы списка
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Мы создаем свой интерфейс слушателя
    public interface ClickListener {
        /**
         * The position comes from getAdapterPosition in the holder.
         */
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }
}
