/*
 * Lists clients by id, loading each row's name, second line and alert flag from the database on
 * every bind, with a mark icon on each row. The marks array is shared between bind and click:
 * clicks change it and then call notifyItemChanged so the next bind redraws the icon. What a tap
 * does depends on the mode of the activity reached through the static listener. Mode 1 keeps at
 * most one mark and reports it as the activity result, mode 0 opens the client, and any other mode
 * toggles marks independently.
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

import app.data.AppDatabase;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.ClientInfo;
import biz.telderia.swim.ClientListActivity;
import biz.telderia.swim.R;

import java.util.List;

public final class ClientListAdapter extends RecyclerView.Adapter {
    public static ClientListListener listener;
    /**
     * This is read when a holder is created. A value of zero hides that holder's mark icon for its
     * whole life, so it must be set before rows are inflated.
     */
    public int selectionMode = 0;
    public AppDatabase repository = null;
    /**
     * Holds one entry per id, with 1 meaning marked and 0 not. It stays null when the id list is
     * empty, and it is not resized if that list changes later.
     */
    public int[] marks = null;
    public final List<Integer> ids;

    public interface ClientListListener { }

    public final class ClientListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ImageView markIcon;
        public final TextView nameView;
        public final TextView subtitleView;

        public ClientListHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.nameView = (TextView) view.findViewById(R.id.recyclerViewItemName);
            this.subtitleView = (TextView) view.findViewById(R.id.recyclerViewItemName2);
            this.markIcon = (ImageView) view.findViewById(R.id.recyclerViewItemIcon);
            markIcon.setImageResource(R.drawable.mark_clear);
            if (selectionMode == 0) {
                markIcon.setVisibility(View.GONE);
            }
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            ClientListActivity activity = ((ClientListActivity.ClientItemListener) listener).activity;
            ClientListAdapter listAdapter = (ClientListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
            if (activity.mode == 1) {
                // single choice: clear the previous mark, then mark the tapped row unless it was already marked
                int prev = -1;
                // This loop both finds the marked row and clears every entry, so prev stays -1
                // when nothing was marked.
                for (int i = 0; i < listAdapter.marks.length; i++) {
                    if (listAdapter.marks[i] == 1) {
                        prev = i;
                    }
                    listAdapter.marks[i] = 0;
                }
                int clientId = 0;
                Intent intent = new Intent();
                // Tapping the already marked row leaves it cleared and reports client id 0. With
                // marks [0,1,0], tapping row 2 marks row 2 and reports its id, while tapping row 1
                // clears everything.
                if (prev != index) {
                    listAdapter.marks[index] = 1;
                    clientId = activity.clients.get(index);
                }
                // The client id itself is passed as the result code, together with an empty
                // intent.
                activity.setResult(clientId, intent);
                // Both the old row and the new row are redrawn, so the cleared icon does not
                // linger.
                if (prev != -1) {
                    listAdapter.notifyItemChanged(prev);
                }
                listAdapter.notifyItemChanged(index);
                return;
            }
            if (activity.mode == 0) {
                Integer item = activity.clients.get(index);
                // Clients whose type is 1 go to the activity's openItem instead of the client info
                // screen.
                if (activity.db.getClientType(item.intValue()) == 1) {
                    activity.openItem(index);
                    return;
                }
                View recyclerView = activity.findViewById(R.id.recyclerView);
                // The list is disabled before the info screen starts, so a second tap cannot
                // launch it twice. While the list is disabled, taps in this mode do nothing.
                if (recyclerView.isEnabled()) {
                    recyclerView.setEnabled(false);
                    Intent intent = new Intent(activity, ClientInfo.class);
                    if (index >= 0 && index < activity.clients.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("keyItemID", activity.clients.get(index));
                        intent.putExtras(bundle);
                    }
                    activity.startActivity(intent);
                    return;
                }
                return;
            }
            // In any other mode each row toggles on its own, so several rows can be marked at
            // once.
            if (listAdapter.marks[index] == 1) {
                listAdapter.marks[index] = 0;
            } else {
                listAdapter.marks[index] = 1;
            }
            listAdapter.notifyItemChanged(index);
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            int index = getAdapterPosition();
            ((ClientListActivity.ClientItemListener) listener).activity.openItem(index);
            return true;
        }
    }

    public ClientListAdapter(List<Integer> ids, int selectionMode, AppDatabase appDatabase) {
        this.ids = ids;
        this.selectionMode = selectionMode;
        this.repository = appDatabase;
        // Entries are already zero when the array is created, so this loop only restates that
        // default.
        if (ids.size() > 0) {
            this.marks = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                this.marks[i] = 0;
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return ids.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ClientListHolder clientListHolder = (ClientListHolder) viewHolder;
        Integer num = ids.get(index);
        // Every bind queries the repository, so the lookup is repeated for rows that scroll back
        // into view.
        ItemClient clientSummary = repository.getClientSummary(num);
        clientListHolder.nameView.setText(clientSummary.getName());
        clientListHolder.subtitleView.setText(clientSummary.getName2());
        int mark = marks[index];
        int image;
        if (mark == 1) {
            image = R.drawable.mark_set;
        } else {
            image = R.drawable.mark_clear;
        }
        clientListHolder.markIcon.setImageResource(image);
        int color;
        Integer highlight = clientSummary.getAlert();
        // Highlighted clients are blue, others black.
        if (highlight.intValue() != 0) {
            color = Color.BLUE;
        } else {
            color = Color.BLACK;
        }
        clientListHolder.nameView.setTextColor(color);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new ClientListHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_client_list, recyclerView, false));
    }
}
