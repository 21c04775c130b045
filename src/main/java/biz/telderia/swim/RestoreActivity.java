/*
 * Backs up and restores a fixed set of database tables as an XML file in the app's external files
 * directory, using two pages of one screen: page1 holds the export and restore buttons, and page2
 * lists backup files for import. Export starts once the write permission is granted: it opens a
 * file and writes a swim_manager root with version 1. Then exportNextTable and ExportTask
 * alternate, one background task per queued table, and each finished task posts the next step to
 * the main thread until the queue is empty and the document is closed. Import parses the selected
 * file with DOM on the main thread and replaces the rows of each listed table with INSERT
 * statements. While an export runs, serializer is non-null, and restore, export, import and the OK
 * menu item then do nothing.
 */
package biz.telderia.swim;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import app.data.AppDatabase;
import app.data.XmlFileFilter;
import app.base.BaseActivity;

public class RestoreActivity extends BaseActivity {

    /**
     * Files shown in the list, in the same order as the adapter rows, so a list position indexes
     * this array directly.
     */
    public File[] backupFiles;
    /**
     * Position last tapped in the list, or -1 until a row is tapped; it is not reset when the list
     * is rebuilt, so OnPressImport checks it against the array bounds.
     */
    public int selectedIndex = -1;
    public ArrayAdapter<String> fileAdapter = null;
    /**
     * Open only while an export is writing; set back to null when the document is closed or setup
     * fails.
     */
    public FileOutputStream outputStream = null;
    /**
     * Non-null means an export is in progress; the button handlers and the OK menu item test it to
     * refuse work meanwhile.
     */
    public XmlSerializer serializer = null;

    /**
     * Set when a table could not be written during the running export.
     */
    private String exportError = null;

