package biz.telderia.swim;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each public helper here opens a database, runs one statement and closes it before returning, so
 * callers never hold a connection between calls.
 */
public class MyDbOpenHelper
        extends SQLiteOpenHelper {

    /**
     * Seeds fixed rows with explicit IDs into tables that must already exist. LESSONS_TEMPL gets
     * 24 half-hour start times, 09:00 to 20:30, for each weekDay 1..7, which is 168 rows. templID
     * = slot*7 + weekDay, where slot counts from 0 at 09:00. For example, 10:00 is slot 2, so
     * weekDay 3 gets 2*7+3 = 17. A new slot would continue this numbering at 169.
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
     * Every new column is DEFAULT 0 so existing rows read 0 rather than NULL. ADD COLUMN fails on
     * a column that already exists, so this can run only once per database. Each ALTER commits on
     * its own unless the caller holds a transaction, so a failure midway leaves the earlier
     * columns in place.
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
        // SQLiteOpenHelper records newVersion as the database version once this returns without
        // throwing, so any schema change not made here is not offered again on later opens.
        Log.d("DEBUG", "DB onUpgrade old:" + oldVersion + " new:" + newVersion);
    }

    /**
     * Writes one LOG row through bound parameters, so quotes in info need no escaping. A null user
     * name or null info is stored as an empty string, so this method never puts NULL in manager or
     * info.
     */
    public void log_operation(int bass, int type,
                              int user, double val, int doc,
                              String info) {
        String un = getUserName(user);
        // значения передаются параметрами запроса
        String q = "INSERT INTO LOG (bassID,opType,docID,value,manager,info) VALUES "+
                "(?,?,?,?,?,?)";
        // The array follows the column list, not the parameter list: doc goes before val to match
        // docID,value. The boolean result is dropped, so a failed insert is only logged.
        execSQL(q, new Object[]{bass, type, doc, val,
                (un == null ? "" : un),
                (info == null ? "" : info)});
    }

    /**
     * Opens the writable database for this one statement and closes it on both exits. Only
     * SQLException is turned into false and logged; other exceptions propagate. Unlike the public
     * overload, sql is not checked for null or empty here.
     */
    private boolean execSQL(String sql, Object[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            Log.d("error SQL", e.toString());
            // Closed here because the return skips the close below; there is no finally.
            db.close();
            return(false);
        }
        db.close();

        return(true);
    }

    // param_id = 1 - дата установки
    public String getInstallDate() {
        SQLiteDatabase db =this.getReadableDatabase();
        Cursor cursor
                = db.rawQuery("SELECT param_value FROM SYSTEM WHERE param_id = 1", null);
        String ans;

        try {
            // Only the first matching row is read; with no row the result is an empty string.
            ans = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            // The cursor is closed before the database even when reading throws.
            cursor.close();
        }

        db.close();
        return ans;
    }

    /**
     * Null or empty sql returns false before any database is opened. Otherwise it returns true on
     * success, or false with a log line on SQLException, and the database is closed either way.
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

}
