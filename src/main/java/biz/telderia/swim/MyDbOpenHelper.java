package biz.telderia.swim;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;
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
import java.util.Date;
import java.util.List;

/**
 * This is the helper for db.swim_v3. onCreate builds the whole schema, then either imports every
 * table from db.swim_v1 or writes the initial data.
 */
public class MyDbOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "db.swim_v3";
    public static final int OP_ADD_NEW = 1;
    public static final int OP_CHANGE = 2;
    public static final int OP_DELETE= 3;

    /**
     * The masks are distinct bits and combine with |. For example, MASK_BIRTH_1 | MASK_SPRAVKA_END
     * = 1 | 4 = 5, and each bit is tested with &.
     */
    public static final long MASK_NONE = 0L;
    public static final long MASK_BIRTH_1 = 1L;
    public static final long MASK_BIRTH_2 = 2L;
    public static final long MASK_SPRAVKA_END = 4L;
    public static final long MASK_NEED_CONTACT = 8L;

    private final Context mContext;
    /**
     * onCreate only reaches new installs. Schema changes for existing databases need this number
     * raised so that onUpgrade runs.
     */
    private final static int DATABASE_VERSION = 1;
    /**
     * This is the param_id of the SYSTEM row written in onCreate. Its value is the creation time
     * in epoch milliseconds, stored as a quoted 13-digit text string.
     */
    private final static int PARAM_APP_INSTALL = 1;

    public final static String KEY_DB_RESET = "db_Reset";

    public MyDbOpenHelper(Context context){
        // Конструктор суперкласса
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // mContext is assigned before initialize() so that anything initialize reads from it is
        // already set.
        mContext = context;
        initialize();



    };


    /**
     * This clears the data tables, including LESSON_TRAINER_DONE. SYSTEM and LOG are left intact,
     * so the install date and the change log survive.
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
     * changeVer=1 marks a row for upload to the server. SYSTEM, LOG and LESSON_TRAINER_DONE are
     * not flagged, and any new synced table must be added to this list.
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
     * This checks only the file under the current name. The old db.swim_v1 file is not considered.
     */
    private boolean databaseExists(){
        File file = mContext.getDatabasePath(DATABASE_NAME);
        return file.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // база системных параметров
        final String table_SYSTEM =
                "CREATE TABLE SYSTEM (" +
                        "param_id INTEGER, " +
                        "param_value TEXT DEFAULT NULL, " +
                        "changeVer INTEGER DEFAULT 0" +
                        ")";
        // param_id has no UNIQUE constraint. Inserting the same parameter again adds a second row
        // instead of replacing the first.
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
        sqLiteDatabase.execSQL(table_TRAINER_salary);

        final String INDEX_SALARY = "CREATE INDEX SALARY ON TRAINER_SALARY"
                + " (trainerID)";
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
        sqLiteDatabase.execSQL(table_CL);


        final String INDEX_CL_Name = "CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)";
        sqLiteDatabase.execSQL(INDEX_CL_Name);

        final String INDEX_CL_Stop = "CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)";
        sqLiteDatabase.execSQL(INDEX_CL_Stop);

        // There is one index per weekday hash column, so that a query for a single weekday uses
        // its own index.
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
        // CLIENT_GRP has no key, so a repeated (groupID, clientID) pair is stored twice rather
        // than rejected.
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
        // When payDate is omitted, its default CURRENT_TIMESTAMP is the text 'YYYY-MM-DD
        // HH:MM:SS'. REAL affinity keeps it as text, so callers that store numeric dates should
        // always pass payDate.
        sqLiteDatabase.execSQL(table_OPLATA);

        final String INDEX_OPLATA = "CREATE INDEX OPLATA_DATE ON OPLATA (payDate)";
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
        sqLiteDatabase.execSQL(table_Lessons);

        // The composite index serves lookups by lessonDate that also filter or order by timeHash
        // within that date.
        final String INDEX_LESSONS_DATE = "CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)";
        sqLiteDatabase.execSQL(INDEX_LESSONS_DATE);

        final String INDEX_LESSONS_CLIENT = "CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )";
        sqLiteDatabase.execSQL(INDEX_LESSONS_CLIENT);

        final String INDEX_LESSONS_FLAG = "CREATE INDEX LESSONS_FLAG ON LESSONS (flag)";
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
        sqLiteDatabase.execSQL(table_LessonsTempl);

        // Таблица для учета списания уроков у тренеров
        final String table_LessonTrainerDone =
                "CREATE TABLE LESSON_TRAINER_DONE (" +
                        "templ_date INTEGER DEFAULT 0 , " +
                        "trainerID INTEGER DEFAULT 0, " +
                        "changeVer INTEGER DEFAULT 0" +
                        ")";
        sqLiteDatabase.execSQL(table_LessonTrainerDone);

        // The unique index allows at most one row per (templ_date, trainerID) pair. A plain INSERT
        // of an existing pair fails.
        final String INDEX_PKEY_DONE = "CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE"
                +" (templ_date, trainerID)";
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
        // logdate defaults to CURRENT_TIMESTAMP, which is UTC text, not local time.
        sqLiteDatabase.execSQL(table_Log);

        // запишем текущую дату в системную табличку
        sqLiteDatabase.execSQL("INSERT INTO SYSTEM (param_id,param_value) VALUES "+
                "("+MyDbOpenHelper.PARAM_APP_INSTALL+",'"+  new Date().getTime() + "'" + ")");

        //
        // теперь посмотрим, если ли старая база и если она есть, скопируем из нее все таблицы
        //

        File newDb = mContext.getDatabasePath(DATABASE_NAME);
        // logInfo is set on both branches and then concatenated into the LOG insert inside single
        // quotes. Any new text assigned here must not contain a quote character.
        String logInfo;

        // The old database is looked for by file name in the same directory as the new one.
        // Because onCreate runs only when db.swim_v3 is first created, this import happens at most
        // once per fresh database file.
        File pathDb = new File(newDb.getParent(),  "db.swim_v1");
        if (pathDb.exists()) {
            MyDbOpenHelperOLD oldDB = new MyDbOpenHelperOLD (mContext);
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

            for (Integer id : oldDB.getTrainers()){
                TrainerData data = oldDB.getTrainerData(id);
                setTrainer(id,data,0);
            }

            for (Integer id : oldDB.getSalaryList(0L,0L)) {
                // Each imported row is written with a final argument of 0. Upload marking is done
                // once for all tables after the import.
                SalaryData data = oldDB.getSalaryData(id);
                setSalary(id, data, 0);
            }

            for (Integer id : oldDB.getClients(null, true)) {
                ClientData data = oldDB.getClientData(id);
                setClient(id, data, 0);
            }

            for (Integer id : oldDB.getGroupClientsList() ){
                List<Integer> list = oldDB.getGroupClients(id);
                setGroupClients(id, list);
            }

            for (Integer id : oldDB.getPaymentList(0,0L,0L,false) ){
                PaymentData data = oldDB.getPaymentData(id);
                setPayment(id, data, 0);
            }

            for (Integer id : oldDB.getPaytype() ){
                PaytypeData data = oldDB.getPaytypeData(id);
                setPaytype(id, data, 0);
            }

            for (Integer id : oldDB.getLessonList(0L) ){
                LessonData data = oldDB.getLessonData(id);
                setLesson(id, data, 0);
            }

            // Templates are copied one weekday at a time, 1 to 7, and each weekday value is passed
            // through unchanged to setLessonsTemplate.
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


            // The old helper is closed only after every table has been read. Its file is not
            // deleted here, so a later fresh db.swim_v3 would import from it again.
            oldDB.close();

            logInfo = "импорт данных из старой базы";
        } else {// old Db not exists
            // Default data comes from makeInitials only when there is no old database. An imported
            // database gets none of it.
            makeInitials(sqLiteDatabase);
            logInfo = "создание базы данных";
        }
        // запишем в журнал действие по созданию базы данных
        sqLiteDatabase.execSQL("INSERT INTO LOG (bassID,opType,manager,info) VALUES "+
                "(0,0,'','"+logInfo+"' )");

    }

    /**
     * The destination file is overwritten from the start. Bytes are moved in 1024-byte chunks
     * until read returns -1. Both streams are closed even if an exception is thrown, with the
     * output closed before the input.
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



}
