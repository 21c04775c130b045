/*
 * Lists payments with date, sum, info, client name, session count and an optional mark. Taps reach
 * the PaymentListActivity through the static listener, which must be that activity's
 * ItemClickListener. With modeSelect 1 a tap makes a single choice and sets the activity result;
 * in any other mode it opens the payment's details, and a long press always opens them. Selection
 * flags are written on the activity's payments list but drawn from this adapter's entries, so both
 * must hold the same objects in the same order.
 */
package app.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.PaymentListActivity;
import biz.telderia.swim.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class PaymentListAdapter extends RecyclerView.Adapter {
    public final List<ItemPayment> entries;
    public static PaymentListAdapter.PaymentListener listener;
    public int iconMode = 0;

    public PaymentListAdapter(int iconMode, List entries) {
        super();
        this.entries = entries;
        this.iconMode = iconMode;
    }

    public PaymentListAdapter.PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_payment_list, parent, false);
        return new PaymentViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentListAdapter.PaymentViewHolder viewHolder = (PaymentViewHolder) holder;
        ItemPayment item = this.entries.get(position);

        // set text
        double longDate = item.getDatePay();
        Date date = new Date();
        date.setTime((long) longDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        viewHolder.dateView.setText(sdf.format(date));
        viewHolder.sumView.setText(item.getSum());
        // Any nonzero flagDone value adds a marker prefix to the info text.
        String tmpInfo = item.getFlagDone() == 0 ? item.getInfo() : "[\u0425] " + item.getInfo();
        viewHolder.infoView.setText(tmpInfo);
        viewHolder.nameView.setText(item.getClientName());

        String tmpCount = "";

        // Type -1 shows the sum in red with an empty count; any other type shows it in black with
        // the session count. Both branches set the color, so a recycled row never keeps the other
        // one.
        if (item.getType() == -1) {
            viewHolder.sumView.setTextColor(Color.RED);
        } else {
            viewHolder.sumView.setTextColor(Color.BLACK);
            tmpCount = item.getSessions();
        }
        viewHolder.countView.setText(tmpCount);

        // set icon mark
        int iconResource = item.getSelected() == 1 ? R.drawable.mark_set : R.drawable.mark_clear;
        // The mark follows the selected flag that onClick sets; only 1 shows it set.
        viewHolder.iconView.setImageResource(iconResource);
    }

    public int getItemCount() {
        return this.entries.size();
    }

    public interface PaymentListener {
    }

    public final class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView dateView;
        public final TextView sumView;
        public final TextView infoView;
        public final TextView nameView;
        public final TextView countView;

        public final ImageView iconView;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            dateView = itemView.findViewById(R.id.recyclerViewItemDate);
            sumView = itemView.findViewById(R.id.recyclerViewItemSum);
            infoView = itemView.findViewById(R.id.recyclerViewItemInfo);
            nameView = itemView.findViewById(R.id.recyclerViewItemName);
            countView = itemView.findViewById(R.id.recyclerViewItemCnt);
            iconView = itemView.findViewById(R.id.recyclerViewItemIcon);

            iconView.setImageResource(R.drawable.mark_clear);
            // iconMode is read as each holder is built; 0 hides the mark for that holder, and bind
            // never shows it again.
            if (iconMode == 0) iconView.setVisibility(View.GONE);
        }

        public void onClick(View v) {
            PaymentListener current = PaymentListAdapter.listener;
            int position = this.getAdapterPosition();
            PaymentListActivity activity = ((PaymentListActivity.ItemClickListener) current).activity;
            if (activity.modeSelect == 1) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Single choice: clear every mark, remembering the one that was set
                int selected = -1;
                // Clears every flag; if more than one was set, selected ends at the last of them
                // and only that row is redrawn below.
                for (int i = 0; i < activity.payments.size(); i++) {
                    ItemPayment item = activity.payments.get(i);
                    if (item.getSelected() == 1) {
                        selected = i;
                    }
                    item.setSelected(0);
                }
                Intent intent = new Intent();
                // A tap on the chosen row clears the choice and sets result code 0; any other tap
                // marks that row and uses its id as the result code. With row 2 chosen, tapping 2
                // leaves none chosen and tapping 5 chooses 5.
                if (selected == position) {
                    activity.setResult(0, intent);
                } else {
                    ItemPayment item = activity.payments.get(position);
                    item.setSelected(1);
                    activity.setResult(item.getID(), intent);
                }
                // Only the previously chosen row and the tapped row are redrawn, through the
                // adapter of the activity's RecyclerView.
                RecyclerView.Adapter adapter = (PaymentListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
                if (selected != -1) {
                    adapter.notifyItemChanged(selected);
                }
                adapter.notifyItemChanged(position);
            } else {
                // The adapter position indexes activity.payments, so that list must match this
                // adapter's entries.
                activity.openPaymentDetails(position);
            }
        }

        /**
         * A long press opens details in every mode, select mode included.
         */
        public boolean onLongClick(View v) {
            PaymentListener current = PaymentListAdapter.listener;
            int position = this.getAdapterPosition();
            ((PaymentListActivity.ItemClickListener) current).activity.openPaymentDetails(position);
            return true;
        }
    }
}
