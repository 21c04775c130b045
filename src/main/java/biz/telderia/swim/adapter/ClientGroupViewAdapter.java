/*
 * RecyclerView adapter that shows one name per row for a list of client ids, loading each client
 * from the database helper at bind time rather than holding client objects. Row clicks and long
 * clicks are forwarded with the adapter position to one ClickListener, which must be set through
 * setOnItemClickListener before a row is touched. getItemId returns the client id itself, so a
 * position maps back to its record.
 */
package biz.telderia.swim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.telderia.swim.MyDbOpenHelper;
import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemClient;

import java.util.List;

public class ClientGroupViewAdapter
        extends RecyclerView.Adapter<ClientGroupViewAdapter.ViewHolder> {
    /**
     * Client ids in display order; the caller's list is held by reference, so its changes appear
     * after a notify call.
     */
    protected List<Integer> records;
    protected MyDbOpenHelper m_dbHelper=null;
    private ClientGroupViewAdapter.ClickListener clickListener;

    public ClientGroupViewAdapter (List<Integer> records, MyDbOpenHelper dbHelper) {
        this.records = records;
        this.m_dbHelper = dbHelper;
        int size = records.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private TextView name;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            name = (TextView) itemView.findViewById(R.id.name);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while a row is being removed;
            // the listener receives that value unchanged.
            clickListener.onItemClick(getAdapterPosition(), v);

        }
        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press so no plain click follows it.
            return true;
        }
    }

    /**
     * Called when the ViewHolder is first created.
     */
    @Override
    public ClientGroupViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new ClientGroupViewAdapter.ViewHolder(view);
    }

    /**
     * Called each time when the ViewHolder is scrolled up or down.
     */
    @Override
    public void onBindViewHolder(ClientGroupViewAdapter.ViewHolder holder,int position) {
        Integer id = records.get(position);
        // One database lookup per bind, repeated each time a row scrolls back into view.
        ItemClient item =  m_dbHelper.getClientItem(id);

         holder.name.setText(item.getName());

    }

    /**
     * Returns the amount of data to control the view.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public long getItemId(int position){
        // Positions outside the list give -1 instead of throwing.
        if(position >= 0 && position < records.size()){
            return records.get(position);
        }
        else {
            return -1;
        }
    }

    public void setOnItemClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public void removeItem (int index){

    }

}
