/*
 * Uploads locally changed rows to a sync service as HTTPS POST forms, one row per request, walking
 * nine tables in a fixed order. A timer started in the constructor checks one minute after
 * construction and then every ten minutes whether any of those tables has a row with changeVer
 * above zero, and if so runs StartSyncTask. The OK reply to that task stores a token in
 * app.syncToken. The uploadNext methods then chain: each finds one changed row and hands it to its
 * AsyncTask uploader, whose good reply clears the row's mark and calls the same method again,
 * falling through to the next table when none remain. After the last table, StopSyncTask ends the
 * run and empties the token.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

import biz.telderia.swim.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps no run state of its own. Whether a run is under way lives in app.syncToken, and which rows
 * still need sending lives in each table's changeVer column. So after any halt, the next run the
 * timer opens picks up whatever rows are still marked.
 */
public final class SyncManager {

    /**
     * Shared application object. The code reads internetAvailable, licenseState, lastMessage and
     * preferences from it, and reads and writes syncToken, which every task here uses to pass the
     * run's token from one request to the next.
     */
    public final MyApplication app;
    /**
     * Parses stored dd.MM.yyyy text into epoch milliseconds for client stop dates, payment dates
     * and lesson dates, and it is used from doInBackground worker threads. SimpleDateFormat is not
     * thread-safe. The chain runs one uploader at a time, so only one worker thread uses it at
     * once, and upload tasks need to stay sequential for that to hold.
     */
    public final SimpleDateFormat dateFormat;

    /**
     * Starts the periodic check that opens sync runs. No request is sent from the constructor
     * itself, and the first check waits one minute.
     */
    public SyncManager(MyApplication mainApp) {
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        app = mainApp;
        // Handler() binds to the Looper of the thread running this constructor. Every tick
        // therefore runs on that thread, and the constructor needs a thread that has a Looper,
        // such as the main thread, or Handler creation throws.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // The gates below only decide whether a run starts on this tick. Whatever they
                // decide, the repost at the end of run keeps the timer alive.
                if (app != null && app.internetAvailable) {
                    String acc = app.getPref("keyAccountEmail");
                    // A run also needs a stored account email and a licenseState of exactly 1.
                    // With any other state, or an empty email, the tick passes without a run.
                    if (acc != null && acc.length() != 0 && app.licenseState == 1) {
                        // app.syncToken holds the token from a successful "start" reply for the
                        // whole run. Non-empty means a run is under way, so no second run is
                        // started. It returns to "" after a failed "start" request, once the
                        // "stop" request ends, or when an uploader gets no "good" reply. Then
                        // the chain halts and a later tick may start a new run.
                        if (app.syncToken.length() > 0) {
                            // The held token means the current run still owns the service session,
                            // so this tick only logs and waits for the next one.
                            Log.d("DEBUG", "sync is in progress");
                        } else {
                            // When keyNeedSync holds "1", the empty branch runs and no change
                            // check or run happens on this tick. Any other value goes on to look
                            // for changed rows.
                            String keyNeedSync = app.getPref("keyNeedSync");
                            if (keyNeedSync.compareTo("1") == 0) {
                            } else {
                                // The nine checks below cover the same tables, in the same order,
                                // as the upload chain that starts at uploadNextUser, so a run is
                                // opened only when that chain has at least one row to send. Each
                                // query only asks whether a row exists. Once one table hits, the
                                // changed flag skips every later query.
                                AppDatabase db = new AppDatabase(app);
                                Boolean changed = false;
                                SQLiteDatabase dbv = db.getReadableDatabase();
                                // A changeVer greater than zero marks a row as not yet uploaded.
                                // Zero or a negative value counts as already synced, both here and
                                // in every uploadNext lookup.
                                Cursor cursor = dbv.rawQuery("SELECT ROWID FROM USERS WHERE changeVer>0 LIMIT 1", null);
                                try {
                                    if (cursor.moveToNext()) {
                                        changed = true;
                                    }
                                } finally {
                                    cursor.close();
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM TRAINER_SALARY WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM CLIENTS WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM OPLATA WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM PAY_TYPE WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM LESSONS WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!changed) {
                                    cursor = dbv.rawQuery("SELECT ROWID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
                                    try {
                                        if (cursor.moveToNext()) {
                                            changed = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                // Both handles are closed before the network task starts. The
                                // uploaders later open their own AppDatabase instances for each
                                // row.
                                dbv.close();
                                db.close();
                                if (changed) {
                                    // start sync
                                    Date date = new Date();
                                    // Pattern k:m:s prints the hour as 1 to 24 and pads neither
                                    // minute nor second, so 9:05:07 logs as 9:5:7 and the midnight
                                    // hour shows as 24.
                                    SimpleDateFormat format = new SimpleDateFormat("k:m:s");
                                    String dStr = format.format(date);
                                    Log.d("SYNC", "uploadBegin " + dStr);
                                    // Only the start request is sent here. Uploads begin from its
                                    // reply, once the service hands back a token.
                                    StartSyncTask startSyncTask = new StartSyncTask();
                                    // The account is the email that passed the gate above, so the
                                    // start request names the same account the gate checked.
                                    startSyncTask.account = acc;
                                    startSyncTask.execute();
                                }
                            }
                        }
                    }
                }
                // Reposting from inside run counts the interval from the end of this tick: 10 * 60
                // * 1000 = 600000 ms, about ten minutes. The repost is reached on every path
                // through the gates above, including when no run starts.
                handler.postDelayed(this, 10 * 60 * 1000);
            }
        };

        // The first check waits 60 * 1000 = 60000 ms after construction. This single post is what
        // starts the repeating cycle.
        handler.postDelayed(runnable, 60 * 1000);
    }

    /**
     * Records the message through logEvent with every numeric argument zero, then shows it as a
     * long toast. The toast needs a Looper thread, and every caller here is an onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    public final void showError(String error) {
        AppDatabase db = new AppDatabase(app);
        db.logEvent(0, 0, 0.0, 0, error);
        db.close();
        Toast.makeText(app.getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * First link of the upload chain. Each uploadNext method follows one pattern: find one row
     * whose changeVer is above zero, and either start that table's uploader for it or call the
     * next table's method. The uploader's good reply calls the same method again, so one table is
     * drained before the next is touched.
     */
    public final void uploadNextUser() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer uid = 0;
        // LIMIT 1 without ORDER BY leaves the choice of row to SQLite. The order within a table is
        // not fixed, only the order between tables.
        Cursor cursor = dbv.rawQuery("SELECT userID FROM USERS WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                uid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        // An id of 0 doubles as no row found. A changed row whose userID is 0 would be passed
        // over, and the chain would move on to trainers.
        if (uid != 0) {
            Log.d("SYNC", "uploadUsers");
            UserUploader task = new UserUploader();
            task.userId = uid;
            task.execute();
        } else {
            // Users are done. The next lookup runs at once on the same thread, so an empty table
            // costs only one query before the next is tried.
            uploadNextTrainer();
        }
    }

    /**
     * Second link. Trainers are sent after all users, keyed by trainerID, and finding none passes
     * on to salary records.
     */
    public final void uploadNextTrainer() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer tid = 0;
        Cursor cursor = dbv.rawQuery("SELECT trainerID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                tid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        // A trainerID of 0 reads as no pending trainer, the same rule as for users.
        if (tid != 0) {
            Log.d("SYNC", "uploadTrainers");
            TrainerUploader task = new TrainerUploader();
            task.trainerId = tid;
            task.execute();
        } else {
            uploadNextSalary();
        }
    }

    /**
     * Third link. Salary records come from TRAINER_SALARY, keyed by salaryID. With none pending,
     * the chain goes on to clients.
     */
    public final void uploadNextSalary() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer sid = 0;
        Cursor cursor = dbv.rawQuery("SELECT salaryID FROM TRAINER_SALARY WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                sid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (sid != 0) {
            Log.d("SYNC", "uploadSalary");
            SalaryUploader task = new SalaryUploader();
            task.salaryId = sid;
            task.execute();
        } else {
            uploadNextClient();
        }
    }

    /**
     * Fourth link. Clients are keyed by clientID and sent after salaries and before client groups.
     */
    public final void uploadNextClient() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer cid = 0;
        Cursor cursor = dbv.rawQuery("SELECT clientID FROM CLIENTS WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                cid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (cid != 0) {
            Log.d("SYNC", "uploadClient");
            ClientUploader task = new ClientUploader();
            task.clientId = cid;
            task.execute();
        } else {
            uploadNextGroup();
        }
    }

