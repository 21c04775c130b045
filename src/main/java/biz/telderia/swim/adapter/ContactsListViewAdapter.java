/*
 * Adapter that lists contacts by id, showing in each row the name text the database helper returns
 * for that id and a mark icon driven by the public selectedMarks array. Callers flip entries of
 * selectedMarks and refresh rows; each bind reads the flag for its position. Row clicks and long
 * clicks are passed with the adapter position to one ClickListener set through
 * setOnItemClickListener.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.MyDbOpenHelper;
import biz.telderia.swim.R;

import java.util.List;

public class ContactsListViewAdapter
        extends RecyclerView.Adapter<ContactsListViewAdapter.ViewHolder> {
    protected List<Integer> records;
    protected MyDbOpenHelper m_dbHelper=null;
    private ClickListener clickListener;
    /**
     * One flag per record, 1 meaning marked; null when records is empty and sized at construction,
     * so records must keep that size while the array is in use.
     */
    public int[] selectedMarks = null;

    public ContactsListViewAdapter (List<Integer> records, MyDbOpenHelper dbHelper) {
        this.records = records;
        this.m_dbHelper = dbHelper;

        // Skipped for an empty list, leaving selectedMarks null; no bind happens then because
        // getItemCount is 0.
        if (records.size() > 0) {
            selectedMarks = new int[records.size()];
            for (int i=0; i < records.size(); i++){
                selectedMarks[i] = 0;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private TextView name;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            name = (TextView) itemView.findViewById(R.id.recyclerViewItemName);
            icon = (ImageView) itemView.findViewById(R.id.recyclerViewItemIcon);
            // Starting icon only; every bind sets it again from selectedMarks.
            icon.setImageResource(R.drawable.mark_clear);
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

    /**
     * Called when the ViewHolder is first created.
     */
    @Override
    public ContactsListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_list, parent, false);
        return new ContactsListViewAdapter.ViewHolder(view);
    }

    /**
     * Called each time when the ViewHolder is scrolled up or down.
     */
    @Override
    public void onBindViewHolder(ContactsListViewAdapter.ViewHolder holder,int position) {
        Integer contactId = records.get(position);
        // One database lookup per bind, repeated as rows scroll back into view.
        String question_text = m_dbHelper.tempContacteName(contactId);
        holder.name.setText(question_text);
        //mark selection
        if (selectedMarks[position] == 1){
            holder.icon.setImageResource(R.drawable.mark_set);
        } else {
            holder.icon.setImageResource(R.drawable.mark_clear);
        }
    }

    /**
     * Returns the amount of data to control the view.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setOnItemClickListener(ContactsListViewAdapter.ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
