/*
 * Adapter for the participants of a lesson, each row a LessonItemLesson already in memory, showing
 * client name, phone, payment info, lesson sum and a done checkbox. Payment description and sum
 * are read from the database helper during bind, but only when the row has a non-zero paymentID
 * and a helper exists. The checkbox's enabled state comes from lessonID, and its checked state,
 * text and colour from flagDone; the ViewHolder saves the layout's original checkbox text and
 * colours so a row with any other flag can be restored after recycling. getItemViewType returns
 * the item's type, and every type inflates the same layout.
 */
package biz.telderia.swim.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.MyDbOpenHelper;
import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonItemLesson;

import java.util.List;

public class LessonDetailsGroupViewAdapter
        extends RecyclerView.Adapter<LessonDetailsGroupViewAdapter.ViewHolder> {
    protected List<LessonItemLesson> records;
    /**
     * May be null; every row then takes the unpaid branch.
     */
    protected MyDbOpenHelper dbOpenHelper =null;

    private ClickListener clickListener;

    public LessonDetailsGroupViewAdapter(List<LessonItemLesson> records, MyDbOpenHelper dbHelper) {
        this.records = records;
        this.dbOpenHelper = dbHelper;
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        TextView txtPayment;
        TextView txtSum;
        TextView txtPhone;
        private TextView clientName;
        CheckBox cbDone;
        /**
         * Captured from the freshly inflated layout before any bind changes it, so the default
         * flagDone branch can put the text and colours back.
         */
        CharSequence cbDoneDefaultText;
        ColorStateList cbDoneDefaultColors;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            clientName = (TextView) itemView.findViewById(R.id.recyclerViewItemClient);
            txtPayment = (TextView) itemView.findViewById(R.id.recyclerPay);
            txtSum = (TextView) itemView.findViewById(R.id.recyclerSum);
            txtPhone = (TextView) itemView.findViewById(R.id.recyclerPhone);
            cbDone = (CheckBox) itemView.findViewById(R.id.recyclerViewDone);
            cbDoneDefaultText = cbDone.getText();
            cbDoneDefaultColors = cbDone.getTextColors();
        }
        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);

        }
        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }
    }

    @Override
    public LessonDetailsGroupViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lesson_details_group, parent, false);
        return new LessonDetailsGroupViewAdapter.ViewHolder(view);
    }

    /**
     * Called each time when the ViewHolder is scrolled up or down.
     */
    @Override
    public void onBindViewHolder(LessonDetailsGroupViewAdapter.ViewHolder holder,int position) {
        LessonItemLesson current = records.get(position);
        //Payments Info
        // get payment info from SQLite: description, num, paid

        if ((current.paymentID != 0) && (dbOpenHelper != null)) {
            holder.txtPayment.setTextColor(Color.GRAY);
            ItemPayment item_p = dbOpenHelper.getPaymentItem(current.paymentID);
            // E.g. lessonNum 3 and lessonPaid 8 append " (3/8)" to the payment info.
            String payStr = " (" + current.lessonNum + "/" + current.lessonPaid + ")";
            holder.txtPayment.setText(item_p.getInfo() + payStr);

            Float sum = dbOpenHelper.getLessonSum(current.lessonID);
            // Only a positive sum is shown; otherwise the field is cleared so a recycled row shows
            // no old value.
            if (sum > 0) {
                holder.txtSum.setText(sum.toString());
            } else {
                holder.txtSum.setText("");
            }

        } else {
            holder.txtPayment.setText("нет оплаты");
            holder.txtPayment.setTextColor(Color.RED);
            holder.txtSum.setText("");
        }
        holder.txtPhone.setText(current.phone);
        holder.clientName .setText(current.nameClient);

        // Both branches set the enabled state because holders are recycled.
        if (current.lessonID == 0) {
            holder.cbDone.setEnabled(false);
        } else {
            holder.cbDone.setEnabled(true);
        }

        //lesson done
        if (current.flagDone == 1) {
            holder.cbDone.setChecked(true);
            holder.txtPayment.setEnabled(false);
            holder.cbDone.setTextColor(Color.BLACK);
            holder.cbDone.setText("Занятие Выполено");
        } else if (current.flagDone == 2)  {
            holder.cbDone.setChecked(true);
            holder.cbDone.setTextColor(Color.RED);
            holder.cbDone.setText("Занятие Пропущено");
            holder.txtPayment.setEnabled(false);
        } else {
            holder.cbDone.setChecked(false);
            holder.cbDone.setTextColor(holder.cbDoneDefaultColors);
            holder.cbDone.setText(holder.cbDoneDefaultText);
            holder.txtPayment.setEnabled(true);
        }
    }

    /**
     * Returns the amount of data to control the view.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType (int position) {
        // Passed back to onCreateViewHolder as viewType, which inflates the same layout for every
        // value.
        return records.get(position).getType();
    }

    public void setOnItemClickListener(ClickListener listener) {
        this.clickListener = listener;
    }


    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
