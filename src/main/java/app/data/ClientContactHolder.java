/*
 * Listener handed to ClientContactAdapter that keeps the ClientContactActivity it was built for
 * and declares no members of its own.
 */
package app.data;

import app.adapter.ClientContactAdapter;
import biz.telderia.swim.ClientContactActivity;

public final class ClientContactHolder implements ClientContactAdapter.ClientContactListener {
    public final ClientContactActivity activity;

    public ClientContactHolder(ClientContactActivity activity) {
        this.activity = activity;
    }

}
