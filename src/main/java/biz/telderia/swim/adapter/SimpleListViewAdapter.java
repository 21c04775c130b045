/*
 * Shows a list of strings in item_simple_list rows with a mark icon that works in one of three
 * modes set by mode_select. Mode 0 hides the icon, mode 1 marks the one row whose position equals
 * idxSelected, and a value above 1 marks each row whose selectedMarks entry is 1. The constructor
 * builds selectedMarks only for multi-select with a non-empty list, seeded from the given indices.
 * Both selection fields are public and can be changed directly between binds. Taps and long taps
 * reach the ClickListener with the adapter position.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.R;

import java.util.ArrayList;

public class SimpleListViewAdapter extends RecyclerView.Adapter<SimpleListViewAdapter.ViewHolder> {

    /**
     * Held by reference, and protected so subclasses can read or replace it.
     */
    protected ArrayList<String> records;
    private ClickListener clickListener;

    private int mode_select = 0;


    /**
     * One entry per record, 1 for marked and 0 otherwise; its length is fixed at the record count
     * at construction, and it stays null unless mode_select > 1 and the list was non-empty.
     */
    public int[] selectedMarks = null;
    /**
     * -1 matches no position, so in single mode no row starts marked.
     */
    public int idxSelected = -1;

    public SimpleListViewAdapter(ArrayList<String> records, int mode_select, ArrayList<Integer> selected) {
        this.records = records;
        this.mode_select = mode_select;

        // With mode 0 or 1, or an empty list, selectedMarks stays null and onBindViewHolder skips
        // the multi-select marks.
        if (mode_select > 1 && records.size() > 0) {
            selectedMarks = new int[records.size()];
            for (int I = 0; I < records.size(); I++) {
                selectedMarks[I] = 0;
            }
            // A null or empty index list leaves every mark at 0.
            if (selected != null && selected.size() > 0) {
                for (int I = 0; I < selected.size(); I++) {
                    Integer idx = selected.get(I);
                    // Indices past the end are skipped, and duplicates just set 1 again; e.g. 3
                    // records with selected [0, 5] give marks [1, 0, 0].
                    if (idx < records.size())
                        selectedMarks[idx] = 1;
                }
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        private TextView name;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            name = (TextView)itemView.findViewById(R.id.recyclerViewItemName);
            icon = itemView.findViewById(R.id.recyclerViewItemIcon);
            icon.setImageResource(R.drawable.mark_clear);
            // INVISIBLE, unlike GONE, keeps the icon's space, so names stay aligned whether or not
            // marks are shown.
            if (mode_select == 0)
                icon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the position as is, which may be RecyclerView.NO_POSITION while
            // the list is changing.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    @Override
    public SimpleListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_simple_list, viewGroup, false);
        return new SimpleListViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleListViewAdapter.ViewHolder viewHolder, int i) {
        String r = records.get(i);
        viewHolder.name.setText(r);


        //  Если mode_select > 1 значит, мульти-выбор
        //  =1 - одиночный выбор
        if (mode_select == 1) {
            // For example, with idxSelected 2, only row 2 gets mark_set. Every other row is reset
            // to clear, because recycled holders keep their old image.
            if (idxSelected == i)
                viewHolder.icon.setImageResource(R.drawable.mark_set);
            else
                viewHolder.icon.setImageResource(R.drawable.mark_clear);

        }
        else if (mode_select > 1) {
            // When selectedMarks is null the icon keeps whatever drawable the holder already had.
            if (selectedMarks != null) {
                // The array is indexed by position, so it must line up with records.
                if (selectedMarks[i] == 1)
                    viewHolder.icon.setImageResource(R.drawable.mark_set);
                else
                    viewHolder.icon.setImageResource(R.drawable.mark_clear);
            }
        }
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
