/*
 * Shows clients to call as rows of name and phone, each with a done button. Rows are bound from
 * the adapter's contacts list, but the done handler works on the activity reached through the
 * shared static listener. It clears the client's need-contact flag in a newly opened database,
 * logs the call, closes the database, and then removes the client from the activity's list and
 * from the view. Row taps outside the done button do nothing beyond reading the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.ClientContactActivity;
import biz.telderia.swim.MyApplication;
import biz.telderia.swim.R;
import biz.telderia.swim.model.ItemClient;

import java.util.List;

public final class ClientContactAdapter extends RecyclerView.Adapter {
    /**
     * This field is static, so every instance shares one listener. It must be set before any row
     * is clicked, and the done handler casts it to app.data.ClientContactHolder.
     */
    public static ClientContactListener listener;
    public final List<ItemClient> contacts;

    public interface ClientContactListener { }

    /**
     * Each inflated view gets one holder. Only plain clicks are registered, on the row and on the
     * done button, so both arrive in onClick and are told apart by view id.
     */
    public final class ClientContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView nameView;
        public final TextView phoneView;
        public final Button doneButton;

        public ClientContactHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.nameView = view.findViewById(R.id.recyclerViewItemName);
            this.phoneView = view.findViewById(R.id.recyclerViewItemPhone);
            this.doneButton = view.findViewById(R.id.buttonDone);

            doneButton.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            if (view.getId() == doneButton.getId()) {
                // The position is checked against NO_POSITION and against the activity's list
                // size, so a tap during a pending layout, or after the list has shrunk, is
                // ignored.
                int index = getAdapterPosition();
                ClientContactActivity activity = ((app.data.ClientContactHolder) listener).activity;
                if (index != RecyclerView.NO_POSITION && index < activity.clients.size()) {
                    MyApplication myApplication = (MyApplication) activity.getApplication();
                    ItemClient clientSummary = (ItemClient) activity.clients.get(index);
                    // Each press opens its own database and closes it after the two writes, so no
                    // connection is kept between clicks.
                    AppDatabase appDatabase = new AppDatabase(activity);
                    appDatabase.setClientNeedContact(clientSummary.getID(), 0);
                    appDatabase.logEvent(0, myApplication.userId, 0.0d, 0, "Выполнен звонок клиенту о Занятии завтра");
                    appDatabase.close();
                    // The removal happens before notifyItemRemoved, and getItemCount reads
                    // contacts, so that list must also lack the row for the counts to agree. For
                    // example, with five rows and index 2, rows 3 and 4 move up to 2 and 3.
                    activity.clients.remove(clientSummary);
                    RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
                    ((ClientContactAdapter)recyclerView.getAdapter()).notifyItemRemoved(index);
                }
            } else {
                // Any other click only dereferences the listener, so an unset listener throws
                // NullPointerException. The position is not used.
                listener.getClass();
                getAdapterPosition();
            }
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            listener.getClass();
            getAdapterPosition();
            return true;
        }
    }

    public ClientContactAdapter(List<ItemClient> contacts) {
        this.contacts = contacts;
    }

    @Override
    public final int getItemCount() {
        return contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ClientContactHolder clientContactHolder = (ClientContactHolder) viewHolder;
        // Binding reads the contacts list that the constructor stored, indexed by adapter
        // position.
        ItemClient clientSummary = contacts.get(index);
        clientContactHolder.nameView.setText(clientSummary.getName());
        clientContactHolder.phoneView.setText(clientSummary.getPhone());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new ClientContactHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_client_contact, recyclerView, false));
    }

}
