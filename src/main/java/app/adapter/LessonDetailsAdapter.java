package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonItemLesson;

import java.util.List;

public final class LessonDetailsAdapter extends RecyclerView.Adapter {
    public static LessonDetailsListener listener;
    public AppDatabase repository = null;
    public final List<LessonItemLesson> items;

    public interface LessonDetailsListener { }

    public final class LessonDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView clientView;
        public final CheckBox doneCheckBox;
        public final TextView payView;
        public final TextView phoneView;
        public final TextView sumView;

        public LessonDetailsHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.clientView = (TextView) view.findViewById(R.id.recyclerViewItemClient);
            this.payView = (TextView) view.findViewById(R.id.recyclerPay);
            this.sumView = (TextView) view.findViewById(R.id.recyclerSum);
            this.phoneView = (TextView) view.findViewById(R.id.recyclerPhone);
            this.doneCheckBox = (CheckBox) view.findViewById(R.id.recyclerViewDone);
        }

        /**
         * Clicks only dereference the static listener, which throws NullPointerException when it
         * is unset.
         */
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            listener.getClass();
            getAdapterPosition();
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            listener.getClass();
            getAdapterPosition();
            return true;
        }
    }

    public LessonDetailsAdapter(List<LessonItemLesson> items, AppDatabase appDatabase) {
        this.items = items;
        this.repository = appDatabase;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int index) {
        LessonItemLesson lessonBrief = items.get(index);
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        LessonDetailsHolder lessonDetailsHolder = (LessonDetailsHolder) viewHolder;
        LessonItemLesson lessonBrief = items.get(index);
        // With no payment id, or no repository to look it up, the row shows a red label and an
        // empty sum.
        if (lessonBrief.paymentID == 0 || repository == null) {
            TextView payView = lessonDetailsHolder.payView;
            payView.setText("нет оплаты");
            payView.setTextColor(Color.RED);
            lessonDetailsHolder.sumView.setText("");
        } else {
            // Gray text of the form "<title> (3/8)" when 3 of 8 lessons are done.
            lessonDetailsHolder.payView.setTextColor(Color.GRAY);
            ItemPayment paymentSummary = repository.getPaymentSummary(lessonBrief.paymentID);
            String str = paymentSummary.getInfo() + " (" + lessonBrief.lessonNum + "/" + lessonBrief.lessonPaid + ")";
            lessonDetailsHolder.payView.setText(str);
            // The sum is shown only when positive, as Float.toString renders it, e.g. 1500.0. Zero
            // or less leaves the field empty. The returned Float is unboxed, so it must not be
            // null.
            Float lessonDoneSum = repository.getLessonDoneSum(lessonBrief.lessonID);
            if (lessonDoneSum.floatValue() > 0.0f) {
                lessonDetailsHolder.sumView.setText(lessonDoneSum.toString());
            } else {
                lessonDetailsHolder.sumView.setText("");
            }
        }
        lessonDetailsHolder.phoneView.setText(lessonBrief.phone);
        lessonDetailsHolder.clientView.setText(lessonBrief.nameClient);
        // Rows with id 0 get a disabled check box.
        if (lessonBrief.lessonID == 0) {
            lessonDetailsHolder.doneCheckBox.setEnabled(false);
        } else {
            lessonDetailsHolder.doneCheckBox.setEnabled(true);
        }
        // Status 1 means done and 2 means skipped. Both tick the box and disable the payment text,
        // and they differ only in label and color (black vs red).
        if (lessonBrief.flagDone.intValue() == 1) {
            lessonDetailsHolder.doneCheckBox.setChecked(true);
            lessonDetailsHolder.payView.setEnabled(false);
            lessonDetailsHolder.doneCheckBox.setTextColor(Color.BLACK);
            lessonDetailsHolder.doneCheckBox.setText("Занятие Выполено");
            return;
        }
        if (lessonBrief.flagDone.intValue() == 2) {
            lessonDetailsHolder.doneCheckBox.setChecked(true);
            lessonDetailsHolder.doneCheckBox.setTextColor(Color.RED);
            lessonDetailsHolder.doneCheckBox.setText("Занятие Пропущено");
            lessonDetailsHolder.payView.setEnabled(false);
            return;
        }
        // Any other status clears the check box and its label and re-enables the payment text.
        lessonDetailsHolder.doneCheckBox.setChecked(false);
        lessonDetailsHolder.doneCheckBox.setText("");
        lessonDetailsHolder.payView.setEnabled(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View itemView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_lesson_details_group, recyclerView, false);
        return new LessonDetailsHolder(itemView);
    }
}
