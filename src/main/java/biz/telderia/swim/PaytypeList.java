/*
 * Shows the stored payment types in a list, or an empty-state view when there are none, and opens
 * PaytypeDetails to edit one or create one. The list is rebuilt in onResume every time the screen
 * comes back: ids come first, then each row's name and sum. In select mode (extra "keyModeSelect"
 * equal to 1) the incoming "keyItemID" is marked selected and an OK button finishes the screen. A
 * click listener kept in the adapter's static field points back to this activity, and onDestroy
 * clears it only if it still belongs to this instance.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaytypeListAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ItemPaytype;

import java.util.ArrayList;

public class PaytypeList extends BaseActivity {
    /**
     * Holds ItemPaytype objects, replaced on every onResume. The same list is given to the
     * adapter, so openDetails can use adapter positions as indexes into it.
     */
    public ArrayList payTypes;
    /**
     * Stays 0 without extras; only 1 turns on picking behaviour.
     */
    public int selectMode = 0;
    /**
     * 0 means nothing is preselected; it is also the value getInt returns when the key is absent.
     */
    public int selectedId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytype_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            selectMode = b.getInt("keyModeSelect");
            selectedId = b.getInt("keyItemID");
            if (selectMode == 1 && selectedId != 0) {
                // The result code is the preselected id, so finishing at once, through OK or back,
                // reports that id with no data intent.
                setResult(selectedId, null);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Outside select mode nothing is inflated, but returning true still shows the empty menu.
        if (selectMode == 1) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.menu_ok_btn, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_ok) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPressNewButton(View view) {
        // -1 fails the range check in openDetails, so PaytypeDetails starts without an id, for a
        // new entry.
        openDetails(-1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppDatabase dbHelper = new AppDatabase(this);
        ArrayList ids = dbHelper.listPayTypeIds();
        payTypes = new ArrayList();
        for (Object obj: ids) {
            Integer typeID = (Integer) obj;
            ItemPaytype item = new ItemPaytype();
            item.setID(typeID);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Each id gets its own query and only the first row is read. A null column leaves that
            // field of the item at its default.
            Cursor cursor = db.rawQuery("SELECT payName, paySum FROM PAY_TYPE WHERE typeID = " + typeID, null);
            try {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {item.setName(cursor.getString(0));}
                    // The sum is kept as text via String.valueOf(double), so a stored 150 shows as
                    // "150.0".
                    if (!cursor.isNull(1)) {item.sum =  String.valueOf(cursor.getDouble(1));}
                }
            } finally {
                cursor.close();
            }
            // The database is closed after each item, and the next loop pass gets a readable one
            // again from the helper.
            db.close();
            if (selectedId != 0 && item.getID() == selectedId) {
                item.setSelected(1);
            }
            payTypes.add(item);
        }
        // Zero rows hide the list and show viewEmpty. Otherwise a new adapter is built over the
        // fresh list.
        if (payTypes.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);
            PaytypeListAdapter adapter = new PaytypeListAdapter(selectMode, payTypes);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // The static listener is replaced on each resume, so it always refers to the activity
            // that resumed most recently.
            PaytypeListAdapter.listener = new ItemClickListener(this);
        } else {
            ((RecyclerView) findViewById(R.id.recyclerView)).setVisibility(View.INVISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
        }
        dbHelper.close();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing the listener
        // that a newer instance has already set.
        if (PaytypeListAdapter.listener instanceof ItemClickListener
                && ((ItemClickListener) PaytypeListAdapter.listener).activity == this) {
            PaytypeListAdapter.listener = null;
        }
        super.onDestroy();
    }

    public final void openDetails(int index) {
        Intent intent = new Intent(PaytypeList.this, PaytypeDetails.class);
        // Any index outside 0..size-1 adds no extras, just as -1 from the new button does.
        if (index >= 0 && index < payTypes.size()) {
            ItemPaytype item = (ItemPaytype) payTypes.get(index);
            Bundle b = new Bundle();
            b.putInt("keyItemID", item.getID());
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    /**
     * Carries the activity reference that onDestroy compares against before clearing the adapter's
     * static listener.
     */
    public static final class ItemClickListener implements PaytypeListAdapter.PaytypeListener {
        public final PaytypeList activity;

        ItemClickListener(PaytypeList activity) {
            this.activity = activity;
        }
    }
}