    /**
     * Fifth link: group memberships. This table is looked up by its ROWID rather than by a named
     * id column, and GroupUploader reads the row back and clears its mark by that same ROWID.
     */
    public final void uploadNextGroup() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer gid = 0;
        Cursor cursor = dbv.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                gid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        // SQLite assigns ROWIDs from 1 upward unless one is set explicitly, so 0 here normally
        // means no pending row.
        if (gid != 0) {
            Log.d("SYNC", "uploadGroups");
            GroupUploader task = new GroupUploader();
            task.groupId = gid;
            task.execute();
        } else {
            uploadNextPayment();
        }
    }

    /**
     * Sixth link. Payments come from OPLATA, keyed by payID, and pay types follow.
     */
    public final void uploadNextPayment() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer pid = 0;
        Cursor cursor = dbv.rawQuery("SELECT payID FROM OPLATA WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                pid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (pid != 0) {
            Log.d("SYNC", "uploadPayment");
            PaymentUploader task = new PaymentUploader();
            task.paymentId = pid;
            task.execute();
        } else {
            uploadNextPayType();
        }
    }

    /**
     * Seventh link. Pay types are keyed by typeID and sent after payments and before lessons.
     */
    public final void uploadNextPayType() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer pid = 0;
        Cursor cursor = dbv.rawQuery("SELECT typeID FROM PAY_TYPE WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                pid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (pid != 0) {
            Log.d("SYNC", "uploadPayType");
            PayTypeUploader task = new PayTypeUploader();
            task.payTypeId = pid;
            task.execute();
        } else {
            uploadNextLesson();
        }
    }

    /**
     * Eighth link. Lessons are keyed by lessonID. When none are pending, the chain reaches the
     * templates, its last table.
     */
    public final void uploadNextLesson() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer lid = 0;
        Cursor cursor = dbv.rawQuery("SELECT lessonID FROM LESSONS WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                lid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (lid != 0) {
            Log.d("SYNC", "uploadLessons");
            LessonUploader task = new LessonUploader();
            task.lessonId = lid;
            task.execute();
        } else {
            uploadNextLessonTempl();
        }
    }

    /**
     * Last link. Lesson templates are keyed by templID. When no template is pending, every table
     * has been drained in this run and the stop step runs.
     */
    public final void uploadNextLessonTempl() {
        AppDatabase db = new AppDatabase(app);
        SQLiteDatabase dbv = db.getReadableDatabase();
        Integer lid = 0;
        Cursor cursor = dbv.rawQuery("SELECT templID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
        try {
            if (cursor.moveToNext()) {
                lid = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        dbv.close();
        db.close();
        if (lid != 0) {
            Log.d("SYNC", "uploadLessonTempl");
            LessonTemplUploader task = new LessonTemplUploader();
            task.templId = lid;
            task.execute();
        } else {
            // stop sync
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The stop step is built as a Runnable for the main Looper, so StopSyncTask.execute
            // and the toast run on the main thread whichever thread reached this branch.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("SYNC", "stopSync");
                    // The account is read from preferences again at stop time rather than carried
                    // over from the start request, so the stop names whatever account is stored
                    // now.
                    String account = app.getPref("keyAccountEmail");
                    StopSyncTask stopTask = new StopSyncTask();
                    stopTask.account = account;
                    // app.syncToken is still set at this point. StopSyncTask empties it when its
                    // request ends, which keeps the timer from opening another run until then.
                    stopTask.execute();
                    // The completion toast appears as soon as the stop request is queued, before
                    // its reply is known.
                    Toast.makeText(app.getApplicationContext(), "Загрузка данных завершена", Toast.LENGTH_LONG).show();
                }
            };
            // Posting rather than running inline means the stop request goes out after the current
            // main-thread callback returns.
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Sends one USERS row with action setUsers. doInBackground reads the row and posts it, and
     * onPostExecute decides from the reply whether the chain goes on.
     */
    public final class UserUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Row to send. uploadNextUser sets it before execute, and onPostExecute reads it again to
         * clear the same row's mark.
         */
        public Integer userId;
        // Task constructor
        UserUploader() {
            userId = 0;
        }

        /**
         * Runs on a worker thread. Returns the whole reply text, or null on a missing or empty
         * reply or any IOException. onPostExecute treats null as a failed upload.
         */
        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // Row values are read up front and the database is closed before any network call, so
            // no handle stays open while the task waits on the service.
            AppDatabase db = new AppDatabase(app);
            String name;
            String email;
            String hash;
            Integer deleted = 0;
            Integer enabled = 0;
            Integer uid = userId;
            name = db.getUserName(uid);
            email = db.getUserEmail(uid);
            hash = db.getUserHash(uid);
            SQLiteDatabase dbv = db.getReadableDatabase();
            if (dbv != null) {
                // deleted and enabled keep their 0 defaults if the query finds no row with this
                // userID.
                Cursor cursor = dbv.rawQuery("SELECT deleted FROM USERS WHERE userID=" + uid, null);
                try {
                    if (cursor.moveToNext()){
                        deleted = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
                dbv.close();
            }
            // The readable database is fetched again because the previous handle was closed after
            // the first query.
            dbv = db.getReadableDatabase();
            if (dbv != null) {
                Cursor cursor = dbv.rawQuery("SELECT enabled FROM USERS WHERE userID=" + uid, null);
                try {
                    if (cursor.moveToNext()){
                        enabled = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
                dbv.close();
            }
            db.close();

            try {
                try {
                    // Every request in this class goes to the same endpoint as a POST form.
                    // setDoOutput allows a request body, and the action parameter tells the
                    // service what the body holds.
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // Body fields: the token is app.syncToken from the start reply. id, del and
                    // enabled are always sent, including 0 values. A deleted row is uploaded with
                    // its del flag, so deletions travel through the same change mark as edits.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setUsers")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + uid)
                            .appendQueryParameter("del", "" + deleted)
                            .appendQueryParameter("enabled", "" + enabled);
                    // Empty text fields are left out of the body instead of being sent as empty
                    // values, so the service sees them as absent.
                    if (name.length() > 0) {
                        builder.appendQueryParameter("name", name);
                    }
                    if (email.length() > 0) {
                        builder.appendQueryParameter("email", email);
                    }
                    if (hash.length() > 0) {
                        builder.appendQueryParameter("hash", hash);
                    }
                    // Uri.Builder percent-encodes each name and value, and getEncodedQuery joins
                    // them with & and no leading ?. A user with no name, email or hash and token
                    // abc gives action=setUsers&token=abc&id=7&del=0&enabled=1.
                    String query = builder.build().getEncodedQuery();

                    // The body is written as UTF-8 and the streams are closed before reading.
                    // Getting the output stream already connects, so the later connect call has no
                    // further effect.
                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // HttpURLConnection throws an IOException here for an HTTP error status, and
                    // the catch below turns that into null.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    // readLine drops line breaks, so each line gets \n back. A reply of two lines
                    // a and b becomes a\nb\n.
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    // Any network or read failure yields null. onPostExecute then clears the
                    // token, so this run stops and a later tick may start a new one.
                    return null;
                }
                return resultXML;
            } finally {
                // Runs on every path, including the early returns: disconnect releases the
                // connection, and the reader is closed if it was opened.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            // Because the token is emptied before parsing, a null reply, a parse failure, a
            // missing type attribute or an unknown type value all stop the chain without any
            // further code.
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    // The reply must be a single XML document, and only the type attribute of its
                    // root element is read.
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    // A parse failure is caught below and only printed. The token was already
                    // cleared above, so the run stops.
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        // An error reply records and shows a fixed message and returns with the
                        // token empty. No later table is uploaded in this run and no stop request
                        // is sent.
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Пользователей.");
                            return;
                        }
                        // Only the exact value good continues the run. compareTo is case
                        // sensitive, so Good or GOOD ends it like any other value.
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The mark is cleared before the chain looks again. If it stayed above
                            // zero, uploadNextUser would select and resend this same row.
                            db.clearUserChanged(userId);
                            // Restoring the saved token lets the next request reuse it and tells
                            // the timer that the run is still going.
                            app.syncToken = token;
                            db.close();
                            // Handler() here binds to the main Looper, because onPostExecute runs
                            // there. Posting lets this callback return before the next lookup
                            // runs.
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextUser();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    // Parser failures are only printed. The token stays empty, so the run stops as
                    // it does after an error reply, but without a message.
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one TRAINERS row with action setTrainers. Request and reply handling match
     * UserUploader, but the values come from the TrainerData record that getTrainer returns.
     */
    public final class TrainerUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * uploadNextTrainer sets this before execute, and onPostExecute clears the mark of this
         * same id on a good reply.
         */
        public Integer trainerId;
        // Task constructor
        TrainerUploader() {
            trainerId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // The whole record is loaded in one call, and the database is closed before the
            // request starts.
            AppDatabase db = new AppDatabase(app);
            TrainerData rec;
            Integer tid = trainerId;
            rec = db.getTrainer(tid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // Numeric and flag fields are sent every time, zeros included. The salary,
                    // personal and group rates, bonus counts and bonuses go as the decimal text
                    // that string concatenation produces.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setTrainers")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + tid)
                            .appendQueryParameter("del", "" + rec.deleted)
                            .appendQueryParameter("work", "" + rec.working)
                            .appendQueryParameter("salary", "" + rec.salaryVal)
                            .appendQueryParameter("salaryP", "" + rec.salaryPersonal)
                            .appendQueryParameter("salaryG", "" + rec.salaryGroup)
                            .appendQueryParameter("bonusCntP", "" + rec.bonusCntPersonal)
                            .appendQueryParameter("bonusCntG", "" + rec.bonusCntGroup)
                            .appendQueryParameter("bonusP", "" + rec.bonusPersonal)
                            .appendQueryParameter("bonusG", "" + rec.bonusGroup)
                            .appendQueryParameter("hidden", "" + rec.hidden);
                    // Name, position, notes, address and contact texts go only when non-empty,
                    // like the user fields.
                    if (rec.family.length() > 0) {
                        builder.appendQueryParameter("family", rec.family);
                    }
                    if (rec.fName.length() > 0) {
                        builder.appendQueryParameter("fname", rec.fName);
                    }
                    if (rec.sName.length() > 0) {
                        builder.appendQueryParameter("sname", rec.sName);
                    }
                    if (rec.position.length() > 0) {
                        builder.appendQueryParameter("pos", rec.position);
                    }
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    if (rec.address.length() > 0) {
                        builder.appendQueryParameter("addr", rec.address);
                    }
                    if (rec.email.length() > 0) {
                        builder.appendQueryParameter("email", rec.email);
                    }
                    if (rec.phone.length() > 0) {
                        builder.appendQueryParameter("phone", rec.phone);
                    }
                    // The weekday fields mo to su carry the lessonsMon to lessonsSun texts and,
                    // like the others, are left out when empty.
                    if (rec.lessonsMon.length() > 0) {
                        builder.appendQueryParameter("mo", rec.lessonsMon);
                    }
                    if (rec.lessonsTue.length() > 0) {
                        builder.appendQueryParameter("tu", rec.lessonsTue);
                    }
                    if (rec.lessonsWed.length() > 0) {
                        builder.appendQueryParameter("we", rec.lessonsWed);
                    }
                    if (rec.lessonsThr.length() > 0) {
                        builder.appendQueryParameter("th", rec.lessonsThr);
                    }
                    if (rec.lessonsFri.length() > 0) {
                        builder.appendQueryParameter("fr", rec.lessonsFri);
                    }
                    if (rec.lessonsSat.length() > 0) {
                        builder.appendQueryParameter("sa", rec.lessonsSat);
                    }
                    if (rec.lessonsSun.length() > 0) {
                        builder.appendQueryParameter("su", rec.lessonsSun);
                    }

                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // Reading works as in UserUploader: an error status or read failure gives
                    // null, and an empty body gives null.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    // A root without a type attribute ends the run silently, with the token empty.
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Тренеров.");
                            return;
                        }
                        // good clears this trainer's mark, restores the token and posts the next
                        // trainer lookup.
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            db.clearTrainerChanged(trainerId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextTrainer();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one TRAINER_SALARY record with action setTrainerSalary, built from the SalaryData that
     * getTrainerSalary returns.
     */
    public final class SalaryUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Salary row to send. uploadNextSalary sets it, and onPostExecute passes the same id to
         * clearSalaryChanged.
         */
        public Integer salaryId;
        // Task constructor
        SalaryUploader() {
            salaryId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // The record is loaded and the database closed before the network call, as in the
            // other uploaders.
            AppDatabase db = new AppDatabase(app);
            SalaryData rec;
            Integer sid = salaryId;
            rec = db.getTrainerSalary(sid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // trainer carries personID. date is sent as the record's own text, with no
                    // epoch-millisecond conversion, unlike payment and lesson dates. sum goes as
                    // its decimal text.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setTrainerSalary")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + sid)
                            .appendQueryParameter("del", "" + rec.deleted)
                            .appendQueryParameter("trainer", "" + rec.personID)
                            .appendQueryParameter("date", "" + rec.date)
                            .appendQueryParameter("sum", "" + rec.sum);
                    // notes and info are optional and left out of the body when empty.
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    if (rec.info.length() > 0) {
                        builder.appendQueryParameter("info", rec.info);
                    }
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // From here the reply is read as in the other uploaders, with null for any
                    // failure or an empty body.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Only a good reply restores the token and moves to the next salary record. Every other
         * outcome leaves the token empty and the chain halted.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        // An error reply shows the salary message and leaves the token empty, so
                        // the chain stops at this table.
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Зарплаты.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The cleared mark lets uploadNextSalary move past this record on its
                            // next lookup.
                            db.clearSalaryChanged(salaryId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextSalary();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one CLIENTS row with action setClient, built from the ClientData that getClient
     * returns.
     */
    public final class ClientUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Client row to send. uploadNextClient sets it, and onPostExecute clears the mark of the
         * same id.
         */
        public Integer clientId;
        // Task constructor
        ClientUploader() {
            clientId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // The record is read in one call, and the database is closed before the request.
            AppDatabase db = new AppDatabase(app);
            ClientData rec;
            Integer cid = clientId;
            rec = db.getClient(cid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // Only action, token, id and del are placed in the first chain. The other
                    // fields follow, most of them only when non-empty.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setClient")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + cid)
                            .appendQueryParameter("del", "" + rec.deleted);
                    if (rec.family.length() > 0) {
                        builder.appendQueryParameter("family", rec.family);
                    }
                    // timeMon to timeSun travel under the short weekday keys mo to su, the same
                    // keys the trainer upload uses for its lesson texts.
                    if (rec.timeMon.length() > 0) {
                        builder.appendQueryParameter("mo", rec.timeMon);
                    }
                    if (rec.timeTue.length() > 0) {
                        builder.appendQueryParameter("tu", rec.timeTue);
                    }
                    if (rec.timeWed.length() > 0) {
                        builder.appendQueryParameter("we", rec.timeWed);
                    }
                    if (rec.timeThr.length() > 0) {
                        builder.appendQueryParameter("th", rec.timeThr);
                    }
                    if (rec.timeFri.length() > 0) {
                        builder.appendQueryParameter("fr", rec.timeFri);
                    }
                    if (rec.timeSat.length() > 0) {
                        builder.appendQueryParameter("sa", rec.timeSat);
                    }
                    if (rec.timeSun.length() > 0) {
                        builder.appendQueryParameter("su", rec.timeSun);
                    }
                    if (rec.fName.length() > 0) {
                        builder.appendQueryParameter("fname", rec.fName);
                    }
                    if (rec.name2.length() > 0) {
                        builder.appendQueryParameter("name2", rec.name2);
                    }
                    // phone1 is sent under the key phone and birth1 under birth.
                    if (rec.phone1.length() > 0) {
                        builder.appendQueryParameter("phone", rec.phone1);
                    }
                    if (rec.birth1.length() > 0) {
                        builder.appendQueryParameter("birth", rec.birth1);
                    }
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    if (rec.spravka.length() > 0) {
                        builder.appendQueryParameter("spravka", rec.spravka);
                    }
                    if (rec.address.length() > 0) {
                        builder.appendQueryParameter("addr", rec.address);
                    }
                    // hidden and type are sent every time, even when zero.
                    builder.appendQueryParameter("hidden", "" + rec.hidden);
                    builder.appendQueryParameter("type", "" + rec.type);
                    // A non-empty stopEndDate is parsed as dd.MM.yyyy and sent as the epoch
                    // milliseconds of that midnight in the device time zone. Text that fails to
                    // parse throws ParseException, which is swallowed, so stop is omitted and the
                    // upload still goes out.
                    if (rec.stopEndDate.length() > 0) {
                        try {
                            String millis = "" + dateFormat.parse(rec.stopEndDate).getTime();
                            builder.appendQueryParameter("stop", millis);
                        } catch (ParseException e) {
                        }
                    }
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // Reply reading follows the common pattern: an error status or read failure
                    // gives null, and an empty body gives null.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Same token hand-off as the other uploaders: only a good reply puts the token back and
         * continues with clients.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        // An error reply shows the client message and halts the run with the token
                        // empty.
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Клиентов.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // Clearing by clientId, the same id that was sent, lets the next
                            // lookup move past this client.
                            db.clearClientChanged(clientId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextClient();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one CLIENT_GRP row with action setGroups: the link between a client and a group plus
     * its deleted flag.
     */
    public final class GroupUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Holds the ROWID picked by uploadNextGroup, not a groupID. The row is read back and later
         * cleared by this value.
         */
        public Integer groupId;
        // Task constructor
        GroupUploader() {
            groupId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // group, client and deleted stay 0 if no row has this ROWID.
            AppDatabase db = new AppDatabase(app);
            Integer group = 0;
            Integer client = 0;
            Integer deleted = 0;
            Integer gid = groupId;
            SQLiteDatabase dbv = db.getReadableDatabase();
            // Each column is read with its own query on a freshly opened handle, and all three
            // queries select the same row by ROWID.
            Cursor cursor = dbv.rawQuery("SELECT groupID FROM CLIENT_GRP WHERE ROWID=" + gid, null);
            try {
                if (cursor.moveToNext()){
                    group = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            dbv.close();
            dbv = db.getReadableDatabase();
            cursor = dbv.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE ROWID=" + gid, null);
            try {
                if (cursor.moveToNext()){
                    client = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            dbv.close();
            dbv = db.getReadableDatabase();
            cursor = dbv.rawQuery("SELECT deleted FROM CLIENT_GRP WHERE ROWID=" + gid, null);
            try {
                if (cursor.moveToNext()){
                    deleted = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            dbv.close();

            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // id is the local ROWID. The client and group ids go as separate fields and
                    // are always sent, zeros included.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setGroups")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + gid)
                            .appendQueryParameter("del", "" + deleted);
                    builder.appendQueryParameter("client", "" + client);
                    builder.appendQueryParameter("group", "" + group);
                    // With no optional text, the body is always the same six fields: action,
                    // token, id, del, client and group.
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Only a good reply restores the token and posts the next group lookup. Every other
         * outcome halts the chain.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Групп.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // clearGroupChanged receives the ROWID, which matches how
                            // uploadNextGroup found the row.
                            db.clearGroupChanged(groupId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextGroup();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one OPLATA row with action setOplata, built from the PaymentData that getPayment
     * returns.
     */
    public final class PaymentUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Payment row to send. uploadNextPayment sets it, and the same id is cleared on a good
         * reply.
         */
        public Integer paymentId;
        // Task constructor
        PaymentUploader() {
            paymentId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            AppDatabase db = new AppDatabase(app);
            PaymentData rec;
            Integer pid = paymentId;
            // The record is loaded in one call, and the database is closed before the request.
            rec = db.getPayment(pid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setOplata")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + pid)
                            .appendQueryParameter("del", "" + rec.deleted);
                    // clientID, refundPayID and typeID go as client, return and type, and are
                    // always sent, zeros included.
                    builder.appendQueryParameter("client", "" + rec.clientID);
                    builder.appendQueryParameter("return", "" + rec.refundPayID);
                    builder.appendQueryParameter("type", "" + rec.typeID);
                    // date follows the same rule as the client stop date: dd.MM.yyyy text becomes
                    // epoch milliseconds, and text that fails to parse drops the field while the
                    // upload continues.
                    if (rec.date.length() > 0) {
                        try {
                            String millis = "" + dateFormat.parse(rec.date).getTime();
                            builder.appendQueryParameter("date", millis);
                        } catch (ParseException e) {
                        }
                    }
                    // The amount, session count, done count and the done and transfer flags are
                    // always sent, as their text forms.
                    builder.appendQueryParameter("sum", "" + rec.sum);
                    builder.appendQueryParameter("cnt", "" + rec.cntSessions);
                    builder.appendQueryParameter("doneS", "" + rec.cntDoneSessions);
                    builder.appendQueryParameter("doneF", "" + rec.flagDone);
                    builder.appendQueryParameter("allow", "" + rec.allowTransfer);
                    // info and notes are optional and left out when empty.
                    if (rec.info.length() > 0) {
                        builder.appendQueryParameter("info", rec.info);
                    }
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Same token hand-off as the other uploaders: only a good reply restores the token and
         * continues with payments.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Оплаты.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The cleared mark lets uploadNextPayment move past this payment on
                            // its next lookup.
                            db.clearPaymentChanged(paymentId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextPayment();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one PAY_TYPE row with action setPayType, built from the PaytypeData that getPayType
     * returns.
     */
    public final class PayTypeUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Pay type row to send. uploadNextPayType sets it, and onPostExecute clears the mark of
         * the same id.
         */
        public Integer payTypeId;
        // Task constructor
        PayTypeUploader() {
            payTypeId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            AppDatabase db = new AppDatabase(app);
            PaytypeData rec;
            Integer pid = payTypeId;
            // The record is loaded, and the database is closed before the network call.
            rec = db.getPayType(pid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setPayType")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + pid)
                            .appendQueryParameter("del", "" + rec.deleted);
                    // name is optional, while sum, session count, transfer flag and hidden flag
                    // are always sent.
                    if (rec.name.length() > 0) {
                        builder.appendQueryParameter("name", rec.name);
                    }
                    builder.appendQueryParameter("sum", "" + rec.sum);
                    builder.appendQueryParameter("cnt", "" + rec.cntSessions);
                    builder.appendQueryParameter("allow", "" + rec.allowTransfer);
                    builder.appendQueryParameter("hidden", "" + rec.hidden);
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // Reply reading follows the common pattern, with null for an error status, a
                    // read failure or an empty body.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(String resultXML) {
            // Same token hand-off as the other uploaders: the saved token returns only with a good
            // reply, which then moves on to the next pay type.
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Оплаты.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The cleared mark lets uploadNextPayType move past this row on its
                            // next lookup.
                            db.clearPayTypeChanged(payTypeId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextPayType();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one LESSONS row with action setLessons, built from the LessonData that getLesson
     * returns.
     */
    public final class LessonUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Lesson row to send. uploadNextLesson sets it, and the same id is cleared on a good
         * reply.
         */
        public Integer lessonId;
        // Task constructor
        LessonUploader() {
            lessonId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            AppDatabase db = new AppDatabase(app);
            LessonData rec;
            Integer lid = lessonId;
            // The record is loaded, and the database is closed before the request.
            rec = db.getLesson(lid);
            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setLessons")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + lid)
                            .appendQueryParameter("del", "" + rec.deleted);
                    // date is converted to epoch milliseconds as for payments, and text that fails
                    // to parse drops the field. time is passed through as its stored text.
                    if (rec.date.length() > 0) {
                        try {
                            String millis = "" + dateFormat.parse(rec.date).getTime();
                            builder.appendQueryParameter("date", millis);
                        } catch (ParseException e) {
                        }
                    }
                    if (rec.time.length() > 0) {
                        builder.appendQueryParameter("time", rec.time);
                    }
                    // The links to the group lesson, client, trainer and payment go with the done
                    // flag, lesson counts and done sum, always sent, zeros included.
                    builder.appendQueryParameter("grpLesson", "" + rec.grpLessonID);
                    builder.appendQueryParameter("client", "" + rec.clientID);
                    builder.appendQueryParameter("trainer", "" + rec.trainerID);
                    builder.appendQueryParameter("payID", "" + rec.payID);
                    builder.appendQueryParameter("done", "" + rec.done);
                    builder.appendQueryParameter("lessNumb", "" + rec.lessonsNum);
                    builder.appendQueryParameter("lessPaid", "" + rec.lessonsPaid);
                    builder.appendQueryParameter("doneSum", "" + rec.doneSum);
                    // notes is left out when empty.
                    if (rec.notes.length() > 0) {
                        builder.appendQueryParameter("notes", rec.notes);
                    }
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Only a good reply restores the token and posts the next lesson lookup. Any other outcome
         * halts the chain before the templates.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Оплаты.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The cleared mark lets uploadNextLesson move past this lesson on its
                            // next lookup.
                            db.clearLessonChanged(lessonId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextLesson();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one LESSONS_TEMPL row with action setLessonTempl: its deleted flag, time and weekday.
     */
    public final class LessonTemplUploader extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Template row to send. uploadNextLessonTempl sets it, and onPostExecute clears the same
         * id.
         */
        public Integer templId;
        // Task constructor
        LessonTemplUploader() {
            templId = 0;
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            // deleted and weekDay stay 0 and time stays empty if their reads find nothing. time
            // comes from getTemplateTime, and the other two come from direct queries by templID.
            AppDatabase db = new AppDatabase(app);
            Integer deleted = 0;
            String time = "";
            Integer weekDay = 0;
            Integer tid = templId;
            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            // Each value gets its own query on a fresh handle, because the handle is closed after
            // every read.
            Cursor cursor = readableDatabase.rawQuery("SELECT deleted FROM LESSONS_TEMPL WHERE templID = " + tid, null);
            try {
                if (cursor.moveToNext()){
                    deleted = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            readableDatabase.close();
            time = db.getTemplateTime(templId);
            tid = templId;
            readableDatabase = db.getReadableDatabase();
            cursor = readableDatabase.rawQuery("SELECT weekDay FROM LESSONS_TEMPL WHERE templID = " + tid, null);
            try {
                if (cursor.moveToNext()){
                    weekDay = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            readableDatabase.close();

            db.close();

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // id and the later weekDay are always sent, while time is sent only when
                    // non-empty.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("action", "setLessonTempl")
                            .appendQueryParameter("token", app.syncToken)
                            .appendQueryParameter("id", "" + templId)
                            .appendQueryParameter("del", "" + deleted);
                    if (time.length() > 0) {
                        builder.appendQueryParameter("time", time);
                    }
                    builder.appendQueryParameter("weekDay", "" + weekDay);
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Only a good reply restores the token and posts the next template lookup. Once no
         * template is left, that lookup sends the stop request.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            String token = app.syncToken;
            app.syncToken = "";
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("error") == 0) {
                            showError("Ошибка синронизации Оплаты.");
                            return;
                        }
                        if (strType.compareTo("good") == 0) {
                            AppDatabase db = new AppDatabase(app);
                            // The cleared mark is what lets the final lookup find no template and
                            // move on to stopping the run.
                            db.clearTemplateChanged(templId);
                            app.syncToken = token;
                            db.close();
                            Handler mainHandler = new Handler();

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    uploadNextLessonTempl();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a sync run. It posts action start with the account, the dev value and protocol version
     * 5. An OK reply carrying a token stores it in app.syncToken and starts the upload chain with
     * users.
     */
    public final class StartSyncTask extends AsyncTask<Void, Void, String> {
        public final SyncManager manager = SyncManager.this;

        /**
         * Account email that the timer tick sets before execute.
         */
        public String account;
        // Task constructor
        StartSyncTask() {
            account = "";
        }

        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // dev carries app.lastMessage as it stands, and ver is the string 5.
                    String query = new Uri.Builder()
                            .appendQueryParameter("action", "start")
                            .appendQueryParameter("acc", account)
                            .appendQueryParameter("dev", app.lastMessage)
                            .appendQueryParameter("ver", version)
                            .build()
                            .getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    InputStream input;
                    StringBuffer result;
                    // If the service gives no readable answer, the user gets the service-error
                    // toast and app.syncToken goes back to "", so a later tick may try again.
                    try {
                        // Unlike in the uploaders, failing to get the reply stream is reported to
                        // the user here instead of only being logged.
                        input = httpConnection.getInputStream();
                        result = new StringBuffer();
                    } catch (Exception e) {
                        // the sync service did not answer
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        // The toast and the token reset are built for the main Looper, because
                        // doInBackground runs on a worker thread where a toast cannot be shown
                        // directly.
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(app.getApplicationContext(), "Ошибка сервиса Синхронизация.", Toast.LENGTH_LONG).show();
                                app.syncToken = "";
                            }
                        };
                        mainHandler.post(myRunnable);
                        return null;
                    }
                    // The remaining reading matches the uploaders: an empty body or read failure
                    // gives null, and onPostExecute then does nothing.
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        /**
         * Runs on the main thread. The token is written only from an OK reply that has a token
         * attribute, and nothing else in this method sets it.
         */
        @Override
        public final void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        // An "error" reply shows the service's own "info" text when present.
                        // Without "info" nothing is shown. The "error" branch leaves app.syncToken
                        // untouched.
                        if (strType.compareTo("error") == 0) {
                            if (root.hasAttribute("info")) {
                                String result = root.getAttribute("info");
                                showError(result);
                            }
                            return;
                        }
                        // Only the exact value OK opens the run, while the upload replies use good
                        // instead.
                        if (strType.compareTo("OK") == 0) {
                            // An OK reply without a token attribute does nothing, so no uploads
                            // happen and a later tick may try again.
                            if (root.hasAttribute("token")) {
                                String result = root.getAttribute("token");
                                // From here until the chain ends or halts, app.syncToken is
                                // non-empty, which the timer reads as a run in progress.
                                app.syncToken = result;
                                Handler mainHandler = new Handler();

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The chain starts at users, the only entry point here,
                                        // and walks the tables in order from there.
                                        uploadNextUser();
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    // A reply that is not well-formed XML is only printed. No token is set, so the
                    // run does not start.
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes a run with action "stop". An OK reply carrying syncCnt stores that count. The
     * in-progress token is cleared once the request ends, whatever its outcome.
     */
    public final class StopSyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Account email that the stop step reads from preferences before execute.
         */
        public String account;
        // Task constructor
        StopSyncTask() {
            account = "";
        }

        /**
         * Returns the reply text, or null on an empty reply or any IOException, using the same
         * reading pattern as the other tasks.
         */
        @Override
        public final String doInBackground(Void... integers)
        {
            HttpURLConnection httpConnection = null;
            BufferedReader reader = null;
            String resultXML = null;

            try {
                try {
                    httpConnection = (HttpURLConnection) new URL("https://sync.example/sync.php").openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    String version = String.valueOf(5);
                    // The stop request carries no token, only the account and version 5.
                    String query = new Uri.Builder()
                            .appendQueryParameter("action", "stop")
                            .appendQueryParameter("acc", account).appendQueryParameter("ver", version)
                            .build()
                            .getEncodedQuery();

                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    httpConnection.connect();

                    // An HTTP error status throws here, and the catch below turns it into null.
                    InputStream input = httpConnection.getInputStream();
                    StringBuffer result = new StringBuffer();
                    if (input == null) {
                        // Nothing to do.
                        return null;
                    }
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    // Stream was empty.
                    if (result.length() == 0) {
                        return null;
                    }
                    resultXML = result.toString();
                    input.close();
                } catch (IOException e) {
                    Log.e("PlaceholderFragment", "Error ", e);
                    return null;
                }
                return resultXML;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(String resultXML) {
            // Runs on the main thread. The token reset at the end is reached on every path,
            // because parse errors are caught inside and a null result skips only the parsing.
            super.onPostExecute(resultXML);
            if (resultXML != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(resultXML));
                    Document document = builder.parse(inStream);
                    document.normalize();
                    Element root = document.getDocumentElement();
                    if (root.hasAttribute("type")) {
                        String strType = root.getAttribute("type");
                        if (strType.compareTo("OK") == 0) {
                            // The count is stored only when syncCnt is present. The token is
                            // cleared at the end of this method whatever the reply.
                            if (root.hasAttribute("syncCnt")) {
                                // syncCnt is stored as the raw attribute text, with no numeric
                                // check.
                                String value = root.getAttribute("syncCnt");
                                app.putPref("keyLastSyncCnt", value);
                            }
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.toString();
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            // Emptying the token here rather than when the stop request was queued keeps the timer
            // from opening a new run while the stop is still in flight.
            app.syncToken = "";
        }
    }
}
