/*
 * Shows a list that mixes day headers with per-trainer rows of time-slot buttons, and lets the
 * user toggle slots into a date-ordered list of chosen lessons held by the hosting activity. Each
 * model's type picks the header or the slot layout. Binding a slot row rebuilds its buttons into
 * lines whose width depends on screen orientation. A button tap goes to its view holder, which
 * reaches the activity through the static selectListener, reads the row at its adapter position
 * from the activity's items, and adds or removes a "date|time|code" key in chosenLessons. The
 * button's text color carries the selection state between taps, and the activity's sessionCount
 * caps how many keys may be chosen.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.data.LessonSelectHolder;
import biz.telderia.swim.LessonsSelectActivity;
import biz.telderia.swim.R;
import biz.telderia.swim.model.LessonSelect;
import biz.telderia.swim.model.LessonSelectHeader;
import biz.telderia.swim.model.LessonSelectItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public final class LessonSelectAdapter extends RecyclerView.Adapter {
    /**
     * Slot clicks cast this to LessonSelectHolder to reach the activity, so it must be set to
     * such an instance before any slot is tapped.
     */
    public static LessonSelectAdapter.LessonSelectListener selectListener;
    /**
     * Rows in display order; each is a header (type 0) or a slot group, read by position on every
     * bind.
     */
    public final List<LessonSelect> items;
    public final Activity activity;

    public LessonSelectAdapter(List<LessonSelect> items, Activity activity) {
        SimpleDateFormat iTimeFormat = new SimpleDateFormat("HH:mm");
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    @Override
    public LessonSelectAdapter.LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only type 0 gets the header layout; every other type, not just 1, gets the main cell
        // layout.
        if(viewType == 0){

            View header = inflater.inflate(R.layout.item_lesson_header, parent, false);

            return new HeaderViewHolder(header);
        }

        View view = inflater.inflate(R.layout.item_lesson_select_main, parent, false);

        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LessonSelectAdapter.LessonViewHolder viewHolder = (LessonSelectAdapter.LessonViewHolder) holder;
        int viewType = this.getItemViewType(position);

        if(viewType == 0){
            LessonSelectHeader dayItem = (LessonSelectHeader) this.items.get(position);
            // A null strInfo leaves the time view's current text, which on a recycled holder is
            // the text of an earlier row.
            if (dayItem.strInfo != null) {
                ((LessonSelectAdapter.HeaderViewHolder) viewHolder).timeView.setText(dayItem.strInfo);
            }
        }
        else if (viewType == 1) {
            final LessonSelectItem cell = (LessonSelectItem)this.items.get(position);

            LinearLayout cellLayout = (LinearLayout)viewHolder.itemView.findViewById(R.id.main_cell);
            // A recycled holder still holds the buttons of its last bind, so the cell is emptied
            // before it is rebuilt.
            cellLayout.removeAllViews();

            TextView trainerLabelView = (TextView) viewHolder.itemView.findViewById(R.id.recyclerViewItemTrainer);
            trainerLabelView.setText(cell.strTrainerName);

            LayoutInflater inflater = LayoutInflater.from(cellLayout.getContext());
            // Lines are inflated without a parent and added to the cell by hand; buttons go into
            // each line's inner layout with id line.
            View line = inflater.inflate(R.layout.item_lesson_select, null, false);

            LinearLayout lineLayout = line.findViewById(R.id.line);
            cellLayout.addView(line);

            // Buttons per line: 10 in landscape, 4 otherwise, so 9 slots in portrait fill lines of
            // 4, 4 and 1.
            final int ROW_SIZE = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 10 : 4;
            int index = 0;
            for(int i = 0; i < cell.arrTimes.size(); i++) {
                View buttonWrap = (Button) View.inflate(cellLayout.getContext(), R.layout.item_lesson_select_button, null);
                Button button = buttonWrap.findViewById(R.id.button);

                String slot = cell.arrTimes.get(i);
                // A slot may end in a three-character marker, |** for busy or |++ for already
                // chosen; the marker is cut off so only the rest of the text shows.
                if (slot.endsWith("|**")) {
                    // Busy
                    button.setText(slot.substring(0, slot.length() - 3));
                    // A disabled button gets no clicks, so a busy slot can't be chosen or removed
                    // by a tap.
                    button.setTextColor(Color.GREEN);
                    button.setEnabled(false);
                } else if (slot.endsWith("|++")) {
                    // Selected
                    button.setText(slot.substring(0, slot.length() - 3));
                    // Red is the selection state itself: onClick reads the text color to decide
                    // whether a tap removes or adds the slot.
                    button.setTextColor(Color.RED);
                }else button.setText(slot);

                // Every button shares the holder as listener; the holder tells rows apart by its
                // adapter position.
                button.setOnClickListener(viewHolder);
                lineLayout.addView(buttonWrap);

                // A new line is started right after each full one, so a slot count that is an
                // exact multiple of ROW_SIZE leaves an empty last line: 8 slots in portrait give
                // lines of 4, 4 and 0.
                if (++index >= ROW_SIZE) {
                    line = inflater.inflate(R.layout.item_lesson_select, null, false);
                    lineLayout = line.findViewById(R.id.line);
                    cellLayout.addView(line);

                    index = 0;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Has no methods; in this class its only use is as the type of selectListener, which onClick
     * casts to LessonSelectHolder.
     */
    public interface LessonSelectListener {
    }

    /**
     * Base holder for both layouts and the click handler for slot buttons; bind also registers it
     * on each button it creates.
     */
    public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LessonViewHolder(View itemView) {
            super(itemView);
            View cell = itemView.findViewById(R.id.main_cell);
            // Only a layout that contains main_cell gets listeners here; the loop reaches buttons
            // nested one level inside each line wrapper.
            if (cell != null) {
                itemView.setOnClickListener(this);

                LinearLayout mainLayout = (LinearLayout) cell;
                int mainLayoutChildCount = mainLayout.getChildCount();
                Log.d("DEBUG", "childCount:" + mainLayoutChildCount);

                for (int mainLayoutChildIndex = 0; mainLayoutChildIndex < mainLayoutChildCount; ++mainLayoutChildIndex) {
                    View mainLayoutChild = mainLayout.getChildAt(mainLayoutChildIndex);

                    if (mainLayoutChild.getId() == R.id.line) {
                        LinearLayout line = (LinearLayout) mainLayoutChild;
                        int lineChildCount = line.getChildCount();

                        for (int lineChildIndex = 0; lineChildIndex < lineChildCount; ++lineChildIndex) {
                            View button = line.getChildAt(lineChildIndex).findViewById(R.id.button);
                            if (button != null) {
                                button.setOnClickListener(this);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            Log.d("DEBUG", "line press");
            // Taps on the row itself also land here and only log; just views with id button act.
            if (v.getId() == R.id.button) {
                // This position indexes the activity's items, so that list must match this
                // adapter's list.
                int position = getAdapterPosition();
                LessonsSelectActivity lessonsActivity = ((LessonSelectHolder) selectListener).activity;
                Button button = (Button) v;
                LessonSelect item = (LessonSelect) lessonsActivity.items.get(position);
                if (item.getType() != 0) {
                    LessonSelectItem group = (LessonSelectItem) item;
                    // Red means the slot is chosen, so this tap removes it; any other color means
                    // the tap adds it.
                    if (button.getCurrentTextColor() == Color.RED) {
                        // Deselect: drop the slot from the chosen ones
                        button.setTextColor(Color.BLACK);
                        // The key has the form "date|time|code". It is matched whole, and only the
                        // first match is removed.
                        String key = group.strDate + "|" + button.getText() + "|" + group.trainerID;
                        for (int i = 0; i < lessonsActivity.chosenLessons.size(); i++) {
                            if (((String) lessonsActivity.chosenLessons.get(i)).equals(key)) {
                                lessonsActivity.chosenLessons.remove(i);
                                return;
                            }
                        }
                        return;
                    }
                    int limit = lessonsActivity.sessionCount;
                    // A limit of 0 or less means no cap. Otherwise a slot is added only while
                    // fewer than sessionCount are chosen; with sessionCount 3 and 3 chosen, the
                    // toast is shown instead.
                    if (limit <= 0 || limit > lessonsActivity.chosenLessons.size()) {
                        // Insert before the first chosen slot with a later date
                        long otherTime = 0L;
                        long time;
                        // An unparseable date becomes time 0, which sorts before every chosen slot
                        // whose date parses to a later instant.
                        try {
                            time = lessonsActivity.dateFormat.parse(group.strDate).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            time = 0L;
                        }
                        // With no later chosen slot the new one goes to the end.
                        int insertAt = lessonsActivity.chosenLessons.size();
                        // Walks the chosen keys in order and stops at the first with a later date:
                        // with chosen dates A < C and a new date B between them, i = 0 fails and i
                        // = 1 gives insertAt 1. An equal date is not earlier, so the new slot goes
                        // after chosen slots of the same day.
                        for (int i = 0; i < lessonsActivity.chosenLessons.size(); i++) {
                            String otherDate = ((String) lessonsActivity.chosenLessons.get(i)).split("\\|")[0];
                            try {
                                // otherTime is not reset for each key, so a key whose date fails
                                // to parse is compared using the previous key's time.
                                otherTime = lessonsActivity.dateFormat.parse(otherDate).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (time < otherTime) {
                                insertAt = i;
                                break;
                            }
                        }
                        // Same key form as the deselect path, so a later tap on this now red
                        // button finds and removes this entry.
                        String key = group.strDate + "|" + button.getText() + "|" + group.trainerID;
                        lessonsActivity.chosenLessons.add(insertAt, key);
                        button.setTextColor(Color.RED);
                        return;
                    }
                    // Shown only when the cap is reached. There is a separate message for
                    // sessionCount == 1.
                    Toast.makeText(lessonsActivity,
                            lessonsActivity.sessionCount == 1
                            ? "\u041c\u043e\u0436\u043d\u043e \u043d\u0430\u0437\u043d\u0430\u0447\u0438\u0442\u044c 1 \u0437\u0430\u043d\u044f\u0442\u0438\u0435."
                            : "\u041c\u043e\u0436\u043d\u043e \u043d\u0430\u0437\u043d\u0430\u0447\u0438\u0442\u044c "
                            + lessonsActivity.sessionCount + " \u0437\u0430\u043d\u044f\u0442\u0438\u0439.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public final class HeaderViewHolder extends LessonViewHolder {
        public final TextView timeView;

        public HeaderViewHolder(View view) {
            super(view);
            this.timeView = view.findViewById(R.id.recyclerViewTime);
        }
    }

    /**
     * Holder for slot rows; it keeps no views, since bind looks them up by id each time.
     */
    public final class MainViewHolder extends LessonViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }
}
