/*
 * Shows lessons as a flat list of three row kinds: time headers, lesson rows naming a client and a
 * trainer, and client lesson rows with a date. getItemViewType passes each item's type through
 * unchanged. onCreateViewHolder inflates a matching layout and holder, and onBindViewHolder casts
 * both item and holder by that same type, so an item's type must agree with its class. Taps and
 * long presses go to the activity behind the static listener, which must be a
 * LessonsListActivity.LessonItemListener and whose items list is indexed by adapter position.
 */
package app.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.ClientInfo;
import biz.telderia.swim.LessonsListActivity;
import biz.telderia.swim.R;
import biz.telderia.swim.model.LessonItem;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemHeader;
import biz.telderia.swim.model.LessonItemLesson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Mixed list: type 0 is a LessonItemHeader, 1 a LessonItemLesson and 2 a LessonItemClient, as each
 * item's getType() reports.
 */
public final class LessonsAdapter extends RecyclerView.Adapter {
    public static LessonsListener listener;
    public final List<LessonItem> items;

    public interface LessonsListener { }

    /**
     * All three holders share this base, so every row type gets the same click and long-press
     * handling.
     */
    public class LessonBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LessonBaseHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // The position goes straight to openLesson, including NO_POSITION while a row is being
            // removed or laid out.
            int index = getAdapterPosition();
            ((LessonsListActivity.LessonItemListener) listener).activity.openLesson(index);
        }

        @Override
        public final boolean onLongClick(View view) {
            int index = getAdapterPosition();
            LessonsListActivity lessonsListActivity = ((LessonsListActivity.LessonItemListener) listener).activity;
            if (index != RecyclerView.NO_POSITION) {
                // The item is read from the activity's list rather than from this adapter's list,
                // so both must hold the same items in the same order.
                LessonItem item = (LessonItem) lessonsListActivity.items.get(index);
                // Only lesson rows, type 1, open the client screen. Headers and client lesson rows
                // ignore the long press but still report it as handled.
                if (item.getType() == 1) {
                    LessonItemLesson brief = (LessonItemLesson) item;
                    Intent intent = new Intent(lessonsListActivity, ClientInfo.class);
                    if (index >= 0 && index < lessonsListActivity.items.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("keyItemID", brief.clientID);
                        // On this path keyHideButtons is set to true, which the client list does
                        // not do when it opens the same screen.
                        bundle.putBoolean("keyHideButtons", true);
                        intent.putExtras(bundle);
                    }
                    lessonsListActivity.startActivity(intent);
                }
            } else {
                lessonsListActivity.getClass();
            }
            return true;
        }
    }

    public final class LessonHeaderHolder extends LessonBaseHolder {
        public final TextView timeView;

        public LessonHeaderHolder(View view) {
            super(view);
            this.timeView = (TextView) view.findViewById(R.id.recyclerViewTime);
        }
    }

    public final class LessonClientHolder extends LessonBaseHolder {
        public final TextView clientView;
        public final ImageView iconView;
        public final TextView countView;
        public final TextView smsView;
        public final TextView trainerView;

        public LessonClientHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.recyclerViewItemIcon);
            this.clientView = (TextView) view.findViewById(R.id.recyclerViewItemClient);
            this.trainerView = (TextView) view.findViewById(R.id.recyclerViewItemTrainer);
            this.countView = (TextView) view.findViewById(R.id.recyclerViewItemCnt);
            this.smsView = (TextView) view.findViewById(R.id.recyclerViewItemSMS);
        }
    }

    public final class LessonRowHolder extends LessonBaseHolder {
        public final TextView countView;
        public final TextView dateView;
        public final ImageView iconView;
        public final TextView trainerView;

        public LessonRowHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.recyclerViewItemIcon);
            this.dateView = (TextView) view.findViewById(R.id.recyclerViewItemDate);
            this.trainerView = (TextView) view.findViewById(R.id.recyclerViewItemTrainer);
            this.countView = (TextView) view.findViewById(R.id.recyclerViewItemCnt);
        }
    }

    public LessonsAdapter(List<LessonItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int index) {
        return items.get(index).getType();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        String str;
        LessonBaseHolder lessonHolder = (LessonBaseHolder) holder;
        int type = getItemViewType(index);
        // Type 1 is handled first, then type 2, and type 0 falls through to the header code at the
        // end. Any other type returns without binding.
        if (type != 0) {
            if (type == 1) {
                LessonItemLesson lessonBrief = (LessonItemLesson) items.get(index);
                LessonClientHolder lessonClientHolder = (LessonClientHolder) lessonHolder;
                lessonClientHolder.clientView.setText(lessonBrief.nameClient);
                // The name colour is gray when there is no client (id null or 0), blue when the
                // client has a nonzero alert mask, and black otherwise.
                lessonClientHolder.clientView.setTextColor((lessonBrief.clientID == null || lessonBrief.clientID == 0) ? Color.GRAY : lessonBrief.alertMask.intValue() != 0 ? Color.BLUE : Color.BLACK);
                // When the trainer name is empty, the line is cleared instead of showing the
                // prefix alone.
                if (lessonBrief.nameTrainer.length() > 0) {
                    str = "трен: " + lessonBrief.nameTrainer;
                } else {
                    str = "";
                }
                lessonClientHolder.trainerView.setText(str);
                // A flagDone of 1 gives a green mark, 2 gives a red one, and any other value gives
                // the empty mark.
                if (lessonBrief.flagDone.intValue() == 1) {
                    lessonClientHolder.iconView.setImageResource(R.drawable.mark_green);
                } else if (lessonBrief.flagDone.intValue() == 2) {
                    lessonClientHolder.iconView.setImageResource(R.drawable.mark_red);
                } else {
                    lessonClientHolder.iconView.setImageResource(R.drawable.mark_no);
                }
                // The lesson count shows as number over paid, for example 3/8, and only when a
                // client is set. INVISIBLE keeps the space, so the row layout does not shift.
                if (lessonBrief.clientID != null && lessonBrief.clientID != 0) {
                    lessonClientHolder.countView.setVisibility(View.VISIBLE);
                    lessonClientHolder.countView.setText(lessonBrief.lessonNum + "/" + lessonBrief.lessonPaid);
                } else {
                    lessonClientHolder.countView.setVisibility(View.INVISIBLE);
                }
                // Both branches set visibility explicitly, because a recycled holder may still
                // show the previous row's state.
                if (lessonBrief.inviteSent == 0) {
                    lessonClientHolder.smsView.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    lessonClientHolder.smsView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (type != 2) {
                return;
            }
            LessonItemClient entry = (LessonItemClient) items.get(index);
            LessonRowHolder lessonRowHolder = (LessonRowHolder) lessonHolder;
            Date date = new Date();
            // entry.date is taken as epoch milliseconds.
            date.setTime(entry.date);
            // Shows a two-digit day, month and year in the device's default locale and time zone,
            // with the time on a second line.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
            lessonRowHolder.dateView.setText(simpleDateFormat.format(date) + "\n" + entry.time);
            lessonRowHolder.trainerView.setText(entry.nameTrainer);
            // Any positive flagDone is shown as done here, whereas lesson rows tell the values 1
            // and 2 apart.
            if (entry.flagDone > 0) {
                lessonRowHolder.iconView.setImageResource(R.drawable.mark_green);
            } else {
                lessonRowHolder.iconView.setImageResource(R.drawable.mark_no);
            }
            lessonRowHolder.countView.setText(entry.lessonNum + "/" + entry.lessonPaid);
            return;
        }
        LessonItemHeader header = (LessonItemHeader) items.get(index);
        LessonHeaderHolder lessonHeaderHolder = (LessonHeaderHolder) lessonHolder;
        String title = header.strTime;
        // With a null time, the recycled view keeps whatever text it showed before.
        if (title == null) {
            return;
        }
        lessonHeaderHolder.timeView.setText(title);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        // Type 1 pairs with the item_lesson_list layout and type 2 with item_lesson_client. Every
        // type other than 0 and 1 gets the client-row holder.
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.item_lesson_header, recyclerView, false);
            return new LessonHeaderHolder(itemView);
        } else if (viewType == 1) {
            itemView = inflater.inflate(R.layout.item_lesson_list, recyclerView, false);
            return new LessonClientHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_lesson_client, recyclerView, false);
            return new LessonRowHolder(itemView);
        }
    }
}
