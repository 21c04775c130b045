/*
 * Keeps users, trainers and their salary payments, clients and client groups, payments and payment
 * types, lessons, weekly lesson templates and an operation log in one SQLite file, reached only
 * through methods that take IDs and plain values and return IDs, strings or model objects. The
 * deleteX methods do not remove rows; they set deleted=1, and most list queries filter on
 * deleted=0. Writes meant to reach another store set changeVer to a non-zero value: a caller
 * drains them by calling a getXChanged method, which returns the first pending ID or 0, then the
 * matching clearXChanged, while hasChanges reports whether any pending row is left. New IDs are
 * not generated by SQLite but taken as MAX(id)+1 just before the insert. The creating field lets
 * these save methods write into the database that onCreate is still filling.
 */
package biz.telderia.swim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemLesson;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the helper for db.swim_v3. onCreate builds the whole schema, then either imports every
 * table from db.swim_v1 or writes the initial data.
 * Each public helper here opens a database, runs one statement and closes it before returning, so
 * callers never hold a connection between calls.
 */
public class MyDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Besides naming the file for SQLiteOpenHelper, onCreate uses it with getDatabasePath to find
     * the directory where it looks for the db.swim_v1 file.
     */
    public static final String DATABASE_NAME = "db.swim_v3";
    public static final int OP_ADD_NEW = 1;
    public static final int OP_CHANGE = 2;
    public static final int OP_DELETE= 3;

    /**
     * Bit values of CLIENTS.alertMask. The alert methods clear one bit by AND with its complement
     * written as a negative number: -5 is ~4, -2 is ~1 and -9 is ~8. For example alertMask 13
     * (8+4+1) & -5 gives 9, so only the spravka bit is dropped and the others are kept.
     */
    public static final long MASK_NONE = 0L;
    public static final long MASK_BIRTH_1 = 1L;
    public static final long MASK_BIRTH_2 = 2L;
    public static final long MASK_SPRAVKA_END = 4L;
    public static final long MASK_NEED_CONTACT = 8L;

    /**
     * Needed after construction to resolve database file paths and to build the MyDbOpenHelperOLD
     * used during import.
     */
    private final Context mContext;
    /**
     * onUpgrade only writes a log line, so raising this number changes no schema by itself.
     */
    private final static int DATABASE_VERSION = 1;
    /**
     * param_id of the install timestamp row written by onCreate; getInstallDate queries param_id =
     * 1 as a literal, so the two must stay equal.
     */
    private final static int PARAM_APP_INSTALL = 1;

    public final static String KEY_DB_RESET = "db_Reset";

    /**
     * The file is not opened here; SQLiteOpenHelper opens it on the first getWritableDatabase or
     * getReadableDatabase call and runs onCreate then if the file has no schema yet.
     */
    public MyDbOpenHelper(Context context){
        // Конструктор суперкласса
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        initialize();



    };

    // The database onCreate is filling. The import calls the save methods, which open and close
    // the database themselves; while onCreate runs they get this one instead.
    private SQLiteDatabase creating;

    /**
     * While onCreate runs, calling super.getWritableDatabase would fail because the helper is
     * already opening the file, so the database being created is handed out instead.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (creating == null) {
            return super.getWritableDatabase();
        }
        // Every caller closes what it gets; the extra reference taken here makes that close
        // release only this reference, so the database onCreate is filling stays open.
        creating.acquireReference();
        return creating;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Readable requests during creation go through getWritableDatabase so they also take the
        // extra reference their close will release.
        return creating == null ? super.getReadableDatabase() : getWritableDatabase();
    }


    /**
     * Each DELETE goes through execSQL(String), which opens and closes a database per statement
     * and returns false on SQLException; the results are ignored, so a failure on one table does
     * not stop the rest. SYSTEM and LOG keep their rows.
     */
    public void deleteAllData() {
        execSQL("DELETE FROM USERS");
        execSQL("DELETE FROM TRAINERS");
        execSQL("DELETE FROM TRAINER_SALARY");
        execSQL("DELETE FROM CLIENTS");
        execSQL("DELETE FROM CLIENT_GRP");
        execSQL("DELETE FROM OPLATA");
        execSQL("DELETE FROM PAY_TYPE");
        execSQL("DELETE FROM LESSONS");
        execSQL("DELETE FROM LESSONS_TEMPL");
        execSQL("DELETE FROM LESSON_TRAINER_DONE");
    }

    /**
     * Marks every row of these nine tables as pending; SYSTEM, LOG and LESSON_TRAINER_DONE are not
     * touched. Called from onCreate while creating is set, so the updates land in the new
     * database.
     */
    public void setUploadAll(){
        execSQL("UPDATE USERS SET changeVer=1");
        execSQL("UPDATE TRAINERS SET changeVer=1");
        execSQL("UPDATE TRAINER_SALARY SET changeVer=1");
        execSQL("UPDATE CLIENTS SET changeVer=1");
        execSQL("UPDATE CLIENT_GRP SET changeVer=1");
        execSQL("UPDATE OPLATA SET changeVer=1");
        execSQL("UPDATE PAY_TYPE SET changeVer=1");
        execSQL("UPDATE LESSONS SET changeVer=1");
        execSQL("UPDATE LESSONS_TEMPL SET changeVer=1");
    }


    /**
     * True when a file already exists at the path SQLiteOpenHelper uses for DATABASE_NAME.
     */
    private boolean databaseExists(){
        File file = mContext.getDatabasePath(DATABASE_NAME);
        return file.exists();
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so an exception from any step, the import
     * included, leaves the file without a schema version and onCreate runs again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // база системных параметров
        final String table_SYSTEM =
                "CREATE TABLE SYSTEM (" +
                        "param_id INTEGER, " +
                        "param_value TEXT DEFAULT NULL, " +
                        "changeVer INTEGER DEFAULT 0" +
                        ")";
        // param_id has no unique constraint, so a second insert with the same id adds a row;
        // getInstallDate reads whichever row the cursor returns first.
        sqLiteDatabase.execSQL(table_SYSTEM);

        // база пользователей
        final String table_USERS =
                "CREATE TABLE USERS (" +
                        "userID INTEGER UNIQUE NOT NULL, " +
                        "name TEXT DEFAULT NULL," +
                        "email TEXT DEFAULT NULL," +
                        "hash TEXT DEFAULT NULL," +
                        "hidden INTEGER DEFAULT 0," +
                        "enabled INTEGER DEFAULT 1," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "lastActivity TEXT DEFAULT NULL"+
                        ")";
        // userID is unique but not autoincremented; setUser takes MAX(userID)+1 for a new user.
        sqLiteDatabase.execSQL(table_USERS);

        // база тренеров
        final String table_TRAINERS =
                "CREATE TABLE TRAINERS (" +
                        "trainerID INTEGER UNIQUE NOT NULL, " +
                        "fullname TEXT DEFAULT NULL," +
                        "family TEXT DEFAULT NULL," +
                        "fname TEXT DEFAULT NULL," +
                        "sname TEXT DEFAULT NULL," +
                        "position TEXT DEFAULT NULL," +
                        "phone TEXT DEFAULT NULL," +
                        "birth TEXT DEFAULT NULL," +
                        "addr TEXT DEFAULT NULL," +
                        "email TEXT DEFAULT NULL," +
                        "notes TEXT DEFAULT NULL," +

                        "lessonMon TEXT DEFAULT NULL," +
                        "lessonTue TEXT DEFAULT NULL," +
                        "lessonWed TEXT DEFAULT NULL," +
                        "lessonThr TEXT DEFAULT NULL," +
                        "lessonFri TEXT DEFAULT NULL," +
                        "lessonSat TEXT DEFAULT NULL," +
                        "lessonSun TEXT DEFAULT NULL," +

                        "hidden INTEGER DEFAULT 0," +
                        "flagWorking INTEGER DEFAULT 0," +
                        "salaryVal REAL NOT NULL DEFAULT 0," +
                        "salaryPers REAL NOT NULL DEFAULT 0," +
                        "salaryGrp REAL NOT NULL DEFAULT 0," +
                        "bonusCntPers INTEGER NOT NULL DEFAULT 0," +
                        "bonusCntGrp INTEGER NOT NULL DEFAULT 0," +
                        "bonusPers REAL NOT NULL DEFAULT 0," +
                        "bonusGrp REAL NOT NULL DEFAULT 0," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "userID INTEGER DEFAULT 0," +
                        "lastActivity TEXT DEFAULT NULL" +
                        ")";
        // lessonMon to lessonSun hold comma-separated start times; NULL means no lessons that day,
        // which getTrainersForWeekDay tests with NOT NULL and setTrainer produces for empty input
        // through nullIfEmpty.
        sqLiteDatabase.execSQL(table_TRAINERS);

        // таблица выплат зарплаты тренерам
        final String table_TRAINER_salary =
                "CREATE TABLE TRAINER_SALARY (" +
                        "salaryID INTEGER UNIQUE NOT NULL, " +
                        "trainerID INTEGER DEFAULT 0," +
                        "payDate REAL DEFAULT 0," +
                        "salarySum REAL NOT NULL DEFAULT 0," +
                        "info TEXT DEFAULT NULL," +
                        "notes TEXT DEFAULT NULL," +
                        "userID INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "changeVer INTEGER DEFAULT 0," +
                        "type INTEGER DEFAULT 0" +
                        ")";
        // payDate is declared REAL, but setSalary binds data.date unchanged, so the stored type is
        // whatever that field holds.
        sqLiteDatabase.execSQL(table_TRAINER_salary);

        final String INDEX_SALARY = "CREATE INDEX SALARY ON TRAINER_SALARY"
                + " (trainerID)";
        // Index for lookups of salary rows by trainer.
        sqLiteDatabase.execSQL(INDEX_SALARY);


        // база данных клиентов
        final String table_CL = "CREATE TABLE CLIENTS (" +
                "clientID INTEGER UNIQUE NOT NULL, " +
                "type INTEGER DEFAULT 0," +
                "fullname TEXT DEFAULT NULL," +
                "family TEXT DEFAULT NULL," +
                "fname TEXT DEFAULT NULL," +
                "phone1 TEXT DEFAULT NULL," +
                "phone2 TEXT DEFAULT NULL," +
                "whatsapp TEXT DEFAULT NULL," +
                "birth1 TEXT DEFAULT NULL," +
                "child_years INTEGER DEFAULT 0," +
                "addr TEXT DEFAULT NULL," +
                "email TEXT DEFAULT NULL," +
                "name2 TEXT DEFAULT NULL," +

                "timeMon TEXT DEFAULT NULL," +
                "timeTue TEXT DEFAULT NULL," +
                "timeWed TEXT DEFAULT NULL," +
                "timeThr TEXT DEFAULT NULL," +
                "timeFri TEXT DEFAULT NULL," +
                "timeSat TEXT DEFAULT NULL," +
                "timeSun TEXT DEFAULT NULL," +
                "hashMon INTEGER DEFAULT 0," +
                "hashTue INTEGER DEFAULT 0," +
                "hashWed INTEGER DEFAULT 0," +
                "hashThr INTEGER DEFAULT 0," +
                "hashFri INTEGER DEFAULT 0," +
                "hashSat INTEGER DEFAULT 0," +
                "hashSun INTEGER DEFAULT 0," +

                "spravka_end TEXT DEFAULT NULL," +
                "userID INTEGER DEFAULT 0," +
                "notes TEXT DEFAULT NULL," +
                "hidden INTEGER DEFAULT 0," +
                "stopDateEnd REAL DEFAULT 0," +
                "stopDateNotes TEXT DEFAULT NULL," +
                "flagNeedContact INTEGER DEFAULT 0," +
                "flag INTEGER DEFAULT 0," +
                "alertMask INTEGER DEFAULT 0," +
                "changeVer INTEGER DEFAULT 0," +
                "deleted INTEGER DEFAULT 0," +
                "lastActivity TEXT DEFAULT NULL" +
                ")";
        // timeX holds a day's time text and hashX its Java String.hashCode, with 0 meaning no time
        // that day; makeDefaultLessons filters on hashX<>0 and compares it with LESSONS.timeHash.
        // birth1 and spravka_end are compared as eight-digit year-month-day text by the alert
        // methods, and stopDateEnd holds epoch milliseconds.
        sqLiteDatabase.execSQL(table_CL);


        // Index backing the ORDER BY fullname used by getClients and getClientsNeedContact.
        final String INDEX_CL_Name = "CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)";
        sqLiteDatabase.execSQL(INDEX_CL_Name);

        final String INDEX_CL_Stop = "CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)";
        sqLiteDatabase.execSQL(INDEX_CL_Stop);

        // One index per weekday hash column, matching the per-day filters makeDefaultLessons runs
        // on CLIENTS.
        final String INDEX_CL_Mon = "CREATE INDEX CLIENTS_MON ON CLIENTS (hashMon)";
        sqLiteDatabase.execSQL(INDEX_CL_Mon);

        final String INDEX_CL_Tue = "CREATE INDEX CLIENTS_TUE ON CLIENTS (hashTue)";
        sqLiteDatabase.execSQL(INDEX_CL_Tue);

        final String INDEX_CL_Wed = "CREATE INDEX CLIENTS_WED ON CLIENTS (hashWed)";
        sqLiteDatabase.execSQL(INDEX_CL_Wed);

        final String INDEX_CL_Thr = "CREATE INDEX CLIENTS_THR ON CLIENTS (hashThr)";
        sqLiteDatabase.execSQL(INDEX_CL_Thr);

        final String INDEX_CL_Fri = "CREATE INDEX CLIENTS_FRI ON CLIENTS (hashFri)";
        sqLiteDatabase.execSQL(INDEX_CL_Fri);

        final String INDEX_CL_Sat = "CREATE INDEX CLIENTS_SAT ON CLIENTS (hashSat)";
        sqLiteDatabase.execSQL(INDEX_CL_Sat);

        final String INDEX_CL_Sun = "CREATE INDEX CLIENTS_SUN ON CLIENTS (hashSun)";
        sqLiteDatabase.execSQL(INDEX_CL_Sun);

        // базы данных связей клиентов
        final String table_Groups = "CREATE TABLE CLIENT_GRP ("
                + "groupID INTEGER DEFAULT 0, "
                + "clientID INTEGER DEFAULT 0,"
                + "deleted INTEGER DEFAULT 0,"
                + "flag INTEGER DEFAULT 0,"
                + "changeVer INTEGER DEFAULT 0"
                + ")";
        // No key: rows are addressed by ROWID in getGroupChanged and the getGroup* readers, and
        // addGroupClient can insert the same groupID/clientID pair twice. canDeleteGroup looks the
        // groupID up in LESSONS.clientID, so group IDs share the client ID space.
        sqLiteDatabase.execSQL(table_Groups);


        // база данных транзакций
        final String table_OPLATA =
                "CREATE TABLE OPLATA (" +
                        "payID INTEGER UNIQUE NOT NULL, " +
                        "payDate REAL DEFAULT CURRENT_TIMESTAMP," +
                        "returnID INTEGER DEFAULT 0," +
                        "type INTEGER DEFAULT 0," +
                        "userID INTEGER DEFAULT 0," +
                        "clientID INTEGER DEFAULT 0," +
                        "paySum REAL NOT NULL DEFAULT 0," +
                        "cntSession INTEGER DEFAULT 0," +
                        "doneSession INTEGER DEFAULT 0," +
                        "flagDone INTEGER DEFAULT 0," +
                        "transactionID TEXT DEFAULT NULL," +
                        "allowTransfer INTEGER DEFAULT 1," +
                        "promotionID INTEGER DEFAULT 0," +
                        "info TEXT DEFAULT NULL," +
                        "notes TEXT DEFAULT NULL," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "flag INTEGER DEFAULT 0" +
                        ")";
        // payDate defaults to CURRENT_TIMESTAMP, which SQLite stores as text in the form
        // YYYY-MM-DD HH:MM:SS; setPayment overwrites it with epoch milliseconds only when the date
        // parses.
        sqLiteDatabase.execSQL(table_OPLATA);

        final String INDEX_OPLATA = "CREATE INDEX OPLATA_DATE ON OPLATA (payDate)";
        // Index for payment queries filtered or ordered by payDate.
        sqLiteDatabase.execSQL(INDEX_OPLATA);

        //база данных разовых платежей
        final String table_PayType =
                "CREATE TABLE PAY_TYPE (" +
                        "typeID INTEGER UNIQUE NOT NULL, " +
                        "payName TEXT NOT NULL," +
                        "paySum REAL NOT NULL DEFAULT 0," +
                        "cntSession INTEGER DEFAULT 0," +
                        "allowTransfer INTEGER DEFAULT 1," +
                        "notes TEXT DEFAULT NULL," +
                        "hidden INTEGER DEFAULT 0," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0,"+
                        "userID INTEGER DEFAULT 0," +
                        "flag INTEGER DEFAULT 0" +
                        ")";
        // payName is NOT NULL, which is why setPaytype refuses a type without a name.
        sqLiteDatabase.execSQL(table_PayType);

        // табоица учета уроков
        final String table_Lessons =
                "CREATE TABLE LESSONS (" +
                        "lessonID INTEGER UNIQUE NOT NULL, " +
                        "grpLessonID INTEGER DEFAULT 0," +
                        "lessonDate REAL DEFAULT 0," +
                        "lessonTime TEXT DEFAULT NULL," +
                        "timeHash INTEGER DEFAULT 0," +
                        "bassID INTEGER DEFAULT 0," +
                        "clientID INTEGER DEFAULT 0," +
                        "trainerID INTEGER DEFAULT 0," +
                        "payID INTEGER DEFAULT 0," +
                        "flagDone INTEGER DEFAULT 0," +
                        "flagReserve INTEGER DEFAULT 0," +
                        "flag INTEGER DEFAULT 0," +
                        "lessonNum INTEGER DEFAULT 0," +
                        "lessonPaid INTEGER DEFAULT 0," +
                        "inviteSent INTEGER DEFAULT 0," +
                        "doneSum REAL NOT NULL DEFAULT 0," +
                        "userID INTEGER DEFAULT 0," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "notes TEXT DEFAULT NULL" +
                        ")";
        // lessonDate holds local-midnight epoch milliseconds and timeHash the hashCode of
        // lessonTime. grpLessonID is 0 for a lesson on its own; for a member of a group lesson it
        // holds the lessonID of the group row, which updateLessonGroupDone updates. flagDone 1 and
        // 2 are counted separately by the cntLessonDone methods.
        sqLiteDatabase.execSQL(table_Lessons);

        final String INDEX_LESSONS_DATE = "CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)";
        // Composite index matching the lessonDate= AND timeHash= filters of getLessonsAtTime and
        // of the conflict updates at the end of setLesson.
        sqLiteDatabase.execSQL(INDEX_LESSONS_DATE);

        // Index for the per-client lesson lists and the clientID subqueries in makeDefaultLessons
        // and setAlertNeedContact.
        final String INDEX_LESSONS_CLIENT = "CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )";
        sqLiteDatabase.execSQL(INDEX_LESSONS_CLIENT);

        final String INDEX_LESSONS_FLAG = "CREATE INDEX LESSONS_FLAG ON LESSONS (flag)";
        // Index on LESSONS.flag, a column no query in this file filters on.
        sqLiteDatabase.execSQL(INDEX_LESSONS_FLAG);


        // таблица шаблонов расписания
        final String table_LessonsTempl =
                "CREATE TABLE LESSONS_TEMPL (" +
                        "templID INTEGER UNIQUE NOT NULL, " +
                        "bassID INTEGER DEFAULT 0," +
                        "weekDay INTEGER DEFAULT 0," +
                        "timeBeg TEXT DEFAULT NULL," +
                        "userID INTEGER DEFAULT 0," +
                        "changeVer INTEGER DEFAULT 0," +
                        "deleted INTEGER DEFAULT 0," +
                        "info TEXT DEFAULT NULL" +
                        ")";
        // weekDay runs 1 (Monday) to 7 (Sunday) and timeBeg holds HH:mm text; getLessonsTemplates
        // sorts on timeBeg as text, which keeps time order only while hours have two digits.
        sqLiteDatabase.execSQL(table_LessonsTempl);

        // Таблица для учета списания уроков у тренеров
        final String table_LessonTrainerDone =
                "CREATE TABLE LESSON_TRAINER_DONE (" +
                        "templ_date INTEGER DEFAULT 0 , " +
                        "trainerID INTEGER DEFAULT 0, " +
                        "changeVer INTEGER DEFAULT 0" +
                        ")";
        // One row per date and trainer once setLessonsFromTeplate has applied that trainer's
        // schedule to the date.
        sqLiteDatabase.execSQL(table_LessonTrainerDone);

        final String INDEX_PKEY_DONE = "CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE"
                +" (templ_date, trainerID)";
        // The unique pair makes INSERT OR REPLACE in setLessonTrainerDONE overwrite instead of
        // adding a second row for the same date and trainer.
        sqLiteDatabase.execSQL(INDEX_PKEY_DONE);

        // таблица для журнализации изменений

        final String table_Log =
                "CREATE TABLE LOG ( " +
                        "logdate DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                        "bassID INTEGER DEFAULT 0,"+
                        "opType INTEGER DEFAULT 0,"+
                        "docID INTEGER DEFAULT 0,"+
                        "value REAL NOT NULL DEFAULT 0,"+
                        "manager TEXT DEFAULT NULL," +
                        "changeVer INTEGER DEFAULT 0," +
                        "info TEXT DEFAULT NULL" +
                        ")";
        // No ID column: rows are read by ROWID. logdate defaults to CURRENT_TIMESTAMP in UTC,
        // which getLogList and getLogItem convert with 'localtime'.
        sqLiteDatabase.execSQL(table_Log);

        // запишем текущую дату в системную табличку
        sqLiteDatabase.execSQL("INSERT INTO SYSTEM (param_id,param_value) VALUES "+
                "("+MyDbOpenHelper.PARAM_APP_INSTALL+",'"+  new Date().getTime() + "'" + ")");

        //
        // теперь посмотрим, если ли старая база и если она есть, скопируем из нее все таблицы
        //

        File newDb = mContext.getDatabasePath(DATABASE_NAME);
        // Set to one of two fixed texts by the branch below and stored in the LOG row written at
        // the end of onCreate.
        String logInfo;

        // The source file is expected in the same directory as the new one.
        File pathDb = new File(newDb.getParent(),  "db.swim_v1");
        if (pathDb.exists()) {
            // Source helper for the import; each loop below reads IDs from it and passes each ID
            // on unchanged, so imported rows keep their IDs.
            MyDbOpenHelperOLD oldDB = new MyDbOpenHelperOLD (mContext);
            // Must be set before the first setX call below so that their getWritableDatabase calls
            // receive this database instead of reopening the file.
            creating = sqLiteDatabase;
            // капируем все содержимое старой БД в новую

            for (Integer id : oldDB.getUsers()) {
                String name = oldDB.getUserName(id);
                String email = oldDB.getUserEmail(id);
                String hash = oldDB.getUserHash(id);
                // пустые значения пишем как NULL
                if (name.length() == 0) name = null;
                if (email.length() == 0) email = null;
                if (hash.length() == 0) hash = null;
                String query = "INSERT INTO USERS (userID,name,email,hash) VALUES (?,?,?,?) ";
                sqLiteDatabase.execSQL(query, new Object[]{id, name, email, hash});
            }

            // A non-zero ID makes setTrainer replace or insert exactly that ID; changeVer 0 leaves
            // the row not pending until setUploadAll runs.
            for (Integer id : oldDB.getTrainers()){
                TrainerData data = oldDB.getTrainerData(id);
                setTrainer(id,data,0);
            }

            // Salary rows whose data has personID 0 are skipped, since setSalary returns 0 for
            // them without writing.
            for (Integer id : oldDB.getSalaryList(0L,0L)) {
                SalaryData data = oldDB.getSalaryData(id);
                setSalary(id, data, 0);
            }

            // Clients go through setClient, which also reruns setAlertSpravka for the whole
            // CLIENTS table after each one.
            for (Integer id : oldDB.getClients(null, true)) {
                ClientData data = oldDB.getClientData(id);
                setClient(id, data, 0);
            }

            // setGroupClients compares with the new database's links for the group, which are
            // empty at this point, so every listed client is inserted with changeVer 1.
            for (Integer id : oldDB.getGroupClientsList() ){
                List<Integer> list = oldDB.getGroupClients(id);
                setGroupClients(id, list);
            }

            // Payments whose data has clientID 0 are not copied, because setPayment returns 0 for
            // them before writing.
            for (Integer id : oldDB.getPaymentList(0,0L,0L,false) ){
                PaymentData data = oldDB.getPaymentData(id);
                setPayment(id, data, 0);
            }

            // Payment types with a null or empty name are skipped by setPaytype.
            for (Integer id : oldDB.getPaytype() ){
                PaytypeData data = oldDB.getPaytypeData(id);
                setPaytype(id, data, 0);
            }

            // With changeVer 0, setLesson skips its renumbering and the hiding of clashing
            // lessons, because both require a non-zero changeVer.
            for (Integer id : oldDB.getLessonList(0L) ){
                LessonData data = oldDB.getLessonData(id);
                setLesson(id, data, 0);
            }

            // Templates are read day by day for weekdays 1 to 7 and each is stored under the
            // weekday it was listed for; empty times are skipped by setLessonsTemplate.
            for (Integer id : oldDB.getLessonsTemplates(1) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 1, data, 0);
            }
            for (Integer id : oldDB.getLessonsTemplates(2) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 2, data, 0);
            }
            for (Integer id : oldDB.getLessonsTemplates(3) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 3, data, 0);
            }

            for (Integer id : oldDB.getLessonsTemplates(4) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 4, data, 0);
            }
            for (Integer id : oldDB.getLessonsTemplates(5) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 5, data, 0);
            }
            for (Integer id : oldDB.getLessonsTemplates(6) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 6, data, 0);
            }
            for (Integer id : oldDB.getLessonsTemplates(7) ){
                String data = oldDB.getLessonTemplateBeg(id);
                setLessonsTemplate(id, 7, data, 0);
            }

            // после записи всех данных отметим записи для выгрузке на сервер
            setUploadAll();
            // From here on getWritableDatabase and getReadableDatabase go back to the normal
            // SQLiteOpenHelper path.
            creating = null;


            // Releases the source helper once every table has been copied.
            oldDB.close();

            logInfo = "импорт данных из старой базы";
        } else {// old Db not exists
            // Only runs when no db.swim_v1 file exists next to the new database.
            makeInitials(sqLiteDatabase);
            logInfo = "создание базы данных";
        }
        // запишем в журнал действие по созданию базы данных
        sqLiteDatabase.execSQL("INSERT INTO LOG (bassID,opType,manager,info) VALUES "+
                "(0,0,'','"+logInfo+"' )");

    }

    /**
     * Streams src into dst in 1024-byte blocks, creating or truncating dst; both streams are
     * closed by try-with-resources even when a read or write throws, and the IOException reaches
     * the caller.
     */
    public static  void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in .read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }




    /**
     * Writes two trainers and five clients with changeVer 1, so they are pending at once, three
     * payment types with changeVer 0, and 168 templates: 24 half-hour slots from 09:00 to 20:30
     * for each of the seven weekdays. Template IDs follow slotIndex*7+weekDay, so the 10:30 slot
     * (index 3) gets IDs 22 to 28 for Monday to Sunday and the last slot gets 162 to 168.
     */
    protected void makeInitials(SQLiteDatabase sdb) {
        // инсертим начальные значения

        // тренеры
        sdb.execSQL("INSERT INTO TRAINERS (trainerID,fullname,family,fname,sname,phone,birth,addr,notes,changeVer ) VALUES (1,'Иванова Анна Б','Иванова','Анна','Борис','+70000000001','19900302','адрес тренера 1','тут какиетото заметки',1),(2,'Сидорова Елена Андреевна','Сидорова','Елена','Андреевна','+70000000001','19791026','адрес тренера 2','тут какиетото заметки',1)");

        // для примера клиенты
        sdb.execSQL("INSERT INTO CLIENTS (clientID,fullname,family,fname,phone1,addr,name2,birth1,spravka_end,changeVer ) VALUES (1,'Смирнова Ольга','Смирнова','Ольга','+70000000002','адрес клиента 1','Ирина Олеговна','20150820',NULL,1),(2,'Орлова Вера','Орлова','Вера','+70000000001','адрес клиента 2','Денис Павлович','20150421','20200725',1),(3,'Орлов Илья','Орлов','Илья','+7000000003','адрес клиента 2','','20080501','20200725',1),(4,'Лебедева Нина','Лебедева','Нина','+70000000004','адрес клиента 2','Сергей и Галина','20131217','20200725',1),(5,'Зайцева Дарья','Зайцева','Дарья','+70000000001','адрес клиента 3','Галина Рустамовна','20170220','20200720',1)");

        // скудный прайс для наглядности: массив абонементов
        sdb.execSQL("INSERT INTO PAY_TYPE (typeID,payName,paySum,cntSession,allowTransfer,notes,changeVer ) VALUES (1,'Абонемент на месяц',1200,4,1,'примечания к абонементу',0),(3,'Ознакомительное занятие',100,1,0,'для тех кто пришел впервые',0),(2,'Разовый Абонемент',400,1,0,'',0)");

        // шаблоны занятий на каждый день недели (1 - 7), 09:00 - 21:00

        // 09.00 - 09.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "1,1," + "'09:00'" + ")" +
                ",(2,2," + "'09:00'" + ")" +
                ",(3,3," + "'09:00'" + ")" +
                ",(4,4," + "'09:00'" + ")" +
                ",(5,5," + "'09:00'" + ")" +
                ",(6,6," + "'09:00'" + ")" +
                ",(7,7," + "'09:00'" + ")");

        // 09.30 - 10.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "8,1," + "'09:30'" + ")" +
                ",(9,2," + "'09:30'" + ")" +
                ",(10,3," + "'09:30'" + ")" +
                ",(11,4," + "'09:30'" + ")" +
                ",(12,5," + "'09:30'" + ")" +
                ",(13,6," + "'09:30'" + ")" +
                ",(14,7," + "'09:30'" + ")");

        // 10.00 - 10.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "15,1," + "'10:00'" + ")" +
                ",(16,2," + "'10:00'" + ")" +
                ",(17,3," + "'10:00'" + ")" +
                ",(18,4," + "'10:00'" + ")" +
                ",(19,5," + "'10:00'" + ")" +
                ",(20,6," + "'10:00'" + ")" +
                ",(21,7," + "'10:00'" + ")");

        // 10.30 - 11.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "22,1," + "'10:30'" + ")" +
                ",(23,2," + "'10:30'" + ")" +
                ",(24,3," + "'10:30'" + ")" +
                ",(25,4," + "'10:30'" + ")" +
                ",(26,5," + "'10:30'" + ")" +
                ",(27,6," + "'10:30'" + ")" +
                ",(28,7," + "'10:30'" + ")");

        // 11.00 - 11.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "29,1," + "'11:00'" + ")" +
                ",(30,2," + "'11:00'" + ")" +
                ",(31,3," + "'11:00'" + ")" +
                ",(32,4," + "'11:00'" + ")" +
                ",(33,5," + "'11:00'" + ")" +
                ",(34,6," + "'11:00'" + ")" +
                ",(35,7," + "'11:00'" + ")");

        // 11.30 - 12.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "36,1," + "'11:30'" + ")" +
                ",(37,2," + "'11:30'" + ")" +
                ",(38,3," + "'11:30'" + ")" +
                ",(39,4," + "'11:30'" + ")" +
                ",(40,5," + "'11:30'" + ")" +
                ",(41,6," + "'11:30'" + ")" +
                ",(42,7," + "'11:30'" + ")");

        // 12.00 - 12.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "43,1," + "'12:00'" + ")" +
                ",(44,2," + "'12:00'" + ")" +
                ",(45,3," + "'12:00'" + ")" +
                ",(46,4," + "'12:00'" + ")" +
                ",(47,5," + "'12:00'" + ")" +
                ",(48,6," + "'12:00'" + ")" +
                ",(49,7," + "'12:00'" + ")");

        // 12.30 - 13.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "50,1," + "'12:30'" + ")" +
                ",(51,2," + "'12:30'" + ")" +
                ",(52,3," + "'12:30'" + ")" +
                ",(53,4," + "'12:30'" + ")" +
                ",(54,5," + "'12:30'" + ")" +
                ",(55,6," + "'12:30'" + ")" +
                ",(56,7," + "'12:30'" + ")");

        // 13.00 - 13.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "57,1," + "'13:00'" + ")" +
                ",(58,2," + "'13:00'" + ")" +
                ",(59,3," + "'13:00'" + ")" +
                ",(60,4," + "'13:00'" + ")" +
                ",(61,5," + "'13:00'" + ")" +
                ",(62,6," + "'13:00'" + ")" +
                ",(63,7," + "'13:00'" + ")");

        // 13.30 - 14.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "64,1," + "'13:30'" + ")" +
                ",(65,2," + "'13:30'" + ")" +
                ",(66,3," + "'13:30'" + ")" +
                ",(67,4," + "'13:30'" + ")" +
                ",(68,5," + "'13:30'" + ")" +
                ",(69,6," + "'13:30'" + ")" +
                ",(70,7," + "'13:30'" + ")");

        // 14.00 - 14.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "71,1," + "'14:00'" + ")" +
                ",(72,2," + "'14:00'" + ")" +
                ",(73,3," + "'14:00'" + ")" +
                ",(74,4," + "'14:00'" + ")" +
                ",(75,5," + "'14:00'" + ")" +
                ",(76,6," + "'14:00'" + ")" +
                ",(77,7," + "'14:00'" + ")");

        // 14.30 - 15.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "78,1," + "'14:30'" + ")" +
                ",(79,2," + "'14:30'" + ")" +
                ",(80,3," + "'14:30'" + ")" +
                ",(81,4," + "'14:30'" + ")" +
                ",(82,5," + "'14:30'" + ")" +
                ",(83,6," + "'14:30'" + ")" +
                ",(84,7," + "'14:30'" + ")");

        // 15.00 - 15.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "85,1," + "'15:00'" + ")" +
                ",(86,2," + "'15:00'" + ")" +
                ",(87,3," + "'15:00'" + ")" +
                ",(88,4," + "'15:00'" + ")" +
                ",(89,5," + "'15:00'" + ")" +
                ",(90,6," + "'15:00'" + ")" +
                ",(91,7," + "'15:00'" + ")");

        // 15.30 - 16.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "92,1," + "'15:30'" + ")" +
                ",(93,2," + "'15:30'" + ")" +
                ",(94,3," + "'15:30'" + ")" +
                ",(95,4," + "'15:30'" + ")" +
                ",(96,5," + "'15:30'" + ")" +
                ",(97,6," + "'15:30'" + ")" +
                ",(98,7," + "'15:30'" + ")");

        // 16.00 - 16.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "99,1," + "'16:00'" + ")" +
                ",(100,2," + "'16:00'" + ")" +
                ",(101,3," + "'16:00'" + ")" +
                ",(102,4," + "'16:00'" + ")" +
                ",(103,5," + "'16:00'" + ")" +
                ",(104,6," + "'16:00'" + ")" +
                ",(105,7," + "'16:00'" + ")");

        // 16.30 - 17.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "106,1," + "'16:30'" + ")" +
                ",(107,2," + "'16:30'" + ")" +
                ",(108,3," + "'16:30'" + ")" +
                ",(109,4," + "'16:30'" + ")" +
                ",(110,5," + "'16:30'" + ")" +
                ",(111,6," + "'16:30'" + ")" +
                ",(112,7," + "'16:30'" + ")");

        // 17.00 - 17.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "113,1," + "'17:00'" + ")" +
                ",(114,2," + "'17:00'" + ")" +
                ",(115,3," + "'17:00'" + ")" +
                ",(116,4," + "'17:00'" + ")" +
                ",(117,5," + "'17:00'" + ")" +
                ",(118,6," + "'17:00'" + ")" +
                ",(119,7," + "'17:00'" + ")");

        // 17.30 - 18.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "120,1," + "'17:30'" + ")" +
                ",(121,2," + "'17:30'" + ")" +
                ",(122,3," + "'17:30'" + ")" +
                ",(123,4," + "'17:30'" + ")" +
                ",(124,5," + "'17:30'" + ")" +
                ",(125,6," + "'17:30'" + ")" +
                ",(126,7," + "'17:30'" + ")");

        // 18.00 - 18.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "127,1," + "'18:00'" + ")" +
                ",(128,2," + "'18:00'" + ")" +
                ",(129,3," + "'18:00'" + ")" +
                ",(130,4," + "'18:00'" + ")" +
                ",(131,5," + "'18:00'" + ")" +
                ",(132,6," + "'18:00'" + ")" +
                ",(133,7," + "'18:00'" + ")");

        // 18.30 - 19.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "134,1," + "'18:30'" + ")" +
                ",(135,2," + "'18:30'" + ")" +
                ",(136,3," + "'18:30'" + ")" +
                ",(137,4," + "'18:30'" + ")" +
                ",(138,5," + "'18:30'" + ")" +
                ",(139,6," + "'18:30'" + ")" +
                ",(140,7," + "'18:30'" + ")");

        // 19.00 - 19.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "141,1," + "'19:00'" + ")" +
                ",(142,2," + "'19:00'" + ")" +
                ",(143,3," + "'19:00'" + ")" +
                ",(144,4," + "'19:00'" + ")" +
                ",(145,5," + "'19:00'" + ")" +
                ",(146,6," + "'19:00'" + ")" +
                ",(147,7," + "'19:00'" + ")");

        // 19.30 - 20.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "148,1," + "'19:30'" + ")" +
                ",(149,2," + "'19:30'" + ")" +
                ",(150,3," + "'19:30'" + ")" +
                ",(151,4," + "'19:30'" + ")" +
                ",(152,5," + "'19:30'" + ")" +
                ",(153,6," + "'19:30'" + ")" +
                ",(154,7," + "'19:30'" + ")");

        // 20.00 - 20.30
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "155,1," + "'20:00'" + ")" +
                ",(156,2," + "'20:00'" + ")" +
                ",(157,3," + "'20:00'" + ")" +
                ",(158,4," + "'20:00'" + ")" +
                ",(159,5," + "'20:00'" + ")" +
                ",(160,6," + "'20:00'" + ")" +
                ",(161,7," + "'20:00'" + ")");

        // 20.30 - 21.00
        sdb.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (" +
                "162,1," + "'20:30'" + ")" +
                ",(163,2," + "'20:30'" + ")" +
                ",(164,3," + "'20:30'" + ")" +
                ",(165,4," + "'20:30'" + ")" +
                ",(166,5," + "'20:30'" + ")" +
                ",(167,6," + "'20:30'" + ")" +
                ",(168,7," + "'20:30'" + ")");
    }


    /**
     * Each ALTER adds one column and fails with an SQLException if the column exists; onCreate
     * already creates all of them, so running this on a database built by onCreate would throw at
     * the first statement.
     */
    protected void migrateV1toV2(SQLiteDatabase sdb) {
        sdb.execSQL("ALTER TABLE `SYSTEM` ADD COLUMN `changeVer` INTEGER DEFAULT 0");

        sdb.execSQL("ALTER TABLE `USERS` ADD COLUMN `changeVer` INTEGER DEFAULT 0");
        sdb.execSQL("ALTER TABLE `USERS` ADD COLUMN `deleted` INTEGER DEFAULT 0");

        sdb.execSQL("ALTER TABLE `TRAINER_SALARY` ADD COLUMN `changeVer` INTEGER DEFAULT 0");
        sdb.execSQL("ALTER TABLE `TRAINER_SALARY` ADD COLUMN `deleted` INTEGER DEFAULT 0");

        sdb.execSQL("ALTER TABLE `CLIENT_GRP` ADD COLUMN `changeVer` INTEGER DEFAULT 0");
        sdb.execSQL("ALTER TABLE `CLIENT_GRP` ADD COLUMN `deleted` INTEGER DEFAULT 0");
        sdb.execSQL("ALTER TABLE `CLIENT_GRP` ADD COLUMN `flag` INTEGER DEFAULT 0");

        sdb.execSQL("ALTER TABLE `LESSON_TRAINER_DONE` ADD COLUMN `changeVer` INTEGER DEFAULT 0");

        sdb.execSQL("ALTER TABLE `LOG` ADD COLUMN `changeVer` INTEGER DEFAULT 0");
    }

    // только пишет в лог старую и новую версии БД
    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldVersion,
                          int newVersion) {
        // Only logs; no schema change happens on a version change.
        Log.d("DEBUG", "DB onUpgrade old:" + oldVersion + " new:" + newVersion);
    }

    /**
     * Writes one LOG row; the user's name is looked up first in its own open and close, userID 0
     * gives "" without a query, and null name or info are stored as "". logdate and changeVer take
     * their column defaults.
     */
    public void log_operation(int bass, int type,
                              int user, double val, int doc,
                              String info) {
        String un = getUserName(user);
        // значения передаются параметрами запроса
        String q = "INSERT INTO LOG (bassID,opType,docID,value,manager,info) VALUES "+
                "(?,?,?,?,?,?)";
        execSQL(q, new Object[]{bass, type, doc, val,
                (un == null ? "" : un),
                (info == null ? "" : info)});
    }

    /**
     * Returns false after logging the SQLException; the database is closed on both paths, and
     * during onCreate that close only drops the reference getWritableDatabase added.
     */
    private boolean execSQL(String sql, Object[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            Log.d("error SQL", e.toString());
            db.close();
            return(false);
        }
        db.close();

        return(true);
    }

    // param_id = 1 - дата установки
    public String getInstallDate() {
        // Returns the epoch-millisecond text written by onCreate, or "" when the row is missing.
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor cursor
                = db.rawQuery("SELECT param_value FROM SYSTEM WHERE param_id = 1", null);
        String ans;

        try {
            ans = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }

        db.close();
        return ans;
    }

    /**
     * A null or empty statement returns false without opening the database; any other statement is
     * run once and an SQLException is logged and turned into false.
     */
    public boolean execSQL(String sql) {
        if(sql == null || sql.length() == 0) {
            return false;
        }

        Boolean ok = false;

        // в случае ошибки из базы подавляем с возвратом false'а
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.d("error SQL", e.toString());
            db.close();
            return(false);
        }
        db.close();

        return(true);
    }


	/**
	 * Checks the same nine tables setUploadAll marks, in a fixed order; each !res guard skips the
	 * remaining queries after the first hit, and LIMIT 1 stops each scan at one row.
	 * LESSON_TRAINER_DONE is not checked.
	 */
	public Boolean hasChanges() {
		Boolean res = false;
		SQLiteDatabase db = getReadableDatabase();
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM USERS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM TRAINER_SALARY WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM CLIENTS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM OPLATA WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM PAY_TYPE WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM LESSONS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		db.close();
		return res;
	}

	public List<String> getColumnNames(String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		List<String> res = new ArrayList<>();

		Cursor temp = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getString(1));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * The pattern yMMdd prints the full year followed by two-digit month and day, giving eight
	 * digits. The number is not quoted, but SQLite applies the TEXT affinity of spravka_end to it,
	 * so the comparison is textual; an expiry equal to today is not flagged, only ones that sort
	 * before it.
	 */
	public void setAlertSpravka() {
		SQLiteDatabase db = getWritableDatabase();
		Date now = new Date();
		String nowstr = new SimpleDateFormat("yMMdd").format(now);
		// Bit 4 is cleared on every client first, so a client whose spravka_end moved forward
		// loses the alert.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -5");
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|4 WHERE spravka_end IS NOT NULL AND spravka_end<" + nowstr);
		db.close();
	}

	/**
	 * substr(birth1,5,4) takes characters 5 to 8 of the eight-digit birth text, the month and day,
	 * and compares them with today's MMdd; bit 1 is cleared on all clients first.
	 */
	public void setAlertBirthClient() {
		SQLiteDatabase db = getWritableDatabase();
		Date now = new Date();
		String nowstr = new SimpleDateFormat("MMdd").format(now);
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -2");
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|1 WHERE birth1 IS NOT NULL AND substr(birth1,5,4)='" + nowstr
				+ "'");
		db.close();
	}

	/**
	 * Flags with bit 8 the clients marked flagNeedContact=1 who have a LESSONS row, deleted or
	 * not, dated tomorrow; bit 8 is cleared everywhere first.
	 */
	public void setAlertNeedContact() {
		SQLiteDatabase db = getWritableDatabase();
		final Date now = new Date();
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9");

		Calendar c = Calendar.getInstance();
		long curDate = 0;

		// strip the time of day from the current date
		try {
			// Formatting and reparsing with a date-only pattern yields local midnight of today,
			// the same value setLesson stores in lessonDate, so the equality test below can match.
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			Date date = format.parse(format.format(c.getTime()));
			curDate = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (curDate == 0)
			return;

		c.setTimeInMillis(curDate);
		// Adding a calendar day rather than 86400000 ms keeps the result at local midnight across
		// a daylight-saving change.
		c.add(Calendar.DAY_OF_MONTH, 1);
		long tomorrowDate = c.getTimeInMillis();

		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|8" +
				" WHERE flagNeedContact=1 AND clientID IN (SELECT clientID FROM LESSONS WHERE lessonDate=" + tomorrowDate + ")");
		db.close();
	}

	/**
	 * MIN over an empty table still returns one row holding NULL, which the SQLite cursor reads as
	 * 0, so -1 only comes back when no cursor is returned.
	 */
	protected int getMinUserID() {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return -1;

		int minID = -1;
		Cursor cursor = db.query("USERS", new String[]{"MIN(userID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			minID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return minID;
	}

	/**
	 * Same NULL-reads-as-0 rule as getMinUserID: with no users this returns 0, so setUser gives
	 * the first new user ID 1. The other getMaxXID methods below work the same way on their
	 * tables.
	 */
	protected int getMaxUserID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("USERS", new String[]{"MAX(userID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	/**
	 * Unlike the others, the caller setTrainer also turns -1 into 0 before adding one.
	 */
	protected int getMaxTrainerID() {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return -1;

		int maxID = -1;
		Cursor cursor = db.query("TRAINERS", new String[]{"MAX(trainerID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxClientID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("CLIENTS", new String[]{"MAX(clientID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxPaytypeID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("PAY_TYPE", new String[]{"MAX(typeID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxSalaryID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("TRAINER_SALARY", new String[]{"MAX(salaryID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxPaymentID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("OPLATA", new String[]{"MAX(payID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxLessonID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("LESSONS", new String[]{"MAX(lessonID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxTemplateID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("LESSONS_TEMPL", new String[]{"MAX(templID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	// the user with the lowest ID is the director
	public boolean isDirector(int userID) {
		int minID = getMinUserID();
		if (minID == -1)
			return false;
		return (userID == minID);
	}

	/**
	 * Returns "" only when getMinUserID gives -1; otherwise it is whatever getUserEmail returns
	 * for that ID, null if the email column is NULL.
	 */
	public String getDirectorEmail() {
		int minID = getMinUserID();
		if (minID == -1)
			return "";
		return getUserEmail(minID);
	}

	/**
	 * The name is bound as a parameter; String.valueOf turns a null name into the text "null".
	 * Returns the first match, or 0 when no user has that name.
	 */
	public int getUserID(String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT userID FROM USERS WHERE name = ?;",
				new String[]{String.valueOf(name)});

		int id = 0;
		if (cursor.moveToFirst())
			id = cursor.getInt(cursor.getColumnIndex("userID"));

		cursor.close();
		db.close();
		return id;
	}

	/**
	 * Returns 0 when nothing is pending; a caller sends the user, then calls clearUserChanged with
	 * the same ID before asking again.
	 */
	public Integer getUserChanged() {
		SQLiteDatabase db = getReadableDatabase();
		Integer val = 0;
		Cursor c = db.rawQuery("SELECT userID FROM USERS WHERE changeVer>0 LIMIT 1", null);
		try {
			if (c.moveToNext())
				val = c.getInt(0);
		} finally {
			c.close();
		}

		db.close();
		return val;
	}

	public Integer getTrainersChanged() {
		SQLiteDatabase db = getReadableDatabase();
		Integer val = 0;
		Cursor c = db.rawQuery("SELECT trainerID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
		try {
			if (c.moveToNext())
				val = c.getInt(0);
		} finally {
			c.close();
		}

		db.close();
		return val;
	}

	public void clearUserChanged(Integer id) {
		execSQL("UPDATE USERS SET changeVer=0 WHERE userID=" + id);
	}

	/**
	 * id 0 becomes MAX(userID)+1, e.g. 6 when the highest is 5. INSERT OR REPLACE rewrites the
	 * whole row, so hidden, enabled, deleted and lastActivity go back to their defaults; a null
	 * email is stored as "", a null name as the text "null", and the hash as its decimal text.
	 */
	public void setUser(int id, String name, int hash, String email, int changeVer) {
		int maxID = getMaxUserID();
		if (maxID < 0)
			return;
		// id 0 means a new user
		if (id == 0)
			id = maxID + 1;

		if (email == null)
			email = "";

		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO USERS (userID, name, email, hash, changeVer"
				+ " ) VALUES (?,?,?,?,?);",
				new Object[]{id, String.valueOf(name), email, String.valueOf(hash), changeVer});
		db.close();
	}

	/**
	 * Ordered by userID, so the lowest ID, the one isDirector tests for, comes first when it is
	 * not deleted.
	 */
	public List<Integer> getUsers() {
		List<Integer> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor temp = db.rawQuery("SELECT userID FROM USERS WHERE deleted=0 ORDER BY userID;", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * FieldName is placed into the SQL text, so it must name a real column; numbers come back as
	 * decimal strings, with REAL values narrowed to float. Returns null for a missing row or NULL
	 * value.
	 */
	public String getUsersField(int userID, String FieldName) {
		SQLiteDatabase db = getReadableDatabase();
		String res = null;

		String sql = "SELECT " + FieldName + " FROM USERS WHERE userID = " + userID;
		Cursor temp = db.rawQuery(sql, null);
		try {
			if (temp.moveToNext() && !temp.isNull(0)) {
				int type = temp.getType(0);
				if (type == Cursor.FIELD_TYPE_STRING) {
					res = temp.getString(0);
				} else if (type == Cursor.FIELD_TYPE_INTEGER) {
					res = Integer.valueOf(temp.getInt(0)).toString();
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					res = Float.valueOf(temp.getFloat(0)).toString();
				}
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	// a user can be deleted only if no records refer to it
	public boolean canDeleteUser(int ID) {
		if (ID == 0)
			return false;

		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM CLIENTS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM OPLATA WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM PAY_TYPE WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}

	/**
	 * Counts users with deleted=0.
	 */
	public int getUsersCount() {
		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM USERS WHERE deleted=0", null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return cnt;
	}

	/**
	 * Returns "" for userID 0 without a query and for a missing row, and null when the name column
	 * is NULL.
	 */
	public String getUserName(Integer userID) {
		if (userID == 0)
			return "";

		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery(
				"SELECT name FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * Returns "" for a missing row and null when email is NULL.
	 */
	public String getUserEmail(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery("SELECT email FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * The hash is stored as text, so this returns the decimal string setUser or setUserHash wrote.
	 */
	public String getUserHash(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery("SELECT hash FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * Quoted like setUser's value so the column keeps text; the user is marked pending.
	 */
	public void setUserHash(Integer userID, int hash) {
		execSQL("UPDATE USERS SET hash='" + hash + "', changeVer=1 WHERE userID=" + userID);
	}

	public void deleteUser(Integer userID) {
		execSQL("UPDATE USERS set deleted=1, changeVer=1 WHERE userID=" + userID);
	}

	/**
	 * Returns 0 both for a user that is not deleted and for one that does not exist.
	 */
	public int getUserDeleted(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return 0;

		int res = 0;
		Cursor cursor = db.rawQuery(
				"SELECT deleted FROM USERS WHERE userID=" + userID, null);
		try {
			if (cursor.moveToNext()) {
				res = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Returns 0 for a missing user even though the column defaults to 1.
	 */
	public int getUserEnabled(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return 0;

		int res = 0;
		Cursor cursor = db.rawQuery(
				"SELECT enabled FROM USERS WHERE userID=" + userID, null);
		try {
			if (cursor.moveToNext()) {
				res = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Counts trainers with deleted=0.
	 */
	public int getTrainerCount() {
		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS WHERE deleted=0", null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return cnt;
	}

	/**
	 * Sorted by fullname, which setTrainer builds from family, first name and second name.
	 */
	public List<Integer> getTrainers() {
		List<Integer> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor temp = db.rawQuery(
				"SELECT trainerID FROM TRAINERS WHERE deleted=0 ORDER BY fullname;", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	// day: 1 = Monday ... 7 = Sunday, 0 = any day
	public List<Integer> getTrainersForWeekDay(int day) {
		List<Integer> res = new ArrayList<>();
		String query = null;
		if (day < 0 || day > 7)
			return res;

		SQLiteDatabase db = getReadableDatabase();
		switch (day) {
			case 1:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonMon NOT NULL";
				break;
			case 2:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonTue NOT NULL";
				break;
			case 3:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonWed NOT NULL";
				break;
			case 4:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonThr NOT NULL";
				break;
			case 5:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonFri NOT NULL";
				break;
			case 6:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSat NOT NULL";
				break;
			case 7:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSun NOT NULL";
				break;
			default:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0";
		}

		Cursor temp = db.rawQuery(query, null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

    /**
     * The Monday query is the default and the switch replaces it for days 2 to 7. Returns "" when
     * the trainer is missing or not working, and null when that day's column is NULL, so callers
     * test both.
     */
    public String getTrainerSchedule(Integer trainerID, int weekDay)
    {
        if (weekDay < 1 || weekDay > 7) return "";

        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT lessonMon FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";

        switch (weekDay)
        {
            case 2:
                sql = "SELECT lessonTue FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
            case 3:
                sql = "SELECT lessonWed FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
            case 4:
                sql = "SELECT lessonThr FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
            case 5:
                sql = "SELECT lessonFri FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
            case 6:
                sql = "SELECT lessonSat FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
            case 7:
                sql = "SELECT lessonSun FROM TRAINERS WHERE trainerID="+trainerID + " AND flagWorking=1";
                break;
        }

        String res = "";
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getString(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return res;
    }

    /**
     * Returns "" when no row and null when position is NULL.
     */
    public String getTrainerPosition(Integer trainerID)
    {
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT position FROM TRAINERS WHERE trainerID = " +
                trainerID;

        String res = "";
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getString(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return res;
    }

    /**
     * Returns "" when no row and null when fullname is NULL.
     */
    public String getTrainerName(Integer trainerID)
    {
        SQLiteDatabase qdb = this.getReadableDatabase();
        if (qdb == null) return null;

        String sql = "SELECT fullname FROM TRAINERS WHERE trainerID = " +
                trainerID;

        String res = "";
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getString(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return res;
    }

    /**
     * Returns "" when no row and null when family is NULL.
     */
    public String getTrainerFamily(Integer trainerID)
    {
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT family FROM TRAINERS WHERE trainerID = " +
                trainerID;

        String res = "";
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getString(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return res;
    }

    /**
     * Clears the pending mark after the trainer has been sent.
     */
    public void clearTrainerChanged(Integer trainerID)
    {
        String sql = "UPDATE TRAINERS SET changeVer=0 WHERE trainerID="+trainerID;
        this.execSQL(sql);
    }

    /**
     * fullname joins the non-empty parts with single spaces, e.g. family "A", empty first name and
     * second name "C" give "A C". The passed TrainerData is changed in place: family, fName,
     * sName, address and notes become quoted SQL literals, so the same object must not be saved
     * twice. address and notes are used without null checks and must be non-null. trainerID 0
     * becomes MAX+1, or 1 when the lookup fails.
     */
    public int setTrainer(int trainerID, TrainerData td, int changeVer)
    {
        int MaxTrainerID = this.getMaxTrainerID();

        if (td == null) return 0;
        if (td.family == null) td.family = "";
        if (td.fName == null) td.fName = "";
        if (td.sName == null) td.sName = "";

        String fullname = td.family;
        if (td.fName.length() > 0)
        {
            if (fullname.length() > 0)
            {
                fullname += " "+td.fName;
            }
            else
            {
                fullname = td.fName;
            }
        }

        if (td.sName.length() > 0)
        {
            if (fullname.length() > 0)
            {
                fullname += " "+td.sName;
            }
            else
            {
                fullname = td.sName;
            }
        }
        if (fullname.length() > 0)
        {
            // Single quotes become backquotes before wrapping, so the value stays one SQL string
            // literal.
            fullname = "'"+fullname.replace('\'', '`')+"'";
        }
        else
        {
            fullname="NULL";
        }

        if (td.family.length() > 0)
        {
            td.family = td.family.replace('\'', '`');
            td.family = "'"+td.family+"'";
        }
        else
        {
            td.family="NULL";
        }

        if (td.fName.length() > 0)
        {
            td.fName = td.fName.replace('\'', '`');
            td.fName = "'"+td.fName+"'";
        }
        else
        {
            td.fName="NULL";
        }


        if (td.sName.length() > 0)
        {
            td.sName = td.sName.replace('\'', '`');
            td.sName = "'"+td.sName+"'";
        }
        else
        {
            td.sName="NULL";
        }


        // Everything from here runs on one open database; the replace first resets every unlisted
        // column, including deleted, and the UPDATEs below refill them.
        SQLiteDatabase qdb = this.getWritableDatabase();
        if (trainerID == 0)
        {
            if (MaxTrainerID==-1)
            {
                MaxTrainerID=0;
            }

            MaxTrainerID++;

            trainerID = MaxTrainerID;
        }

        String sql = "INSERT OR REPLACE INTO TRAINERS (trainerID, fullname, family, fname, sname, " +
                "changeVer ) " +
                "VALUES (" +
                trainerID+","+
                fullname+","+

                td.family+","+
                td.fName+","+
                td.sName+","+

                +changeVer+
                ")";

        qdb.execSQL(sql);

            

        sql = "UPDATE TRAINERS SET position=? WHERE trainerID="+trainerID;
        // nullIfEmpty stores an empty string as NULL, so empty and missing values look the same to
        // readers.
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.position) });

        sql = "UPDATE TRAINERS SET birth=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.birth) });


        sql = "UPDATE TRAINERS SET phone=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.phone) });

        sql = "UPDATE TRAINERS SET email=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.email) });


        // Inlined as a literal like the name parts: backquotes for quotes, NULL when empty.
        if (td.address.length() > 0)
        {
            td.address = td.address.replace('\'', '`');
            td.address = "'"+td.address+"'";
        }
        else
        {
            td.address="NULL";
        }
        sql = "UPDATE TRAINERS SET addr="+td.address+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);


        if (td.notes.length() > 0)
        {
            td.notes = td.notes.replace('\'', '`');
            td.notes= "'"+td.notes+"'";
        }
        else
        {
            td.notes="NULL";
        }
        sql = "UPDATE TRAINERS SET notes="+td.notes+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);


        sql = "UPDATE TRAINERS SET lessonMon=? WHERE trainerID="+trainerID;
        // Empty schedules become NULL, which is what getTrainersForWeekDay's NOT NULL test relies
        // on.
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsMon) });
        sql = "UPDATE TRAINERS SET lessonTue=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsTue) });
        sql = "UPDATE TRAINERS SET lessonWed=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsWed) });
        sql = "UPDATE TRAINERS SET lessonThr=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsThr) });
        sql = "UPDATE TRAINERS SET lessonFri=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsFri) });
        sql = "UPDATE TRAINERS SET lessonSat=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsSat) });
        sql = "UPDATE TRAINERS SET lessonSun=? WHERE trainerID="+trainerID;
        qdb.execSQL(sql, new Object[]{ nullIfEmpty(td.lessonsSun) });


        // Numeric fields are placed into the SQL as their Java text form.
        sql = "UPDATE TRAINERS SET flagWorking="+td.working+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        sql = "UPDATE TRAINERS SET salaryVal="+td.salaryVal+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        sql = "UPDATE TRAINERS SET salaryPers="+td.salaryPersonal+", salaryGrp="+td.salaryGroup+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        sql = "UPDATE TRAINERS SET bonusCntPers="+td.bonusCntPersonal+", bonusCntGrp="+td.bonusCntGroup+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        sql = "UPDATE TRAINERS SET bonusPers="+td.bonusPersonal+", bonusGrp="+td.bonusGroup+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        qdb.close();

        return trainerID;
    }

    /**
     * Column names are read only after moveToNext succeeds, so an empty TRAINERS table gives null
     * rather than the names.
     */
    public String[] getTrainersColumnNames()
    {
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT * FROM TRAINERS LIMIT 1";
        String[] res = null;
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getColumnNames();
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return res;
    }

    /**
     * Same conversion as getUsersField: field must be a real column, numbers return as decimal
     * text with REAL narrowed to float, and null means no row or NULL.
     */
    public String getTrainerField(int trainerID, String field)
    {
        String res = null;

        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT "+field+" FROM TRAINERS WHERE trainerID = " +
                trainerID;


        String strTmp;
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                if (!c.isNull(0))
                {
                    int tp = c.getType(0);

                    if (tp == Cursor.FIELD_TYPE_STRING )
                    {
                        strTmp = c.getString(0);
                        res = strTmp;
                    }
                    else if (tp == Cursor.FIELD_TYPE_INTEGER )
                    {
                        int iTmp = c.getInt(0);
                        res = Integer.valueOf(iTmp).toString();
                    }
                    else if (tp == Cursor.FIELD_TYPE_FLOAT )
                    {
                        float fTmp = c.getFloat(0);
                        res = Float.valueOf(fTmp).toString();
                    }
                }

                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return res;
    }


    /**
     * Always returns a new TrainerData; with no matching row it keeps the class defaults. Result
     * indexes follow the SELECT list, so adding a column there shifts every index after it.
     */
    public TrainerData getTrainerData(int trainerID)
    {
        TrainerData res = new TrainerData();

        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT family,fname,sname,phone,birth,addr,email,notes," +
                "lessonMon," +
                "lessonTue," +
                "lessonWed," +
                "lessonThr," +
                "lessonFri," +
                "lessonSat," +
                "lessonSun," +
                "flagWorking," +
                "salaryVal," +
                "salaryPers,salaryGrp," +
                "bonusCntPers,bonusCntGrp,bonusPers,bonusGrp," +
                "position,hidden,deleted FROM TRAINERS WHERE trainerID = " +
                trainerID;


        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                if (!c.isNull(0))
                {
                    res.family = c.getString(0);
                }
                if (!c.isNull(1))
                {
                    res.fName = c.getString(1);
                }
                if (!c.isNull(2))
                {
                    res.sName = c.getString(2);
                }
                if (!c.isNull(3))
                {
                    res.phone = c.getString(3);
                }
                if (!c.isNull(4))
                {
                    res.birth = c.getString(4);
                }
                if (!c.isNull(5))
                {
                    res.address = c.getString(5);
                }
                if (!c.isNull(6))
                {
                    res.email = c.getString(6);
                }
                if (!c.isNull(7))
                {
                    res.notes = c.getString(7);
                }

                if (!c.isNull(8))
                {
                    res.lessonsMon = c.getString(8);
                }
                if (!c.isNull(9))
                {
                    res.lessonsTue = c.getString(9);
                }
                if (!c.isNull(10))
                {
                    res.lessonsWed = c.getString(10);
                }
                if (!c.isNull(11))
                {
                    res.lessonsThr = c.getString(11);
                }
                if (!c.isNull(12))
                {
                    res.lessonsFri = c.getString(12);
                }
                if (!c.isNull(13))
                {
                    res.lessonsSat = c.getString(13);
                }
                if (!c.isNull(14))
                {
                    res.lessonsSun = c.getString(14);
                }

                // These columns are read without a NULL check; the salary and bonus columns are
                // NOT NULL, and the rest have defaults.
                res.working = c.getInt(15);

                res.salaryVal = c.getDouble(16);

                res.salaryPersonal = c.getDouble(17);
                res.salaryGroup = c.getDouble(18);

                res.bonusCntPersonal = c.getInt(19);
                res.bonusCntGroup = c.getInt(20);

                res.bonusPersonal = c.getDouble(21);
                res.bonusGroup = c.getDouble(22);

                if (!c.isNull(23))
                {
                    res.position = c.getString(23);
                }
                res.hidden = c.getInt(24);
                res.deleted = c.getInt(25);

                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return res;
    }

    /**
     * Any LESSONS row for the trainer blocks deletion, including deleted rows and empty slots
     * without a client; trainer 0 is never deletable.
     */
    public boolean canDeleteTrainer(int trainerID)
    {
        if (trainerID == 0) return false;

        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT count(*) as cnt FROM LESSONS WHERE trainerID="+trainerID;

        int cnt = 0;
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                cnt = c.getInt(0);

                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return (cnt <=0);
    }

    /**
     * Marks the trainer deleted and pending; the trainer's lessons are left as they are.
     */
    public void deleteTrainer(Integer trainerID)
    {
        //или помечаем как удаленный
        String sql = "UPDATE TRAINERS SET deleted=1, changeVer=1 WHERE trainerID="+trainerID;
        this.execSQL(sql);
    }

    /**
     * Returns 0 for a missing client as well as for type 0.
     */
    public int getClientType(int clientID)
    {
        int res = 0;
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT type FROM CLIENTS WHERE clientID = " +
                clientID;

        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res = c.getInt(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return res;
    }

    /**
     * Counts clients with deleted=0.
     */
    public int getClientCount()
    {
        Boolean res = false;
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT count(*) as cnt FROM CLIENTS WHERE deleted=0";

        int cnt = 0;
        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                cnt = c.getInt(0);
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return cnt;
    }

    /**
     * Collects matching IDs in the helper table FILTER_CLIENT, created on first use in the same
     * file and emptied on every call, then joins it with CLIENTS to sort by fullname. A filter
     * searches fullname and phone1 with LIKE, where SQLite ignores case only for ASCII letters,
     * and "%%" acts like a single "%".
     */
    public List<Integer> getClients(String filter, boolean showHidden)
    {
        List<Integer> IDs = new ArrayList<Integer>();

        SQLiteDatabase qdb = this.getReadableDatabase();

        qdb.execSQL("CREATE TABLE IF NOT EXISTS "+
                "FILTER_CLIENT (rowid INTEGER UNIQUE NOT NULL)");

        qdb.execSQL("DELETE FROM FILTER_CLIENT");

        String str_show_hidden = "";
        if (!showHidden)
        {
            // Inserted into the filtered queries to leave hidden clients out unless showHidden is
            // true.
            str_show_hidden = " hidden=0 AND ";
        }

        if ((filter!=null) && (filter.length()>0))
        {
            //шьем ФИО
            String sql = "INSERT INTO FILTER_CLIENT (rowid) " +
                    "SELECT clientID FROM CLIENTS WHERE deleted=0 AND "+str_show_hidden+"fullname LIKE ?";
            qdb.execSQL(sql, new Object[] {"%%"+filter+"%%"});

            //вшиваем телефон
            sql = "INSERT INTO FILTER_CLIENT (rowid) " +
                    "SELECT clientID FROM CLIENTS WHERE deleted=0 AND "+str_show_hidden+" phone1 LIKE ?";
            qdb.execSQL(sql, new Object[] {"%%"+filter+"%%"});
        }
        else if (showHidden)
        {
            String sql = "INSERT INTO FILTER_CLIENT (rowid) " +
                    "SELECT clientID FROM CLIENTS WHERE deleted=0";
            qdb.execSQL(sql);
        }
        else
        {
            String sql = "INSERT INTO FILTER_CLIENT (rowid) " +
                    "SELECT clientID FROM CLIENTS WHERE deleted=0 AND hidden=0";
            qdb.execSQL(sql);
        }




        String res = "SELECT clientID FROM CLIENTS INNER JOIN FILTER_CLIENT ON clientID=rowid ORDER BY fullname";

        Cursor c = qdb.rawQuery(res, null);

        try {
            while (c.moveToNext()) {

                int ID = c.getInt(0);

                IDs.add(ID);
            }
        } finally {
            c.close();
        }

        qdb.close();

        return IDs;
    }

    /**
     * Creates the weekday's default lessons for clients on date lDate, a local-midnight value;
     * weekDay 0 or lDate 0 does nothing, and any weekday outside 2 to 7 is treated as Monday.
     * CLIENTS.flag is scratch state here: cleared for all clients, set for those with a time that
     * day, then cleared again for clients who already have any LESSONS row on the date and for
     * those whose time hash matches no lesson on that date. With no lessons on the date the NOT IN
     * list is empty, so no client stays flagged.
     */
    public void makeDefaultLessons(long lDate, int weekDay)
    {
        Log.d("DEBUG", "makeDefaultLesson");

        if (lDate == 0) return;
        if (weekDay == 0) return;

        //нужно проставить признаки(flag) тем клиетам, которые в default-ах
        //значится, что принадлежат данному дню недели

        String sql;

        String ti = "";
        String th = "";

        // Each execSQL call here opens and closes its own database; only the insert loop below
        // shares one.
        execSQL("UPDATE CLIENTS SET flag = 0");

        if (weekDay == 2) //вторник
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashTue<>0 AND hidden=0 AND deleted=0";
            ti = "timeTue";
            th = "hashTue";
        }
        else if (weekDay == 3) //среда
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashWed<>0 AND hidden=0 AND deleted=0";
            ti = "timeWed";
            th = "hashWed";
        }
        else if (weekDay == 4) //четверг
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashThr<>0 AND hidden=0 AND deleted=0";
            ti = "timeThr";
            th = "hashThr";
        }
        else if (weekDay == 5) //пятница
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashFri<>0 AND hidden=0 AND deleted=0";
            ti = "timeFri";
            th = "hashFri";
        }
        else if (weekDay == 6) //суббота
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashSat<>0 AND hidden=0 AND deleted=0";
            ti = "timeSat";
            th = "hashSat";
        }
        else if (weekDay == 7) //воскресенье
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashSun<>0 AND hidden=0 AND deleted=0";
            ti = "timeSun";
            th = "hashSun";
        }
        else //понедельник
        {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashMon<>0 AND hidden=0 AND deleted=0";
            ti = "timeMon";
            th = "hashMon";
        }

        execSQL(sql);

        //нужно проверить, не создавались ли по default на эту дату
        //или не удалялись ли
        String lessonDate = ""+lDate;
        execSQL("UPDATE CLIENTS SET flag=0 WHERE ClientID IN (SELECT clientID FROM LESSONS WHERE lessonDate="+lessonDate+")");
        execSQL("UPDATE CLIENTS SET flag=0 WHERE "+th+" NOT IN "+ "( SELECT timeHash FROM LESSONS WHERE lessonDate="+lessonDate+")");

        //уже точно просто добавляем
        Integer clientID;

        //Затем собираем все записи
        int currID = this.getMaxLessonID();
        // New lesson IDs start above the current maximum, read before this database is opened.
        SQLiteDatabase db2 = this.getWritableDatabase();

        sql = "SELECT ClientID,"+ti+","+th+" FROM CLIENTS WHERE flag=1";

        Cursor c = db2.rawQuery(sql, null);

        // currID starts one above the maximum, e.g. with a highest lessonID of 40 three flagged
        // clients get 41, 42 and 43.
        if (c.getCount() > 0)
        {
            currID++;
            try {
                while (c.moveToNext()) {
                    clientID = c.getInt(0);

                    // lessonTime copies the client's time text and timeHash its stored hash, so
                    // the new row matches lessons created from the same text.
                    db2.execSQL("INSERT INTO LESSONS (lessonID,lessonDate,lessonTime,timeHash,clientID,changeVer) " +
                            "VALUES (" + currID + "," + lessonDate + ",'" + c.getString(1) + "'," + c.getInt(2) + "," + clientID + ",1)");

                    currID++;
                }
            }
            finally {
                c.close();
            }
        }
        db2.close();
    }

    /**
     * Lists clients with bit 8 set by setAlertNeedContact, sorted by fullname; hidden and deleted
     * clients are not filtered out.
     */
    public List<Integer> getClientsNeedContact()
    {
        List<Integer> IDs = new ArrayList<Integer>();
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT clientID FROM CLIENTS WHERE (alertMask & 8)>0 ORDER BY fullname";
        Cursor c = qdb.rawQuery(sql, null);

        try {
            while (c.moveToNext()) {

                int ID = c.getInt(0);
                IDs.add(ID);
            }
        } finally {
            c.close();
        }
        qdb.close();
        return IDs;
    }

    /**
     * Like getTrainersColumnNames, returns null when CLIENTS has no rows.
     */
    public String[] getClientColumnNames()
    {
        Boolean res = false;
        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT * FROM CLIENTS LIMIT 1";
        String[] res2 = null;

        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                res2 = c.getColumnNames();
                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return res2;
    }

    /**
     * field must be a real CLIENTS column; same conversion rules as getTrainerField.
     */
    public String getClientField(int clientID, String field)
    {
        String res = null;

        SQLiteDatabase qdb = this.getReadableDatabase();

        String sql = "SELECT "+field+" FROM CLIENTS WHERE clientID = " +
                clientID;

        Cursor c = qdb.rawQuery(sql, null);

        String strTmp;
        try {
            while (c.moveToNext())
            {
                if (!c.isNull(0))
                {
                    int tp = c.getType(0);

                    if (tp == Cursor.FIELD_TYPE_STRING )
                    {
                        strTmp = c.getString(0);
                        res = strTmp;
                    }
                    else if (tp == Cursor.FIELD_TYPE_INTEGER )
                    {
                        int iTmp = c.getInt(0);
                        res = Integer.valueOf(iTmp).toString();
                    }
                    else if (tp == Cursor.FIELD_TYPE_FLOAT )
                    {
                        float fTmp = c.getFloat(0);
                        res = Float.valueOf(fTmp).toString();
                    }
                }

                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();

        return res;
    }

    /**
     * Always returns an item with the ID set; name, second name, alert mask and phone are filled
     * only from non-NULL columns of a matching row.
     */
    public ItemClient getClientItem(Integer ClientID)
    {
        SQLiteDatabase qdb = this.getReadableDatabase();

        ItemClient ic = new ItemClient();
        ic.setID(ClientID);

        if (qdb == null) return ic;

        String sql = "SELECT fullname, name2, alertMask, phone1 FROM CLIENTS WHERE clientID = " +
                ClientID;


        Cursor c = qdb.rawQuery(sql, null);
        try {
            while (c.moveToNext())
            {
                if (!c.isNull(0))
                {
                    ic.setName(c.getString(0));
                }
                if (!c.isNull(1))
                {
                    ic.setName2(c.getString(1));
                }
                if (!c.isNull(2))
                {
                    ic.setAlert(c.getInt(2));
                }
                if (!c.isNull(3))
                {
                    ic.setPhone(c.getString(3));
                }

                break;
            }
        }
        finally {
            c.close();
        }

        qdb.close();
        return ic;
    }

    /**
     * Only non-NULL columns are copied, so absent values keep the ClientData defaults. stopDateEnd
     * is turned from milliseconds into dd.MM.yyyy text and 0 leaves the field unset; setClient
     * parses that text back with dd.MM.y.
     */
    public ClientData getClientData(int clientID) {
        ClientData result = new ClientData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT family,fname,phone1,phone2,birth1,addr,email,name2,spravka_end,notes,alertMask,stopDateEnd,stopDateNotes,flagNeedContact,hidden,timeMon,timeTue,timeWed,timeThr,timeFri,timeSat,timeSun,deleted FROM CLIENTS WHERE clientID = "+clientID, null);
        try {
            if (c.moveToNext()) {
                if(!c.isNull(0)) result.family = c.getString(0);
                if(!c.isNull(1)) result.fName = c.getString(1);
                if(!c.isNull(2)) result.phone1 = c.getString(2);
                if(!c.isNull(3)) result.phone2 = c.getString(3);
                if(!c.isNull(4)) result.birth1 = c.getString(4);
                if(!c.isNull(5)) result.address = c.getString(5);
                if(!c.isNull(6)) result.email = c.getString(6);
                if(!c.isNull(7)) result.name2 = c.getString(7);
                if(!c.isNull(8)) result.spravka = c.getString(8);
                if(!c.isNull(9)) result.notes = c.getString(9);
                if(!c.isNull(10)) result.alertMask = c.getInt(10);
                if(!c.isNull(11)) {
                    double db0 = c.getDouble(11);
                    if(db0 != 0.) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        Date d = new Date();
                        d.setTime((long)db0);
                        result.stopEndDate = sdf.format(d);
                    }
                }
                if(!c.isNull(12)) result.stopNotes = c.getString(12);
                if(!c.isNull(13)) result.needContact = c.getInt(13);
                if(!c.isNull(14)) result.hidden = c.getInt(14);
                if(!c.isNull(15)) result.timeMon = c.getString(15);
                if(!c.isNull(16)) result.timeTue = c.getString(16);
                if(!c.isNull(17)) result.timeWed = c.getString(17);
                if(!c.isNull(18)) result.timeThr = c.getString(18);
                if(!c.isNull(19)) result.timeFri = c.getString(19);
                if(!c.isNull(20)) result.timeSat = c.getString(20);
                if(!c.isNull(21)) result.timeSun = c.getString(21);
                if(!c.isNull(22)) result.deleted = c.getInt(22);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Drop or restore Client data
     * @param clientID
     * @param hidden
     */
    public void setClientHidden(Integer clientID, boolean hidden) {
        // Marks the client pending as well.
        execSQL("UPDATE CLIENTS SET hidden=" + (hidden ? 1 : 0) + ", changeVer=1 WHERE clientID="+clientID );
    }

    /**
     * Set need contact for client
     * @param clientID
     * @param flag
     */
    public void setClientNeedContact(int clientID, int flag) {
        // Client 0 is ignored; unlike setClient, the flag is stored as given rather than folded to
        // 0 or 1.
        if(clientID == 0) return;
        execSQL("UPDATE CLIENTS SET flagNeedContact=" + flag + ", changeVer=1 WHERE clientID="+clientID);
        // clear bit 8 of alertMask when contact is no longer needed
        if (flag == 0) {
            execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9 WHERE clientID="+clientID );
        }
    }

    /**
     * Returns 0 when nothing is pending; pair with clearClientChanged.
     */
    public Integer getClientChanged() {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT clientID FROM CLIENTS WHERE changeVer>0 LIMIT 1", null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Clears the pending mark after the client has been sent.
     */
    public void clearClientChanged(Integer id) {
        execSQL("UPDATE CLIENTS SET changeVer=0 WHERE clientID=" + id);
    }

    /**
     * Set data of client to local db
      * @param id
     * @param data
     * @param ver
     * @return
     */
    public int setClient(int id, ClientData data, int ver) {
        // Returns 0 when the max lookup fails or data is null; id 0 becomes MAX(clientID)+1. data
        // is changed in place: family, fName, name2, email, address, notes and stopNotes become
        // SQL literals. name2, email, address and notes are used without null checks and must be
        // non-null.
        int maxID = getMaxClientID();
        if ((maxID < 0) || (data == null))
            return 0;

        if (data.family == null) data.family = "";
        if (data.fName == null) data.fName = "";
        String fullName = data.family;
        if (data.fName.length() > 0) {
            if (fullName.length() > 0)
                fullName += " " + data.fName;
            else
                fullName = data.fName;
        }
        if (fullName.length() > 0)
            fullName = "'" + fullName.replace('\'', '`') + "'";
        else
            fullName = "NULL";

        if (data.family.length() > 0) {
            data.family = data.family.replace('\'', '`');
            data.family = "'" + data.family + "'";
        } else
            data.family = "NULL";
        if (data.fName.length() > 0) {
            data.fName = data.fName.replace('\'', '`');
            data.fName = "'" + data.fName + "'";
        } else
            data.fName = "NULL";
        // The replace below resets every unlisted column, including alertMask, userID and deleted;
        // setAlertSpravka at the end restores bit 4, while the birthday and contact bits stay
        // clear until their alert methods run again.
        SQLiteDatabase db = getWritableDatabase();
        //changeVer == 0 - не требует изменений
        if (id == 0) id = maxID + 1;
        db.execSQL("INSERT OR REPLACE INTO CLIENTS (clientID, fullname, family, fname, changeVer ) VALUES ("
                + id + "," + fullName + "," + data.family + "," + data.fName + "," + ver + ")");
        if (data.name2.length() > 0) {
            data.name2 = data.name2.replace('\'', '`');
            data.name2 = "'" + data.name2 + "'";
        } else
            data.name2 = "NULL";
        db.execSQL("UPDATE CLIENTS SET name2=" + data.name2 + " WHERE clientID=" + id);
        db.execSQL("UPDATE CLIENTS SET phone1=?,phone2=? WHERE clientID="+id,
                new Object[]{ nullIfEmpty(data.phone1), nullIfEmpty(data.phone2) });

        db.execSQL("UPDATE CLIENTS SET birth1=? WHERE clientID="+id,
                new Object[]{ nullIfEmpty(data.birth1) });

        db.execSQL("UPDATE CLIENTS SET spravka_end=? WHERE clientID="+id,
                new Object[]{ nullIfEmpty(data.spravka) });

        if (data.email.length() > 0) {
            data.email = data.email.replace('\'', '`');
            data.email = "'" + data.email + "'";
        } else
            data.email = "NULL";
        db.execSQL("UPDATE CLIENTS SET email="+data.email+" WHERE clientID="+id);

        // hashX is the Java hashCode of the time text, the same value setLesson stores as
        // timeHash, so the texts must match exactly: "9:00" and "09:00" give different hashes.
        if((data.timeMon != null) && (data.timeMon.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeMon=?, hashMon="+data.timeMon.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeMon });
        else
            db.execSQL("UPDATE CLIENTS SET timeMon=NULL, hashMon=0 WHERE clientID="+id);
        if((data.timeTue != null) && (data.timeTue.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeTue=?, hashTue="+data.timeTue.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeTue });
        else
            db.execSQL("UPDATE CLIENTS SET timeTue=NULL, hashTue=0 WHERE clientID="+id);
        if((data.timeWed != null) && (data.timeWed.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeWed=?, hashWed="+data.timeWed.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeWed });
        else
            db.execSQL("UPDATE CLIENTS SET timeWed=NULL, hashWed=0 WHERE clientID="+id);
        if((data.timeThr != null) && (data.timeThr.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeThr=?, hashThr="+data.timeThr.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeThr });
        else
            db.execSQL("UPDATE CLIENTS SET timeThr=NULL, hashThr=0 WHERE clientID="+id);
        if((data.timeFri != null) && (data.timeFri.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeFri=?, hashFri="+data.timeFri.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeFri });
        else
            db.execSQL("UPDATE CLIENTS SET timeFri=NULL, hashFri=0 WHERE clientID="+id);
        if((data.timeSat != null) && (data.timeSat.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeSat=?, hashSat="+data.timeSat.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeSat });
        else
            db.execSQL("UPDATE CLIENTS SET timeSat=NULL, hashSat=0 WHERE clientID="+id);
        if((data.timeSun != null) && (data.timeSun.length() > 0))
            db.execSQL("UPDATE CLIENTS SET timeSun=?, hashSun="+data.timeSun.hashCode()+" WHERE clientID="+id, new Object[]{ data.timeSun });
        else
            db.execSQL("UPDATE CLIENTS SET timeSun=NULL, hashSun=0 WHERE clientID="+id);

        if (data.address.length() > 0) {
            data.address = data.address.replace('\'', '`');
            data.address = "'" + data.address + "'";
        } else
            data.address = "NULL";
        db.execSQL("UPDATE CLIENTS SET addr="+data.address+" WHERE clientID="+id);

        //need contact
        if(data.needContact != 0) data.needContact = 1;
        // Any non-zero needContact is stored as 1, matching the flagNeedContact=1 test in
        // setAlertNeedContact.
        db.execSQL("UPDATE CLIENTS SET flagNeedContact="+data.needContact+" WHERE clientID="+id);

        db.execSQL("UPDATE CLIENTS SET hidden="+data.hidden+" WHERE clientID="+id);

        db.execSQL("UPDATE CLIENTS SET type="+data.type+" WHERE clientID="+id);

        if (data.notes.length() > 0) {
            data.notes = data.notes.replace('\'', '`');
            data.notes = "'" + data.notes + "'";
        } else
            data.notes = "NULL";
        db.execSQL("UPDATE CLIENTS SET notes="+data.notes+" WHERE clientID="+id);

        // stop
        if ((data.stopEndDate != null) && (data.stopEndDate.length() > 0) && (data.stopEndDate.compareTo("0") != 0)) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.y");
                Date d = sdf.parse(data.stopEndDate);
                db.execSQL("UPDATE CLIENTS SET stopDateEnd=" + d.getTime() + " WHERE clientID=" + id);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else db.execSQL("UPDATE CLIENTS SET stopDateEnd=0 WHERE clientID="+id);
        if ((data.stopNotes != null) && (data.stopNotes.length() > 0)) {
            data.stopNotes = data.stopNotes.replace('\'', '`');
            data.stopNotes = "'" + data.stopNotes + "'";
        } else
            data.stopNotes = "NULL";
        db.execSQL("UPDATE CLIENTS SET stopDateNotes="+data.stopNotes+" WHERE clientID="+id);

        db.close();
        // Runs after close and opens its own database, recomputing bit 4 for every client, not
        // only this one.
        setAlertSpravka();
        return id;
    }

    /**
     * Maps null and "" to null so that a bound parameter stores SQL NULL.
     */
    private static String nullIfEmpty(String value) {
        return (value != null && value.length() > 0) ? value : null;
    }

    /**
     * Пометка ученика удалённым
     * @param id
     */
    public void deleteClient(Integer id) {
        // Marks the client deleted and pending; lessons and group links are left as they are.
        execSQL("UPDATE CLIENTS SET deleted=1, changeVer=1 WHERE clientID="+id );
    }

    /**
     * Изменение группы - добавляются списком новые и убираются старые
     * клиенты, которых нет в списке
     * @param groupID
     * @param clients
     */
    public void setGroupClients(int groupID, List<Integer> clients) {
        // Sets the stored group to exactly the given list: IDs found in both lists are removed
        // from both, what is left of the stored links is marked deleted, and what is left of
        // clients is inserted. For stored [1,2,3] and new [2,3,4], client 1 is marked deleted and
        // 4 is inserted. The caller's list is changed and holds only the added IDs afterwards.
        if ((groupID == 0) || (clients == null))
            return;

        List<Integer> delList = getGroupClients(groupID);
        for (int i=delList.size()-1; i>=0; i--) {
            Integer cl = delList.get(i);
            for (int j=clients.size()-1; j>=0; j--) {
                Integer g = clients.get(j);
                if (cl.equals(g)) {
                    // cl and g are Integer objects, so remove takes the overload that removes by
                    // value, not by index.
                    delList.remove(cl);
                    clients.remove(g);
                    break;
                }
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        for (Integer cl : delList) {
            db.execSQL("UPDATE CLIENT_GRP SET deleted=1,changeVer=1 WHERE groupID=" + groupID + " AND clientID=" + cl);
        }
        for (Integer cl : clients) {
            db.execSQL("INSERT INTO CLIENT_GRP (groupID, clientID, changeVer) VALUES ("+groupID+", "+cl+",1)");
        }
        db.close();
    }

    /**
     * Добавление клиента в группу
     * @param groupID
     * @param clientID
     * @param ver changeVer для флага измения
     */
    public void addGroupClient(int groupID, int clientID, int ver) {
        // Inserts without checking for an existing link; ver is written as changeVer.
        execSQL("INSERT INTO CLIENT_GRP (groupID, clientID, changeVer) VALUES ("+groupID+", "+clientID+","+ver+")");
    }

    public void clearGroupChanged(Integer id) {
        // The ID is a ROWID as returned by getGroupChanged, not a groupID.
        execSQL("UPDATE CLIENT_GRP SET changeVer=0 WHERE ROWID=" + id);
    }

    /**
     * Returns the ROWID of the first pending link, which getGroupID, getGroupClientID and
     * getGroupDeleted then read; 0 when nothing is pending.
     */
    public Integer getGroupChanged() {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE changeVer>0 LIMIT 1", null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    public Integer getGroupID(Integer id) {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT groupID FROM CLIENT_GRP WHERE ROWID=" + id, null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    public Integer getGroupClientID(Integer id) {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE ROWID=" + id, null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    public Integer getGroupDeleted(Integer id) {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT deleted FROM CLIENT_GRP WHERE ROWID=" + id, null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Возврат всех неудалённых клиентов группы
     * @param id
     * @return
     */
    public List<Integer> getGroupClients(int id) {
        // Lists the clients of one group from links with deleted=0, in no set order.
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE deleted=0 AND groupID="+id, null);
        try {
            while (c.moveToNext())
                result.add(c.getInt(0));
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Проверить возможность удаления группы. Проверяется
     * наличие проведённых занятий
     * @param groupID
     * @return true - можно удалять
     */
    public boolean canDeleteGroup(int groupID) {
        // Any lesson row whose clientID equals the group ID blocks deletion, deleted lessons
        // included.
        boolean result = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE clientID="+groupID, null);
        try {
            if (c.moveToNext())
                result = false;
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Список ROWID всех неудалённых записей CLIENT_GRP
     * @return
     */
    public List<Integer> getGroupClientsList() {
        List<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE deleted=0", null);
        try {
            while (c.moveToNext())
                ids.add(c.getInt(0));
        } finally {
            c.close();
        }
        db.close();
        return ids;
    }

    /**
     * field must be a real CLIENT_GRP column; rowId is a ROWID, and conversion follows
     * getTrainerField.
     */
    public String getGroupClientsField(int rowId, String field) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+field+" FROM CLIENT_GRP WHERE ROWID = " + rowId;
        String result = null;
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                if (!c.isNull(0)) {
                    int type = c.getType(0);
                    if (type == Cursor.FIELD_TYPE_STRING) {
                        result = c.getString(0);
                    } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                        Integer iresult = c.getInt(0);
                        result = iresult.toString();
                    } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                        Float iresult = c.getFloat(0);
                        result = iresult.toString();
                    }
                }
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    //------------------ PAYMENTS -----------------------------

    /**
     * Creates a payment when paymentID is 0, or replaces one, and returns its ID; ver goes into
     * changeVer. It returns 0 when the max ID lookup fails, data is null or clientID is 0.
     */
    public int setPayment(int paymentID, PaymentData data, int ver) {
        // The replace below writes only payID, clientID and changeVer, so every other column is
        // back at its default before the UPDATEs refill it; data.notes is used without a null
        // check.
        int maxID = getMaxPaymentID();
        if ((maxID < 0) || (data == null) || (data.clientID == 0))
            return 0;

        SQLiteDatabase db = getWritableDatabase();
        if (paymentID == 0) paymentID = maxID + 1;
        db.execSQL("INSERT OR REPLACE INTO OPLATA (payID, clientID, changeVer ) VALUES (?,?,?)",
                new Object[]{paymentID, data.clientID, ver});
        try {
            // A date that does not parse as dd.MM.y leaves payDate at its default.
            Date dateParsed = new SimpleDateFormat("dd.MM.y").parse(data.date);
            db.execSQL("UPDATE OPLATA SET payDate=? WHERE payID=?", new Object[]{dateParsed.getTime(), paymentID});
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example a refund (typeID -1) with sum "500" is stored as -500.
        double sum = 0;
        if ((data.sum != null) && (data.sum.length() > 0)) {
            try {
                sum = Double.parseDouble(data.sum);
                // refunds (typeID -1) are stored as negative sums
                if ((data.typeID == -1) && (sum > 0)) sum = -sum;
            } catch (NumberFormatException e) {
                // an unparsable sum is stored as 0
            }
        }
        // A refund never allows transfer and points at the refunded payment through returnID.
        boolean refund = (data.typeID == -1);
        // The given info wins; otherwise one of two fixed labels is chosen by whether this is a
        // refund.
        String info = (data.info != null) && (data.info.length() > 0) ? data.info : (refund ? "Возврат" : "Оплата");
        String notes = data.notes.length() > 0 ? data.notes : null;
        db.execSQL("UPDATE OPLATA SET userID=?, paySum=?, cntSession=?, type=?, allowTransfer=?, returnID=?, info=?, notes=? WHERE payID=?",
                new Object[]{data.userID, sum, data.cntSessions, data.typeID, refund ? 0 : data.allowTransfer,
                        refund ? data.refundPayID : 0, info, notes, paymentID});
        // -1 means "not given": the column keeps the default 0 from the replace.
        if (data.cntDoneSessions != -1)
            db.execSQL("UPDATE OPLATA SET doneSession=? WHERE payID=?", new Object[]{data.cntDoneSessions, paymentID});
        if (data.flagDone != -1)
            db.execSQL("UPDATE OPLATA SET flagDone=? WHERE payID=?", new Object[]{data.flagDone, paymentID});

        // the lessons of this payment take its session count
        db.execSQL("UPDATE LESSONS SET lessonPaid=?, changeVer=1 WHERE payID=?", new Object[]{data.cntSessions, paymentID});
        db.close();
        return paymentID;
    }

    /**
     * Always returns an item, even with no matching row; then only the ID is set. NULL columns
     * leave the item's defaults.
     */
    public ItemPayment getPaymentItem(Integer paymentID) {
        // payDate is passed on as a double, and paySum both as text from String.valueOf and as a
        // number.
        ItemPayment ret = new ItemPayment();
        ret.setID(paymentID);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cr = db.rawQuery("SELECT payDate, paySum, info, clientID, type, cntSession, doneSession, flagDone FROM OPLATA WHERE payID = ?",
                new String[]{String.valueOf(paymentID)});
        try {
            if (cr.moveToNext()) {
                if (!cr.isNull(2)) ret.setInfo(cr.getString(2));
                if (!cr.isNull(1)) {
                    ret.setSum(String.valueOf(cr.getDouble(1)));
                    ret.setSumValue(cr.getDouble(1));
                }
                if (!cr.isNull(0)) ret.setDate(cr.getDouble(0));
                if (!cr.isNull(3)) ret.setClientID(cr.getInt(3));
                if (!cr.isNull(4)) ret.setType(cr.getInt(4));
                if (!cr.isNull(5)) ret.setCntSessions(cr.getInt(5));
                if (!cr.isNull(6)) ret.setDoneSessions(cr.getInt(6));
                if (!cr.isNull(7)) ret.setFlagDone(cr.getInt(7));
            }
        } finally {
            cr.close();
        }
        db.close();
        return ret;
    }

    //------------------ PAYMENT TYPES -----------------------------

    /**
     * Установка данных в таблицу
     * @param typeID
     * @param type
     * @param ver
     * @return
     */
    public int setPaytype(int typeID, PaytypeData type, int ver) {
        // Returns 0 when the max lookup fails or the name is null or empty; typeID 0 becomes
        // MAX(typeID)+1. The replace resets hidden and deleted to 0, so saving a deleted type
        // restores it. type.notes is changed in place into an SQL literal and must be non-null.
        int maxID = getMaxPaytypeID();
        if ((maxID < 0) || (type == null) || (type.name == null) || (type.name.length() == 0))
            return 0;

        SQLiteDatabase db = getWritableDatabase();
        String name = "'" + type.name.replace('\'', '`') + "'";
        //changeVer == 0 - не требует изменений
        if (typeID == 0) typeID = maxID + 1;
        db.execSQL("INSERT OR REPLACE INTO PAY_TYPE (typeID, payName, changeVer ) VALUES ("
                + typeID + "," + name + "," + ver + " );");

        if (type.notes.length() > 0) {
            type.notes = type.notes.replace('\'', '`');
            type.notes = "'" + type.notes + "'";
        } else
            type.notes = "NULL";
        db.execSQL("UPDATE PAY_TYPE SET notes="+type.notes+" WHERE typeID="+typeID );

        db.execSQL("UPDATE PAY_TYPE SET cntSession="+type.cntSessions+" WHERE typeID="+typeID );

        db.execSQL("UPDATE PAY_TYPE SET allowTransfer="+type.allowTransfer+" WHERE typeID="+typeID );

        double dSum = 0;
        if ((type.sum != null) && (type.sum.length() > 0)) {
            try {
                dSum = Double.parseDouble(type.sum);
            } catch (NumberFormatException e) {
                // invalid sum is stored as 0
            }
        }
        db.execSQL("UPDATE PAY_TYPE SET paySum="+dSum+" WHERE typeID="+typeID );

        // hidden -1 leaves the 0 set by the replace.
        if (type.hidden != -1) {
            db.execSQL("UPDATE PAY_TYPE SET hidden="+type.hidden+" WHERE typeID="+typeID );
        }

        db.close();
        return typeID;
    }

    /**
     * Clears the pending mark after the type has been sent.
     */
    public void clearPayTypeChanged(Integer id) {
        execSQL("UPDATE PAY_TYPE SET changeVer=0 WHERE typeID=" + id);
    }

    /**
     * Returns the first pending typeID, or 0.
     */
    public Integer getPayTypeChanged() {
        Integer result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT typeID FROM PAY_TYPE WHERE changeVer>0 LIMIT 1", null);
        try {
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * paySum comes back as String.valueOf of a double, e.g. 1200 becomes "1200.0", which
     * setPaytype parses back with Double.parseDouble.
     */
    public PaytypeData getPaytypeData(int id) {
        PaytypeData result = new PaytypeData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT payName,paySum,cntSession,allowTransfer,notes,hidden,deleted FROM PAY_TYPE WHERE typeID = "+id, null);
        try {
            if (c.moveToNext()) {
                if(!c.isNull(0)) result.name = c.getString(0);
                if(!c.isNull(1)) result.sum = String.valueOf(c.getDouble(1));
                if(!c.isNull(2)) result.cntSessions = c.getInt(2);
                if(!c.isNull(3)) result.allowTransfer = c.getInt(3);
                if(!c.isNull(4)) result.notes = c.getString(4);
                result.hidden = c.getInt(5);
                result.deleted = c.getInt(6);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Sorted by payName; hidden types are included, deleted ones are not.
     */
    public List<Integer> getPaytype() {
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT typeID FROM PAY_TYPE WHERE deleted=0 ORDER BY payName;", null);
        try {
            while (c.moveToNext())
                result.add(c.getInt(0));
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Creates a salary payment when salaryID is 0, or replaces one, and returns its ID; ver goes
     * into changeVer. It returns 0 when the max ID lookup fails, data is null or personID is 0.
     */
    public int setSalary(int salaryID, SalaryData data, int ver) {
        // One INSERT OR REPLACE with every value bound; deleted and type are not listed and return
        // to their defaults. data.notes and data.info are used without null checks.
        int maxID = getMaxSalaryID();
        if ((maxID < 0) || (data == null) || (data.personID == 0))
            return 0;

        SQLiteDatabase db = getWritableDatabase();
        if (salaryID == 0) salaryID = maxID + 1;
        // empty notes and info are stored as NULL
        String notes = data.notes.length() > 0 ? data.notes : null;
        String info = data.info.length() > 0 ? data.info : null;
        db.execSQL("INSERT OR REPLACE INTO TRAINER_SALARY (salaryID, trainerID, payDate, userID, salarySum, notes, info, changeVer )"
                        + " VALUES (?,?,?,?,?,?,?,?)",
                new Object[]{salaryID, data.personID, data.date, data.userID, data.sum, notes, info, ver});
        db.close();
        return salaryID;
    }

    /**
     * Returns null when TRAINER_SALARY has no rows.
     */
    public String[] getSalaryColumnNames(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT * FROM TRAINER_SALARY LIMIT 1";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String[] res = null;
        try {
            if (cursor.moveToNext()) {
                res = cursor.getColumnNames();
            }
        } finally {
            cursor.close();
        }

        db.close();
        return res;
    }

    /**
     * fName must be a real TRAINER_SALARY column; conversion follows getTrainerField.
     */
    public  String getSalaryField(int fID, String fName){
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT "+fName+" FROM TRAINER_SALARY WHERE salaryID = " + fID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String res = null;
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    int tp = cursor.getType(0);

                    if(tp == Cursor.FIELD_TYPE_STRING){
                        res = cursor.getString(0);
                    } else {
                        if(tp == Cursor.FIELD_TYPE_INTEGER){
                            res = (Integer.valueOf(cursor.getInt(0))).toString();
                        } else if(tp == Cursor.FIELD_TYPE_FLOAT){
                            res = (Float.valueOf(cursor.getFloat(0))).toString();
                        }
                    }

                }

            }
        } finally {
            cursor.close();
        }

        db.close();
        return res;
    }


    /***************** работа с таблицей LESSONS **********************************/
    // убрать отметку изменения занятия (поле changeVer)
    public void clearLessonChanged(Integer lID){
        execSQL("UPDATE LESSONS SET changeVer=0 WHERE lessonID="+lID);
    }

    // поиск первого измененного занятия
    public Integer getLessonChanged(){
        // Returns 0 when nothing is pending; pair with clearLessonChanged.
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE changeVer>0 LIMIT 1";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        Integer res = 0;
        try {
            if (cursor.moveToNext()) {
                res = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        db.close();
        return res;
    }
    // запись из LessonData в таблицу LESSONS
    public int setLesson(int lID, LessonData ld, int changeVer){
        // Returns 0 when the max lookup fails or ld is null; lID 0 becomes MAX(lessonID)+1. The
        // replace writes only lessonID, clientID and changeVer, so deleted, flagDone, doneSum,
        // inviteSent and the rest go back to defaults before the UPDATEs. ld.notes is changed in
        // place into an SQL literal. When clientID or trainerID is non-zero and changeVer is
        // non-zero, ld.time must not be null, since its hashCode is used below.
        int mxID = this.getMaxLessonID();
        if(mxID < 0 || ld == null )
            return 0;

        SQLiteDatabase db = this.getWritableDatabase();

        if(lID==0){
            lID = ++mxID;
        }
         // добавить или заменить запись
       db.execSQL("INSERT OR REPLACE INTO LESSONS (lessonID, clientID, changeVer ) VALUES ("+lID+","+ld.clientID+","+changeVer+");");

        // Stays 0 if ld.date does not parse, and the conflict updates below then compare against
        // lessonDate 0.
        long lDate=0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.y");
            // Parsing dd.MM.y gives local midnight, the same value makeDefaultLessons and
            // setAlertNeedContact compare lessonDate with.
            lDate = sdf.parse(ld.date).getTime();

            // дата занятия
            db.execSQL("UPDATE LESSONS SET lessonDate=" + lDate + " WHERE lessonID=" + lID);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // время занятия
        if(ld.time!=null)
            db.execSQL("UPDATE LESSONS SET lessonTime=?, timeHash="+ld.time.hashCode()+" WHERE lessonID="+lID, new Object[]{ld.time});

      //  ID тренера
        db.execSQL("UPDATE LESSONS SET trainerID="+(ld.trainerID)+"  WHERE lessonID="+lID);

       // ID оплаты ученика
        db.execSQL("UPDATE LESSONS SET payID="+(ld.payID)+"  WHERE lessonID="+lID);

        // ID группового занятия
        db.execSQL("UPDATE LESSONS SET grpLessonID="+(ld.grpLessonID)+"  WHERE lessonID="+lID);

        // количество оплаченных занятий
        db.execSQL("UPDATE LESSONS SET lessonPaid="+(ld.lessonsPaid)+"  WHERE lessonID="+lID);

       // состояние проведения
        if(ld.done!=0)
            db.execSQL("UPDATE LESSONS SET flagDone="+ld.done+"  WHERE lessonID="+lID);

        // номер занятия в пределах количества
        if(ld.payID!=0 && ld.lessonsNum==0 && changeVer!=0){
            // Renumbers every non-deleted lesson of the payment, this one included, ordered by
            // date and then by time text. With lessonsPaid 4 and five lessons, the first four get
            // numbers 1 to 4 and the fifth is detached from the payment.
            Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND payID = " + ld.payID + " ORDER BY lessonDate, lessonTime;", null);
            List<Integer> lst = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    lst.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
            // расчет порядкового номера занятий, оплаченных платежом
            for (int li=0; li<lst.size(); li++) {
                Integer lI = lst.get(li);
                int lLsnNum=li+1;
                if(lLsnNum <= ld.lessonsPaid)
                    db.execSQL("UPDATE LESSONS SET lessonNum="+lLsnNum+",changeVer=1  WHERE lessonID="+lI);
                else // убрать платеж из записи о занятии
                    db.execSQL("UPDATE LESSONS SET payID=0, lessonNum=0, lessonPaid=0, changeVer=1 WHERE lessonID="+lI);
            }
        } else if(ld.lessonsNum != 0) {
            // просто вписать переданное значение
            db.execSQL("UPDATE LESSONS SET lessonNum=" + (ld.lessonsNum) + " WHERE lessonID=" + lID);
        }

        // оплаченная сумма
        if(ld.doneSum!=0)
            db.execSQL("UPDATE LESSONS SET doneSum="+ld.doneSum+" WHERE lessonID="+lID);

            //примечания т.е. комменты
        if(ld.notes!=null && ld.notes.length()>0) {
            //очистить от одинарных кавычек
            ld.notes = ld.notes.replace('\'', '`');
            ld.notes = "'"+ld.notes+"'";
        }
        else {
            ld.notes = "NULL";
        }
        db.execSQL("UPDATE LESSONS SET notes=" + ld.notes + " WHERE lessonID=" + lID);

        // для индивидуального ученика скрыть все другие занятия с такой же датой и временем
       if(ld.clientID != 0 && changeVer!=0)
        {
            // Another undone, non-deleted-or-not lesson of the same client at the same date and
            // time hash is marked deleted, so the client keeps one booking per slot.
            db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lDate + " AND timeHash=" + ld.time.hashCode() + " AND lessonID<>" + lID + " AND flagDone=0 AND clientID=" + ld.clientID);
        }

        // для тренера скрыть все другие занятия с тренером с такой же датой и временем
        if(ld.trainerID != 0 && changeVer!=0)
        {
            // Runs for any lesson with a trainer, including one with a client, so booking a client
            // with a trainer removes that trainer's empty slot at the same date and time.
            db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lDate + " AND timeHash=" + ld.time.hashCode() + " AND lessonID<>" + lID + " AND flagDone=0 AND clientID=0 AND trainerID="+ld.trainerID );
        }
        db.close();

        return lID;

    }


    //получение списка всех ID занятий для переданного ID группового занятия
    public List<Integer> getLessonsForGroup(int lID){
        // Lists the non-deleted member lessons whose grpLessonID points at the given group lesson.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID="+lID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        try{
            while (cursor.moveToNext())
                lst.add(cursor.getInt(0));
        }
        finally {
            cursor.close();
        }
        db.close();
        return lst;
    }


    // перенос занятия на новую дату+время
    public void setLessonDate(int lID, long date, String time ){
        // Any zero or empty argument makes this do nothing; the lesson is moved and marked
        // pending, but its numbering and clashes are not recomputed as setLesson does.
        if(lID!=0 && date != 0 && time != null && time.length() != 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE LESSONS SET changeVer=1, lessonDate=" + date + ", lessonTime=?, timeHash="+time.hashCode()+" WHERE lessonID = " + lID, new Object[]{time});
            db.close();
        }
    }

    // проставляет занятия по расписанию для тренера
    public int setLessonsFromTeplate(long date, int trID){
        // Creates one client-less lesson for trainer trID at each time of the trainer's schedule
        // for the weekday of date, skipping times where getLessonAtTime finds a lesson for this
        // trainer, and returns how many were created. date must be the local-midnight value
        // setLesson stores, because getLessonAtTime compares lessonDate for equality.
        if(date == 0)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date cDate = calendar.getTime();
        int dayN = 0;                   // сквозной день недели 1 - понедельник
        int weekDN = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Saturday as 7; this maps to Monday 1 through Sunday 7,
        // so Calendar.SUNDAY becomes 7.
        switch (weekDN) {
            case Calendar.MONDAY:
                dayN = 1;
                break;
            case Calendar.TUESDAY:
                dayN = 2;
                break;
            case Calendar.WEDNESDAY:
                dayN = 3;
                break;
            case Calendar.THURSDAY:
                dayN = 4;
                break;
            case Calendar.FRIDAY:
                dayN = 5;
                break;
            case Calendar.SATURDAY:
                dayN = 6;
                break;
            case Calendar.SUNDAY:
                dayN = 7;
                break;
        }

        String timeLst = this.getTrainerSchedule(trID, dayN);
        // An empty or missing schedule returns 0 before the date is marked done.
        if(timeLst == null || timeLst.length()==0)
            return 0;

        String dtStr = new SimpleDateFormat("dd.MM.yyyy").format(cDate);

        // Times are split on commas without trimming, so "09:00, 10:00" yields " 10:00", a
        // different lessonTime and timeHash from "10:00".
        String[] arrTime = timeLst.split(",");
        int res = 0;
        for (int i=0; i< arrTime.length; i++)
        {
            String timeStr = arrTime[i];
            int ex_LessonID = getLessonAtTime(date, timeStr, trID);

            if(ex_LessonID==0){
                LessonData lsnData = new LessonData();
                lsnData.date=dtStr;
                lsnData.time=timeStr;
                lsnData.trainerID=trID;
                setLesson(0, lsnData, 1);

                res++;
            }
        }

        // всe занятия в индивидуальном графике тренера проставлены
        setLessonTrainerDONE(date, trID);

        return res;


    }

    // проставление занятий по шаблонам занятий и графику работы тренеров
    // 1 - Понедельник
    public int setLessonsFromTeplate_1(long date, int dN){
        // Creates lessons at date from the weekday's templates: with no working trainers that day,
        // one trainer-less lesson per template time; otherwise one lesson per trainer whose
        // schedule text contains the template time. Existing lessons are found with
        // getLessonAtTime and skipped, and the return value counts the new ones. Schedule times
        // without a template are not created here, and no done mark is written.
        if(date == 0)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date cDate = calendar.getTime();
        int weekDN=0;               // день недели, 1 - Понедельник
        SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy" );

        // dN 0 derives the weekday from date; any other value is used as given.
        if(dN==0){  // нужно определить день недели
            int dayN = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayN == Calendar.SUNDAY) {
                weekDN = 7;
            } else if (dayN == Calendar.MONDAY) {
                weekDN = 1;
            } else if (dayN == Calendar.TUESDAY) {
                weekDN = 2;
            } else if (dayN == Calendar.WEDNESDAY) {
                weekDN = 3;
            } else if (dayN == Calendar.THURSDAY) {
                weekDN = 4;
            } else if (dayN == Calendar.FRIDAY) {
                weekDN = 5;
            } else if (dayN == Calendar.SATURDAY) {
                weekDN = 6;
            }
        } else
            weekDN = dN;

        // получить список ID шаблонов занятий для дня недели
        List<Integer> tIDs = getLessonsTemplates(weekDN);
        if(tIDs == null || tIDs.size()==0)
            return 0;

        // получить всех тренеров которые работают в этот день недели
        List<Integer> trIDs = getTrainersForWeekDay(weekDN);

        // alsTr runs in step with trIDs, so index i gives the schedule of trainer i.
        List<String> alsTr = new ArrayList<String>();
       for (Integer trId : trIDs) {
            String trStr = getTrainerSchedule(trId, weekDN);
            if(trStr == null)
                trStr = "";
            alsTr.add(trStr);
        }

        String dtStr = sdf.format(cDate);
        SimpleDateFormat sdf_s = new SimpleDateFormat( "HH:mm");

        int res = 0;
        for (Integer tID : tIDs ) {
            String timeStr = this.getLessonTemplateBeg(tID);
            if(timeStr == null || timeStr.length()==0)
                continue;

            if(trIDs.size()==0){
                // записать без тренера
                int ex_LessonID = getLessonAtTime(date, timeStr, 0);

                if(ex_LessonID==0){
                    LessonData lsnData = new LessonData();
                    lsnData.date=dtStr;
                    lsnData.time=timeStr;
                    setLesson(0, lsnData, 1);

                    res++;
                }
                continue;
            }

            for(int i=0; i<trIDs.size(); i++){
                String trTm = alsTr.get(i);
                // contains is a substring test, so the template time must appear verbatim inside
                // the trainer's schedule text.
                if(trTm.length()==0 || !trTm.contains(timeStr))
                    continue;

                Integer trID = trIDs.get(i);
                int ex_LessonID = getLessonAtTime(date, timeStr, trID);

                if(ex_LessonID==0)
                {
                    LessonData lsnData = new LessonData();
                    lsnData.date=dtStr;
                    lsnData.time=timeStr;
                    lsnData.trainerID=trID;
                    setLesson(0, lsnData, 1);

                    res++;
                }
            }
        }

        return res;


    }

    // выяснить ID занятий на указанное время
    public List<Integer> getLessonsAtTime(long date, String time){
        // Matches on timeHash rather than the text and includes group lessons; time must not be
        // null.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND lessonDate="+date+" AND timeHash="+time.hashCode();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        try {
            while (cursor.moveToNext()){
                lst.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return lst;

    }

    // выясняет есть ли строка для тренера с указанной датой и временем, возвращает есть:номер занятия нет:ноль и тренер
    public int getLessonAtTime(long date, String time, Integer trID){
        // Matches lessonTime text exactly through a bound parameter and skips group members and
        // deleted rows. trID 0 means any trainer, not a lesson without one.
        SQLiteDatabase db = this.getReadableDatabase();
        String q1 = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate="+date+" AND lessonTime=? AND trainerID="+trID+" LIMIT 1";
        String q2 = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate="+date+" AND lessonTime=? LIMIT 1";
        String sqlQuery = (trID==0) ? q2:q1;

        Cursor cursor = db.rawQuery(sqlQuery, new String[]{time});
        int res = 0;
        try {
            if(cursor.moveToNext())
                res=cursor.getInt(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    /**
     * Unlike getLessonAtTime, this also returns deleted lessons and group members, and ignores the
     * trainer.
     */
    public int getLessonAtTime_OLD(long date, String time){
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE lessonDate=" + date + " AND lessonTime=? LIMIT 1";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{time});

        int res = 0;
        try {
            if(cursor.moveToNext())
                res=cursor.getInt(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    public LessonData getLessonData(int lID){
        // Returns null for ID 0 and a LessonData with its defaults when no row matches.
        // lessonPaid, timeHash and inviteSent are not read, so they are not carried into the
        // result.
        if(lID==0)
            return null;

        SQLiteDatabase db = this.getReadableDatabase();
        LessonData res = new LessonData();
        String sqlQuery = "SELECT lessonID,lessonDate,lessonTime,clientID,trainerID,payID,flagDone,lessonNum,notes,grpLessonID,doneSum,deleted FROM LESSONS WHERE lessonID = " + lID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToNext()) {
                if(!cursor.isNull(0)){
                    res.lessonID=cursor.getInt(0);
                }
                if(!cursor.isNull(1)){
                    // Both forms are kept: dateLong as stored and date as dd.MM.yyyy text, the
                    // form setLesson parses.
                    res.dateLong=cursor.getLong(1);
                    String dd = "dd.MM.yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat( dd );
                    Date dt = new Date();
                    dt.setTime(res.dateLong);
                    res.date = sdf.format(dt);
                }
                if(!cursor.isNull(2)){
                    res.time=cursor.getString(2);
                }
                if(!cursor.isNull(3)){
                    res.clientID=cursor.getInt(3);
                }
                if(!cursor.isNull(4)){
                    res.trainerID=cursor.getInt(4);
                }
                if(!cursor.isNull(5)){
                    res.payID=cursor.getInt(5);
                }

                if(!cursor.isNull(6)){
                    res.done=cursor.getInt(6);
                }

                if(!cursor.isNull(7)){
                    res.lessonsNum=cursor.getInt(7);
                }

                if(!cursor.isNull(8)){
                    res.notes=cursor.getString(8);
                }

                if(!cursor.isNull(9)){
                    res.grpLessonID=cursor.getInt(9);
                }
                res.doneSum=cursor.getFloat(10);
                res.deleted=cursor.getInt(11);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    // дата не указана - вернуть все занятия
    public  List<Integer>getLessonList(long  date){
        // With a date, group members are left out and lessons are sorted by time text; with date
        // 0, every non-deleted lesson is listed, group members included.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = (date != 0) ? "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate="+date+" ORDER BY lessonTime;" : "SELECT lessonID FROM LESSONS WHERE deleted=0 ORDER BY lessonDate, lessonTime;";

        Cursor cursor = db.rawQuery(sqlQuery, null);
        try {
            while (cursor.moveToNext()){
                lst.add(cursor.getInt(0));
            }
        }
        finally {
            cursor.close();
        }
        db.close();
        return lst;
    }

    // получить список индивидуальных занятий тренера за период
    public List<Integer> getLessonsForTrainers(Integer trainerID, long lDateFrom, long lDateTo)
    {
        // Both bounds are inclusive; clientID > 0 leaves out empty trainer slots, and the newest
        // lessons come first.
        List<Integer> lessonList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql_cmd = "SELECT lessonID " +
                "FROM LESSONS " +
                "WHERE deleted=0 AND grpLessonID=0 AND trainerID="+trainerID+" AND clientID > 0 " +
                "AND lessonDate >= "+lDateFrom+" " +
                "AND lessonDate <= "+lDateTo + " " +
                "ORDER BY lessonDate DESC, lessonTime DESC";

        Cursor cursor = db.rawQuery(sql_cmd, null);
        try {
            while (cursor.moveToNext())
                lessonList.add(cursor.getInt(0));
        } finally {
            cursor.close();
        }
        db.close();
        return lessonList;

    }


    public  List<Integer> getLessonsForClient(Integer cID){
        // Non-deleted lessons of one client, newest first.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="+ cID +" ORDER BY lessonDate DESC, lessonTime DESC;";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        try{
            while (cursor.moveToNext()){
                lst.add(cursor.getInt(0));
            }
        }
        finally {
            cursor.close();
        }
        db.close();
        return lst;
    }

    public  List<Integer> getLessonsForClientNotDone(Integer cID, long lDate){
        // With lDate 0 every undone lesson is listed; otherwise only those strictly before lDate.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String aLessons = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="+ cID +" AND flagDone=0 ORDER BY lessonDate DESC, lessonTime DESC;";
        String ndLessons = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="+ cID +" AND flagDone=0 AND lessonDate<"+lDate+" ORDER BY lessonDate DESC, lessonTime DESC;";
        String sqlQuery = (lDate != 0) ? ndLessons:aLessons;

        Cursor cursor = db.rawQuery(sqlQuery, null);
        try{
            while (cursor.moveToNext()){
                lst.add(cursor.getInt(0));
            }
        }
        finally {
            cursor.close();
        }
        db.close();
        return lst;
    }

    public  List<Integer> getLessonsForPayment(Integer lID, boolean desct){
        // Includes deleted lessons; ascending mode sorts dates up but times within a day down,
        // while desct sorts both down.
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sQuery = "SELECT lessonID FROM LESSONS WHERE payID="+ lID +" ORDER BY lessonDate ASC, lessonTime DESC;";
        String sQueryR = "SELECT lessonID FROM LESSONS WHERE payID="+ lID +" ORDER BY lessonDate DESC, lessonTime DESC;";

        String sqlQuery = desct ? sQueryR:sQuery;
        Cursor cursor = db.rawQuery(sqlQuery, null);

        try {
            while (cursor.moveToNext()){
                lst.add(cursor.getInt(0));
            }

        } finally {
            cursor.close();
        }
        db.close();
        return lst;
    }

    public String getLessonField(int lessonID, String fName){
        // fName must be a real LESSONS column; conversion follows getTrainerField.
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT "+fName+" FROM LESSONS WHERE lessonID = " + lessonID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String res = null;

        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    int tp = cursor.getType(0);

                    if(tp == Cursor.FIELD_TYPE_STRING){
                        res = cursor.getString(0);
                    } else {
                        if(tp == Cursor.FIELD_TYPE_INTEGER){
                            res = (Integer.valueOf(cursor.getInt(0))).toString();
                        } else if(tp == Cursor.FIELD_TYPE_FLOAT){
                            res = (Float.valueOf(cursor.getFloat(0))).toString();
                        }
                    }

                }

            }
        } finally {
            cursor.close();
        }
        db.close();

        return res;
    }


        public String getLessonTime(Integer lID){
        // Returns "" when no row and null when lessonTime is NULL.
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonTime FROM LESSONS WHERE lessonID = "+lID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String res ="";
        try {
            if(cursor.moveToNext())
                res = cursor.getString(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    public Float sumLessonInPeriod(long d1, long d2){
        // Sums doneSum of done, non-deleted lessons between d1 and d2 inclusive; SUM over no rows
        // gives NULL, which reads as 0.
        if(d1 == 0 || d2 == 0)
            return 0.0F;

        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT sum(doneSum) as cnt FROM LESSONS WHERE lessonDate>="+d1+" AND lessonDate<="+d2+" AND flagDone<>0 AND deleted=0";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        Float res = 0F;
        try {
            if(cursor.moveToNext())
                res=cursor.getFloat(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    public int cntLessonInPeriodPersonal(long d1, long d2){
        // The inner join keeps only lessons whose client exists with type 0, so empty slots with
        // clientID 0 are not counted.
        if(d1 == 0 || d2 == 0)
            return 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID " +
                "WHERE L.lessonDate>="+d1+" AND L.lessonDate<="+d2+" AND L.flagDone<>0 AND C.type=0 AND L.grpLessonID=0 AND L.deleted=0";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        int res = 0;
        try {
            if(cursor.moveToNext())
                res=cursor.getInt(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }

    public int cntLessonInPeriodGroup(long d1, long d2){
        // Counts group member rows, one per participant, that are marked done.
        if(d1 == 0 || d2 == 0)
            return 0;

        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT count(lessonID) as cnt FROM LESSONS " +
                "WHERE deleted=0 AND lessonDate>="+d1+" AND lessonDate<="+d2+" AND flagDone<>0 AND grpLessonID <> 0";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        int res = 0;
        try {
            if(cursor.moveToNext())
                res=cursor.getInt(0);
        } finally {
            cursor.close();
        }
        db.close();
        return res;
    }







    public int cntLessonDonePersonal(int trainrID, long tdate, boolean plus) {
		// plus false counts lessons with flagDone=1 and plus true those with flagDone=2, for one
		// trainer on one exact date.
		int res = 0;
		if (trainrID != 0 && tdate != 0) {
			SQLiteDatabase db = getReadableDatabase();
			StringBuilder sqlCnt = new StringBuilder();
			sqlCnt.append("SELECT count(lessonID) as cnt FROM ").append(
					"LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID ").append(
					"WHERE  L.lessonDate=").append(tdate).append(" AND L.flagDone=1 AND C.type=0 ").append("AND L.grpLessonID=0 ").append("AND L.deleted=0 AND L.trainerID = ").append(trainrID);
			if (plus) {
				sqlCnt.delete(0, sqlCnt.length());
				sqlCnt
                    .append("SELECT count(lessonID) as cnt FROM LESSONS as L ").append("INNER JOIN CLIENTS as C ")
                    .append("ON C.clientID=L.clientID ").append("WHERE  L.lessonDate=").append(tdate).append(
                            " AND L.flagDone=2 AND C.type=0 ").append("AND L.grpLessonID=0")
                    .append(" AND L.deleted=0 AND L.trainerID = ").append(trainrID);
			}

			Cursor oplata = db.rawQuery(sqlCnt.toString(), null);
			try {

				if (oplata.moveToNext()) {
					res = oplata.getInt(0);
				}
			} finally {
				oplata.close();
			}
			db.close();
		}

		return res;


	}
	
	public int cntLessonDoneGroup(int trainrID, long tdate, boolean plus) {
		// Same split on flagDone as cntLessonDonePersonal, for group members; this query has no
		// deleted filter.
		int res = 0;
		if (trainrID != 0 && tdate != 0) {
			SQLiteDatabase db = getReadableDatabase();
			StringBuilder sqlCnt = new StringBuilder();
			sqlCnt.append("SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=").append(tdate)
					.append(" AND flagDone=1 AND grpLessonID <> 0 AND trainerID = ")
					.append(trainrID);
			if (plus) {
				sqlCnt.delete(0, sqlCnt.length());
				sqlCnt.append("SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=").append(tdate)
						.append(" AND flagDone=2 AND grpLessonID <> 0 AND trainerID = ")
						.append(trainrID);
			}
			Cursor oplata = db.rawQuery(sqlCnt.toString(), null);
			try {
				if (oplata.moveToNext()) {
					res = oplata.getInt(0);
				}
			} finally {
				oplata.close();
			}
			db.close();
		}
		return res;
	}


	public Float getLessonSum(Integer lId) {
		// Returns 0 for a missing lesson as well as for a zero sum.
		Float res = 0.0f;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT doneSum FROM LESSONS WHERE lessonID = " + lId, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getFloat(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
		db.close();
		return res;
		
	}

	public int getLessonDone(Integer lId) {
		// Returns -1 for ID 0 or a missing lesson, otherwise the stored flagDone.
		int res = -1;
		if(lId == 0){
			return res;
		}
		SQLiteDatabase db = getReadableDatabase();
	   Cursor cur =  db.rawQuery("SELECT flagDone FROM LESSONS WHERE lessonID = " + lId, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getInt(0);
	   		     }
	   	    } finally {
	        	cur.close();
	     }
		db.close();
		return res;
	}

	
	
	public void setLessonInviteDone(Integer lId) {
		// changeVer is not set, so this change is not reported by getLessonChanged.
		if(lId==0) return;
		execSQL("UPDATE LESSONS SET inviteSent=1 WHERE lessonID = "+lId);		
	}


	
	public LessonItemLesson getLessonItem(Integer lId){
		// Always returns an item with lessonID set; other fields are filled only from non-NULL
		// columns of a matching row.
		SQLiteDatabase db = getReadableDatabase();

		LessonItemLesson li = new LessonItemLesson();
		li.lessonID = lId;
		Cursor cur =  db.rawQuery("SELECT clientID, trainerID, flagDone, " +
		                        "lessonNum, lessonPaid, inviteSent, lessonTime, payID FROM " +
		                        "LESSONS WHERE lessonID = "+lId, null);

		try{
	      	if(cur.moveToNext()){
	      		if(!cur.isNull(0)) li.clientID = cur.getInt(0);
	      		if(!cur.isNull(1)) li.trainerID = cur.getInt(1);
	      		if(!cur.isNull(2)) li.flagDone = cur.getInt(2);
	      		if(!cur.isNull(3)) li.lessonNum = cur.getInt(3);
	      		if(!cur.isNull(4)) li.lessonPaid = cur.getInt(4);
	      		if(!cur.isNull(5)) li.inviteSent = cur.getInt(5);
	      		if(!cur.isNull(6)) li.time = cur.getString(6);
				if(!cur.isNull(7)) li.paymentID = cur.getInt(7);
	      	     }
	      } finally {
	         	cur.close();  
	      }
		db.close();
		return li; 				
	}
	
	public LessonItemClient getLessonClient(Integer lId){
		// date is the raw lessonDate milliseconds, unlike getLessonData, which also formats it.
		SQLiteDatabase db = getReadableDatabase();

		LessonItemClient li = new LessonItemClient();
		li.lessonID = lId;
		Cursor cur =  db.rawQuery("SELECT lessonDate, lessonTime, trainerID, flagDone, lessonNum," +
		                        " lessonPaid FROM LESSONS WHERE lessonID = "+lId,null);
		try{
			if(cur.moveToNext()){
				if(!cur.isNull(0)) li.date = cur.getLong(0);
	      		if(!cur.isNull(1)) li.time = cur.getString(1);
	      		if(!cur.isNull(2)) li.trainerID = cur.getInt(2);
	      		if(!cur.isNull(3)) li.flagDone = cur.getInt(3);
	      		if(!cur.isNull(4)) li.lessonNum = cur.getInt(4);
	      		if(!cur.isNull(5)) li.lessonPaid = cur.getInt(5);
	      	     }
	      } finally {
         	cur.close();  
	      }
		db.close();
		return li; 				
	}


	
	
	public void updateLessonGroupDone(Integer grpLessonID) {
		// The group row is the lesson whose lessonID equals grpLessonID; it becomes done (1) when
		// any non-deleted member has flagDone exactly 1, otherwise 0, so members marked 2 do not
		// count.
		if(grpLessonID==0) return;
		int flagDone = 0;
		SQLiteDatabase db = getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql
			.append("SELECT lessonID FROM LESSONS ")
			.append("WHERE deleted=0 AND grpLessonID=")
			.append(grpLessonID)
			.append(" AND flagDone=1");
		
		Cursor cur =  db.rawQuery(sql.toString(),null);
	   	try{
	   		if(cur.moveToNext()){
	   			flagDone=1;
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
	   	db.execSQL("UPDATE LESSONS SET flagDone=" + flagDone + ", changeVer=1 WHERE lessonID=" + grpLessonID);
		
		db.close();
	}

	
	
	public void setLessonDone(Integer lId, int flag, double sum) {
		// Nothing on the lesson changes unless it is non-deleted and linked to a payment; only the
		// final clamp of negative doneSession values runs for every call.
		if(lId==0) return;
		
		SQLiteDatabase db = getWritableDatabase();
		int payID = 0;

		
		Cursor cur =  db.rawQuery("SELECT payID FROM LESSONS WHERE deleted=0 AND lessonID="+lId,null);
	   	try{
	   		if(cur.moveToNext()){
	   			payID = cur.getInt(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
	   	
		
	   	if(payID!=0){   		
	   		String s = "UPDATE LESSONS SET flagDone="+flag+", changeVer=1 WHERE lessonID="+lId;
	   		db.execSQL(s);
	   		
	   		int i = 0;
			// Counted after the flag update above, so the lesson being changed is included in the
			// payment's done total.
			cur =  db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE flagDone<>0 AND payID="+payID+" AND deleted=0",null);
		   	try{
		   		if(cur.moveToNext()){
		   			i = cur.getInt(0);
		   		     }
		   	    } finally { 
		        	cur.close(); 
		     }
		   	
		   	
			
			double d; 
			int cntS = 0;
			d = 0;
	
			cur =  db.rawQuery("SELECT cntSession, paySum FROM OPLATA WHERE payID="+payID,null);
		   	try{
		   		if(cur.moveToNext()){
		   			cntS = cur.getInt(0);
		   			d = cur.getDouble(1);
		   		     }
		   	    } finally { 
		        	cur.close(); 
		     }
	
		   	// doneSum is the given sum for flag 2 with a positive sum, else paySum spread evenly:
		   	// 1200 over 4 sessions gives 300, and 0 sessions gives 0. Clearing the flag resets
		   	// doneSum to 0.
		   	if(flag!=0){
		   		
		   		if(flag==2 && sum > 0){
		   			d = sum;
		   		}else{
		   			if(cntS > 0){
		   				d /= cntS;
		   			}else{
		   				d = 0;
		   			}
		   		}
		   		db.execSQL("UPDATE LESSONS SET doneSum=" + d + ", changeVer=1 WHERE lessonID=" + lId);
		   	} else{
		   		db.execSQL("UPDATE LESSONS SET doneSum=0, changeVer=1 WHERE lessonID="+lId);
		   	}
		
	
			db.execSQL("UPDATE OPLATA SET doneSession="+i+", changeVer=1 WHERE payID="+payID);
	   	}//~payID
   	
		// Applies to every payment, not only the one touched here.
		db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
		
		db.close();
	}

	public Float getLessonGroupDoneSum(Integer grpLessonID) {
		// SUM yields a single row, so the loop runs once; NULL, when no member is done, reads as
		// 0.
		Float res = 0.0f;  

		StringBuilder sql_query = new StringBuilder();
		sql_query.append("SELECT sum(doneSum) as aa FROM LESSONS WHERE grpLessonID=").append(grpLessonID);
		sql_query.append(" AND flagDone<>0").append(" AND deleted=0");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery(sql_query.toString(),null);
	   	try{
	   		while(cur.moveToNext()){
	   			res = cur.getFloat(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     	}
		db.close();
		return res;
	}



	
	public void deleteLesson(Integer lId){
		// Marks the lesson deleted and pending; OPLATA.doneSession is not recounted.
		if(lId==0) return; 								//пустые ничего не делаем
		execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonID=" + lId);		
	}

	
	public void freeLesson(Integer lId){
		// Keeps the date, time, trainer and doneSum but detaches client and payment, so the slot
		// can be booked again; the payment's doneSession is not recounted.
		if(lId==0) return; 								//пустые ничего не делаем
		execSQL("UPDATE LESSONS SET clientID=0,payID=0,flagDone=0,lessonNum=0,lessonPaid=0,inviteSent=0,notes=NULL,changeVer=1 WHERE lessonID="+lId);		
	}

	public void clearLessonTrmplChanged(Integer tID){
		// Clears the pending mark after the template has been sent.
		execSQL("UPDATE LESSONS_TEMPL SET changeVer=0 WHERE templID=" + tID);
	}

	/**
	 * Returns the first pending templID, or 0.
	 */
	public Integer getLessonTrmplChanged(){
		Integer tID = 0;
		
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT templID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
	   	try{
	   		while(cur.moveToNext()){
	   			tID = cur.getInt(0);
	   		}
	   	    } finally { 
	        	cur.close(); 
	     }
   	
		db.close();		
		return tID;
		
	}
	
	
	public int setLessonsTemplate(Integer tID, Integer wDay, String time,int render){
		// Returns 0 when the max lookup fails or time is empty; tID 0 becomes MAX(templID)+1.
		// render is stored as changeVer, the time is also copied into info, and the replace resets
		// deleted to 0.
		int r = getMaxTemplateID();
		if (r<0) return 0;
	
		if(time==null || time.length()==0) return 0;
		
		SQLiteDatabase db = getWritableDatabase();
		
		if (tID==0){
			tID=++r;
		}
		
		db.execSQL("INSERT OR REPLACE INTO LESSONS_TEMPL (templID,weekDay,timeBeg,changeVer) VALUES ("+tID+","+wDay+",?,"+render+");", new Object[]{time});
		db.execSQL("UPDATE LESSONS_TEMPL SET info=? WHERE templID=" + tID, new Object[]{time});		
		db.close();
		return tID;
	}

	
	
	public List<Integer> getLessonsTemplates(Integer day){
		// day 0 lists templates of every weekday; either way they are sorted by timeBeg text.
		List<Integer> ll = new ArrayList<Integer>();

		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT templID FROM LESSONS_TEMPL WHERE weekDay=" + day + " AND deleted=0 ORDER BY timeBeg";
		if(day == 0){
			sql = "SELECT templID FROM LESSONS_TEMPL WHERE deleted=0 " +
                  "ORDER BY timeBeg";
		}
		Cursor cur =  db.rawQuery(sql, null);
		try{
			while(cur.moveToNext()){
				ll.add(cur.getInt(0));
			}
		} finally {
			cur.close();
	   	}
		db.close();
		return ll;
	}

	/**
	 * field must be a real LESSONS_TEMPL column; conversion follows getTrainerField.
	 */
	public String getLessonTemplateField(int id, String field){
		
		SQLiteDatabase db = getReadableDatabase();
		String res = null;
	   Cursor cur =  db.rawQuery("SELECT "+field+" FROM LESSONS_TEMPL WHERE templID = "+id,null);
	   try{
		if(cur.moveToNext()){
	   		if(!cur.isNull(0)){
	   			int t = cur.getType(0);
	   			if(t==Cursor.FIELD_TYPE_STRING) res = cur.getString(0);
	   			if(t==Cursor.FIELD_TYPE_INTEGER) res = Integer.valueOf(cur.getInt(0)).toString();
	   			if(t==Cursor.FIELD_TYPE_FLOAT) res = Float.valueOf(cur.getFloat(0)).toString();	   			
	   		} else{
	   			res = null;
	   		}
	   	}
   	    } finally { 
        	cur.close();  
     	}
		
		db.close();
		return res;				
	}

	
	public String getLessonTemplateInfo(Integer id){
		// Returns "" when no row and null when info is NULL.
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
	   Cursor cur =  db.rawQuery("SELECT info FROM LESSONS_TEMPL WHERE templID = " + id, null);
	   try{
		if(cur.moveToNext()){
			res = cur.getString(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	public String getLessonTemplateBeg(Integer id){
		// Returns "" when no row; onCreate passes this value to setLessonsTemplate, which skips
		// empty times.
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
	   Cursor cur =  db.rawQuery("SELECT timeBeg FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getString(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public Integer getLessonTemplateDeleted(Integer id){
		// Returns 0 for a missing template as well as for one not deleted.
		SQLiteDatabase db = getReadableDatabase();
		Integer res = 0;
	   Cursor cur =  db.rawQuery("SELECT deleted FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getInt(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public Integer getLessonTemplateWeekday(Integer id){
		// Returns 0 for a missing template, a value outside the 1 to 7 range.
		SQLiteDatabase db = getReadableDatabase();
		Integer res = 0;
	   Cursor cur =  db.rawQuery("SELECT weekDay FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getInt(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public void deleteLessonTemplate(Integer tID){
		// Marks the template deleted and pending, so getLessonsTemplates stops returning it.
		execSQL("UPDATE LESSONS_TEMPL SET deleted=1, changeVer=1 WHERE templID=" + tID);
	}



	
	public void setLessonTrainerDONE(long date, Integer trID){
		// The unique index keeps at most one row per date and trainer.
		execSQL("INSERT OR REPLACE INTO LESSON_TRAINER_DONE (templ_date,trainerID) VALUES ("+date+","+trID+")");		
	}

	public void clearLessonTrainerDONE(long date, Integer trID){
		// Done marks are removed from date onward, but client-less lessons are marked deleted only
		// on date itself; setLessonsFromTeplate can then fill that date again.
		execSQL("DELETE FROM LESSON_TRAINER_DONE WHERE trainerID="+trID+" AND templ_date>="+date);	
		execSQL("UPDATE LESSONS SET deleted=1,changeVer=1 WHERE clientID=0 AND trainerID="+trID+" AND lessonDate="+date);	
	}

	

	
	public boolean isLessonTrainerDONE(long date, Integer trID){
		// True when a done mark exists for this exact date and trainer.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT templ_date FROM LESSON_TRAINER_DONE WHERE templ_date="+date+" AND trainerID="+trID,null);
		boolean res;
		try{
			res = cur.moveToNext();
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;
	}

	


	
	/**
	 * Both bounds must be non-null; when both are non-empty they are compared as text with
	 * datetime(logdate,'localtime'), which has the form YYYY-MM-DD HH:MM:SS, so bounds must use
	 * the same form, and BETWEEN includes them. A bound without a time part sorts before every
	 * entry of that day. Entries come newest first by ROWID.
	 */
	public List<Integer> getLogList(String begDate, String endDate){
		List<Integer> ll = new ArrayList<Integer>();
		
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuilder sb = new StringBuilder();
		String[] args = null;
		
		if(begDate.length()>0 && endDate.length()>0){
			
			sb.append("SELECT ROWID FROM LOG WHERE datetime(");
			sb.append("logdate");
			sb.append(", 'localtime') BETWEEN ? AND ? ORDER BY ROWID desc");
			args = new String[]{begDate, endDate};
		}else{
			sb.append("SELECT ROWID FROM LOG ORDER BY ROWID desc");			
		}
		
		Cursor cur = db.rawQuery(sb.toString(),args);
		try{
	   	while(cur.moveToNext()){
	   		ll.add(cur.getInt(0));
	   	}
		} finally { 
		   	cur.close(); 
		}
		db.close();		
		return ll;
	}


	
	public ItemLog getLogItem(int rdID){
		// Returns an empty item when the ROWID does not exist; date, value, manager and info are
		// copied, while opType and docID are selected but not set on the item.
		ItemLog it = new ItemLog();
		
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder s = new StringBuilder();
		s.append("SELECT datetime(");
		s.append("logdate");
		s.append(", 'localtime'),opType,docID,value,manager,info FROM LOG WHERE ROWID = ");
		s.append(rdID);
		
		Cursor cur = db.rawQuery(s.toString(),null);

		try{
	   	if(cur.moveToNext()){
	   		if(!cur.isNull(0)) it.setDate(cur.getString(0));
	   		if(!cur.isNull(3)){
	   			cur.getDouble(3);
	   			it.setValue(cur.getDouble(3));
	   		}
	   		if(!cur.isNull(4)) it.setManager(cur.getString(4));
	   		if(!cur.isNull(5)) it.setInfo(cur.getString(5));
	   	}
		} finally { 
		   	cur.close(); 
		}
		db.close();		
		return it;
	}

	
	
	public void tempContactsClear(){
		// Dropping the table also drops its CONTACT_NAME index.
		execSQL("DROP TABLE IF EXISTS TMP_CONTACTS");
	}	
	public void tempContactsCreate(){
		// The index is created without IF NOT EXISTS, so it only succeeds when the table was just
		// dropped; call tempContactsClear first, or execSQL returns false for it.
		execSQL("CREATE TABLE IF NOT EXISTS TMP_CONTACTS (name TEXT UNIQUE NOT NULL, phone TEXT DEFAULT NULL, flag INTEGER DEFAULT 0)");
		execSQL("CREATE INDEX CONTACT_NAME ON TMP_CONTACTS (name)");		
	}
	/**
	 * name is UNIQUE, so a second contact with the same name fails and execSQL returns false,
	 * which is ignored here; String.valueOf stores a null name or phone as the text "null".
	 */
	public void tempContactsAdd(String name, String phone){
		StringBuilder s = new StringBuilder();
		s.append("INSERT INTO ");
		s.append("TMP_CONTACTS");
		s.append(" (");
		s.append("name");
		s.append(", ");
		s.append("phone");
		s.append(" ) VALUES ('");
		// quotes are doubled so that names like O'Neil stay inside the literal
		s.append(String.valueOf(name).replace("'", "''"));
		s.append("','");
		s.append(String.valueOf(phone).replace("'", "''"));
		s.append("')");
		execSQL(s.toString());
	}
	
	public Integer tempContactsCount() {
		// Number of rows in TMP_CONTACTS.
		int count = 0;		
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder s = new StringBuilder();
		s.append("SELECT count(*) as cnt FROM ");
		s.append("TMP_CONTACTS");
		Cursor cur =  db.rawQuery(s.toString(),null);
		try{
			if(cur.moveToNext()){
				count=cur.getInt(0);
			}
	    } finally { 
	        	cur.close(); 
	         }	
		
		db.close();		
		return count;		
	}
	
	
	public List<Integer> tempContactsList(String filter) {
		// flag is scratch state: cleared on every row, then set where name or phone matches, so a
		// row matching either appears once. Results are ROWIDs sorted by name, for
		// tempContacteName and tempContactePhone.
		List<Integer> ll = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL("UPDATE TMP_CONTACTS SET flag=0");
		String sql;
		if(filter!=null && filter.length()>0){

			String s1 = "UPDATE TMP_CONTACTS SET flag=1 WHERE name LIKE ?";
			String s2 = "UPDATE TMP_CONTACTS SET flag=1 WHERE phone LIKE ?";
			
			db.execSQL(s1, new Object[]{"%%" + filter + "%%"});
			db.execSQL(s2, new Object[]{"%%" + filter + "%%"});

			sql = "SELECT ROWID FROM TMP_CONTACTS WHERE flag=1 ORDER BY name";			
		}else{
			sql = "SELECT ROWID FROM TMP_CONTACTS ORDER BY name";
		}
		
		Cursor cur =  db.rawQuery(sql,null);
	   	try{
	   		while(cur.moveToNext()){
	   			ll.add(cur.getInt(0));
	   		}
	   	    } finally {
	        	cur.close(); 
	     }	
		db.close();		
		return ll;
	}

	
	
	public String tempContacteName(Integer rdID){
		// Returns "" when the ROWID does not exist.
		String res = "";
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cur =  db.rawQuery("SELECT name FROM TMP_CONTACTS WHERE ROWID = " + rdID, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getString(0);
	   		     }
	   	    } finally { cur.close(); }	
		db.close();
		return res;
	}

	
	public String tempContactePhone(Integer rdID){
		// Returns "" when the ROWID does not exist and null when phone is NULL.
		String res = "";
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuilder s = new StringBuilder();
		s.append("SELECT phone FROM ");
		s.append("TMP_CONTACTS");
		s.append(" WHERE ROWID = ");
		s.append(rdID);
		Cursor cur =  db.rawQuery(s.toString(), null);
		try{
	   	if(cur.moveToNext()){
	   		res = cur.getString(0);
	   	}
		} finally { cur.close(); }	
		db.close();
		return res;
	}

	private void createDatabase(){
	}

	private void initialize(){
	}

	protected void migrateV2toV3(SQLiteDatabase database){
	}

	public void setAlertBirth2(){
	}



}
