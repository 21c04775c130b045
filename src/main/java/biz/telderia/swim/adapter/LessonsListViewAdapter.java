/*
 * Shows a mixed list of lesson records as header rows, lesson rows and client-history rows,
 * choosing the layout from the number each record returns from getType(). The same number drives
 * onCreateViewHolder and onBindViewHolder, so each holder cast during binding matches the record
 * cast at that position. Lesson rows show client, trainer, done mark, a taken/paid counter and an
 * invite marker. Client rows show date and time, trainer, done mark and counter. Taps and long
 * presses on any row pass the adapter position and the row view to the one ClickListener, which
 * must be set before rows are touched.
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
import biz.telderia.swim.model.LessonItem;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemHeader;
import biz.telderia.swim.model.LessonItemLesson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LessonsListViewAdapter extends RecyclerView.Adapter<LessonsListViewAdapter.ViewHolder> {

    /**
     * The caller's own list, assigned without copying; size and types are read on every call, so
     * changes must be followed by a notify call on this adapter.
     */
    protected List<LessonItem> records;
    protected SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm");
    private ClickListener clickListener;

    public LessonsListViewAdapter(List<LessonItem> records) {
        this.records = records;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gets the header layout and 1 the lesson layout; every other value, including
        // unexpected ones, gets the client layout.
        if (viewType == 0){
            View v = inflater.inflate(R.layout.item_lesson_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_lesson_list, parent, false);
            return new EventViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_lesson_client, parent, false);
            return new ClientViewHolder(v);
        }
    }

    // binds the list items to a view
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Asks the record for its type again, so the casts below agree with the holder class
        // created for that type.
        int viewType = getItemViewType(position);
        if (viewType == 0){
            LessonItemHeader obj = (LessonItemHeader) records.get(position);
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // Only a non-null strTime is written; otherwise the view keeps the text it already
            // has.
            if (obj.strTime != null) {vh.txt_header.setText(obj.strTime);};
        } else if (viewType == 1){
            LessonItemLesson obj = (LessonItemLesson) records.get(position);
            EventViewHolder vh = (EventViewHolder) holder;
            vh.txtClient.setText(obj.nameClient);
            // A row has a client when clientID is non-null and non-zero: blue if alertMask is
            // non-zero, otherwise black; rows without a client are gray. Example: clientID 5 and
            // alertMask 0 give black.
            if (obj.clientID != null && obj.clientID != 0) {
                if (obj.alertMask != 0) {
                    vh.txtClient.setTextColor(Color.BLUE);
                } else {
                    vh.txtClient.setTextColor(Color.BLACK);
                }
            } else {
                vh.txtClient.setTextColor(Color.GRAY);
            }
            // nameTrainer must be non-null here. An empty name clears the field so a reused holder
            // does not keep an earlier trainer; otherwise a fixed label is put before the name.
            if (obj.nameTrainer.length() > 0){
                vh.txtTrainer.setText("трен: " + obj.nameTrainer);
            } else {
                vh.txtTrainer.setText("");
            }
            // flagDone 1 gives the green mark, 2 the red mark, and any other value the neutral
            // mark.
            if (obj.flagDone == 1) {
                vh.icon.setImageResource(R.drawable.mark_green);
            } else
                if (obj.flagDone == 2) {
                    vh.icon.setImageResource(R.drawable.mark_red);
                } else {
                    vh.icon.setImageResource(R.drawable.mark_no);
                }
            // Shows lessonNum and lessonPaid joined by a slash, for example 3 and 10 give "3/10",
            // only for rows with a client; INVISIBLE keeps the space so columns stay aligned.
            if (obj.clientID != null && obj.clientID != 0) {
                vh.txtCnt.setVisibility(View.VISIBLE);
                vh.txtCnt.setText(obj.lessonNum + "/" + obj.lessonPaid);
            } else {
                vh.txtCnt.setVisibility(View.INVISIBLE);
            }
            // Any non-zero inviteSent shows the invite marker.
            if (obj.inviteSent == 0){
                vh.txtInvite.setVisibility(View.INVISIBLE);
            } else {
                vh.txtInvite.setVisibility(View.VISIBLE);
            }
        } else if (viewType == 2){
            LessonItemClient obj = (LessonItemClient) records.get(position);
            ClientViewHolder vh = (ClientViewHolder) holder;

            // obj.date is taken as milliseconds since the epoch; a local day.month.two-digit-year
            // formatter is built on each bind, and the time string goes on a second line beneath
            // the date.
            Date date = new Date();
            date.setTime(obj.date);
            SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yy");
            vh.txtDate.setText(formatDate.format(date) + "\n" + obj.time);
            vh.txtTrainer.setText(obj.nameTrainer);
            // Any positive flagDone counts as done; client rows have no red mark, unlike lesson
            // rows.
            if (obj.flagDone > 0) {
                vh.icon.setImageResource(R.drawable.mark_green);
            } else {
                vh.icon.setImageResource(R.drawable.mark_no);
            }
            vh.txtCnt.setText(obj.lessonNum + "/" + obj.lessonPaid);

        }
    }

    // return the size of the list
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The record decides its own row type, so the list order alone sets which layout appears
        // where.
        return records.get(position).getType();
    }

    // our view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView icon;
        private TextView name;
        private TextView clientName;

        /**
         * Every row type registers this holder for both click and long click on the whole row;
         * clientName is looked up in every layout and is null where that layout has no such id.
         */
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            clientName = view.findViewById(R.id.recyclerViewItemClient);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
            // removed or a layout is pending; it is passed on unchanged.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so the same touch does not also fire
            // onClick.
            return true;
        }

    }

    /**
     * Header holder; its only view is the time text bound from strTime.
     */
    private class HeaderViewHolder extends ViewHolder {
        TextView txt_header;

        HeaderViewHolder(View itemView) {super(itemView); txt_header = itemView.findViewById(R.id.recyclerViewTime);}
    }

    /**
     * Holder for type 1 rows; its icon field is separate from the base class field of the same
     * name and is the one binding uses.
     */
    private class EventViewHolder extends ViewHolder {
        ImageView icon;
        TextView txtClient;
        TextView txtTrainer;
        TextView txtCnt;
        TextView txtInvite;

        EventViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            txtClient = itemView.findViewById(R.id.recyclerViewItemClient);
            txtTrainer = itemView.findViewById(R.id.recyclerViewItemTrainer);
            txtCnt = itemView.findViewById(R.id.recyclerViewItemCnt);
            txtInvite = itemView.findViewById(R.id.recyclerViewItemSMS);
        }
    }

    /**
     * Holder for client rows, bound from LessonItemClient.
     */
    private class ClientViewHolder extends ViewHolder  {
        ImageView icon;
        TextView txtDate;
        TextView txtTrainer;
        TextView txtCnt;

        ClientViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            txtDate = itemView.findViewById(R.id.recyclerViewItemDate);
            txtTrainer = itemView.findViewById(R.id.recyclerViewItemTrainer);
            txtCnt = itemView.findViewById(R.id.recyclerViewItemCnt);
        }
    }

    /**
     * One listener for this adapter instance, replaced by each call.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives adapter positions, which index into records, together with the tapped row view.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