    /**
     * Path of the file being written, shown in the final status text and cleared when the export
     * ends.
     */
    public String backupPath = null;
    /**
     * Queue of table names still to write, consumed from the head by exportNextTable; null when no
     * export runs, and non-null but empty means the document should be finished.
     */
    public ArrayList pendingTables = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_activity);

        ListView listView = findViewById(R.id.listFiles);
        // Only remembers the tapped position; nothing is read until Import is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }
        });

    }

    /**
     * Asks for read and write storage access with request code 2 and shows page2 at once; the file
     * list is filled later in onRequestPermissionsResult, and only if access is granted.
     */
    public void OnPressRestore(View view) {
        if( serializer != null ) return;

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, 2);

        View page1 = this.findViewById(R.id.page1);
        View page2 = this.findViewById(R.id.page2);
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.VISIBLE);

    }

    public void OnPressBack(View view) {
        View page1 = this.findViewById(R.id.page1);
        View page2 = this.findViewById(R.id.page2);
        page2.setVisibility(View.GONE);
        page1.setVisibility(View.VISIBLE);
    }


    /**
     * Uses request code 1; the export itself starts in onRequestPermissionsResult when the first
     * result is granted.
     */
    public void OnPressExport(View view) {
        if( serializer != null ) return;

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, 1);

    }


    /**
     * Runs on the main thread in one pass: open the selected file, check the root version, then
     * for each table element clear the table and insert its records. The first failed INSERT stops
     * every loop; rows deleted or inserted before it stay as they are, since nothing here undoes
     * them.
     */
    public void OnPressImport(View view) {
        if( serializer != null ) return;

        ListView listView = findViewById(R.id.listFiles);
        // Case 2 of onRequestPermissionsResult hides the list when no files were found, and this
        // check relies on that.
        if( listView.getVisibility() != View.VISIBLE ) return;
        if( selectedIndex >= backupFiles.length ) return;
        if( selectedIndex < 0 ) return;

        File file = backupFiles[selectedIndex];
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stream = null;
        }
        if( stream == null ) return;

        AppDatabase db = new AppDatabase(this);
        String errorText = "";
        int error = 0;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // backups never contain a DOCTYPE, so external entities are refused
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not know this feature
        }
        try {
            Document document = factory.newDocumentBuilder().parse(stream);
            document.normalize();
            Element root = document.getDocumentElement();
            // A missing, non-numeric or different version ends the import silently, with no log
            // event or toast; the finally block below still closes the stream on these returns.
            if( !root.hasAttribute("version") ) {
                db.close();
                return;
            }

            int version = 0;
            try {
                // A non-numeric value leaves version at 0, which the next check rejects.
                version = Integer.parseInt(root.getAttribute("version"));
            } catch (NumberFormatException e) {
            }
            if( version != 1 ) {
                db.close();
                return;
            }

            // <swim_manager> -> <TABLE> -> <record> -> <column>
            NodeList tables = root.getChildNodes();
            for( int i = 0; i < tables.getLength() && error != 1; i++ )
            {
                Node tableNode = tables.item(i);
                // Only element children count, so whitespace text and comments between tags are
                // skipped; records and fields use the same test.
                if( tableNode.getNodeType() == Node.TEXT_NODE || tableNode.getNodeType() != Node.ELEMENT_NODE ) continue;

                String tableName = tableNode.getNodeName();
                ArrayList columns = db.getTableColumns(tableName);
                // An empty column list skips the element before anything is deleted.
                if( columns.size() == 0 ) continue;

                // Existing rows are removed before the file's records go in, so a complete import
                // leaves the table holding only the file's rows.
                db.execute("DELETE FROM " + tableName);

                NodeList records = tableNode.getChildNodes();
                for( int j = 0; j < records.getLength() && error != 1; j++ )
                {
                    Node recordNode = records.item(j);
                    if( recordNode.getNodeType() == Node.TEXT_NODE || recordNode.getNodeType() != Node.ELEMENT_NODE ) continue;

                    NodeList fieldNodes = recordNode.getChildNodes();
                    String names = " (";
                    String values = " VALUES (";
                    int count = 0;
                    for( int k = 0; k < fieldNodes.getLength(); k++ )
                    {
                        Node fieldNode = fieldNodes.item(k);
                        if( fieldNode.getNodeType() == Node.TEXT_NODE || fieldNode.getNodeType() != Node.ELEMENT_NODE ) continue;

                        String fieldName = fieldNode.getNodeName();

                        // only columns that exist in the table
                        boolean found = false;
                        for( int c = 0; c < columns.size(); c++ )
                        {
                            if( ((String) columns.get(c)).compareTo(fieldName) == 0 ) {
                                found = true;
                                break;
                            }
                        }
                        if( !found ) continue;

                        count++;
                        // Every value is written as a quoted text literal with single quotes
                        // doubled; for a record <a>O'Neil</a><b>5</b> in table T with columns a
                        // and b, the statement becomes INSERT INTO T (a,b) VALUES ('O''Neil','5').
                        String text = fieldNode.getTextContent().replace("'", "''");
                        if( count == 1 ) {
                            names = names + fieldName;
                            values = values + "'" + text + "'";
                        } else {
                            names = names + "," + fieldName;
                            values = values + ",'" + text + "'";
                        }
                    }

                    String sql = "INSERT INTO " + tableName + names + ")" + values + ")";
                    // On failure the statement becomes the error text, and the loops stop at their
                    // next condition check.
                    if( !db.execute(sql) ) {
                        error = 1;
                        errorText = sql;
                        Log.i("info", sql);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            errorText = e.toString();
            e.printStackTrace();
            error = 1;
        } catch (SAXException e) {
            errorText = e.toString();
            e.printStackTrace();
            error = 1;
        } catch (IOException e) {
            errorText = e.toString();
            e.printStackTrace();
            error = 1;
        } finally {
            // Also runs on the early version returns, so the input stream is closed on every path
            // after it opened.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after success and after failure alike, but not after the version checks return.
        db.logEvent(0, ((MyApplication) getApplication()).userId, 0.0, 0, "Импорт данных");
        db.markAllChanged();
        db.close();

        // The error text, either the failing SQL or the exception text, goes to error_swim.txt in
        // the external files directory, replacing any earlier content, and the toast shows its
        // path.
        if( error == 1 && errorText.length() > 0 ) {
            File logFile = new File(getExternalFilesDir(null), "error_swim.txt");
            String path = logFile.getPath();
            FileOutputStream logStream = null;
            try {
                logStream = new FileOutputStream(logFile);
                OutputStreamWriter writer = new OutputStreamWriter(logStream);
                writer.append(errorText);
                writer.close();
                logStream.flush();
            } catch (IOException e) {
            } finally {
                if( logStream != null ) {
                    try {
                        logStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Toast.makeText(getApplicationContext(), "Ошибка импорта данных, лог: " + path, Toast.LENGTH_SHORT).show();
        }

        // Only on success does the screen return to page1; after a failure page2 stays open.
        if( error == 0 ) {
            Toast.makeText(getApplicationContext(), "Импорт данных завершен!", Toast.LENGTH_SHORT).show();
            OnPressBack(null);
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ) {
            case R.id.action_ok: {
                // ignored while an export is running
                if( serializer != null ) return true;

                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both cases look only at the first grant result.
        switch (requestCode) {
            case 1: // WRITE...
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Export needs mounted external storage; without it the method returns before
                    // any export state is set.
                    if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Нет подключенной SD карточки.", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // Tables are written in this order, one ExportTask each, and import later
                    // replays them in file order.
                    pendingTables = new ArrayList();
                    pendingTables.add("TRAINERS");
                    pendingTables.add("TRAINER_SALARY");
                    pendingTables.add("CLIENTS");
                    pendingTables.add("CLIENT_GRP");
                    pendingTables.add("USERS");
                    pendingTables.add("OPLATA");
                    pendingTables.add("PAY_TYPE");
                    pendingTables.add("LESSONS");
                    pendingTables.add("LESSONS_TEMPL");

                    final TextView info = findViewById(R.id.info);
                    // The name holds year-month-day, so there is one file per day and a second
                    // export on the same day deletes the earlier file first.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = format.format(new Date());

                    Button btnExport = this.findViewById(R.id.btnExport);
                    // Both buttons stay disabled until exportNextTable finishes the document or
                    // setup fails below.
                    btnExport.setEnabled(false);
                    Button btnRestore = this.findViewById(R.id.btnRestore);
                    btnRestore.setEnabled(false);

                    File file = new File(getExternalFilesDir(null), "backup_swim" + dateString + ".xml");
                    //noinspection ResultOfMethodCallIgnored
                    if( file.exists() ) file.delete();

                    backupPath = file.getPath();


                    try {
                        outputStream = new FileOutputStream(file);
                        serializer = Xml.newSerializer();
                        serializer.setOutput(outputStream, "UTF-8");
                        serializer.startDocument(null, Boolean.valueOf(true));
                        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

                        // <swim_manager ...
                        serializer.startTag(null, "swim_manager");
                        serializer.attribute(null, "version", "1");

                        // Starts the chain; the call returns after launching the first background
                        // task, so this try block covers only setup.
                        exportNextTable();

                    } catch (IOException e) {
                        // A setup failure undoes all export state and re-enables the buttons, so a
                        // new export can start.
                        Log.e("info", "IOException: " + e);
                        try {
                            if( outputStream != null ) outputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        serializer = null;
                        outputStream = null;
                        pendingTables = null;
                        btnExport.setEnabled(true);
                        btnRestore.setEnabled(true);
                    }




                }
                else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: { // READ_EXTERNAL_STORAGE
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    ListView listView = findViewById(R.id.listFiles);
                    TextView listEmpty = findViewById(R.id.listEmpty);
                    // The old rows are cleared before the directory is scanned again.
                    if( fileAdapter != null ) {
                        fileAdapter.clear();
                        fileAdapter.notifyDataSetChanged();
                    }

                    File directory = getExternalFilesDir(null);
                    // Replacing the array keeps its indexes aligned with the new adapter rows
                    // built below.
                    backupFiles = directory.listFiles(new XmlFileFilter());
                    ArrayList<String> list = new ArrayList();
                    for( int i = 0; i < backupFiles.length; i++ )
                    {
                        list.add(backupFiles[i].getName());
                    }

                    if( list.size() > 0 )
                    {
                        listView.setVisibility(View.VISIBLE);
                        listEmpty.setVisibility(View.GONE);
                        fileAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
                        listView.setAdapter(fileAdapter);
                    }
                    else
                    {
                        listView.setVisibility(View.GONE);
                        listEmpty.setVisibility(View.VISIBLE);
                        listEmpty.setText("Нет данных для восстановления\n"+directory.getPath());
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * export next table
     */
    public final void exportNextTable() {
        // Runs on the main thread, from setup and from RestoreRunnable; it expects pendingTables
        // to be non-null.
        TextView info = findViewById(R.id.info);

        // A non-null empty queue means every table has been written, or the export stopped on a
        // write error. The document is closed here,
        // the stream is released and the buttons are re-enabled.
        if( pendingTables != null && pendingTables.size() == 0 )
        {
            try {
                // endDocument closes any start tags still open, including a table and record left
                // open by a failed task and the swim_manager root.
                serializer.endDocument();
                serializer.flush();

            } catch (IOException e) {
            } finally {
                try {
                    if( outputStream != null ) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                serializer = null;
                outputStream = null;
            }

            if( exportError != null ) {
                info.setText("Ошибка сохранения базы данных:\n"+backupPath);
            } else {
                info.setText("База Данных сохранена:\n"+backupPath);
            }
            exportError = null;
            pendingTables = null;
            backupPath = null;

            Button btnExport = this.findViewById(R.id.btnExport);
            btnExport.setEnabled(true);
            Button btnRestore = this.findViewById(R.id.btnRestore);
            btnRestore.setEnabled(true);
            return;
        }

        // The head is removed before the task starts, so each table is exported once.
        String tableName = (String)pendingTables.get(0);
        pendingTables.remove(0);

        // CLIENT_GRP and LESSONS_TEMPL leave the previous status text in place.
        if(tableName.equalsIgnoreCase("TRAINERS")) { info.setText("Сохраняем Тренеров"); }
        else if(tableName.equalsIgnoreCase("TRAINER_SALARY")) { info.setText("Сохраняем Зарплату"); }
        else if(tableName.equalsIgnoreCase("CLIENTS")) { info.setText("Сохраняем Клиентов"); }
        else if(tableName.equalsIgnoreCase("CLIENT_GRP")) { }
        else if(tableName.equalsIgnoreCase("USERS")) { info.setText("Сохраняем Пользователей"); }
        else if(tableName.equalsIgnoreCase("OPLATA")) { info.setText("Сохраняем Оплату"); }
        else if(tableName.equalsIgnoreCase("PAY_TYPE")) { info.setText("Сохраняем Справочник Платежей"); }
        else if(tableName.equalsIgnoreCase("LESSONS")) {info.setText("Сохраняем Занятия"); }


        // A fresh task is created for every table because an AsyncTask instance can be executed
        // only once.
        ExportTask et = new ExportTask();
        et.tableName = tableName;
        et.execute();
    }


    /**
     * Writes one table as table, record and column elements into the shared serializer on a
     * background thread. Only one task runs at a time, since the next starts only after this one's
     * onPostExecute, so the serializer is never written from two threads at once. Returns null on
     * success, or the IOException text.
     */
    final public class ExportTask extends AsyncTask<Void, Void, String>
    {
        public String tableName = "";
        @Override public final String doInBackground(Void... params)
        {
            // With no serializer nothing is written and the result counts as success.
            if(serializer != null) {
                AppDatabase db = null;
                try {
                    serializer.startTag(null, tableName);

                    db = new AppDatabase(getApplicationContext());
                    List list;
                    // The table's columns decide which elements each record may contain.
                    ArrayList fields = db.getTableColumns(tableName);

                    if(tableName.equalsIgnoreCase("TRAINERS")) { list = db.listTrainerIds(); }
                    else if(tableName.equalsIgnoreCase("TRAINER_SALARY")) { list = db.listSalaryIds(0,0); }
                    else if(tableName.equalsIgnoreCase("CLIENTS")) { list = db.listClientIdsFiltered(null, true); }
                    else if(tableName.equalsIgnoreCase("CLIENT_GRP")) {

                        // CLIENT_GRP rows are read directly: the ROWIDs of rows whose deleted flag
                        // is 0.
                        list = new ArrayList<Integer>();
                        SQLiteDatabase dbl = db.getReadableDatabase();
                        Cursor cursor = dbl.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE deleted=0", null);
                        try {
                            int value;
                            while (cursor.moveToNext()) {
                                value = cursor.getInt(0);
                                list.add(value);
                            }
                        }
                        catch (Throwable e) {
                            // The cursor is closed before the error is rethrown.
                            cursor.close();
                            throw e;
                        }
                        cursor.close();
                        dbl.close();
                    }
                    else if(tableName.equalsIgnoreCase("USERS")) { list = db.listActiveUserIds(); }
                    else if(tableName.equalsIgnoreCase("OPLATA")) { list = db.listPaymentIds(0,0,0, false); }
                    else if(tableName.equalsIgnoreCase("PAY_TYPE")) { list = db.listPayTypeIds(); }
                    else if(tableName.equalsIgnoreCase("LESSONS")) { list = db.listLessonsByDate(0); }
                    else if(tableName.equalsIgnoreCase("LESSONS_TEMPL")) { list = db.listTemplatesByWeekDay(0); }
                    else { list = null; }


                    for( int k = 0; k < list.size(); k++ )
                    {
                        Integer id = (Integer)list.get(k);
                        serializer.startTag(null, "record");

                        for (int i = 0; i < fields.size(); i++) {
                            String name = (String) fields.get(i);
                            String value = "";
                            if(tableName.equalsIgnoreCase("TRAINERS")) { value = db.getTrainerValue(name, id); }
                            else if(tableName.equalsIgnoreCase("TRAINER_SALARY")) { value = db.getSalaryValue(name, id); }
                            else if(tableName.equalsIgnoreCase("CLIENTS")) { value = db.getClientValue(name, id); }
                            else if(tableName.equalsIgnoreCase("CLIENT_GRP")) { value = db.getGroupValue(name, id); }
                            else if(tableName.equalsIgnoreCase("USERS")) { value = db.getUserValue(name, id); }
                            else if(tableName.equalsIgnoreCase("OPLATA")) { value = db.getPayValue(name, id); }
                            else if(tableName.equalsIgnoreCase("PAY_TYPE")) { value = db.getPayTypeValue(name, id); }
                            else if(tableName.equalsIgnoreCase("LESSONS")) { value = db.getLessonValue(name, id); }
                            else if(tableName.equalsIgnoreCase("LESSONS_TEMPL")) { value = db.getTemplateValue(name, id); }

                            // A null value writes no element, so on import that column is left out
                            // of the INSERT.
                            if( value != null ) {
                                serializer.startTag(null, name);
                                serializer.text(value);
                                serializer.endTag(null, name);
                            }
                        }

                        serializer.endTag(null, "record");
                    }

                    serializer.endTag(null, tableName);
                    db.close();
                }
                catch (java.io.IOException e)
                {
                    // Only IOException is caught; the open table and record tags are closed later
                    // by endDocument.
                    if( db != null ) db.close();
                    return e.toString();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread; an error clears the queue, so the next exportNextTable call
         * sees it empty and closes the file with the error status.
         */
        @Override public final void onPostExecute(String msg)
        {
            super.onPostExecute(msg);
            if( msg != null ) {
                Log.e("info", msg);
                exportError = msg;
                if( pendingTables != null ) pendingTables.clear();
            }

            // The next step is posted with a 200 ms delay rather than called directly.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new RestoreRunnable(this)
                        , 200); // 0.2 секунды
        }
    }

    /**
     * Continues the export chain on the main looper by calling exportNextTable.
     */
    final private class RestoreRunnable implements Runnable {

        private RestoreActivity.ExportTask parent;
        public RestoreRunnable(RestoreActivity.ExportTask parentTask) {
            this.parent = parentTask;
        }

        public void run(){
            exportNextTable();
        }
    }

}
