/*
 * Shows the stored clients in a searchable RecyclerView, lets the user open, create or pick them,
 * and imports phone contacts as clients. onCreate reads the mode and refreshes alerts, onResume
 * and the search box rebuild the list through filterClients, and openItem opens a client or group
 * screen for a row. The contacts import runs in stages: the permission result either fills the
 * TMP_CONTACTS table through ImportContactsTask or reuses rows already there, ContactsListActivity
 * returns the picked row IDs under request 30, and onActivityResult saves each one as a client.
 * The static adapter listener and the clients list tie list rows back to this activity.
 */
package biz.telderia.swim;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClientListAdapter;
import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;

import java.util.ArrayList;
import java.util.List;

/**
 * Display mode (keyModeSelect): 0 = plain list with contacts import, otherwise a selection list with an OK button;
 * -1 or above 1 = selected client IDs are returned in keyArraySelected.
 */
public class ClientListActivity extends AppCompatActivity {

    /**
     * Request code for the contacts permission; onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    /**
     * Opened in onCreate and closed in onDestroy; the import task builds its own instance instead
     * of sharing this one.
     */
    public AppDatabase db = null;
    /**
     * Non-null only while an import runs; onRequestPermissionsResult uses it to refuse a second
     * import, and onPostExecute clears it.
     */
    public ImportContactsTask importTask = null;
    /**
     * Client IDs in list order from the last filterClients call; openItem maps a row index to an
     * ID through it.
     */
    public ArrayList<Integer> clients = null;
    public int mode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db = new AppDatabase(this);

