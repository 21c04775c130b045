package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.TrainerData;
import java.util.ArrayList;
import java.util.List;

/**
 * Trainer and client access over the TRAINERS, CLIENTS and LESSONS tables. Most methods get the
 * database themselves and close it after their cursor, so no database handle is kept between
 * calls.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper {
    /**
     * Writes one trainer row and returns its ID, or 0 when getMaxTrainerID() is negative or data
     * is null. trainerID 0 means a new row with ID max + 1. The passed data is changed in place:
     * its text fields end up holding quoted SQL literals or the word NULL.
     */
    public int setTrainer(int trainerID, TrainerData data) {
        int maxTrainerID = getMaxTrainerID();
        if (maxTrainerID < 0 || data == null)
            return 0;

        // Null name parts become empty so the joins and length checks below work.
        if (data.family == null)
            data.family = "";
        if (data.fName == null)
            data.fName = "";
        if (data.sName == null)
            data.sName = "";
        // The full name joins the non-empty parts with single spaces: family "Ivanov", fName "",
        // sName "Petrovich" gives "Ivanov Petrovich".
        String fullName = data.family;
        if (data.fName.length() > 0) {
            if (fullName.length() > 0)
                fullName += " ";
            fullName += data.fName;
        }
        if (data.sName.length() > 0) {
            if ( fullName.length() > 0 )
                fullName += " ";
            fullName += data.sName;
        }
        if ( fullName.length() > 0 ) {
            // Apostrophes become backticks so the single-quoted literal stays closed. An empty
            // name is stored as SQL NULL, not as an empty string.
            fullName = fullName.replace('\'', '`');
            fullName = "'" + fullName + "'";
        } else {
            fullName = "NULL";
        }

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

        if (data.sName.length() > 0) {
            data.sName = data.sName.replace('\'', '`');
            data.sName = "'" + data.sName + "'";
        } else
            data.sName = "NULL";

        SQLiteDatabase db = this.getWritableDatabase();
        String expr = "";
        // A new row must exist before the per-column UPDATEs below, because they all match on
        // trainerID. For an existing ID with no row, every UPDATE matches nothing.
        if (trainerID == 0) {
            trainerID = maxTrainerID + 1;
            expr = "INSERT OR REPLACE INTO TRAINERS " +
                    "(trainerID, fullname, family, fname, sname ) VALUES ("+
                    trainerID + "," + fullName + "," + data.family + "," + data.fName + "," + data.sName + ");";
        } else {
            expr = "UPDATE TRAINERS SET fullname="+fullName+
                    ",family="+data.family+
                    ",fname="+data.fName+
                    ",sname="+data.sName+
                    " WHERE trainerID=" + trainerID ;
        }
        db.execSQL(expr);

        // position, birth, phone, email, address, notes and the lesson fields are not
        // null-checked, so they must be non-null on entry.
        if ( data.position.length() > 0 ) {
            data.position = data.position.replace('\'','`');
            data.position = "'" + data.position + "'";
        } else
            data.position = "NULL";
        expr = "UPDATE TRAINERS SET position=" + data.position + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        if ( data.birth.length() > 0 ) {
            data.birth = data.birth.replace('\'','`');
            data.birth = "'" + data.birth + "'";
        } else
            data.birth = "NULL";
        expr = "UPDATE TRAINERS SET birth=" + data.birth + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        if ( data.phone.length() > 0 ) {
            data.phone = data.phone.replace('\'','`');
            data.phone = "'" + data.phone + "'";
        } else
            data.phone = "NULL";
        expr = "UPDATE TRAINERS SET phone=" + data.phone + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        if ( data.email.length() > 0 ) {
            data.email = data.email.replace('\'','`');
            data.email = "'" + data.email + "'";
        } else
            data.email = "NULL";
        expr = "UPDATE TRAINERS SET email=" + data.email + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        if ( data.address.length() > 0 ) {
            data.address = data.address.replace('\'','`');
            data.address = "'" + data.address + "'";
        } else
            data.address = "NULL";
        expr = "UPDATE TRAINERS SET addr=" + data.address + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        if ( data.notes.length() > 0 ) {
            data.notes = data.notes.replace('\'','`');
            data.notes = "'" + data.notes + "'";
        } else
            data.notes = "NULL";
        expr = "UPDATE TRAINERS SET notes=" + data.notes + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        // Lesson columns are passed as bound arguments, so no quote replacement is needed. Empty
        // text is stored as NULL.
        expr = "UPDATE TRAINERS SET lessonMon=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsMon.length() > 0 ? data.lessonsMon : null });

        expr = "UPDATE TRAINERS SET lessonTue=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsTue.length() > 0 ? data.lessonsTue : null });

        expr = "UPDATE TRAINERS SET lessonWed=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsWed.length() > 0 ? data.lessonsWed : null });

        expr = "UPDATE TRAINERS SET lessonThr=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsThr.length() > 0 ? data.lessonsThr : null });

        expr = "UPDATE TRAINERS SET lessonFri=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsFri.length() > 0 ? data.lessonsFri : null });

        expr = "UPDATE TRAINERS SET lessonSat=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsSat.length() > 0 ? data.lessonsSat : null });

        expr = "UPDATE TRAINERS SET lessonSun=? WHERE trainerID=" + trainerID;
        db.execSQL(expr, new Object[]{ data.lessonsSun.length() > 0 ? data.lessonsSun : null });

        // Numeric fields go into the SQL as their Java string form.
        expr = "UPDATE TRAINERS SET flagWorking=" + data.working + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        expr = "UPDATE TRAINERS SET salaryVal=" + data.salaryVal + " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        expr = "UPDATE TRAINERS SET salaryPers=" + data.salaryPersonal +
                ", salaryGrp=" + data.salaryGroup +
                " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        expr = "UPDATE TRAINERS SET bonusCntPers=" + data.bonusCntPersonal +
                ", bonusCntGrp=" + data.bonusCntGroup +
                " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        expr = "UPDATE TRAINERS SET bonusPers=" + data.bonusPersonal +
                ", bonusGrp=" + data.bonusGroup +
                " WHERE trainerID=" + trainerID;
        db.execSQL(expr);

        db.close();

        // This is the new ID for an insert, or the caller's ID for an update.
        return trainerID;
    }

    /**
     * Returns null when the database is unavailable or TRAINERS has no rows, since the names are
     * taken from the first row.
     */
    public String[] getTrainersColumnNames() {
        String[] sa = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return null;

        String sql = "SELECT * FROM TRAINERS LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                sa = cursor.getColumnNames();
            }
        } finally {
            cursor.close();
            db.close();
        }

        return sa;
    }

    /**
     * field is placed into the SELECT as written, so it must be a column name. The method returns
     * null for a missing row, a NULL value or a BLOB. Numbers come back as text: a stored 2.5
     * gives "2.5".
     */
    public String getTrainerField(int trainerID, String field ) {
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return null;

        String val = null;
        String sql = "SELECT " + field + " FROM TRAINERS WHERE trainerID = " + trainerID ;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    int t = cursor.getType(0);
                    if ( t == Cursor.FIELD_TYPE_STRING )
                        val = cursor.getString(0);
                    else if ( t == Cursor.FIELD_TYPE_INTEGER )
                        val = (Integer.valueOf(cursor.getInt(0))).toString();
                    else if ( t == Cursor.FIELD_TYPE_FLOAT )
                        val = (Float.valueOf(cursor.getFloat(0))).toString();
                }
            }
        } finally {
            cursor.close();
            db.close();
        }

        return val;
    }

    /**
     * Never returns null. When the database is unavailable or the row is missing, the result is a
     * fresh TrainerData. NULL text columns keep that object's defaults.
     */
    public TrainerData getTrainerData(int trainerID) {
        TrainerData rec = new TrainerData();

        SQLiteDatabase dbRead = this.getReadableDatabase();
        if ( dbRead == null )
            return rec;

        String sql = "SELECT family,fname,sname,phone,birth,addr,email,notes," +
                "lessonMon,lessonTue,lessonWed,lessonThr,lessonFri,lessonSat,lessonSun," +
                "flagWorking,salaryVal,salaryPers,salaryGrp,bonusCntPers,bonusCntGrp,bonusPers,bonusGrp,position " +
                "FROM TRAINERS WHERE trainerID = " + trainerID ;
        Cursor cursor = dbRead.rawQuery(sql, null);

        try {
            if (cursor.moveToNext()) {
                // The indexes follow the column order of the SELECT above, with position last at
                // 23. Keep both in step.
                if (!cursor.isNull(0))
                    rec.family = cursor.getString(0) ;
                if (!cursor.isNull(1))
                    rec.fName = cursor.getString(1) ;
                if (!cursor.isNull(2))
                    rec.sName = cursor.getString(2) ;
                if (!cursor.isNull(3))
                    rec.phone = cursor.getString(3) ;
                if (!cursor.isNull(4))
                    rec.birth = cursor.getString(4) ;
                if (!cursor.isNull(5))
                    rec.address = cursor.getString(5) ;
                if (!cursor.isNull(6))
                    rec.email = cursor.getString(6) ;
                if (!cursor.isNull(7))
                    rec.notes = cursor.getString(7) ;
                if (!cursor.isNull(8))
                    rec.lessonsMon = cursor.getString(8) ;
                if (!cursor.isNull(9))
                    rec.lessonsTue = cursor.getString(9) ;
                if (!cursor.isNull(10))
                    rec.lessonsWed = cursor.getString(10) ;
                if (!cursor.isNull(11))
                    rec.lessonsThr = cursor.getString(11) ;
                if (!cursor.isNull(12))
                    rec.lessonsFri = cursor.getString(12) ;
                if (!cursor.isNull(13))
                    rec.lessonsSat = cursor.getString(13) ;
                if (!cursor.isNull(14))
                    rec.lessonsSun = cursor.getString(14) ;

                // Numeric columns are read without a NULL check.
                rec.working = cursor.getInt(15) ;
                rec.salaryVal = cursor.getDouble(16) ;
                rec.salaryPersonal = cursor.getDouble(17) ;
                rec.salaryGroup = cursor.getDouble(18) ;
                rec.bonusCntPersonal = cursor.getInt(19) ;
                rec.bonusCntGroup = cursor.getInt(20) ;
                rec.bonusPersonal = cursor.getDouble(21) ;
                rec.bonusGroup = cursor.getDouble(22) ;

                if (!cursor.isNull(23))
                    rec.position = cursor.getString(23) ;
            }
        } finally {
            cursor.close();
            dbRead.close();
        }

        return rec;
    }

    /**
     * ID 0 is never deletable. A trainer is deletable only when no client and no lesson refers to
     * it.
     */
    public boolean canDeleteTrainer(int trainerID) {
        if ( trainerID == 0 )
            return false;
        int cnt = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return false;

        String sql = "SELECT count(*) as cnt FROM CLIENTS WHERE trainerID=" + trainerID;
        Cursor curs = db.rawQuery(sql, null);
        try {
            if (curs.moveToNext()) {
                cnt = curs.getInt(0);
            }
        } finally {
            curs.close();
        }

        if ( cnt > 0 )
            return false;

        // cnt is overwritten here, so the result depends only on the lessons count.
        sql = "SELECT count(*) as cnt FROM LESSONS WHERE trainerID=" + trainerID;
        curs = db.rawQuery(sql, null);
        try {
            if (curs.moveToNext()) {
                cnt = curs.getInt(0);
            }
        } finally {
            curs.close();
        }

        return cnt <= 0;
    }

    public void deleteTrainer(Integer trainerID) {
        String sql = "DELETE FROM TRAINERS WHERE trainerID=" + trainerID;

        this.execSQL(sql);
    }

    /**
     * Returns 0 when no client has this ID. Only the first row is read.
     */
    public int getClientType(int clientID) {
        int val = 0;

        SQLiteDatabase dbRead = this.getReadableDatabase();
        String sql = "SELECT type FROM CLIENTS WHERE clientID = " + clientID ;
        Cursor cursor = dbRead.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                val = cursor.getInt(0);
                break;

            }
        } finally {
            cursor.close();
            dbRead.close();
        }

        return val;
    }

    /**
     * Returns -1 when the database is unavailable, which is different from 0 clients.
     */
    public int getClientCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return -1;

        String sql = "SELECT count(*) as cnt FROM CLIENTS" ;
        int res = 0;
        Cursor curs = db.rawQuery(sql, null);
        try {
            if (curs.moveToNext()) {
                res = curs.getInt(0);
            }
        } finally {
            curs.close();
            db.close();
        }
        return res;
    }

    /**
     * Returns client IDs sorted by fullname. Deleted clients are always excluded. Hidden clients
     * are excluded unless showHidden is set.
     */
    public List<Integer> getClients(String mask, boolean showHidden) {
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase dbRead = this.getReadableDatabase();
        if ( dbRead == null )
            return lst;

        // FILTER_CLIENT is a scratch table. It is emptied on every call, so earlier results never
        // carry over.
        dbRead.execSQL("CREATE TABLE IF NOT EXISTS FILTER_CLIENT (rowid INTEGER UNIQUE NOT NULL)");
        dbRead.execSQL("DELETE FROM FILTER_CLIENT");

        String sql;
        // The trailing AND lets this text sit straight before the column condition.
        String hidden = showHidden ? "" : " hidden=0 AND ";
        String tableData = "FILTER_CLIENT";

        if (mask != null && mask.length() > 0) {
            // the search mask is passed as a bound argument
            sql = "INSERT INTO " + tableData + " (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND " +
                    hidden + "fullname LIKE ?";
            // The mask is wrapped in %, so "55" matches any name or phone containing 55. SQLite
            // LIKE ignores ASCII case.
            dbRead.execSQL(sql, new Object[]{"%" + mask + "%"});

            sql = "INSERT INTO " + tableData + " (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND " +
                    hidden + " phone1 LIKE ?";
            dbRead.execSQL(sql, new Object[]{"%" + mask + "%"});

        } else {
            sql = "INSERT INTO " + tableData + " (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0";
            if (!showHidden)
                sql += " AND hidden=0";
            dbRead.execSQL(sql);
        }


        sql = "SELECT clientID FROM CLIENTS INNER JOIN FILTER_CLIENT ON clientID=rowid ORDER BY fullname";

        Cursor cursor = dbRead.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                int clientID = cursor.getInt(0);
                lst.add(clientID);
            }
        } finally {
            cursor.close();
            dbRead.close();
        }

        return lst;
    }

    /**
     * Creates LESSONS rows for lessonDate from each client's schedule for week_day. A zero date or
     * weekday does nothing.
     */
    public void makeDefaultLessons(long lessonDate, int week_day ) {
        Log.d("DEBUG", "makeDefaultLesson" );
        if ( lessonDate == 0 || week_day == 0 )
            return;

        // Every flag is cleared first, so only the steps below decide which clients get a lesson.
        String sql = "UPDATE CLIENTS SET flag = 0";
        execSQL(sql);
        String time;
        String hash;

        // week_day: 1 = Monday ... 7 = Sunday
        if ( week_day == 2 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashTue<>0 AND hidden=0 AND deleted=0";
            time = "timeTue";
            hash = "hashTue";
        }
        else if ( week_day == 3 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashWed<>0 AND hidden=0 AND deleted=0";
            time = "timeWed";
            hash = "hashWed";
        }
        else if ( week_day == 4 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashThr<>0 AND hidden=0 AND deleted=0";
            time = "timeThr";
            hash = "hashThr";
        }
        else if ( week_day == 5 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashFri<>0 AND hidden=0 AND deleted=0";
            time = "timeFri";
            hash = "hashFri";
        }
        else if ( week_day == 6 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashSat<>0 AND hidden=0 AND deleted=0";
            time = "timeSat";
            hash = "hashSat";
        }
        else if ( week_day == 7 ) {
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashSun<>0 AND hidden=0 AND deleted=0";
            time = "timeSun";
            hash = "hashSun";
        }
        else {
            // Any week_day other than 2 to 7, including 1, uses the Monday columns.
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashMon<>0 AND hidden=0 AND deleted=0";
            time = "timeMon";
            hash = "hashMon";
        }
        execSQL(sql);

        // Clients who already have a lesson on this date are skipped.
        sql = "UPDATE CLIENTS SET flag=0 WHERE ClientID IN (SELECT clientID FROM LESSONS WHERE lessonDate=" + lessonDate + ")";
        execSQL(sql);

        // A client stays flagged only if its day hash already appears among that date's lessons.
        // When the date has no lessons, NOT IN an empty set is true for every row, so no lessons
        // are created.
        sql = "UPDATE CLIENTS SET flag=0 WHERE " + hash + " NOT IN ( SELECT timeHash FROM LESSONS WHERE lessonDate=" + lessonDate + ")";
        execSQL(sql);

        SQLiteDatabase db = this.getWritableDatabase();
        if ( db == null )
            return;
        sql = "SELECT ClientID," + time + "," + hash + " FROM CLIENTS WHERE flag=1";
        Cursor cursor = db.rawQuery(sql, null);
        if ( cursor.getCount() > 0 ) {
            // IDs are handed out one after another: with a max of 40 and three flagged clients,
            // the new IDs are 41, 42 and 43.
            int newLessonID = getMaxLessonID() + 1;
            try {
                while (cursor.moveToNext()) {
                    Integer clID = cursor.getInt(0);
                    String lesson_time = cursor.getString(1);
                    int lesson_hash = cursor.getInt(2);

                    sql = "INSERT INTO LESSONS (lessonID,lessonDate,lessonTime,timeHash,clientID) VALUES (" +
                            newLessonID + "," + lessonDate  +
                            ",?," + lesson_hash + "," + clID +
                            ")";
                    Log.d("DEBUG", sql );
                    db.execSQL(sql, new Object[]{ lesson_time });
                    newLessonID++;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
    }


    public List<Integer> getClientsNeedContact() {
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return lst;

        // Selects clients whose alertMask has the 8 bit set. Hidden and deleted rows are not
        // filtered out here.
        String sql = "SELECT clientID FROM CLIENTS WHERE (alertMask & 8)>0 ORDER BY fullname";

        Cursor cursor = db.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                int clientID = cursor.getInt(0);
                lst.add(clientID);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return lst;
    }

    /**
     * Returns null when the database is unavailable or CLIENTS has no rows.
     */
    public String[] getClientColumnNames() {
        String[] sa = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return null;

        String sql = "SELECT * FROM CLIENTS LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                sa = cursor.getColumnNames();
            }
        } finally {
            cursor.close();
            db.close();
        }

        return sa;
    }


    /**
     * Same rules as getTrainerField: field is a column name, and the result is null for a missing
     * row, a NULL value or a BLOB.
     */
    public String getClientField(int clientID, String field ) {
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return null;

        String val = null;
        String sql = "SELECT " + field + " FROM CLIENTS WHERE clientID = " + clientID ;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    int t = cursor.getType(0);
                    if ( t == Cursor.FIELD_TYPE_STRING )
                        val = cursor.getString(0);
                    else if ( t == Cursor.FIELD_TYPE_INTEGER )
                        val = (Integer.valueOf(cursor.getInt(0))).toString();
                    else if ( t == Cursor.FIELD_TYPE_FLOAT )
                        val = (Float.valueOf(cursor.getFloat(0))).toString();
                }
            }
        } finally {
            cursor.close();
            db.close();
        }

        return val;
    }

    /**
     * Returns null only when the database is unavailable. A missing client still yields an item
     * carrying the ID, with no other fields set.
     */
    public ItemClient getClientItem(Integer clientID) {

        SQLiteDatabase dbRead = this.getReadableDatabase();
        if ( dbRead == null )
            return null;

        ItemClient item = new ItemClient();
        item.setID(clientID) ;

        String sql = "SELECT fullname, name2, alertMask, phone1 FROM CLIENTS WHERE clientID = " + clientID ;
        Cursor cursor = dbRead.rawQuery(sql, null);

        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0))
                    item.setName(cursor.getString(0)) ;
                if (!cursor.isNull(1))
                    item.setName2(cursor.getString(1)) ;
                if (!cursor.isNull(2))
                    item.setAlert(cursor.getInt(2)) ;
                if (!cursor.isNull(3))
                    item.setPhone(cursor.getString(3)) ;
            }
        } finally {
            cursor.close();
            dbRead.close();
        }

        return item;
    }

}
