/*
 * Adapter for a client list that shows two name lines per row, a selection mark, and the first
 * name in blue when the client's alert value is non-zero. Rows are client ids resolved through the
 * database helper at bind time. selectedMarks is a per-position array of 0/1 flags that callers
 * change directly, that onBindViewHolder renders and that getSelectedIDs turns back into ids; in
 * single-select mode the mark icon is hidden. Clicks and long clicks go with the row position to
 * one ClickListener.
 */
package biz.telderia.swim.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.MyDbOpenHelper;
import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemClient;

import java.util.ArrayList;
import java.util.List;

public class ClientListViewAdapter
extends RecyclerView.Adapter<ClientListViewAdapter.ViewHolder> {
    private List<Integer> records;
    protected MyDbOpenHelper m_dbHelper=null;
    private ClickListener clickListener;
    /**
     * One flag per record, 1 meaning selected; null when records is empty, and sized at
     * construction, so records must keep that size while the array is in use.
     */
    public int[] selectedMarks = null;
    private int mode_select=0; // 0 - singleSelect, 1- mutiSelect

    public ClientListViewAdapter (List<Integer> records, int mode, MyDbOpenHelper dbHelper) {
        this.records = records;
        this.mode_select = mode;
        this.m_dbHelper = dbHelper;

        // An empty list leaves selectedMarks null; getSelectedIDs checks for empty records before
        // reading it.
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
        private TextView name2;
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            name = (TextView) itemView.findViewById(R.id.recyclerViewItemName);
            name2 = (TextView) itemView.findViewById(R.id.recyclerViewItemName2);
            icon = (ImageView) itemView.findViewById(R.id.recyclerViewItemIcon);
            icon.setImageResource(R.drawable.mark_clear);
            // Holders read the adapter's mode, so in single-select mode (0) the icon takes no
            // space in any row.
            if (mode_select == 0){
                icon.setVisibility(View.GONE);
            }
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
    public ClientListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_list, parent, false);
        return new ClientListViewAdapter.ViewHolder(view);
    }

    /**
     * Called each time when the ViewHolder is scrolled up or down.
     */
    @Override
    public void onBindViewHolder(ClientListViewAdapter.ViewHolder holder,int position) {
        Integer question_id = records.get(position);
        ItemClient item =  m_dbHelper.getClientItem(question_id);
        holder.name.setText(item.getName());
        holder.name2.setText(item.getName2());
        //mark selection
        if (selectedMarks[position] == 1){
            holder.icon.setImageResource(R.drawable.mark_set);
        } else {
            holder.icon.setImageResource(R.drawable.mark_clear);
        }
        // The colour is reset to black for the same recycling reason.
        if (item.getAlert() != 0){
            holder.name.setTextColor(Color.BLUE);
        } else {
            holder.name.setTextColor(Color.BLACK);
        }
    }

    /**
     * Returns the amount of data to control the view.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    //public method for MultiSelect interface support
    public ArrayList<Integer> getSelectedIDs(){
        ArrayList<Integer> ids = new ArrayList<>();
        // Returns client ids, not positions, in list order, e.g. records [7, 9, 4] with marks [1,
        // 0, 1] give [7, 4].
        if ((records != null) && (records.size() != 0)){
            for (int i = 0; i < selectedMarks.length; i++){
                if (selectedMarks[i] == 1){
                    ids.add(records.get(i));
                }
            }
        }
        return ids;
    }

    public void setOnItemClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

}