        /*
          Start mode for list of clients.
         */
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Bundle.getInt returns 0 for a missing key, so a missing mode gives the plain list
            // and a missing keyItemID counts as no selection.
            mode = extras.getInt("keyModeSelect");
            int alreadySelectedItem = extras.getInt("keyItemID");
            if(mode==1 && alreadySelectedItem!=0){
                // In mode 1 the already selected ID becomes the result code, which the caller
                // receives unless a later setResult replaces it.
                setResult(alreadySelectedItem, null);
            }
        }

        MyApplication application = (MyApplication)this.getApplication();

        db.updateStopDateAlerts();

        db.updateBirthdayAlerts();

        // A stored flag of yes drops the contacts buffer table, so the next import finds it empty
        // and reads the phone's contacts again; setting the flag back to no makes this happen
        // once.
        if(application.getPref("keyNeedResetContacts").compareTo("yes")==0){
            db.execute("DROP TABLE IF EXISTS TMP_CONTACTS");
            application.putPref("keyNeedResetContacts", "no");
        }

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke rebuilds the list; returning false leaves the default SearchView
                // handling in place.
                filterClients(newText);
                return false;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Re-enables the list that openItem disabled before starting another screen, so rows can
        // be opened again after returning.
        RecyclretClickTrick();

        String s = ((SearchView)findViewById(R.id.searchView)).getQuery().toString();
        if(s==null || s.length()==0){
            s = "";
        }

        // Rebuilds the list with the current search text so changes made in the opened screens
        // show up.
        filterClients(s);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The adapter listener is static; it is cleared only when it still points at this
        // instance, so a newer instance's listener is left alone and this one is no longer
        // reachable through it.
        if (ClientListAdapter.listener instanceof ClientItemListener
                && ((ClientItemListener) ClientListAdapter.listener).activity == this) {
            ClientListAdapter.listener = null;
        }
        if( db != null ){
            db.close();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 30 is the ContactsListActivity picker, started from the permission result or
        // after the import task finishes.
        if(requestCode == 30){

            /*
                Import Contacts List
             */

            if (data!=null && data.hasExtra("keyArrayMarks")) {

                // These are TMP_CONTACTS row IDs, one per marked contact.
                ArrayList<Integer> ids = data.getIntegerArrayListExtra("keyArrayMarks");
                if (ids!=null && ids.size() > 0) {

                    for (Integer ContactId : ids) {

                        String n = db.getTmpContactName(ContactId);
                        String p = "";

                        SQLiteDatabase dbs = db.getReadableDatabase();
                        // Reads the phone of the same row; p stays empty when the row is not
                        // found.
                        Cursor cursor = dbs.rawQuery("SELECT phone FROM TMP_CONTACTS WHERE ROWID = " + ContactId, null);
                        try {
                            if (cursor.moveToNext()) {
                                p = cursor.getString(0);
                            }
                        } finally {
                            cursor.close();
                        }
                        dbs.close();

                        if(p.length()>0){
                            // Spaces and dashes are stripped, e.g. 12 34-56 becomes 123456.
                            p = p.replace(" ", "").replace("-", "");
                        }

                        ClientData client = new ClientData();
                        client.family = n;
                        client.phone1 = p;
                        db.saveClient(0, client, 1);
                    }
                }

                // Refreshes the list with no filter; onResume, which Android calls after this
                // method, rebuilds it again with the search text.
                filterClients(null);
            }
        }
        else if(requestCode == 31) {

            /*
                Add Client Options or Quit
             */

            if(resultCode==0){
                /*
                    Add Client
                */
                openItem(-1);
            }
            else if(resultCode==1){
                /*
                    Add Group
                 */
                Intent intent = new Intent(this, ClientGroup.class);
                // Result 1 from ClientOptions opens an empty group screen; result 0 above goes
                // through openItem with -1, which opens ClientDetails with no item ID, and the
                // default RESULT_OK from back does nothing.
                this.startActivity(intent);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Mode 0 gets the import action, every other mode the OK action that onOptionsItemSelected
        // handles.
        if(mode==0) {
            getMenuInflater().inflate(R.menu.menu_import_btn, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_import) {
            // The answer arrives in onRequestPermissionsResult, which starts the import or opens
            // the picker.
            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS,Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            return true;
        }
        else if (id == R.id.action_ok) {

            /*
                Pick selected items
             */
            if(mode==-1 || mode>1){
                // Only modes -1 and above 1 return a selection; in mode 1 OK just finishes with
                // whatever result was set earlier.
                RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
                ClientListAdapter adapter = (ClientListAdapter)recyclerView.getAdapter();

                Intent intent = new Intent();
                ArrayList<Integer> marks = new ArrayList<>();
                List<Integer> items = adapter.ids;
                if (items != null && items.size() != 0) {
                    // marks runs parallel to adapter.ids: with ids [5, 8, 9] and marks [0, 1, 1]
                    // the result holds 8 and 9.
                    for (int n = 0; n < adapter.marks.length; n++) {
                        if (adapter.marks[n] == 1) {
                            marks.add(items.get(n));
                        }
                    }
                }
                intent.putExtra("keyArraySelected", marks);
                // Result code 0 carries the list, which may be empty, under keyArraySelected.
                setResult(0, intent);
            }

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Toast toast = null;

        switch (requestCode) {
            case REQUEST_READ_CONTACTS:
                // Only the first grant result is checked.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The buffer table persists between imports; name is UNIQUE, and flag is used
                    // by the search in ContactsListActivity.
                    db.execute("CREATE TABLE IF NOT EXISTS TMP_CONTACTS (name TEXT UNIQUE NOT NULL, phone TEXT DEFAULT NULL, flag INTEGER DEFAULT 0)");
                    db.execute("CREATE INDEX CONTACT_NAME ON TMP_CONTACTS (name)");

                    SQLiteDatabase dbs = db.getReadableDatabase();
                    // A non-empty table means an earlier import already filled it, so the picker
                    // opens without reading contacts again.
                    Cursor cursor = dbs.rawQuery("SELECT count(*) as cnt FROM TMP_CONTACTS", null);
                    int contactsCnt = 0;
                    try {
                        if (cursor.moveToNext()){
                            contactsCnt = cursor.getInt(0);
                        }
                    } finally {
                        cursor.close();
                    }
                    dbs.close();

                    // Three outcomes: rows present and no task running opens the picker; an empty
                    // table and no task starts the import, which opens the picker when done; a
                    // running task, whatever the count, only shows a toast.
                    if (Integer.valueOf(contactsCnt) > 0 && importTask == null) {
                        Intent intent = new Intent(this, ContactsListActivity.class);
                        startActivityForResult(intent, 30);
                    }
                    else if(importTask == null){
                        importTask = new ImportContactsTask();
                        importTask.execute();
                    }
                    else {
                        toast = null;
                        toast = Toast.makeText(getApplicationContext(), "Пожалуйста, подождите, идет обработка данных.", Toast.LENGTH_SHORT);
                    }
                }
                else{
                    toast = null;
                    // Denial shows a toast and imports nothing.
                    toast = Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG);
                }
                break;
        }

        if(toast != null) {
            toast.show();
        }
    }

    public void onPressNewButton(View view){
        // In mode 0 the ClientOptions chooser answers under request 31; other modes create a
        // client directly.
        if(mode == 0){
            Intent intent = new Intent(this, ClientOptions.class);
            startActivityForResult(intent, 31);
        }
        else{
            openItem(-1);
        }
    }

    public final void filterClients(String text){

        MyApplication application = (MyApplication)this.getApplication();
        // The application's showHidden flag decides whether hidden clients are listed.
        clients = db.listClientIdsFiltered(text, application.showHidden);

        if(clients.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);

            View viewEmpty = findViewById(R.id.viewEmpty);
            viewEmpty.setVisibility(View.INVISIBLE);

            // A new adapter is built on each call, so row state held by the adapter instance
            // starts over with each filter change.
            ClientListAdapter adapter = new ClientListAdapter(clients, mode, db);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);

            // The static listener is set so rows reach this activity; onDestroy clears it.
            ClientListAdapter.listener = new ClientItemListener(this);
        }
        else{
            // With no matches the list is hidden but keeps its previous adapter, and the empty
            // view is shown.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.INVISIBLE);

            View viewEmpty = findViewById(R.id.viewEmpty);
            viewEmpty.setVisibility(View.VISIBLE);
        }
    }

    public final void openItem(int index){

        View v = findViewById(R.id.recyclerView);
        // A disabled list means a screen is already being opened; repeat taps are dropped until
        // onResume re-enables it.
        if(!v.isEnabled()){
            return;
        }
        v.setEnabled(false);

        boolean isGroup = false;

        // An index outside clients, such as -1, means a new item: no type lookup and no keyItemID
        // extra.
        if(index>=0 && index<clients.size()){
            int t = db.getClientType(clients.get(index));
            // Type 1 opens the group screen; any other type opens ClientDetails.
            if (t == 1){
                isGroup = true;
            }
        }
        
        Intent intent = null;

        if(isGroup) {
            intent = new Intent(this, ClientGroup.class);
        }
        else{
            intent = new Intent(this, ClientDetails.class);
        }

        if(index>=0 && index<clients.size()) {
            Bundle extras = new Bundle();
            // The opened screen receives the client ID, not the row index.
            extras.putInt("keyItemID", clients.get(index));
            intent.putExtras(extras);
        }

        this.startActivity(intent);
    }
    
    private void RecyclretClickTrick(){

        View v = findViewById(R.id.recyclerView);
        if(v.isEnabled() == false){
            v.setEnabled(true);
        }
    }

    /**
     * Row listener of ClientListAdapter: the adapter reaches this activity through it.
     */
    public static final class ClientItemListener implements ClientListAdapter.ClientListListener {
        public final ClientListActivity activity;

        ClientItemListener(ClientListActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Reads phone contacts on a background thread into TMP_CONTACTS, then shows a toast and opens
     * the picker.
     */
    public final class ImportContactsTask extends AsyncTask<String, Integer, String> {

        public ImportContactsTask(){
            super();
        }

        @Override
        public final String doInBackground(String... params) {

            // A separate database helper made from the application context is used here and closed
            // at the end of this method.
            AppDatabase db = new AppDatabase(ClientListActivity.this.getApplicationContext());

            ContentResolver cr = ClientListActivity.this.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    final String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    final String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Contacts without a phone are skipped before any phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                        String p = "";

                        // With several mobile numbers the last non-empty one read is kept; phone
                        // types not listed in the switch are ignored.
                        while (pCur.moveToNext()) {

                            int phoneTypeA = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // a mobile number always wins, otherwise the first custom/home/work/other/main number is kept
                            switch (phoneTypeA) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    if(phoneNo != null && phoneNo.length()>0){
                                        p = phoneNo;
                                    }
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

                                    if(p.length()==0 && phoneNo != null && phoneNo.length()>0){
                                        p = phoneNo;
                                    }
                                    break;
                            }
                        }

                        pCur.close();

                        // Contacts whose numbers are all empty or of unlisted types get no row.
                        if((p != null && p.length()>0)){
                            // Single quotes are doubled for the SQL literal, e.g. O'Hara becomes
                            // O''Hara; a null name is stored as empty text.
                            String safeName = name == null ? "" : name.replace("'", "''");
                            String safePhone = p.replace("'", "''");
                            String sql = "INSERT INTO TMP_CONTACTS (name, phone )" + " VALUES " + "('" + safeName + "'," + "'" + safePhone + "')";
                            db.execute(sql);
                        }
                    }
                }
            }

            cur.close();

            db.close();

            return "";
        }

        @Override
        public final void onPostExecute(String result) {
            // Clearing the task lets the next permission result start a new import.
            importTask = null;

            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast toast = null;
                    toast = Toast.makeText(getApplicationContext(), "Импорт контактов завершен", Toast.LENGTH_LONG);
                    if (toast != null) {
                        toast.show();
                    }
                }
            });

            // The picker opens one second (1*1000 ms) after the toast is posted, under request 30
            // so onActivityResult imports the choice.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ClientListActivity.this, ContactsListActivity.class);
                    startActivityForResult(intent, 30);
                }
            }, 1*1000);
        }

        @Override
        public final void onProgressUpdate(Integer... progress) {
        }
    }
}
