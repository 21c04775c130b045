/*
 * Lists the clients that have an alert. Each time the screen resumes it reads the alert client ids
 * from AppDatabase and loads a summary for each id. It then fills the RecyclerView with a
 * ClientContactAdapter, or shows the empty view instead. While the list is shown, a
 * ClientContactHolder is installed as the adapter's static listener. onDestroy removes that
 * listener only if it is still this activity's own holder.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClientContactAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import app.data.ClientContactHolder;
import biz.telderia.swim.model.ItemClient;

import java.util.ArrayList;

public class ClientContactActivity extends BaseActivity {

    /**
     * Rebuilt from scratch on every onResume, so returning to the screen shows current alert data
     * rather than a stale list.
     */
    public ArrayList clients;

    private ClientContactHolder contactHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_contact);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppDatabase dbHelper = new AppDatabase(this);

        // Elements come back untyped and are unboxed to int below, so each entry must be an
        // Integer.
        ArrayList clientsWithAlert = dbHelper.listClientIdsWithAlert();
        clients = new ArrayList();

        for (Object item : clientsWithAlert)
        {
            int clientId = (int)item;

            ItemClient clientData = dbHelper.getClientSummary(clientId);

            clients.add(clientData);
        }

        // Exactly one of the list and the empty view is visible after either branch.
        if (clients.size() > 0) {

            RecyclerView rv = findViewById(R.id.recyclerView);
            rv.setVisibility(View.VISIBLE);
            View emptyText = findViewById(R.id.viewEmpty);
            emptyText.setVisibility(View.INVISIBLE);

            RecyclerView.Adapter adapter = new ClientContactAdapter(clients);
            RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
            rv.setAdapter(adapter);
            rv.setLayoutManager(lm);

            // A new holder is created on each resume that has clients and replaces whatever
            // listener the adapter class held before.
            contactHolder = new ClientContactHolder(this);
            ClientContactAdapter.listener = contactHolder;

        } else {

            RecyclerView rv = findViewById(R.id.recyclerView);
            rv.setVisibility(View.INVISIBLE);

            View emptyText = findViewById(R.id.viewEmpty);
            emptyText.setVisibility(View.VISIBLE);
        }

        // Closed only after all reads, including the summaries loaded in the loop.
        dbHelper.close();
    }

    @Override
    public void onDestroy() {
        // The listener is static and shared, so it is cleared only when it still points at this
        // activity's holder; a holder set by another instance is kept.
        if (contactHolder != null && ClientContactAdapter.listener == contactHolder) {
            ClientContactAdapter.listener = null;
        }
        contactHolder = null;
        super.onDestroy();
    }
}
