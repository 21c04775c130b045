package biz.telderia.swim;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import biz.telderia.swim.model.LessonData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Queries over LESSONS and TRAINER_SALARY. lessonDate is stored as epoch milliseconds and
 * lessonTime as text, with timeHash set to the time's String.hashCode. Every method closes the
 * database it opened before returning.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper {

    /**
     * field is inserted into the SELECT text, so it must be a column name or expression. A missing
     * row, NULL or BLOB value gives null. Integers are read as 32-bit int and reals as float.
     */
    public String getSalaryField(int salaryID, String field) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        Cursor c = db.rawQuery("SELECT " + field + " FROM TRAINER_SALARY WHERE salaryID = " + salaryID, null);
        try {
            String res = null;
            if (c.moveToNext() && !c.isNull(0)) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        res = ((Integer) c.getInt(0)).toString();
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        res = c.getString(0);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        res = ((Float) c.getFloat(0)).toString();
                }
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    public int setLesson(int lessonID, LessonData lessonData) {
        int res = 0;
        // A negative maximum ID is treated as failure, and then 0 is returned without writing.
        int maxID = getMaxLessonID();
        if (maxID < 0 || lessonData == null) return res;
        SQLiteDatabase db = this.getWritableDatabase();
        // lessonID 0 means a new lesson, which takes the next ID after the current maximum. Any
        // other ID updates that row. Each field is then written by its own UPDATE.
        if (lessonID == 0) {
            lessonID = maxID + 1;
            db.execSQL("INSERT OR REPLACE INTO LESSONS" +
                    " (lessonID, clientID ) " +
                    "VALUES (" + lessonID + "," + lessonData.clientID + ");");
        } else {
            db.execSQL("UPDATE LESSONS SET clientID=" + lessonData.clientID + " WHERE lessonID=" + lessonID);
        }
        // Stays 0 if the date string does not parse. In that case lessonDate is left unchanged and
        // the slot cleanup below matches rows with lessonDate 0.
        long dateLong = 0;
        try {
            // A single "y" parses the year digits literally, so four-digit years read back from
            // getLessonData round-trip unchanged.
            SimpleDateFormat dat = new SimpleDateFormat("dd.MM.y");
            Date d = dat.parse(lessonData.date);
            dateLong = d.getTime();
            db.execSQL("UPDATE LESSONS SET lessonDate=" + dateLong + " WHERE lessonID=" + lessonID);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (lessonData.time != null) {
            // The time text is bound as a parameter. timeHash holds the time's String.hashCode, so
            // rows can later be matched by hash, as getLessonsAtTime and the slot cleanup below
            // do.
            String sql = "UPDATE LESSONS SET lessonTime=?, "
                            +"timeHash="+lessonData.time.hashCode()
                            +" WHERE lessonID=" + lessonID;

            db.execSQL(sql, new Object[]{lessonData.time});
        }
        String s_sql = null;
        s_sql = "UPDATE LESSONS SET trainerID=" + lessonData.trainerID + "" +
                "  WHERE lessonID=" + lessonID;
        db.execSQL(s_sql);
        s_sql = "UPDATE LESSONS SET payID=" + lessonData.payID + "" +
                "  WHERE lessonID=" + lessonID;
        db.execSQL(s_sql);
        s_sql = "UPDATE LESSONS SET grpLessonID=" + lessonData.grpLessonID + "" +
                "  WHERE lessonID=" + lessonID;
        db.execSQL(s_sql);
        s_sql = "UPDATE LESSONS SET lessonPaid=" + lessonData.lessonsPaid + "" +
                "  WHERE lessonID=" + lessonID;
        db.execSQL(s_sql);
        // Runs only for lessons tied to a payment, after lessonPaid has been written. lessonsPaid
        // from this LessonData is applied to every lesson of that payment.
        if (lessonData.payID != 0) {
            // Renumber the lessons of this payment; those beyond the paid count are detached from it
            Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE payID = " + lessonData.payID + " ORDER BY lessonDate, lessonTime;", null);
            List<Integer> lessons = new ArrayList<Integer>();
            try {
                while (c.moveToNext()) {
                    lessons.add(c.getInt(0));
                }
            } finally {
                c.close();
            }
            for (int i = 0; i < lessons.size(); i++) {
                // Lessons of the payment are taken in date and time order, and the first
                // lessonsPaid of them are numbered 1..n. With lessonsPaid = 3 and five lessons,
                // the first three get lessonNum 1, 2 and 3, and the last two get payID, lessonNum
                // and lessonPaid reset to 0.
                if (i + 1 <= lessonData.lessonsPaid)
                    s_sql = "UPDATE LESSONS SET lessonNum=" + (i + 1) + "  WHERE lessonID=" + lessons.get(i);
                else
                    s_sql = "UPDATE LESSONS SET payID=0, lessonNum=0, lessonPaid=0 WHERE lessonID=" + lessons.get(i);
                db.execSQL(s_sql);
            }
        }
        if (lessonData.notes != null && lessonData.notes.length() > 0) {
            // Notes are inlined inside single quotes, so an apostrophe would end the literal
            // early. Each one is turned into a backtick, and the caller's LessonData.notes is
            // overwritten with the quoted form.
            lessonData.notes = lessonData.notes.replace('\'', '`');
            lessonData.notes = "'" + lessonData.notes + "'";
        } else
            lessonData.notes = "NULL";
        db.execSQL("UPDATE LESSONS SET notes=" + lessonData.notes + " WHERE lessonID=" + lessonID);
        // Remove other not-done lessons occupying the same slot for this client or trainer
        if (lessonData.clientID != 0) {
            db.execSQL("DELETE FROM LESSONS WHERE lessonDate=" + dateLong + " AND timeHash=" + lessonData.time.hashCode() + " AND lessonID<>" + lessonID + " AND flagDone=0 AND clientID=" + lessonData.clientID);
        }
        if (lessonData.trainerID != 0) {
            // Only rows with no client are removed here, so a trainer's booked lessons at the same
            // slot are kept.
            db.execSQL("DELETE FROM LESSONS WHERE lessonDate=" + dateLong + " AND timeHash=" + lessonData.time.hashCode() + " AND lessonID<>" + lessonID + " AND flagDone=0 AND clientID=0 AND trainerID=" + lessonData.trainerID);
        }
        db.close();
        return lessonID;
    }

    public List<Integer> getLessonsForGroup(int ID) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE grpLessonID=" + ID, null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Does nothing if any argument is zero or empty. timeHash is rewritten together with
     * lessonTime so both stay in step.
     */
    public void setLessonDate(int lesID, long lesDate, String lesTime) {
        if (lesID == 0 || lesDate == 0 || lesTime == null || lesTime.length() == 0) return;
        String sql = "UPDATE LESSONS SET lessonDate=" + lesDate + ", lessonTime=?, timeHash="+lesTime.hashCode()+" WHERE lessonID = " + lesID;
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return;
        try {
            db.execSQL(sql, new Object[]{lesTime});
        } finally {
            db.close();
        }
    }

    public int setLessonsFromTeplate(long date, int trainerID) {
        if (date == 0) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date dare = calendar.getTime();
        // setLesson parses this string back, so the stored lessonDate is local midnight of that
        // day. getLessonAtTime compares lessonDate exactly, so the caller's date must also be that
        // midnight for existing lessons to be found.
        String sDate = new SimpleDateFormat("dd.MM.yyyy").format(dare);
        // Monday = 1 ... Sunday = 7
        int dayOfWeek = 0;
        // Calendar numbers Sunday as 1 and Saturday as 7. The schedule uses the Monday-first
        // numbering instead.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                dayOfWeek = 1;
                break;
            case Calendar.TUESDAY:
                dayOfWeek = 2;
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = 3;
                break;
            case Calendar.THURSDAY:
                dayOfWeek = 4;
                break;
            case Calendar.FRIDAY:
                dayOfWeek = 5;
                break;
            case Calendar.SATURDAY:
                dayOfWeek = 6;
                break;
            case Calendar.SUNDAY:
                dayOfWeek = 7;
                break;
        }
        String timeList = getTrainerSchedule(trainerID, dayOfWeek);
        if (timeList == null || timeList.length() == 0) return 0;
        int res = 0;
        // The schedule is a comma-separated list of time strings, used as they are without
        // trimming. A time repeated in the list yields one lesson, because the second pass finds
        // the lesson the first one created.
        String[] times = timeList.split(",");
        int trID, ind, lesID;
        for (int i = 0; i < times.length; i++) {
            trID = trainerID;
            ind = i;
            String lesTime = times[ind];
            lesID = getLessonAtTime(date, lesTime, trID);
            if (lesID != 0) continue;
            LessonData lesData = new LessonData();
            lesData.date = sDate;
            lesData.time = lesTime;
            lesData.trainerID = trID;
            setLesson(0, lesData);
            res++;
        }
        // Runs after the loop even when no lesson was created.
        setLessonTrainerDONE(date, trainerID);
        return res;
    }

    public int setLessonsFromTeplate_1(long date, int weekDay) {
        if (date == 0) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date dare = calendar.getTime();
        SimpleDateFormat fmtDate = new SimpleDateFormat("dd.MM.yyyy");
        // weekDay 0 means the weekday is taken from date, using the same Monday = 1 ... Sunday = 7
        // numbering.
        if (weekDay == 0) {
            weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekDay == Calendar.MONDAY) weekDay = 1;
            else if (weekDay == Calendar.TUESDAY) weekDay = 2;
            else if (weekDay == Calendar.WEDNESDAY) weekDay = 3;
            else if (weekDay == Calendar.THURSDAY) weekDay = 4;
            else if (weekDay == Calendar.FRIDAY) weekDay = 5;
            else if (weekDay == Calendar.SATURDAY) weekDay = 6;
            else if (weekDay == Calendar.SUNDAY) weekDay = 7;
        }
        List<Integer> templates = getLessonsTemplates(weekDay);
        if (templates == null || templates.size() == 0) return 0;
        List<Integer> trainers = getTrainersForWeekDay(weekDay);
        List<String> schedules = new ArrayList<>();
        for (Integer tr : trainers) {
            String str = getTrainerSchedule(tr, weekDay);
            if (str == null) str = "";
            schedules.add(str);
        }
        String lesDate = fmtDate.format(dare);
        int res = 0;
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        String lesTime;
        for (Integer tplID : templates) {
            lesTime = getLessonTemplateBeg(tplID);
            if (lesTime == null || lesTime.length() == 0) continue;
            // With no trainers for the weekday, one lesson without a trainer is made per template.
            // Passing trainer 0 makes the existence check match a lesson of any trainer.
            if (trainers.size() == 0) {
                int lesID = getLessonAtTime(date, lesTime, 0);
                if (lesID != 0) continue;
                LessonData lesData = new LessonData();
                lesData.date = lesDate;
                lesData.time = lesTime;
                setLesson(0, lesData);
                res++;
            } else {
                for (int i = 0; i < trainers.size(); i++) {
                    String s = schedules.get(i);
                    if (s.length() == 0) continue;
                    int trID = trainers.get(i);
                    //TODO сделать проверку вхожение, например, не пропускать 10:00 если написано 10:30
                    if (s.contains(lesTime)) {
                        int lesID = getLessonAtTime(date, lesTime, trID);
                        if (lesID != 0) continue;
                        LessonData lesData = new LessonData();
                        lesData.date = lesDate;
                        lesData.time = lesTime;
                        lesData.trainerID = trID;
                        setLesson(0, lesData);
                        res++;
                    }
                }
            }
        }
        return res;
    }

    public List<Integer> getLessonsAtTime(long date, String time) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        // Matches by date and time hash only, so group lessons and lessons of every client and
        // trainer are included.
        Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE lessonDate=" + date + " AND timeHash=" + time.hashCode(), null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public int getLessonAtTime(long date, String time, Integer trainerID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return 0;

        // Only individual lessons (grpLessonID=0) are matched. lessonTime is compared as text, not
        // by hash. With trainerID 0 the first lesson at that slot is returned, whatever its
        // trainer.
        String query="SELECT lessonID FROM LESSONS WHERE grpLessonID=0 AND lessonDate=" + date + " AND lessonTime=?"
                + " LIMIT 1";
        if (trainerID != 0)
            query="SELECT lessonID FROM LESSONS WHERE grpLessonID=0 AND lessonDate=" + date + " AND lessonTime=?"
                    + " AND trainerID="+trainerID+" LIMIT 1";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(time)});
        try {
            if (c.moveToNext()) {
                return c.getInt(0);
            } else
                return 0;
        } finally {
            c.close();
            db.close();
        }
    }

    public int getLessonAtTime_OLD(long date, String time) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return 0;
        Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE lessonDate=" + date + " AND lessonTime=? LIMIT 1", new String[]{String.valueOf(time)});
        try {
            if (c.moveToNext()) {
                return c.getInt(0);
            } else
                return 0;
        } finally {
            c.close();
            db.close();
        }
    }

    public LessonData getLessonData(int ID) {
        // ID 0 gives null, but an ID with no row gives an empty LessonData with default fields.
        if (ID == 0) return null;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        LessonData res = new LessonData();
        Cursor c = db.rawQuery("SELECT lessonID,lessonDate,lessonTime,clientID,trainerID,payID,flagDone," +
                "lessonNum,notes,grpLessonID,doneSum" +
                " FROM LESSONS WHERE lessonID = " + ID, null);
        try {
            if (c.moveToNext()) {
                if (!c.isNull(0))
                    res.lessonID = c.getInt(0);
                if (!c.isNull(1)) {
                    res.dateLong = c.getLong(1);
                    SimpleDateFormat dat = new SimpleDateFormat("dd.MM.yyyy");
                    Date d = new Date();
                    d.setTime(res.dateLong);
                    res.date = dat.format(d);

                }
                if (!c.isNull(2))
                    res.time = c.getString(2);
                if (!c.isNull(3))
                    res.clientID = c.getInt(3);
                if (!c.isNull(4))
                    res.trainerID = c.getInt(4);
                if (!c.isNull(5))
                    res.payID = c.getInt(5);
                if (!c.isNull(6))
                    res.done = c.getInt(6);
                if (!c.isNull(7))
                    res.lessonsNum = c.getInt(7);
                if (!c.isNull(8))
                    res.notes = c.getString(8);
                if (!c.isNull(9))
                    res.grpLessonID = c.getInt(9);
                res.doneSum = c.getFloat(10);
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    public List<Integer> getLessonList(long date) {
        List<Integer> res = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        // With date 0, every lesson is listed, group ones included. Otherwise only non-group
        // lessons of that day are listed.
        String query = "SELECT lessonID FROM LESSONS ORDER BY lessonDate, lessonTime;";
        if (date != 0)
            query = "SELECT lessonID FROM LESSONS WHERE grpLessonID=0 AND lessonDate=" + date + " ORDER BY lessonTime;";
        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public List<Integer> getLessonsForTrainers(Integer trainerID, long fromDate, long toDate) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;

        {
            // Both date bounds are inclusive. Only non-group lessons with a client are listed,
            // newest first.
            String q = "SELECT lessonID" +
                    " FROM LESSONS WHERE grpLessonID=0 AND trainerID=" + trainerID + " AND clientID > 0 AND lessonDate >= " + fromDate + " AND lessonDate <= " + toDate +
                    " ORDER BY lessonDate DESC, lessonTime DESC";
            Cursor c = db.rawQuery(q, null);
            try {
                while (c.moveToNext()) {
                    res.add(c.getInt(0));
                }
            } finally {
                c.close();
                db.close();
            }
        }
        return res;
    }

    public List<Integer> getLessonsForClient(Integer clientID) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;

        Cursor c = db.rawQuery("SELECT lessonID FROM LESSONS WHERE clientID=" + clientID + " ORDER BY lessonDate DESC, lessonTime DESC;", null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public List<Integer> getLessonsForClientNotDone(Integer clientID, long todate) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        String sql = "SELECT lessonID FROM LESSONS WHERE clientID=" + clientID + " AND flagDone=0" +
                " ORDER BY lessonDate DESC, lessonTime DESC;";
        // todate is an exclusive upper bound. With 0 there is no bound.
        if (todate != 0)
            sql = "SELECT lessonID FROM LESSONS WHERE clientID=" + clientID + " AND flagDone=0 AND lessonDate<" + todate +
                    " ORDER BY lessonDate DESC, lessonTime DESC;";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public List<Integer> getLessonsForPayment(Integer payID, boolean askDESC) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        String sql = "SELECT lessonID FROM LESSONS WHERE payID=" + payID + " ORDER BY lessonDate ASC, lessonTime DESC;";
        // askDESC flips only the date order; time is always descending.
        if (askDESC)
            sql = "SELECT lessonID FROM LESSONS WHERE payID=" + payID + " ORDER BY lessonDate DESC, lessonTime DESC;";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                res.add(c.getInt(0));
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Same rules as getSalaryField, applied to LESSONS.
     */
    public String getLessonField(int ID, String field) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        Cursor c = db.rawQuery("SELECT " + field + " FROM LESSONS WHERE lessonID = " + ID, null);
        try {
            String res = null;
            if (c.moveToNext() && !c.isNull(0)) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        res = ((Integer) c.getInt(0)).toString();
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        res = c.getString(0);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        res = ((Float) c.getFloat(0)).toString();
                }
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    public String getLessonTime(Integer lesID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        Cursor c = db.rawQuery("SELECT lessonTime FROM LESSONS WHERE lessonID = " + lesID, null);
        try {
            // A missing row gives an empty string, while a null database gives null.
            String res = "";
            if (c.moveToNext()) {
                res = c.getString(0);
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    public Float sumLessonInPeriod(long from, long to) {
        Float res = 0F;
        // Either bound being 0 gives 0 without a query. Bounds are inclusive, and only done,
        // non-deleted lessons are summed.
        if (from == 0 || to == 0) return res;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        Cursor c = db.rawQuery(" SELECT sum(doneSum) as cnt FROM LESSONS" +
                " WHERE lessonDate>=" + from + " AND lessonDate<=" + to + " AND flagDone<>0 AND deleted=0", null);
        try {
            if (c.moveToNext()) {
                res = c.getFloat(0);
            }
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public int cntLessonInPeriodPersonal(long from, long to) {
        int res = 0;
        if (from == 0 || to == 0) return res;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        // The inner join drops lessons whose client has no CLIENTS row. Only clients with type 0
        // and non-group lessons are counted.
        Cursor c = db.rawQuery(" SELECT count(lessonID) as cnt FROM LESSONS as L" +
                " INNER JOIN CLIENTS as C ON C.clientID=L.clientID" +
                " WHERE L.lessonDate>=" + from + " AND L.lessonDate<=" + to + " AND L.flagDone<>0 AND C.type=0 AND L.grpLessonID=0 AND L.deleted=0", null);
        try {
            if (c.moveToNext()) {
                res = c.getInt(0);
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    public int cntLessonInPeriodGroup(long from, long to) {
        int res = 0;
        if (from == 0 || to == 0) return res;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        // Counts done lessons that belong to a group lesson, with inclusive bounds.
        Cursor c = db.rawQuery(" SELECT count(lessonID) as cnt FROM LESSONS" +
                " WHERE lessonDate>=" + from + " AND lessonDate<=" + to + " AND flagDone<>0 AND grpLessonID <> 0", null);
        try {
            if (c.moveToNext()) {
                res = c.getInt(0);
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }
}
