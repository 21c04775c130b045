/*
 * Shows a list of LessonSelect records as header rows (type 0) and trainer cards (any other type),
 * where each card holds a grid of time buttons. Binding a card rebuilds its content: it empties
 * main_cell, then adds horizontal lines of buttons, starting a new line after a column count that
 * depends on the parent activity's current orientation. A time string may end in a three-character
 * marker that sets the button's colour and, for one marker, disables it. Button taps reach
 * onButtonClick and other row taps reach onItemClick, both with the adapter position; for a button
 * the tapped button is passed, so its text can be read.
 */
package biz.telderia.swim.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;
import biz.telderia.swim.model.LessonSelect;
import biz.telderia.swim.model.LessonSelectHeader;
import biz.telderia.swim.model.LessonSelectItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class LessonsSelectViewAdapter extends RecyclerView.Adapter<LessonsSelectViewAdapter.ViewHolder> {

    /**
     * Used here only to read the current screen orientation while binding.
     */
    protected Activity parentActivity;
    protected List<LessonSelect> records;
    protected SimpleDateFormat formatDate;
    private ClickListener clickListener;

    //конструктор parent activity
    public LessonsSelectViewAdapter(List<LessonSelect> records, Activity activity) {
        this.parentActivity = activity;
        // Hour:minute pattern kept on the instance.
        this.formatDate = new SimpleDateFormat("HH:mm");
        this.records = records;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 0 gets the header layout; every other type gets the trainer card layout.
        if (viewType == 0){
            View v = inflater.inflate(R.layout.item_lesson_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_lesson_select_main, parent, false);
            return new ItemViewHolder(v);
        }
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0){
            LessonSelectHeader obj = (LessonSelectHeader) records.get(position);
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // A null strInfo leaves the header text unchanged.
            if (obj.strInfo != null) {vh.txt_header.setText(obj.strInfo);}
        } else 
        if (viewType == 1){
            LessonSelectItem obj = (LessonSelectItem) records.get(position);
            // Reused holders still carry the buttons from a previous bind, so the cell is emptied
            // before new lines are added.
            LinearLayout main_cell = holder.itemView.findViewById(R.id.main_cell);
            main_cell.removeAllViews();
            TextView tv_trainer_name = holder.itemView.findViewById(R.id.recyclerViewItemTrainer);
            tv_trainer_name.setText(obj.strTrainerName);

            LayoutInflater lInflater = LayoutInflater.from(main_cell.getContext());
            View line = lInflater.inflate(R.layout.item_lesson_select, null,false);
            LinearLayout ll_line = line.findViewById(R.id.line);;
            // The first line is added before the loop, so a trainer with no times still gets one
            // empty line.
            main_cell.addView(line);

            // Buttons per line: 4 in portrait, 10 in landscape. Example: 9 times in portrait give
            // lines of 4, 4 and 1.
            int cnt_columns = 3 + 1;
            int screen_orientation = parentActivity.getResources().getConfiguration().orientation;
            if (screen_orientation == Configuration.ORIENTATION_LANDSCAPE){
                cnt_columns = 9 + 1;
            }

            //вывод всех записей для тренера
            int i_column_num = 0;
            for (int i = 0; i < obj.arrTimes.size(); i++) {
                // Each time gets its own inflated button; the click handler tells buttons from
                // rows by the id R.id.button, so the view found here must keep that id.
                Button item_lesson = (Button) View.inflate(main_cell.getContext(), R.layout.item_lesson_select_button, null);
                Button button_time = item_lesson.findViewById(R.id.button);

                String time = obj.arrTimes.get(i);
                // Both markers are three characters long and are cut before display: "10:30|**"
                // shows "10:30" in green and disabled, "10:30|++" shows in red and stays
                // clickable, and other strings are shown unchanged.
                if (time.endsWith("|**")){
                    button_time.setText(time.substring(0, time.length() - 3));
                    button_time.setTextColor(Color.GREEN);
                    button_time.setEnabled(false);
                } else if (time.endsWith("|++")){
                    button_time.setText(time.substring(0, time.length() - 3));
                    button_time.setTextColor(Color.RED);
                } else {
                    button_time.setText(time);
                }
                // The holder is the listener, so onClick receives the button itself and sends it
                // to onButtonClick.
                button_time.setOnClickListener(holder);
                // The inflated view, not the looked-up button, is added to the current line.
                ll_line.addView(item_lesson);
                i_column_num += 1;
                // Once the line holds cnt_columns buttons, the counter resets and a fresh line is
                // appended for the next buttons.
                if (i_column_num >= cnt_columns) {
                    i_column_num = 0;
                    line = lInflater.inflate(R.layout.item_lesson_select, null,false);
                    ll_line = line.findViewById(R.id.line);;
                    main_cell.addView(line);
                }
            }
        }
    }

    // return the size of the list
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getType();
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView info;

        /**
         * Only layouts containing main_cell get a row click listener, so header rows never report
         * clicks. The walk reaches only buttons already present when the layout is inflated;
         * buttons made during binding get their listener in onBindViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            View c = itemView.findViewById(R.id.main_cell);
            if (c != null)  {
                itemView.setOnClickListener(this);
                LinearLayout mainCell = (LinearLayout) c;
                int cnt_child = mainCell.getChildCount();
                Log.d("DEBUG","childCount:" + cnt_child);
                for (int i = 0; i < cnt_child; i++) {
                    View line_view = mainCell.getChildAt(i);
                    // Only children with the id R.id.line are searched for buttons.
                    if (line_view.getId() == R.id.line) {
                        LinearLayout line = (LinearLayout) line_view;
                        int cnt_sub_child = line.getChildCount();
                        for (int j = 0; j < cnt_sub_child; j++) {
                            View but = line.getChildAt(j);
                            View b = but.findViewById(R.id.button);
                            if (b != null) {
                                b.setOnClickListener(this);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            Log.d("DEBUG", "line press");
            // The view id separates a time-button tap from a tap on the rest of the row.
            if (view.getId() == R.id.button){
                clickListener.onButtonClick(getAdapterPosition(), view);
            } else {
                clickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }

    private class HeaderViewHolder extends ViewHolder {
        TextView txt_header;

        HeaderViewHolder(View itemView) {super(itemView); txt_header = itemView.findViewById(R.id.recyclerViewTime);}
    }

    /**
     * Adds no views of its own; binding finds everything through itemView.
     */
    private class ItemViewHolder extends ViewHolder {
        ImageView icon;
        TextView txtInfo;
        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Each instance keeps its own listener, replaced by each call on that instance.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Positions index into records; for onButtonClick the view is the tapped time button.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
        void onButtonClick(int position, View v);
    }

}
