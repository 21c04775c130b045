/*
 * Lists the TMP_CONTACTS rows filled by the import in ClientListActivity, searchable by name or
 * phone, and returns the row IDs the user marks. filterContacts rebuilds both the ids field and a
 * new SimpleListAdapter, and the OK handler pairs the adapter's marks with ids by position, so the
 * two must come from the same call. The picked IDs go back under keyArrayMarks for
 * ClientListActivity to save as clients.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SimpleListAdapter;
import app.data.AppDatabase;

import java.util.ArrayList;

public class ContactsListActivity extends AppCompatActivity {

    public AppDatabase db = null;
    /**
     * Row IDs in name order from the last filter, index-aligned with the adapter's marks.
     */
    public ArrayList<Integer> ids = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new AppDatabase(this);

        // Back returns RESULT_OK with no data, which the caller treats as nothing picked.
        setResult(RESULT_OK, null);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterContacts(newText);
                return false;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each resume shows all rows, whatever text the search box still holds.
        filterContacts(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared only if the static listener still belongs to this instance.
        if (SimpleListAdapter.listener instanceof ContactItemListener
                && ((ContactItemListener) SimpleListAdapter.listener).activity == this) {
            SimpleListAdapter.listener = null;
        }
        if( db != null ){
            db.close();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_ok) {

            /*
                Pick items
             */
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            SimpleListAdapter adapter = (SimpleListAdapter)recyclerView.getAdapter();

            Intent intent = new Intent();

            // The adapter is null after a filter with no matches, and then no keyArrayMarks extra
            // is sent, so nothing is imported.
            if(adapter != null && adapter.marks!=null) {

                /**
                 * Selected records
                 */
                int[] marks = adapter.marks;
                ArrayList<Integer> selectedIds = new ArrayList<>();

                for (int n = 0; n < marks.length; n++) {
                    if (marks[n] == 1) {
                        // Position n in marks is position n in ids, e.g. ids [3, 7] with marks [1,
                        // 0] returns [3].
                        selectedIds.add(ids.get(n));
                    }
                }

                intent.putExtra("keyArrayMarks", selectedIds);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void filterContacts(String text){

        ArrayList<Integer> list = new ArrayList<>();
        SQLiteDatabase dbs = db.getReadableDatabase();
        // flag is cleared on every row first so marks from the previous search do not carry into
        // this one.
        dbs.execSQL("UPDATE TMP_CONTACTS SET flag=0");
        String sql;
        if (text != null && text.length() > 0) {
            // mark contacts whose name or phone contains the search text
            dbs.execSQL("UPDATE TMP_CONTACTS SET flag=1 WHERE name LIKE ?", new Object[]{"%%" + text + "%%"});
            // The text is bound as a parameter, and a % or _ typed by the user acts as a LIKE
            // wildcard; a row matching both name and phone is still listed once.
            dbs.execSQL("UPDATE TMP_CONTACTS SET flag=1 WHERE phone LIKE ?", new Object[]{"%%" + text + "%%"});
            sql = "SELECT ROWID FROM TMP_CONTACTS WHERE flag=1 ORDER BY name";
        } else {
            // Empty or null text lists every row.
            sql = "SELECT ROWID FROM TMP_CONTACTS ORDER BY name";
        }
        Cursor cursor = dbs.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        dbs.close();
        ids = list;

        if(ids.size() > 0) {
            // The title shows the match count, e.g. 12 rows give a suffix of (12).
            setTitle("Импорт Контактов" + " (" + ids.size() + ")");

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);

            View viewEmpty = findViewById(R.id.viewEmpty);
            viewEmpty.setVisibility(View.INVISIBLE);

            SimpleListAdapter adapter = new SimpleListAdapter(ids, db);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);

            SimpleListAdapter.listener = new ContactItemListener(this);
        }
        else{
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.INVISIBLE);
            // Removing the adapter makes OK return no selection.
            recyclerView.setAdapter(null);

            View viewEmpty = findViewById(R.id.viewEmpty);
            viewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row listener of SimpleListAdapter: the adapter reaches this activity through it.
     */
    public static final class ContactItemListener implements SimpleListAdapter.SimpleListListener {
        public final ContactsListActivity activity;

        ContactItemListener(ContactsListActivity activity) {
            this.activity = activity;
        }
    }
}
