package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemLesson;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens the database itself and closes it in a finally block once its cursors are
 * read. Callers hold no connection between calls.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper {
    public void setAlertBirth2() {
    }
    /**
     * Counts personal lessons (grpLessonID 0) for one trainer and date, flagged 1, or 2 with
     * inviteOnly. A zero trainer or date gives 0 without querying.
     */
    public int cntLessonDonePersonal (int trainerID, long lessonDate, boolean inviteOnly) {
        if (trainerID == 0 || lessonDate == 0) return 0;
        SQLiteDatabase db; int cnt = 0;
        db= getReadableDatabase(); if (db == null) return 0;
        String query = "SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID " +
                "WHERE  L.lessonDate=" + String.valueOf(lessonDate) + " AND L.flagDone=1 AND C.type=0 AND L.grpLessonID=0 AND L.trainerID = " +
                String.valueOf(trainerID);
        if (inviteOnly) {
            query = "SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID " +
                    "WHERE  L.lessonDate=" + String.valueOf(lessonDate) + " AND L.flagDone=2 AND C.type=0 AND L.grpLessonID=0 AND L.trainerID = " +
                    String.valueOf(trainerID);
        }
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        } finally {c.close(); db.close();}
        return cnt;
    }

    /**
     * Counts group member rows (grpLessonID not 0), with no client join. Otherwise the rules match
     * cntLessonDonePersonal.
     */
    public int cntLessonDoneGroup (int trainerID, long lessonDate, boolean inviteOnly) {
        if (trainerID == 0 || lessonDate == 0) return 0;
        SQLiteDatabase db; int cnt = 0;
        db= getReadableDatabase(); if (db == null) return 0;
        String query = "SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=" + String.valueOf(lessonDate) +
                " AND flagDone=1 AND grpLessonID <> 0 AND trainerID = " + String.valueOf(trainerID);
        if (inviteOnly) {
            query = "SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=" + String.valueOf(lessonDate) +
                    " AND flagDone=2 AND grpLessonID <> 0 AND trainerID = " + String.valueOf(trainerID);
        }
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        } finally {c.close(); db.close();}
        return cnt;
    }

    public Float getLessonSum (Integer lessonID) {
        Float ret = 0f;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return ret;
        Cursor c = db.rawQuery("SELECT doneSum FROM LESSONS WHERE lessonID = " + String.valueOf(lessonID), null);
        try {
            if (c.moveToNext()) {
                ret = c.getFloat(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    /**
     * -1 means lessonID 0 or no such lesson. Otherwise this is the stored flagDone.
     */
    public int getLessonDone (Integer lessonID) {
        SQLiteDatabase db; int ret = -1;
        db= getReadableDatabase(); if (db == null) return ret;
        if (lessonID == 0) return ret;
        Cursor c = db.rawQuery("SELECT flagDone FROM LESSONS WHERE lessonID = " + String.valueOf(lessonID), null);
        try {
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    public void setLessonInviteDone (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "UPDATE LESSONS SET inviteSent=1 WHERE lessonID = " + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * Always returns an item carrying lessonID. Columns that are NULL, or a missing row, leave the
     * item's defaults in place.
     */
    public LessonItemLesson getLessonItem(Integer lessonID) {
        LessonItemLesson item;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return null;
        item = new LessonItemLesson();
        item.lessonID = lessonID;
        Cursor c = db.rawQuery("SELECT clientID, trainerID, flagDone, lessonNum, lessonPaid, inviteSent, lessonTime, payID FROM LESSONS WHERE lessonID = " + String.valueOf(lessonID), null);
        try {
            if (c.moveToNext()) {
                if (!c.isNull(0)) item.clientID = c.getInt(0);
                if (!c.isNull(1)) item.trainerID = c.getInt(1);
                if (!c.isNull(2)) item.flagDone = c.getInt(2);
                if (!c.isNull(3)) item.lessonNum = c.getInt(3);
                if (!c.isNull(4)) item.lessonPaid = c.getInt(4);
                if (!c.isNull(5)) item.inviteSent = c.getInt(5);
                if (!c.isNull(6)) item.time = c.getString(6);
                if (!c.isNull(7)) item.paymentID = c.getInt(7);
            }
        } finally {c.close(); db.close();}
        return item;
    }

    public LessonItemClient getLessonClient(Integer lessonID) {
        LessonItemClient item;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return null;
        item = new LessonItemClient();
        item.lessonID = lessonID;
        Cursor c = db.rawQuery("SELECT lessonDate, lessonTime, trainerID, flagDone, lessonNum, lessonPaid FROM LESSONS WHERE lessonID = " + String.valueOf(lessonID), null);
        try {
            if (c.moveToNext()) {
                if (!c.isNull(0)) item.date = c.getLong(0);
                if (!c.isNull(1)) item.time = c.getString(1);
                if (!c.isNull(2)) item.trainerID = c.getInt(2);
                if (!c.isNull(3)) item.flagDone = c.getInt(3);
                if (!c.isNull(4)) item.lessonNum = c.getInt(4);
                if (!c.isNull(5)) item.lessonPaid = c.getInt(5);
            }
        } finally {c.close(); db.close();}
        return item;
    }

    /**
     * The group's own row has lessonID equal to groupLessonID. It becomes 1 if any member lesson
     * is marked 1, otherwise 0. Members marked 2 do not count.
     */
    public void updateLessonGroupDone (Integer groupLessonID) {
        int flag = 0;
        SQLiteDatabase db; Cursor c;
        db= getWritableDatabase(); if (db == null) return;
        if (groupLessonID == 0) return;
        c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE  grpLessonID=" + String.valueOf(groupLessonID)+" AND flagDone=1", null);
        try {
            while (c.moveToNext()) {
                flag = 1;
            }
        } finally {c.close();}
        db.execSQL("UPDATE LESSONS SET flagDone=" + String.valueOf(flag) + " WHERE lessonID=" + String.valueOf(groupLessonID));
        db.close();
    }

    /**
     * Stores the flag, then rebuilds the lesson's price and its payment's used-session count. A
     * lesson without a payID only gets the negative-count cleanup; its flag is not written.
     */
    public void setLessonDone (Integer lessonID, int flagDone, double doneSum) {
        SQLiteDatabase db;
        db= getWritableDatabase(); if (db == null) return;
        if (lessonID == 0) return;
        int payID = 0, cnt = 0;
        Cursor c = db.rawQuery("SELECT payID FROM LESSONS WHERE lessonID=" + String.valueOf(lessonID), null);
        try {
            if (c.moveToNext()) {
                payID = c.getInt(0);
            }
        } finally {c.close();}
        if (payID == 0) {
            db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
            db.close();
            return;
        }
        // The flag must be written before the count below, so the count already includes this
        // lesson's new state.
        db.execSQL("UPDATE LESSONS SET flagDone=" + String.valueOf(flagDone) + "  WHERE lessonID=" + String.valueOf(lessonID));
        // Counts every non-deleted lesson on this payment that is not 0 (done or by invite). That
        // count replaces doneSession instead of adding or subtracting 1, so calling this again
        // with the same flag gives the same result.
        c = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE flagDone<>0 AND payID=" + String.valueOf(payID) + " AND deleted=0", null);
        try {
            if (c.moveToNext()) {
                cnt = c.getInt(0);
            }
        } finally {c.close();}

        double sum = 0.0, pay = 0.0;
        int cnt2 = 0;
        c = db.rawQuery("SELECT cntSession, paySum FROM OPLATA WHERE payID=" + String.valueOf(payID), null);
        try {
            if (c.moveToNext()) {
                cnt2 = c.getInt(0);
                sum = c.getDouble(1);
            }
        } finally {c.close();}
        // Price per lesson is the payment total split evenly, e.g. paySum 3000 over cntSession 10
        // gives 300. With cntSession 0 it stays 0 rather than dividing by zero.
        if (cnt2 > 0) {
            pay = sum / cnt2;
        }
        if (flagDone==2) { // урок по приглашению, оплата по указанной цене
            if (doneSum>0) {
                pay = doneSum;
            }
        }

        String q; // сумма оплаты за урок
        // An undone lesson always gets doneSum 0, so its price drops out of the sums in
        // getLessonGroupDoneSum.
        if (flagDone != 0)  {
            q = "UPDATE LESSONS SET doneSum=" + String.valueOf(pay) + " WHERE lessonID=" + String.valueOf(lessonID);
        } else {
            q = "UPDATE LESSONS SET doneSum=0 WHERE lessonID=" + String.valueOf(lessonID);
        }
        Log.d("DEBUG",q);
        db.execSQL(q);
        db.execSQL("UPDATE OPLATA SET doneSession=" + String.valueOf(cnt) + " WHERE payID=" + String.valueOf(payID));
        db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
        db.close();
    }

    /**
     * sum() over no matching rows gives NULL, which getFloat reads as 0.
     */
    public Float getLessonGroupDoneSum (Integer groupLessonID) {
        Float sum = 0f;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return sum;
        Cursor c = db.rawQuery("SELECT sum(doneSum) as aa FROM LESSONS WHERE grpLessonID=" + String.valueOf(groupLessonID) + " AND flagDone<>0 AND deleted=0", null);
        try {
            while (c.moveToNext()) {
                sum = c.getFloat(0);
            }
        } finally {c.close(); db.close();}
        return sum;
    }

    /**
     * Removes the row outright. Queries that filter on deleted=0 are not involved.
     */
    public void deleteLesson (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "DELETE FROM LESSONS WHERE lessonID=" + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * Empties the slot of client, payment and status. Date, time and trainer are not touched, so
     * the lesson remains as a free slot.
     */
    public void freeLesson (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "UPDATE LESSONS SET clientID=0,payID=0,flagDone=0,lessonNum=0,lessonPaid=0,inviteSent=0,notes=NULL  WHERE lessonID=" + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * templateID 0 creates a new template with id max+1. Otherwise the existing one is updated.
     * Returns the template id, or 0 when the max lookup fails or the start time is empty.
     */
    public int setLessonsTemplate (Integer templateID, Integer lessonDay,String lessonTimeBeg) {
        String q; int tid;
        int maxTemplID = getMaxTemplateID();
        if (maxTemplID < 0) return 0; // ошибка
        if (lessonTimeBeg == null || lessonTimeBeg.length()==0) return 0;
        SQLiteDatabase db= getWritableDatabase();
        if (templateID == 0) {
            tid = ++maxTemplID;
            q = "INSERT OR REPLACE INTO LESSONS_TEMPL (templID,weekDay,timeBeg) VALUES ("
                    + String.valueOf(tid) + ","
                    + String.valueOf(lessonDay) + ","
                    + "?"
                    +");"
                    ;
        } else {
            tid = templateID;
            q = "UPDATE LESSONS_TEMPL SET timeBeg=?" +
                " WHERE templID="+ String.valueOf(templateID);
        }
        db.execSQL(q, new Object[]{lessonTimeBeg});
        // update templ info
        q = "UPDATE LESSONS_TEMPL SET info=?" +
                " WHERE templID="+ String.valueOf(tid);
        db.execSQL(q, new Object[]{lessonTimeBeg});
        db.close();
        return tid;
    }

    /**
     * day 0 returns templates for all week days. Either way they are ordered by start time.
     */
    public List<Integer> getLessonsTemplates(Integer day) {
        List<Integer> arr = new ArrayList<>();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return arr;
        String query = "SELECT templID FROM LESSONS_TEMPL WHERE weekDay=" + day +
                " ORDER BY timeBeg";
        if (day==0) {
            query = "SELECT templID FROM LESSONS_TEMPL ORDER BY timeBeg";
        }
        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                arr.add(c.getInt(0));
            }
        } finally {c.close(); db.close();}
        return arr;
    }

    /**
     * fieldName is put into the SQL as a column name, so it must name a LESSONS_TEMPL column.
     * Values come back as text by cursor type (3 string, 1 integer, 2 float). Blobs and NULLs give
     * null.
     */
    public String getLessonTemplateField (int fromID,String fieldName) {
        SQLiteDatabase db; String ret = null;
        db= getReadableDatabase(); if (db == null) return null;
        Cursor c = db.rawQuery("SELECT " + fieldName + " "+
                "FROM LESSONS_TEMPL " +
                "WHERE templID = " + String.valueOf(fromID),null);
        try {
            if (c.moveToNext() && !c.isNull(0)) {
                int a = c.getType(0);
                if (a==3) ret = c.getString(0);
                if (a==1) ret = String.valueOf(c.getInt(0));
                if (a==2) ret = String.valueOf(c.getFloat(0));
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    /**
     * Returns null when the database cannot be opened, and "" when no template row matches.
     */
    public String getLessonTemplateInfo (Integer id) {
        String ret = "";
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return null;
        Cursor c = db.rawQuery("SELECT info FROM LESSONS_TEMPL WHERE templID = " + String.valueOf(id), null);
        try {
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    public String getLessonTemplateBeg (Integer id) {
        String ret = "";
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return "";
        Cursor c = db.rawQuery("SELECT timeBeg FROM LESSONS_TEMPL WHERE templID = " + String.valueOf(id), null);
        try {
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    public void deleteLessonTemplate (Integer templateID) {
        String q = "";
        q = "DELETE FROM LESSONS_TEMPL WHERE templID=" + String.valueOf(templateID);
        execSQL(q);
    }

    public void setLessonTrainerDONE (long date, Integer trainerID) {
        String q = "INSERT OR REPLACE INTO LESSON_TRAINER_DONE (templ_date,trainerID) VALUES (" + String.valueOf(date) + "," + String.valueOf(trainerID) + ")";
        execSQL(q);
    }

    /**
     * Done marks are removed for this date and every later date, but only unassigned lessons
     * (clientID 0) on exactly this date are deleted.
     */
    public void clearLessonTrainerDONE (long date, Integer trainerID) {
        String q;
        q = "DELETE FROM LESSON_TRAINER_DONE WHERE trainerID=" + String.valueOf(trainerID)+
            " AND templ_date>=" + String.valueOf(date);
        execSQL(q);
        q = "DELETE FROM LESSONS WHERE clientID=0 AND trainerID=" + String.valueOf(trainerID)+
                " AND lessonDate=" + String.valueOf(date);
        execSQL(q);
    }

    public boolean isLessonTrainerDONE (long date, Integer trainerID) {
        boolean ret = false;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return false;
        Cursor c = db.rawQuery("SELECT templ_date FROM LESSON_TRAINER_DONE WHERE templ_date=" + String.valueOf(date) +
                " AND trainerID=" + String.valueOf(trainerID), null);
        try {
            if (c.moveToNext()) {
                ret = true;
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    public List<Integer> getLogList (String dateFrom, String dateTo) {
        List<Integer> arr = new ArrayList<>();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return arr;
        String query = "SELECT ROWID FROM LOG ORDER BY ROWID desc";
        String[] args = null;
        // Both bounds are needed to filter. If either is empty, the whole log is returned newest
        // first.
        if (dateFrom.length() > 0 && dateTo.length() > 0) {
            // datetime() yields text sorted as year-month-day hour:minute:second, and BETWEEN is
            // inclusive text comparison. A bare date as the upper bound sorts before any time on
            // that day, so that day is left out.
            query = "SELECT ROWID FROM LOG WHERE datetime(logdate, 'localtime') BETWEEN ? AND ? ORDER BY ROWID desc";
            args = new String[]{dateFrom, dateTo};
        }
        Cursor c = db.rawQuery(query, args);
        try {
            while (c.moveToNext()) {
                arr.add(c.getInt(0));
            }
        } finally {c.close(); db.close();}
        return arr;
    }

    public ItemLog getLogItem(int id) {
        ItemLog item = new ItemLog();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return item;

        Cursor c = db.rawQuery("SELECT datetime(logdate, 'localtime'),opType,docID,value,manager,info FROM LOG"+
                        " WHERE ROWID = " + String.valueOf(id)
                ,null);
        try {
            if (c.moveToNext()) {
                if (! c.isNull(0)) {item.setDate(c.getString(0));}
                if (! c.isNull(3)) { c.getDouble(3); item.setValue(c.getDouble(3));}
                if (! c.isNull(4)) {item.setManager(c.getString(4));}
                if (! c.isNull(5)) {item.setInfo(c.getString(5));}
            }
        } finally {c.close(); db.close();}
        return item;
    }

    public void tempContactsClear() {
        String q = "DROP TABLE IF EXISTS TMP_CONTACTS";
        execSQL(q);
    }
    /**
     * Call tempContactsClear first. Dropping the table also drops CONTACT_NAME, so the index can
     * be created again.
     */
    public void tempContactsCreate() {
        String q = "CREATE TABLE IF NOT EXISTS TMP_CONTACTS (name TEXT UNIQUE NOT NULL, phone TEXT DEFAULT NULL, flag INTEGER DEFAULT 0)";
        execSQL(q);
        q = "CREATE INDEX CONTACT_NAME ON TMP_CONTACTS (name)";
        execSQL(q);
    }
    public void tempContactsAdd(String contactName, String phone) {
        // single quotes are doubled so names like O'Neil stay inside the SQL literal
        String q = new StringBuilder().append("INSERT INTO TMP_CONTACTS (name, phone ) VALUES ('")
                .append(String.valueOf(contactName).replace("'", "''")).append("','")
                .append(String.valueOf(phone).replace("'", "''")).append("'")
                .append(")").toString();
        execSQL(q);
    }
    /**
     * -1 means the database could not be opened, as opposed to 0 for an empty table.
     */
    public Integer tempContactsCount() {
        Integer ret = 0;
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return -1;
        String query = "SELECT count(*) as cnt FROM TMP_CONTACTS";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    /**
     * Matches are marked in flag: reset everything to 0, then set 1 on a name match and on a phone
     * match. The result is the union of both. Quotes are doubled so the pattern stays inside the
     * literal. '%%' matches the same as a single '%'.
     */
    public List<Integer> tempContactsList(String searchName) {
        List<Integer> arr = new ArrayList<>();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return arr;
        db.execSQL("UPDATE TMP_CONTACTS SET flag=0");
        String query = "SELECT ROWID FROM TMP_CONTACTS ORDER BY name";
        if (searchName != null && searchName.length() > 0) {
            String pattern = searchName.replace("'", "''");
            db.execSQL("UPDATE TMP_CONTACTS SET flag=1 WHERE name LIKE '%%"+pattern+"%%'");
            db.execSQL("UPDATE TMP_CONTACTS SET flag=1 WHERE phone LIKE '%%"+pattern+"%%'");
            query = "SELECT ROWID FROM TMP_CONTACTS WHERE flag=1 ORDER BY name";
        }
        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                arr.add(c.getInt(0));
            }
        } finally {c.close(); db.close();}
        return arr;
    }
    public String tempContacteName(Integer id) {
        String ret = "";
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return "";
        Cursor c = db.rawQuery("SELECT name FROM TMP_CONTACTS WHERE ROWID = " + String.valueOf(id), null);
        try {
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }

    public String tempContactePhone(Integer id) {
        String ret = "";
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return "";
        Cursor c = db.rawQuery("SELECT phone FROM TMP_CONTACTS WHERE ROWID = " + String.valueOf(id), null);
        try {
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
        } finally {c.close(); db.close();}
        return ret;
    }



    private void createDatabase() {
    }

    private void initialize() {
    }

    protected void migrateV1toV2(SQLiteDatabase db) {
    }

    protected void migrateV2toV3(SQLiteDatabase db) {
    }
}
