/*
 * Keeps the records of trainers, clients, client groups, payments, payment types, salaries, users,
 * lessons, weekly time templates and a log in one SQLite database managed through
 * SQLiteOpenHelper. The query methods open a connection, run literal or bound SQL, close the
 * connection again and turn cursor rows into model objects, id lists, sums or single text values,
 * so callers never hold a connection. Save methods first upsert a row with INSERT OR REPLACE and
 * then write the remaining columns with one UPDATE per field; an id of 0 means new and takes
 * MAX(id)+1. Many writes set changeVer to 1, and the clear methods reset it to 0 for one row.
 * onCreate builds the schema and then either imports an older database file through these same
 * save methods, using the creating field to route them to the database being built, or seeds
 * sample rows.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.LessonItemLesson;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;
import util.HtmlUtils;

/**
 * Reads and writes every table through short-lived connections. Each method takes its own handle
 * from getWritableDatabase or getReadableDatabase and closes it before returning, so methods can
 * call one another (updatePayFlagDone, generateTemplateLessons, the import in onCreate) without
 * passing an open handle along.
 */
public final class AppDatabase extends SQLiteOpenHelper {
    /**
     * Kept for onCreate, which needs it to find the database folder and to open the older
     * db.swim_v1 file through SwimDbHelper during import.
     */
    public final Context context;

    /**
     * The file name db.swim_v3 and schema version 1 are fixed here. onCreate looks up the same
     * file name to find the folder where an older db.swim_v1 file may sit.
     */
    public AppDatabase(Context context) {
        super(context, "db.swim_v3", null, 1);
        this.context = context;
    }

    // The database onCreate is filling. The import calls the save methods, which open and close
    // the database themselves; while onCreate runs they get this one instead.
    private SQLiteDatabase creating;

    /**
     * While onCreate runs, SQLiteOpenHelper rejects a nested call to super.getWritableDatabase, so
     * the database under construction is handed out instead. acquireReference adds one reference,
     * which the caller's own db.close() then releases. Without it, the first save method to close
     * its handle would close the database that onCreate is still filling.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (creating == null) {
            return super.getWritableDatabase();
        }
        creating.acquireReference();
        return creating;
    }

    /**
     * Reads during onCreate take the same path. A save method that reads MAX(id) and then writes
     * therefore sees the rows already imported into the new database, not an empty one.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return creating == null ? super.getReadableDatabase() : getWritableDatabase();
    }

    /**
     * Finds a non-deleted, non-group lesson (grpLessonID 0) whose lessonDate equals the given
     * value exactly and whose lessonTime text matches, and returns its id or 0. A trainerID of 0
     * drops the trainer condition so a lesson of any trainer matches. lessonTime is bound as a
     * parameter; the numbers are concatenated into the SQL.
     */
    public final int findLessonIdByTime(long lessonDate, String lessonTime, Integer trainerID) {
        SQLiteDatabase db = getReadableDatabase();
        String byTrainer = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate=" + lessonDate
                + " AND lessonTime=? AND trainerID=" + trainerID + " LIMIT 1";
        // byTrainer is built on every call but used only for a non-zero trainer. The ternary
        // unboxes trainerID, so the argument must not be null.
        Cursor cursor = db.rawQuery(trainerID.intValue() == 0
                ? "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate=" + lessonDate
                + " AND lessonTime=? LIMIT 1" : byTrainer, new String[]{String.valueOf(lessonTime)});
        int lessonId;
        try {
            // LIMIT 1 with moveToNext gives the first matching row in SQLite's order. The result 0
            // means no match, and generateTemplateLessons reads that as a slot still to be
            // created.
            lessonId = cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        db.close();
        return lessonId;
    }

    /**
     * Recomputes alertMask bit value 1 for every client. The bit is first cleared on all rows and
     * then set where the month and day of birth1 equal today's. Clearing first means a flag set on
     * an earlier day does not remain.
     */
    public final void updateBirthdayAlerts() {
        SQLiteDatabase db = getWritableDatabase();
        Date now = new Date();
        // MMdd in the default time zone gives a two-digit month followed by a two-digit day. These
        // are the same four characters the substr below cuts out of birth1.
        String monthDay = new SimpleDateFormat("MMdd").format(now);
        // -2 is ...11111110 in two's complement, so the AND keeps every bit except the lowest. For
        // example, alertMask 5 (binary 101) becomes 4 (100), and bits 4 and 8 used by the other
        // alerts survive.
        db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -2");
        // substr(birth1,5,4) takes characters 5 to 8. For birth1 text in yyyyMMdd form, as in the
        // seeded clients, that is the MMdd part. Rows with NULL birth1 keep the bit cleared.
        db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|1 WHERE birth1 IS NOT NULL AND substr(birth1,5,4)='"
                + monthDay + "'");
        db.close();
    }

    /**
     * Fields keep their LessonItemClient defaults when the lesson or a column is missing.
     */
    public final LessonItemClient getLessonSummary(Integer lessonId) {
        SQLiteDatabase db = getReadableDatabase();
        LessonItemClient entry = new LessonItemClient();
        // The id is set before the query, so the returned object carries the requested id even
        // when no row exists and every other field keeps its default.
        entry.lessonID = lessonId;
        Cursor cursor = db.rawQuery("SELECT lessonDate, lessonTime, trainerID, flagDone, lessonNum, lessonPaid FROM LESSONS WHERE lessonID = "
                + lessonId, null);
        try {
            // Only the first row is read. lessonID is UNIQUE in the schema, so there is at most
            // one.
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    entry.date = cursor.getLong(0);
                }
                if (!cursor.isNull(1)) {
                    entry.time = cursor.getString(1);
                }
                if (!cursor.isNull(2)) {
                    entry.trainerID = cursor.getInt(2);
                }
                if (!cursor.isNull(3)) {
                    entry.flagDone = cursor.getInt(3);
                }
                if (!cursor.isNull(4)) {
                    entry.lessonNum = cursor.getInt(4);
                }
                if (!cursor.isNull(5)) {
                    entry.lessonPaid = cursor.getInt(5);
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return entry;
    }

    /**
     * Recomputes alertMask bit value 4 for every client. & -5 clears it (-5 is ...11111011, so 7
     * becomes 3), and the second statement sets it where spravka_end is present and below today's
     * number. saveClient calls this after each save, so the bit follows an edited spravka_end at
     * once.
     */
    public final void updateStopDateAlerts() {
        SQLiteDatabase db = getWritableDatabase();
        Date now = new Date();
        // The single y prints the full year, followed by a two-digit month and day, so the result
        // has the same yyyyMMdd shape as the spravka_end values. It is written into the SQL
        // unquoted.
        String today = new SimpleDateFormat("yMMdd").format(now);
        db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -5");
        db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|4 WHERE spravka_end IS NOT NULL AND spravka_end<"
                + today);
        db.close();
    }

    /**
     * Returns null for id 0 and an empty record when no row matches. date is dd.MM.yyyy in the
     * default time zone, the form saveLesson parses back.
     */
    public final LessonData getLesson(int lessonId) {
        if (lessonId == 0) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        LessonData lesson = new LessonData();
        Cursor cursor = db.rawQuery("SELECT lessonID,lessonDate,lessonTime,clientID,trainerID,payID,flagDone,lessonNum,notes,grpLessonID,doneSum,deleted,lessonPaid FROM LESSONS WHERE lessonID = "
                + lessonId, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    lesson.lessonID = cursor.getInt(0);
                }
                // lessonDate is kept raw in dateLong and also as dd.MM.yyyy text. saveLesson reads
                // only the text, so a lesson loaded here and saved again keeps its day, and its
                // stored time of day becomes local midnight.
                if (!cursor.isNull(1)) {
                    lesson.dateLong = cursor.getLong(1);
                    DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    Date date = new Date();
                    date.setTime(lesson.dateLong);
                    lesson.date = format.format(date);
                }
                if (!cursor.isNull(2)) {
                    lesson.time = cursor.getString(2);
                }
                if (!cursor.isNull(3)) {
                    lesson.clientID = cursor.getInt(3);
                }
                if (!cursor.isNull(4)) {
                    lesson.trainerID = cursor.getInt(4);
                }
                if (!cursor.isNull(5)) {
                    lesson.payID = cursor.getInt(5);
                }
                if (!cursor.isNull(6)) {
                    lesson.done = cursor.getInt(6);
                }
                if (!cursor.isNull(7)) {
                    lesson.lessonsNum = cursor.getInt(7);
                }
                if (!cursor.isNull(8)) {
                    lesson.notes = cursor.getString(8);
                }
                if (!cursor.isNull(9)) {
                    lesson.grpLessonID = cursor.getInt(9);
                }
                // These three columns are read without a NULL check. doneSum is NOT NULL in the
                // schema, and Android's cursor reads a NULL deleted or lessonPaid as 0.
                lesson.doneSum = cursor.getFloat(10);
                lesson.deleted = cursor.getInt(11);
                lesson.lessonsPaid = cursor.getInt(12);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return lesson;
    }

    /**
     * Creates or updates a client and returns its id, or 0 when MAX(clientID) could not be read.
     * An id of 0 means new: it becomes MAX(clientID)+1, which for an empty table (MAX is NULL and
     * reads as 0) gives 1. The upsert runs first and each field then gets its own UPDATE, with
     * empty text stored as SQL NULL. Stop-date alerts for all clients are recomputed at the end.
     */
    public final int saveClient(int clientId, ClientData client, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        // The read connection is closed before the write connection is taken, so this method never
        // holds both at once.
        Cursor cursor = readDb.query("CLIENTS", new String[]{"MAX(clientID)"}, null, null, null, null, null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        // maxId stays -1 only when the query returned no cursor. In that case nothing is written
        // and 0 is returned.
        if (maxId >= 0) {
            // Null names become empty text so the length checks below work. This writes back into
            // the caller's object.
            if (client.family == null) {
                client.family = "";
            }
            if (client.fName == null) {
                client.fName = "";
            }
            // fullname joins family and fName with one space, or uses whichever of the two is
            // non-empty. For example, family "A" and fName "B" give "A B", only fName "B" gives
            // "B", and both empty give SQL NULL.
            String fullName = client.family;
            if (client.fName.length() > 0) {
                if (fullName.length() > 0) {
                    fullName = HtmlUtils.builderOf(fullName, " ").append(client.fName).toString();
                } else {
                    fullName = client.fName;
                }
            }
            // text values are quoted for SQL, with apostrophes replaced by backquotes
            String fullNameValue = fullName.length() > 0
                    ? "'" + fullName.replace('\'', '`') + "'" : "NULL";
            // From here on, the object's text fields are replaced by their SQL literal form,
            // either quoted text or NULL. After the call, client.family, fName, name2, address,
            // notes and stopNotes hold these literals rather than the entered values.
            if (client.family.length() > 0) {
                client.family = client.family.replace('\'', '`');
                client.family = HtmlUtils.appendToString(new StringBuilder("'"), client.family, "'");
            } else {
                client.family = "NULL";
            }
            if (client.fName.length() > 0) {
                client.fName = client.fName.replace('\'', '`');
                client.fName = HtmlUtils.appendToString(new StringBuilder("'"), client.fName, "'");
            } else {
                client.fName = "NULL";
            }
            SQLiteDatabase db = getWritableDatabase();
            // An id given by the caller is used as it is, so saving id 7 when no row 7 exists
            // creates that row.
            if (clientId == 0) {
                clientId = maxId + 1;
            }
            // INSERT OR REPLACE deletes any existing row with this clientID before inserting.
            // Columns that no later statement here sets (alertMask apart from bit 4, deleted,
            // userID, whatsapp, child_years, flag, lastActivity) therefore return to their schema
            // defaults on every save.
            db.execSQL("INSERT OR REPLACE INTO CLIENTS (clientID, fullname, family, fname, changeVer ) VALUES ("
                    + clientId + "," + fullNameValue + "," + client.family + "," + client.fName + "," + changeVer + ")");
            // name2, address and notes are read with length() directly, so they must be non-null.
            // Only family and fName are defaulted above.
            if (client.name2.length() > 0) {
                client.name2 = client.name2.replace('\'', '`');
                client.name2 = HtmlUtils.appendToString(new StringBuilder("'"), client.name2, "'");
            } else {
                client.name2 = "NULL";
            }
            db.execSQL(new StringBuilder("UPDATE CLIENTS SET name2=").append(client.name2)
                    .append(" WHERE clientID=").append(clientId).toString());
            // Phones, birth1, spravka and email are bound as parameters. textOrNull turns null or
            // empty text into SQL NULL, so these fields need no quoting.
            db.execSQL("UPDATE CLIENTS SET phone1=?,phone2=? WHERE clientID=" + clientId,
                    new Object[]{textOrNull(client.phone1), textOrNull(client.phone2)});
            db.execSQL("UPDATE CLIENTS SET birth1=? WHERE clientID=" + clientId,
                    new Object[]{textOrNull(client.birth1)});
            db.execSQL("UPDATE CLIENTS SET spravka_end=? WHERE clientID=" + clientId,
                    new Object[]{textOrNull(client.spravka)});
            db.execSQL("UPDATE CLIENTS SET email=? WHERE clientID=" + clientId,
                    new Object[]{textOrNull(client.email)});
            // Each weekday time is stored together with its String.hashCode in the matching hash
            // column, and each hash column has its own index. A missing or empty time stores NULL
            // with hash 0.
            String timeMon = client.timeMon;
            if (timeMon != null && timeMon.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeMon=?, hashMon=" + timeMon.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeMon});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeMon=NULL, hashMon=0 WHERE clientID=" + clientId);
            }
            String timeTue = client.timeTue;
            if (timeTue != null && timeTue.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeTue=?, hashTue=" + timeTue.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeTue});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeTue=NULL, hashTue=0 WHERE clientID=" + clientId);
            }
            String timeWed = client.timeWed;
            if (timeWed != null && timeWed.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeWed=?, hashWed=" + timeWed.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeWed});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeWed=NULL, hashWed=0 WHERE clientID=" + clientId);
            }
            // The Thursday field and columns are spelled timeThr and hashThr, matching the schema
            // and getClient.
            String timeThu = client.timeThr;
            if (timeThu != null && timeThu.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeThr=?, hashThr=" + timeThu.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeThu});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeThr=NULL, hashThr=0 WHERE clientID=" + clientId);
            }
            String timeFri = client.timeFri;
            if (timeFri != null && timeFri.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeFri=?, hashFri=" + timeFri.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeFri});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeFri=NULL, hashFri=0 WHERE clientID=" + clientId);
            }
            String timeSat = client.timeSat;
            if (timeSat != null && timeSat.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeSat=?, hashSat=" + timeSat.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeSat});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeSat=NULL, hashSat=0 WHERE clientID=" + clientId);
            }
            String timeSun = client.timeSun;
            if (timeSun != null && timeSun.length() > 0) {
                db.execSQL("UPDATE CLIENTS SET timeSun=?, hashSun=" + timeSun.hashCode() + " WHERE clientID=" + clientId,
                        new Object[]{timeSun});
            } else {
                db.execSQL("UPDATE CLIENTS SET timeSun=NULL, hashSun=0 WHERE clientID=" + clientId);
            }
            if (client.address.length() > 0) {
                client.address = client.address.replace('\'', '`');
                client.address = HtmlUtils.appendToString(new StringBuilder("'"), client.address, "'");
            } else {
                client.address = "NULL";
            }
            db.execSQL(new StringBuilder("UPDATE CLIENTS SET addr=").append(client.address)
                    .append(" WHERE clientID=").append(clientId).toString());
            // Any non-zero value is stored as 1. needContact must not be null.
            if (client.needContact.intValue() != 0) {
                client.needContact = 1;
            }
            // needContact, hidden and type are concatenated as their Java string form, so each
            // must print as a number.
            db.execSQL("UPDATE CLIENTS SET flagNeedContact=" + client.needContact + " WHERE clientID=" + clientId);
            db.execSQL("UPDATE CLIENTS SET hidden=" + client.hidden + " WHERE clientID=" + clientId);
            db.execSQL("UPDATE CLIENTS SET type=" + client.type + " WHERE clientID=" + clientId);
            if (client.notes.length() > 0) {
                client.notes = client.notes.replace('\'', '`');
                client.notes = HtmlUtils.appendToString(new StringBuilder("'"), client.notes, "'");
            } else {
                client.notes = "NULL";
            }
            db.execSQL(new StringBuilder("UPDATE CLIENTS SET notes=").append(client.notes)
                    .append(" WHERE clientID=").append(clientId).toString());
            // Non-empty text other than "0" is parsed as day.month.year into local-midnight epoch
            // milliseconds. Empty, null or "0" stores 0, which getClient reads as no stop date.
            // Text that fails to parse only prints a stack trace and leaves the 0 default of the
            // rebuilt row.
            String stopDateEnd = client.stopEndDate;
            if (stopDateEnd != null && stopDateEnd.length() > 0 && client.stopEndDate.compareTo("0") != 0) {
                try {
                    db.execSQL("UPDATE CLIENTS SET stopDateEnd="
                            + new SimpleDateFormat("dd.MM.y").parse(client.stopEndDate).getTime()
                            + " WHERE clientID=" + clientId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                db.execSQL("UPDATE CLIENTS SET stopDateEnd=0 WHERE clientID=" + clientId);
            }
            String stopDateNotes = client.stopNotes;
            // stopNotes is the one text field here checked for null as well as for emptiness
            // before quoting.
            if (stopDateNotes != null && stopDateNotes.length() > 0) {
                client.stopNotes = client.stopNotes.replace('\'', '`');
                client.stopNotes = HtmlUtils.appendToString(new StringBuilder("'"), client.stopNotes, "'");
            } else {
                client.stopNotes = "NULL";
            }
            db.execSQL("UPDATE CLIENTS SET stopDateNotes=" + client.stopNotes + " WHERE clientID=" + clientId);
            db.close();
            // Called after this connection is closed, because it opens its own. It recomputes bit
            // 4 for every client, not just this one.
            updateStopDateAlerts();
            return clientId;
        }
        return 0;
    }

    /**
     * Returns the lesson's flagDone, or -1 for id 0 or when no row matches. Callers can then tell
     * a missing lesson from a lesson that is not done (0).
     */
    public final int getLessonFlag(Integer lessonId) {
        int id = lessonId;
        int flag = -1;
        if (id == 0) {
            return -1;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT flagDone FROM LESSONS WHERE lessonID = " + lessonId, null);
        int result;
        try {
            result = cursor.moveToNext() ? cursor.getInt(0) : flag;
        } finally {
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * Writes hidden as 1 or 0 and sets changeVer to 1. Because it goes through execute, a SQL
     * error is logged and the method returns normally.
     */
    public final void setClientHidden(Integer clientId, boolean hidden) {
        execute("UPDATE CLIENTS SET hidden=" + (!hidden ? 0 : 1) + ", changeVer=1 WHERE clientID=" + clientId);
    }

    /**
     * Reads one column, named by property, of one lesson and returns it as text chosen by its
     * storage class. TEXT is returned as is, INTEGER through int (3 gives "3") and REAL through
     * double (1200 gives "1200.0"). No row, a NULL value or a BLOB gives null. property is pasted
     * into the SELECT, so it must be a column name or expression.
     */
    public final String getLessonValue(String property, int lessonID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM LESSONS WHERE lessonID = " + lessonID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * An id of 0 is ignored. Both statements run through execute as separate connections.
     */
    public final void setClientNeedContact(int clientId, int flag) {
        if (clientId == 0) {
            return;
        }
        execute("UPDATE CLIENTS SET flagNeedContact=" + flag + ", changeVer=1 WHERE clientID=" + clientId);
        // Only a flag of 0 clears alertMask bit value 8 (-9 is ...11110111), the bit
        // listClientIdsWithAlert selects on. A non-zero flag leaves alertMask untouched.
        if (flag == 0) {
            execute("UPDATE CLIENTS SET alertMask = alertMask & -9 WHERE clientID=" + clientId);
        }
    }

    /**
     * Sums doneSum over done (flagDone non-zero), non-deleted lessons with one grpLessonID. SUM
     * over no rows is NULL, which getFloat reads as 0. The loop only ever sees the single
     * aggregate row.
     */
    public final Float sumGroupLessonsDone(Integer groupLessonId) {
        Float sum = 0.0F;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT sum(doneSum) as aa FROM LESSONS WHERE grpLessonID=" + groupLessonId
                + " AND flagDone<>0 AND deleted=0", null);
        try {
            while (cursor.moveToNext()) {
                sum = cursor.getFloat(0);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * Makes the active members of a group equal clientIds. Ids only in the current list are
     * soft-deleted, ids only in the new list are inserted, and ids in both are untouched. Group 0
     * or a null list does nothing. For example, current [1,2,3] and new [2,4] soft-delete 1 and 3,
     * insert 4, and leave the caller's list as [4], because common ids are removed from it.
     */
    public final void setGroupMembers(int groupID, ArrayList clientIds) {
        if (groupID != 0 && clientIds != null) {
            // ids present in both lists are left unchanged
            ArrayList currentIds = listGroupClientIds(groupID);
            int index = currentIds.size();
            while (--index >= 0) {
                Integer currentId = (Integer) currentIds.get(index);
                int newIndex = clientIds.size();
                while (--newIndex >= 0) {
                    Integer newId = (Integer) clientIds.get(newIndex);
                    if (newId.equals(currentId)) {
                        // Both arguments are Integer objects, so ArrayList.remove(Object) removes
                        // by value, not by index. Walking both lists from the end keeps the
                        // remaining indexes valid after a removal.
                        currentIds.remove(currentId);
                        clientIds.remove(newId);
                        break;
                    }
                }
            }
            // Soft deletes and new rows both carry changeVer 1. addClientToGroup, by contrast,
            // inserts with 0.
            SQLiteDatabase db = getWritableDatabase();
            Iterator removed = currentIds.iterator();
            while (removed.hasNext()) {
                db.execSQL("UPDATE CLIENT_GRP SET deleted=1,changeVer=1 WHERE groupID=" + groupID
                        + " AND clientID=" + (Integer) removed.next());
            }
            Iterator added = clientIds.iterator();
            while (added.hasNext()) {
                // A plain INSERT is used. CLIENT_GRP has no unique key, so adding back a
                // soft-deleted member creates a new row beside the deleted one.
                db.execSQL("INSERT INTO CLIENT_GRP (groupID, clientID, changeVer) VALUES (" + groupID + ", "
                        + (Integer) added.next() + ",1)");
            }
            db.close();
        }
    }

    /**
     * Lighter lesson read that returns client, trainer, flags, numbering, invite flag, time and
     * payment id. Each field keeps its LessonItemLesson default when the column is NULL or no row
     * matches, and lessonID is set from the argument in every case.
     */
    public final LessonItemLesson getLessonBrief(Integer lessonId) {
        SQLiteDatabase db = getReadableDatabase();
        LessonItemLesson brief = new LessonItemLesson();
        brief.lessonID = lessonId;
        Cursor cursor = db.rawQuery("SELECT clientID, trainerID, flagDone, lessonNum, lessonPaid, inviteSent, lessonTime, payID FROM LESSONS WHERE lessonID = "
                + lessonId, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    brief.clientID = cursor.getInt(0);
                }
                if (!cursor.isNull(1)) {
                    brief.trainerID = cursor.getInt(1);
                }
                if (!cursor.isNull(2)) {
                    brief.flagDone = cursor.getInt(2);
                }
                if (!cursor.isNull(3)) {
                    brief.lessonNum = cursor.getInt(3);
                }
                if (!cursor.isNull(4)) {
                    brief.lessonPaid = cursor.getInt(4);
                }
                if (!cursor.isNull(5)) {
                    brief.inviteSent = cursor.getInt(5);
                }
                if (!cursor.isNull(6)) {
                    brief.time = cursor.getString(6);
                }
                if (!cursor.isNull(7)) {
                    brief.paymentID = cursor.getInt(7);
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return brief;
    }

    /**
     * Creates or updates a lesson and returns its id, or 0 when MAX(lessonID) is negative or
     * lesson is null. The upsert comes first, then one UPDATE per field. With a non-zero changeVer
     * it also renumbers the lessons of the payment and soft-deletes clashing lessons; the import
     * in onCreate passes 0, which skips both. On return, lesson.notes holds its SQL literal.
     */
    public final int saveLesson(int lessonId, LessonData lesson, int changeVer) {
        int maxId = getMaxLessonId();
        if (maxId >= 0 && lesson != null) {
            SQLiteDatabase db = getWritableDatabase();
            if (lessonId == 0) {
                lessonId = maxId + 1;
            }
            // INSERT OR REPLACE rebuilds the row. Columns not set below (deleted, inviteSent,
            // userID, flagReserve, flag, bassID) return to their defaults, and flagDone, lessonNum
            // and doneSum stay 0 unless the object supplies non-zero values.
            db.execSQL("INSERT OR REPLACE INTO LESSONS (lessonID, clientID, changeVer ) VALUES (" + lessonId
                    + "," + lesson.clientID + "," + changeVer + ");");
            long lessonDate = 0L;
            try {
                // date is read as day.month.year in the default time zone, giving local
                // midnight in epoch milliseconds. Text that does not parse leaves lessonDate at 0,
                // and the same 0 is then used by the clean-up below.
                lessonDate = new SimpleDateFormat("dd.MM.y").parse(lesson.date).getTime();
                db.execSQL("UPDATE LESSONS SET lessonDate=" + lessonDate + " WHERE lessonID=" + lessonId);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A null time leaves lessonTime NULL and timeHash 0 from the rebuilt row.
            if (lesson.time != null) {
                db.execSQL("UPDATE LESSONS SET lessonTime=?, timeHash="
                        + lesson.time.hashCode() + " WHERE lessonID=" + lessonId, new Object[]{lesson.time});
            }
            db.execSQL("UPDATE LESSONS SET trainerID=" + lesson.trainerID + "  WHERE lessonID=" + lessonId);
            db.execSQL("UPDATE LESSONS SET payID=" + lesson.payID + "  WHERE lessonID=" + lessonId);
            db.execSQL("UPDATE LESSONS SET grpLessonID=" + lesson.grpLessonID + "  WHERE lessonID=" + lessonId);
            db.execSQL("UPDATE LESSONS SET lessonPaid=" + lesson.lessonsPaid + "  WHERE lessonID=" + lessonId);
            // A done value of 0 is not written; the rebuilt row already holds flagDone 0.
            if (lesson.done != 0) {
                db.execSQL("UPDATE LESSONS SET flagDone=" + lesson.done + "  WHERE lessonID=" + lessonId);
            }
            if (lesson.payID != 0 && lesson.lessonsNum == 0 && changeVer != 0) {
                // renumber the lessons of this payment; those beyond the paid count are detached
                Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND payID = "
                        + lesson.payID + " ORDER BY lessonDate, lessonTime;", null);
                ArrayList lessonIds = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        lessonIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                }
                // Example: with lessonsPaid 4 and six active lessons on the payment sorted by date
                // and time, the first four get lessonNum 1 to 4 and the last two lose payID,
                // lessonNum and lessonPaid. The lesson being saved is in this list, because its
                // payID was just written.
                for (int index = 0; index < lessonIds.size(); index++) {
                    int lessonNum = index + 1;
                    Integer id = (Integer) lessonIds.get(index);
                    StringBuilder builder;
                    if (lessonNum <= lesson.lessonsPaid) {
                        builder = new StringBuilder("UPDATE LESSONS SET lessonNum=");
                        builder.append(lessonNum);
                        builder.append(",changeVer=1  WHERE lessonID=");
                    } else {
                        builder = new StringBuilder("UPDATE LESSONS SET payID=0, lessonNum=0, lessonPaid=0, changeVer=1 WHERE lessonID=");
                    }
                    db.execSQL(builder.append(id).toString());
                }
            } else if (lesson.lessonsNum != 0) {
                db.execSQL("UPDATE LESSONS SET lessonNum=" + lesson.lessonsNum + " WHERE lessonID=" + lessonId);
            }
            // A doneSum of 0 is not written and stays at the rebuilt row's 0.
            if (lesson.doneSum != 0.0F) {
                db.execSQL("UPDATE LESSONS SET doneSum=" + lesson.doneSum + " WHERE lessonID=" + lessonId);
            }
            String notes = lesson.notes;
            String notesValue;
            if (notes != null && notes.length() > 0) {
                lesson.notes = lesson.notes.replace('\'', '`');
                notesValue = HtmlUtils.appendToString(new StringBuilder("'"), lesson.notes, "'");
            } else {
                notesValue = "NULL";
            }
            // The quoted text or NULL literal is stored back into lesson.notes before use, so the
            // caller's object is changed.
            lesson.notes = notesValue;
            db.execSQL(new StringBuilder("UPDATE LESSONS SET notes=").append(lesson.notes)
                    .append(" WHERE lessonID=").append(lessonId).toString());
            // When a client is set, any other not-done lesson of that client at the same date and
            // time hash is soft-deleted, whatever its trainer. lesson.time must be non-null
            // whenever this or the next block runs.
            if (lesson.clientID != 0 && changeVer != 0) {
                db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lessonDate
                        + " AND timeHash=" + lesson.time.hashCode() + " AND lessonID<>" + lessonId
                        + " AND flagDone=0 AND clientID=" + lesson.clientID);
            }
            // This is the same clean-up for empty slots: a not-done lesson of this trainer with no
            // client at the same lessonDate and timeHash is soft-deleted. That is the empty slot
            // this lesson now occupies.
            if (lesson.trainerID != 0 && changeVer != 0) {
                db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lessonDate
                        + " AND timeHash=" + lesson.time.hashCode() + " AND lessonID<>" + lessonId
                        + " AND flagDone=0 AND clientID=0 AND trainerID=" + lesson.trainerID);
            }
            db.close();
            return lessonId;
        }
        return 0;
    }

    /**
     * Returns lesson ids for one lessonDate value, non-deleted and non-group, ordered by
     * lessonTime text. lessonDate 0 instead lists every non-deleted lesson, group ones included,
     * by date then time. Times sort as text, so "HH:mm" values come out in clock order only when
     * zero-padded, as in the seeded templates.
     */
    public final ArrayList listLessonsByDate(long lessonDate) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(lessonDate != 0L
                ? "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate=" + lessonDate
                + " ORDER BY lessonTime;"
                : "SELECT lessonID FROM LESSONS WHERE deleted=0 ORDER BY lessonDate, lessonTime;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Sets a lesson's done flag and recomputes the values that depend on it. Only a non-deleted
     * lesson that belongs to a payment is changed; otherwise only the final clamp runs. The
     * lesson's doneSum is the payment's paySum divided by cntSession, and the payment's
     * doneSession becomes the count of its done, non-deleted lessons.
     */
    public final void setLessonDone(Integer lessonId, int flagDone, double doneSum) {
        if (lessonId.intValue() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The deleted=0 filter means a soft-deleted lesson, or a missing one, leaves payId at 0
        // and skips every lesson and payment update.
        Cursor cursor = db.rawQuery("SELECT payID FROM LESSONS WHERE deleted=0 AND lessonID="
                + lessonId, null);
        int sessionCount;
        int payId;
        try {
            boolean found = cursor.moveToNext();
            sessionCount = 0;
            if (found) {
                payId = cursor.getInt(0);
            } else {
                payId = 0;
            }
        } finally {
            cursor.close();
        }
        if (payId != 0) {
            db.execSQL("UPDATE LESSONS SET flagDone=" + flagDone + ", changeVer=1 WHERE lessonID=" + lessonId);
            // The count is taken after the flag update above, so the lesson being changed is
            // counted according to its new flag.
            Cursor countCursor = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE flagDone<>0 AND payID="
                    + payId + " AND deleted=0", null);
            int doneCount;
            try {
                doneCount = countCursor.moveToNext() ? countCursor.getInt(0) : 0;
            } finally {
                countCursor.close();
            }
            Cursor payCursor = db.rawQuery("SELECT cntSession, paySum FROM OPLATA WHERE payID=" + payId, null);
            double paySum;
            try {
                if (payCursor.moveToNext()) {
                    sessionCount = payCursor.getInt(0);
                    paySum = payCursor.getDouble(1);
                } else {
                    paySum = 0.0;
                }
            } finally {
                payCursor.close();
            }
            // Example: paySum 1200 and cntSession 4 give 300 per lesson. A cntSession of 0, or no
            // payment row, gives 0 instead of a division.
            double perSession = sessionCount > 0 ? paySum / sessionCount : 0.0;
            // an explicit sum is only used for flag 2
            if (flagDone != 2 || !(doneSum > 0.0)) {
                // Example with the figures above: flag 2 with doneSum 250 keeps 250, while flag 1
                // with 250, or flag 2 with 0, takes 300.
                doneSum = perSession;
            }
            StringBuilder builder;
            // A flagDone of 0 clears doneSum to 0. Any other flag stores the sum chosen above.
            if (flagDone != 0) {
                builder = new StringBuilder("UPDATE LESSONS SET doneSum=");
                builder.append(doneSum);
                builder.append(", changeVer=1 WHERE lessonID=");
            } else {
                builder = new StringBuilder("UPDATE LESSONS SET doneSum=0, changeVer=1 WHERE lessonID=");
            }
            db.execSQL(builder.append(lessonId).toString());
            db.execSQL("UPDATE OPLATA SET doneSession=" + doneCount + ", changeVer=1 WHERE payID=" + payId);
        }
        // Runs on every call and across all payments: any negative doneSession becomes 0.
        db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
        db.close();
    }

    /**
     * Returns the doneSum of one lesson, or 0 when no row matches.
     */
    public final Float getLessonDoneSum(Integer lessonId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT doneSum FROM LESSONS WHERE lessonID = " + lessonId, null);
        Float sum;
        try {
            sum = cursor.moveToNext() ? Float.valueOf(cursor.getFloat(0)) : 0.0F;
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * Creates the missing lessons of one trainer for one day from that weekday's comma-separated
     * time list, then records the trainer and day in LESSON_TRAINER_DONE, which isTrainerDayDone
     * reads. A date of 0 does nothing. A trainer who is not working, or has no times that day,
     * gets no lessons and no record. The unique (templ_date, trainerID) index with INSERT OR
     * REPLACE keeps one record per pair.
     */
    public final void generateTemplateLessons(int trainerId, long date) {
        if (date == 0L) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date time = calendar.getTime();
        // The date is passed on as dd.MM.yyyy text because saveLesson parses exactly that text
        // back into local midnight.
        String dateText = new SimpleDateFormat("dd.MM.yyyy").format(time);
        // Calendar weekday (Sunday=1) to schedule weekday (Monday=1 .. Sunday=7)
        int weekDay = 7;
        // The default branch sets 0, which getTrainerWeekSchedule answers with "", so no lessons
        // are made.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                break;
            case Calendar.MONDAY:
                weekDay = 1;
                break;
            case Calendar.TUESDAY:
                weekDay = 2;
                break;
            case Calendar.WEDNESDAY:
                weekDay = 3;
                break;
            case Calendar.THURSDAY:
                weekDay = 4;
                break;
            case Calendar.FRIDAY:
                weekDay = 5;
                break;
            case Calendar.SATURDAY:
                weekDay = 6;
                break;
            default:
                weekDay = 0;
                break;
        }
        // The schedule splits on commas and each piece is used as it is. A space after a comma
        // therefore becomes part of the time text and of its hash.
        String schedule = getTrainerWeekSchedule(trainerId, weekDay);
        if (schedule != null && schedule.length() != 0) {
            String[] times = schedule.split(",");
            for (int index = 0; index < times.length; index++) {
                String lessonTime = times[index];
                // The existence check compares lessonDate with date exactly, while saveLesson
                // stores the local midnight parsed from dateText. Callers pass a local-midnight
                // value so the two agree and already-created slots are found.
                if (findLessonIdByTime(date, lessonTime, Integer.valueOf(trainerId)) == 0) {
                    LessonData lesson = new LessonData();
                    lesson.date = dateText;
                    lesson.time = lessonTime;
                    lesson.trainerID = trainerId;
                    // Each new slot is saved with changeVer 1 and clientID 0. saveLesson's trainer
                    // clean-up runs for it, and its client clean-up does not.
                    saveLesson(0, lesson, 1);
                }
            }
            // Written after the loop and only when the schedule was non-empty, so a day with no
            // times is never marked as done.
            execute("INSERT OR REPLACE INTO LESSON_TRAINER_DONE (templ_date,trainerID) VALUES (" + date + ","
                    + trainerId + ")");
        }
    }

    /**
     * Returns the timeBeg of one template, or "" when no row matches. A NULL timeBeg comes back as
     * null from getString.
     */
    public final String getTemplateTime(Integer templateId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT timeBeg FROM LESSONS_TEMPL WHERE templID = "
                + templateId, null);
        String time;
        try {
            time = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return time;
    }

    /**
     * Creates or updates a weekday template and writes its start time to both timeBeg and info.
     * Nothing is written when timeBeg is null or empty, or when MAX(templID) could not be read.
     */
    public final void saveLessonTemplate(Integer templateId, Integer weekDay, String timeBeg, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        Cursor cursor = readDb.query("LESSONS_TEMPL", new String[]{"MAX(templID)"}, null, null, null, null,
                null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        if (maxId < 0) {
            return;
        }
        if (timeBeg != null && timeBeg.length() != 0) {
            SQLiteDatabase db = getWritableDatabase();
            // Example: MAX(templID) 168 gives a new id of 169. An id given by the caller is kept.
            if (templateId.intValue() == 0) {
                maxId++;
                templateId = maxId;
            }
            // INSERT OR REPLACE resets deleted, bassID and userID of an existing template to their
            // defaults. timeBeg is bound and the numbers are concatenated.
            db.execSQL("INSERT OR REPLACE INTO LESSONS_TEMPL (templID,weekDay,timeBeg,changeVer) VALUES ("
                    + templateId + "," + weekDay + ",?," + changeVer + ");", new Object[]{timeBeg});
            db.execSQL("UPDATE LESSONS_TEMPL SET info=? WHERE templID=" + templateId, new Object[]{timeBeg});
            db.close();
        }
    }

    /**
     * The same typed single-column read as getLessonValue, against LESSONS_TEMPL by templID.
     */
    public final String getTemplateValue(String property, int templID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM LESSONS_TEMPL WHERE templID = " + templID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Creates or updates a payment and returns its id. It returns 0 without writing when
     * MAX(payID) could not be read, payment is null or clientID is 0. After the upsert each field
     * is written separately, and finally lessonPaid of every lesson on the payment is set to
     * cntSessions.
     */
    public final int savePayment(int payId, PaymentData payment, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        Cursor cursor = readDb.query("OPLATA", new String[]{"MAX(payID)"}, null, null, null, null, null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        if (maxId >= 0 && payment != null) {
            if (payment.clientID == 0) {
                return 0;
            }
            SQLiteDatabase db = getWritableDatabase();
            if (payId == 0) {
                payId = maxId + 1;
            }
            // INSERT OR REPLACE rebuilds the row, so a cntDoneSessions or flagDone of -1 below
            // leaves that column at the rebuilt row's 0, not at its earlier value.
            db.execSQL("INSERT OR REPLACE INTO OPLATA (payID, clientID, changeVer ) VALUES (" + payId + ","
                    + payment.clientID + "," + changeVer + ");");
            try {
                // The date is parsed as day.month.year in the default time zone. Text that does
                // not parse stores the current time in epoch milliseconds.
                db.execSQL("UPDATE OPLATA SET payDate="
                        + new SimpleDateFormat("dd.MM.y").parse(payment.date).getTime() + " WHERE payID=" + payId);
            } catch (ParseException e) {
                e.printStackTrace();
                db.execSQL("UPDATE OPLATA SET payDate=? WHERE payID=?", new Object[]{new Date().getTime(), payId});
            }
            db.execSQL("UPDATE OPLATA SET userID=" + payment.userID + " WHERE payID=" + payId);
            String sumText = payment.sum;
            // The sum stays 0 for empty or unparsable text. For example, "500" with typeID -1 is
            // stored as -500, and "-500" stays -500.
            double sum = 0.0;
            if (sumText != null && sumText.length() > 0) {
                try {
                    sum = Double.parseDouble(payment.sum);
                    // refunds are stored as negative sums
                    if (payment.typeID == -1 && sum > 0.0) {
                        sum = -sum;
                    }
                } catch (NumberFormatException e) {
                }
            }
            db.execSQL("UPDATE OPLATA SET paySum=" + sum + " WHERE payID=" + payId);
            db.execSQL("UPDATE OPLATA SET cntSession=" + payment.cntSessions + " WHERE payID=" + payId);
            db.execSQL("UPDATE OPLATA SET type=" + payment.typeID + " WHERE payID=" + payId);
            StringBuilder builder;
            // Refund rows (typeID -1) never allow transfer, bind info as a parameter with a fixed
            // fallback label when it is empty, and record refundPayID in returnID, the link
            // sumReturnedAmount sums by. Other payments take allowTransfer from the object and
            // quote info into the SQL, with their own fixed label when it is empty.
            if (payment.typeID == -1) {
                db.execSQL("UPDATE OPLATA SET allowTransfer=0 WHERE payID=" + payId);
                String info = payment.info;
                if (info == null || info.length() == 0) {
                    payment.info = "Возврат";
                }
                db.execSQL("UPDATE OPLATA SET info=? WHERE payID=" + payId, new Object[]{payment.info});
                builder = new StringBuilder("UPDATE OPLATA SET returnID=");
                builder.append(payment.refundPayID);
            } else {
                db.execSQL("UPDATE OPLATA SET allowTransfer=" + payment.allowTransfer + " WHERE payID=" + payId);
                String infoValue;
                // On this path payment.info must be non-null, because its length is read directly.
                if (payment.info.length() > 0) {
                    payment.info = payment.info.replace('\'', '`');
                    infoValue = HtmlUtils.appendToString(new StringBuilder("'"), payment.info, "'");
                } else {
                    infoValue = "'Оплата'";
                }
                payment.info = infoValue;
                builder = new StringBuilder("UPDATE OPLATA SET info=");
                builder.append(payment.info);
            }
            // builder holds either the returnID assignment or the info assignment, and both are
            // finished here with the same WHERE.
            db.execSQL(builder.append(" WHERE payID=").append(payId).toString());
            String notesValue;
            // notes must be non-null. The quoted literal replaces payment.notes in the caller's
            // object.
            if (payment.notes.length() > 0) {
                payment.notes = payment.notes.replace('\'', '`');
                notesValue = HtmlUtils.appendToString(new StringBuilder("'"), payment.notes, "'");
            } else {
                notesValue = "NULL";
            }
            payment.notes = notesValue;
            db.execSQL(new StringBuilder("UPDATE OPLATA SET notes=").append(payment.notes)
                    .append(" WHERE payID=").append(payId).toString());
            if (payment.cntDoneSessions != -1) {
                db.execSQL("UPDATE OPLATA SET doneSession=" + payment.cntDoneSessions + " WHERE payID=" + payId);
            }
            if (payment.flagDone != -1) {
                db.execSQL("UPDATE OPLATA SET flagDone=" + payment.flagDone + " WHERE payID=" + payId);
            }
            // Runs on every save and sets changeVer 1 on those lessons, whatever changeVer this
            // call received.
            db.execSQL("UPDATE LESSONS SET lessonPaid=" + payment.cntSessions + ", changeVer=1 WHERE payID=" + payId);
            db.close();
            return payId;
        }
        return 0;
    }

    /**
     * Returns the non-deleted lessons of one client, newest first by date and then time text.
     */
    public final ArrayList listLessonsByClient(Integer clientId) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID=" + clientId
                + " ORDER BY lessonDate DESC, lessonTime DESC;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Creates or updates a payment type. Nothing happens when MAX(typeID) could not be read or the
     * name is null or empty. payName is bound. notes is quoted into the SQL and written back into
     * payType.notes, so it must be non-null.
     */
    public final void savePayType(int typeId, PaytypeData payType, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        Cursor cursor = readDb.query("PAY_TYPE", new String[]{"MAX(typeID)"}, null, null, null, null, null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        if (maxId >= 0) {
            String name = payType.name;
            if (name != null && name.length() != 0) {
                SQLiteDatabase db = getWritableDatabase();
                if (typeId == 0) {
                    typeId = maxId + 1;
                }
                // The rebuilt row resets deleted, userID and flag. hidden stays at 0 when the
                // object carries -1.
                db.execSQL("INSERT OR REPLACE INTO PAY_TYPE (typeID, payName, changeVer ) VALUES (" + typeId
                        + ",?," + changeVer + " );", new Object[]{payType.name});
                String notesValue;
                if (payType.notes.length() > 0) {
                    payType.notes = payType.notes.replace('\'', '`');
                    notesValue = HtmlUtils.appendToString(new StringBuilder("'"), payType.notes, "'");
                } else {
                    notesValue = "NULL";
                }
                payType.notes = notesValue;
                db.execSQL("UPDATE PAY_TYPE SET notes=" + payType.notes + " WHERE typeID=" + typeId);
                db.execSQL("UPDATE PAY_TYPE SET cntSession=" + payType.cntSessions + " WHERE typeID=" + typeId);
                db.execSQL("UPDATE PAY_TYPE SET allowTransfer=" + payType.allowTransfer + " WHERE typeID=" + typeId);
                String sumText = payType.sum;
                double paySum;
                if (sumText != null && sumText.length() > 0) {
                    try {
                        paySum = Double.parseDouble(payType.sum);
                    } catch (NumberFormatException e) {
                        paySum = 0.0;
                    }
                } else {
                    paySum = 0.0;
                }
                db.execSQL("UPDATE PAY_TYPE SET paySum=" + paySum + " WHERE typeID=" + typeId);
                // Unparsable or empty sum text has already become 0 above. hidden -1 means the
                // column is not written.
                if (payType.hidden != -1) {
                    db.execSQL("UPDATE PAY_TYPE SET hidden=" + payType.hidden + " WHERE typeID=" + typeId);
                }
                db.close();
            }
        }
    }

    /**
     * Returns all lessons on a payment, deleted ones included, by date ascending and, within a
     * day, time text descending.
     */
    public final ArrayList listLessonsByPayment(Integer paymentId) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE payID=" + paymentId
                + " ORDER BY lessonDate ASC, lessonTime DESC;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Creates or updates a salary record and returns nothing. A null salary, a personID of 0 or an
     * unreadable MAX(salaryID) writes nothing. date and sum go into the SQL as numbers. notes and
     * info must be non-null and are replaced in the object by their quoted SQL form.
     */
    public final void saveTrainerSalary(int salaryId, SalaryData salary, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        Cursor cursor = readDb.query("TRAINER_SALARY", new String[]{"MAX(salaryID)"}, null, null, null, null,
                null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        if (maxId >= 0 && salary != null) {
            if (salary.personID == 0) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            if (salaryId == 0) {
                salaryId = maxId + 1;
            }
            // The type column is not in this upsert or the updates that follow, so INSERT OR
            // REPLACE leaves it at 0 on every save.
            db.execSQL("INSERT OR REPLACE INTO TRAINER_SALARY (salaryID, trainerID, changeVer ) VALUES ("
                    + salaryId + "," + salary.personID + "," + changeVer + ")");
            db.execSQL("UPDATE TRAINER_SALARY SET payDate=" + salary.date + " WHERE salaryID=" + salaryId);
            db.execSQL("UPDATE TRAINER_SALARY SET userID=" + salary.userID + " WHERE salaryID=" + salaryId);
            db.execSQL("UPDATE TRAINER_SALARY SET salarySum=" + salary.sum + " WHERE salaryID=" + salaryId);
            if (salary.notes.length() > 0) {
                salary.notes = salary.notes.replace('\'', '`');
                salary.notes = HtmlUtils.appendToString(new StringBuilder("'"), salary.notes, "'");
            } else {
                salary.notes = "NULL";
            }
            db.execSQL(new StringBuilder("UPDATE TRAINER_SALARY SET notes=").append(salary.notes)
                    .append(" WHERE salaryID=").append(salaryId).toString());
            if (salary.info.length() > 0) {
                salary.info = salary.info.replace('\'', '`');
                salary.info = HtmlUtils.appendToString(new StringBuilder("'"), salary.info, "'");
            } else {
                salary.info = "NULL";
            }
            db.execSQL("UPDATE TRAINER_SALARY SET info=" + salary.info + " WHERE salaryID=" + salaryId);
            db.close();
        }
    }

    /**
     * Returns the non-deleted individual lessons with a client (clientID > 0) of one trainer
     * between two lessonDate values inclusive, newest first.
     */
    public final ArrayList listTrainerLessons(Integer trainerID, long lessonDate1, long lessonDate2) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND trainerID="
                + trainerID + " AND clientID > 0 AND lessonDate >= " + lessonDate1 + " AND lessonDate <= " + lessonDate2
                + " ORDER BY lessonDate DESC, lessonTime DESC", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Creates or updates a trainer and returns the id used. Unlike the other savers it writes even
     * when MAX(trainerID) could not be read. trainer.address and trainer.notes must be non-null.
     * The object's name, address and notes fields are replaced by their quoted SQL form.
     */
    public final int saveTrainer(int trainerId, TrainerData trainer, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        int maxId;
        if (readDb == null) {
            maxId = -1;
        } else {
            Cursor cursor = readDb.query("TRAINERS", new String[]{"MAX(trainerID)"}, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                maxId = cursor.getInt(0);
                cursor.close();
            } else {
                maxId = -1;
            }
            readDb.close();
        }
        // Null name parts become empty text so the joining and length checks below work.
        if (trainer.family == null) {
            trainer.family = "";
        }
        if (trainer.fName == null) {
            trainer.fName = "";
        }
        if (trainer.sName == null) {
            trainer.sName = "";
        }
        // fullname joins family, fName and sName with single spaces and skips empty parts. For
        // example, "A", "" and "C" give "A C", and three empty parts give SQL NULL.
        String fullName = trainer.family;
        if (trainer.fName.length() > 0) {
            if (fullName.length() > 0) {
                fullName = HtmlUtils.builderOf(fullName, " ").append(trainer.fName).toString();
            } else {
                fullName = trainer.fName;
            }
        }
        if (trainer.sName.length() > 0) {
            if (fullName.length() > 0) {
                fullName = HtmlUtils.builderOf(fullName, " ").append(trainer.sName).toString();
            } else {
                fullName = trainer.sName;
            }
        }
        String fullNameValue = fullName.length() > 0
                ? "'" + fullName.replace('\'', '`') + "'" : "NULL";
        if (trainer.family.length() > 0) {
            trainer.family = trainer.family.replace('\'', '`');
            trainer.family = HtmlUtils.appendToString(new StringBuilder("'"), trainer.family, "'");
        } else {
            trainer.family = "NULL";
        }
        if (trainer.fName.length() > 0) {
            trainer.fName = trainer.fName.replace('\'', '`');
            trainer.fName = HtmlUtils.appendToString(new StringBuilder("'"), trainer.fName, "'");
        } else {
            trainer.fName = "NULL";
        }
        if (trainer.sName.length() > 0) {
            trainer.sName = trainer.sName.replace('\'', '`');
            trainer.sName = HtmlUtils.appendToString(new StringBuilder("'"), trainer.sName, "'");
        } else {
            trainer.sName = "NULL";
        }
        SQLiteDatabase db = getWritableDatabase();
        if (trainerId == 0) {
            // Example: MAX 5 gives 6. An empty table (MAX NULL, read as 0) and a failed read (-1)
            // both give 1.
            trainerId = (maxId != -1 ? maxId : 0) + 1;
        }
        // The rebuilt row resets hidden, deleted, userID and lastActivity, none of which this
        // method writes.
        db.execSQL("INSERT OR REPLACE INTO TRAINERS (trainerID, fullname, family, fname, sname, changeVer ) VALUES ("
                + trainerId + "," + fullNameValue + "," + trainer.family + "," + trainer.fName + "," + trainer.sName
                + "," + changeVer + ")");
        db.execSQL("UPDATE TRAINERS SET position=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.position)});
        db.execSQL("UPDATE TRAINERS SET birth=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.birth)});
        db.execSQL("UPDATE TRAINERS SET phone=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.phone)});
        db.execSQL("UPDATE TRAINERS SET email=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.email)});
        if (trainer.address.length() > 0) {
            trainer.address = trainer.address.replace('\'', '`');
            trainer.address = HtmlUtils.appendToString(new StringBuilder("'"), trainer.address, "'");
        } else {
            trainer.address = "NULL";
        }
        db.execSQL(new StringBuilder("UPDATE TRAINERS SET addr=").append(trainer.address)
                .append(" WHERE trainerID=").append(trainerId).toString());
        if (trainer.notes.length() > 0) {
            trainer.notes = trainer.notes.replace('\'', '`');
            trainer.notes = HtmlUtils.appendToString(new StringBuilder("'"), trainer.notes, "'");
        } else {
            trainer.notes = "NULL";
        }
        db.execSQL(new StringBuilder("UPDATE TRAINERS SET notes=").append(trainer.notes)
                .append(" WHERE trainerID=").append(trainerId).toString());
        // Weekday lesson lists are stored as given text, or NULL when empty.
        // getTrainerWeekSchedule reads them back, and listWorkingTrainerIds treats NULL as no
        // lessons that day.
        db.execSQL("UPDATE TRAINERS SET lessonMon=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsMon)});
        db.execSQL("UPDATE TRAINERS SET lessonTue=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsTue)});
        db.execSQL("UPDATE TRAINERS SET lessonWed=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsWed)});
        db.execSQL("UPDATE TRAINERS SET lessonThr=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsThr)});
        db.execSQL("UPDATE TRAINERS SET lessonFri=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsFri)});
        db.execSQL("UPDATE TRAINERS SET lessonSat=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsSat)});
        db.execSQL("UPDATE TRAINERS SET lessonSun=? WHERE trainerID=" + trainerId,
                new Object[]{textOrNull(trainer.lessonsSun)});
        // working and the salary and bonus figures are concatenated as numbers. The salary and
        // bonus columns are NOT NULL with default 0 in the schema.
        db.execSQL("UPDATE TRAINERS SET flagWorking=" + trainer.working + " WHERE trainerID=" + trainerId);
        db.execSQL("UPDATE TRAINERS SET salaryVal=" + trainer.salaryVal + " WHERE trainerID=" + trainerId);
        db.execSQL("UPDATE TRAINERS SET salaryPers=" + trainer.salaryPersonal + ", salaryGrp=" + trainer.salaryGroup
                + " WHERE trainerID=" + trainerId);
        db.execSQL("UPDATE TRAINERS SET bonusCntPers=" + trainer.bonusCntPersonal + ", bonusCntGrp=" + trainer.bonusCntGroup
                + " WHERE trainerID=" + trainerId);
        db.execSQL("UPDATE TRAINERS SET bonusPers=" + trainer.bonusPersonal + ", bonusGrp=" + trainer.bonusGroup
                + " WHERE trainerID=" + trainerId);
        db.close();
        return trainerId;
    }

    /**
     * weekDay 0 lists the templates of all days; any other value lists one day. Both lists skip
     * deleted rows and sort by timeBeg text.
     */
    public final ArrayList listTemplatesByWeekDay(Integer weekDay) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String byDay = "SELECT templID FROM LESSONS_TEMPL WHERE weekDay=" + weekDay + " AND deleted=0 ORDER BY timeBeg";
        Cursor cursor = db.rawQuery(weekDay.intValue() == 0
                ? "SELECT templID FROM LESSONS_TEMPL WHERE deleted=0 ORDER BY timeBeg" : byDay, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Sets changeVer to 1 on every row of nine tables: USERS, TRAINERS, TRAINER_SALARY, CLIENTS,
     * CLIENT_GRP, OPLATA, PAY_TYPE, LESSONS and LESSONS_TEMPL. SYSTEM, LESSON_TRAINER_DONE and LOG
     * are left out. Each statement is its own execute call, with its own connection.
     */
    public final void markAllChanged() {
        execute("UPDATE USERS SET changeVer=1");
        execute("UPDATE TRAINERS SET changeVer=1");
        execute("UPDATE TRAINER_SALARY SET changeVer=1");
        execute("UPDATE CLIENTS SET changeVer=1");
        execute("UPDATE CLIENT_GRP SET changeVer=1");
        execute("UPDATE OPLATA SET changeVer=1");
        execute("UPDATE PAY_TYPE SET changeVer=1");
        execute("UPDATE LESSONS SET changeVer=1");
        execute("UPDATE LESSONS_TEMPL SET changeVer=1");
    }

    public final ItemLog getLogEntry(int logId) {
        ItemLog entry = new ItemLog();
        SQLiteDatabase db = getReadableDatabase();
        // datetime(logdate, 'localtime') turns the UTC text that CURRENT_TIMESTAMP stores into
        // local time text. Columns opType and docID are selected along with it.
        Cursor cursor = db.rawQuery("SELECT datetime(logdate, 'localtime'),opType,docID,value,manager,info FROM LOG WHERE ROWID = "
                + logId, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    entry.setDate(cursor.getString(0));
                }
                // value is NOT NULL with default 0 in the schema, so the check passes for every
                // stored row.
                if (!cursor.isNull(3)) {
                    cursor.getDouble(3);
                    entry.setValue(cursor.getDouble(3));
                }
                if (!cursor.isNull(4)) {
                    entry.setManager(cursor.getString(4));
                }
                if (!cursor.isNull(5)) {
                    entry.setInfo(cursor.getString(5));
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return entry;
    }

    /**
     * Creates or replaces a user with every value bound. userID 0 takes MAX(userID)+1. A null name
     * is stored as the text "null" by String.valueOf, a null email as empty text, and hash as the
     * decimal text of the int. Nothing is written when MAX(userID) could not be read.
     */
    public final void saveUser(int userID, String name, int hash, String email, int changeVer) {
        SQLiteDatabase readDb = getReadableDatabase();
        Cursor cursor = readDb.query("USERS", new String[]{"MAX(userID)"}, null, null, null, null, null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        readDb.close();
        if (maxId < 0) {
            return;
        }
        String emailValue = email == null ? "" : email;
        SQLiteDatabase db = getWritableDatabase();
        // INSERT OR REPLACE resets hidden, enabled, deleted and lastActivity of an existing user
        // to their defaults.
        db.execSQL("INSERT OR REPLACE INTO USERS (userID, name, email, hash, changeVer ) VALUES (?,?,?,?,?);",
                new Object[]{userID == 0 ? maxId + 1 : userID, String.valueOf(name), emailValue,
                        String.valueOf(hash), changeVer});
        db.close();
    }

    /**
     * Returns LOG ROWIDs, newest first. When both bounds are non-empty, only rows whose local
     * datetime text lies between them inclusive are returned; otherwise all rows are.
     */
    public final ArrayList listLogIds(String logDate1, String logDate2) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // BETWEEN compares text, so the bounds must use datetime's "YYYY-MM-DD HH:MM:SS" shape to
        // select by time correctly.
        Cursor cursor = logDate1.length() > 0 && logDate2.length() > 0
                ? db.rawQuery("SELECT ROWID FROM LOG WHERE datetime(logdate, 'localtime') BETWEEN ? AND ? ORDER BY ROWID desc",
                new String[]{logDate1, logDate2})
                : db.rawQuery("SELECT ROWID FROM LOG ORDER BY ROWID desc", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Sums doneSum over done, non-deleted lessons, group and individual alike, in an inclusive
     * lessonDate range. Either bound being 0 returns 0 without a query.
     */
    public final Float sumLessonsInRange(long lessonDate1, long lessonDate2) {
        if (lessonDate1 != 0L && lessonDate2 != 0L) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT sum(doneSum) as cnt FROM LESSONS WHERE lessonDate>=" + lessonDate1
                    + " AND lessonDate<=" + lessonDate2 + " AND flagDone<>0 AND deleted=0", null);
            Float sum;
            try {
                sum = cursor.moveToNext() ? Float.valueOf(cursor.getFloat(0)) : 0.0F;
            } finally {
                cursor.close();
            }
            db.close();
            return sum;
        }
        return 0.0F;
    }

    /**
     * Returns MAX(lessonID): 0 for an empty table and -1 only when no cursor came back. saveLesson
     * adds 1 to it for new ids and treats a negative value as a failed read.
     */
    public final int getMaxLessonId() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("LESSONS", new String[]{"MAX(lessonID)"}, null, null, null, null, null);
        int maxId;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
            cursor.close();
        } else {
            maxId = -1;
        }
        db.close();
        return maxId;
    }

    /**
     * Returns the name of the TMP_CONTACTS row with this ROWID, or "" when none matches.
     */
    public final String getTmpContactName(Integer rowId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM TMP_CONTACTS WHERE ROWID = " + rowId, null);
        String name;
        try {
            name = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return name;
    }

    /**
     * Returns MIN(userID), which an empty USERS table gives as 0. -1 comes back only for a null
     * database or cursor.
     */
    public final int getMinUserId() {
        SQLiteDatabase db = getReadableDatabase();
        int minId = -1;
        if (db == null) {
            return -1;
        }
        Cursor cursor = db.query("USERS", new String[]{"MIN(userID)"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            minId = cursor.getInt(0);
            cursor.close();
        }
        db.close();
        return minId;
    }

    /**
     * Sets a payment's flagDone to 1 when it is used up, either by lesson count or by money, and
     * otherwise to 0, always with changeVer 1. Id 0 is ignored.
     */
    public final void updatePayFlagDone(int payId) {
        if (payId == 0) {
            return;
        }
        ItemPayment item = getPaymentSummary(payId);
        int done;
        // Done by count when doneSessions has reached cntSessions. For example, 4 of 4 is done and
        // 3 of 4 goes on to the money check. A cntSessions of 0 with doneSessions 0 also counts as
        // done.
        if (item.getCntSessions() <= item.getDoneSessions()) {
            done = 1;
        } else {
            done = 0;
        }
        if (done == 0) {
            // also done when the paid-out sum covers the payment minus refunds
            double returned = sumReturnedAmount(payId, 0);
            double returnedAbs = returned < 0.0 ? -returned : returned;
            // getSum must hold parseable text. Example: sum 1200 with 900 paid by done lessons and
            // refunds totalling -300 (300 as an absolute value) gives 1200 <= 900 + 300, so the
            // payment is done.
            Float sum = Float.parseFloat(item.getSum());
            Float paid = sumPaidForPayment(payId);
            if (sum.floatValue() <= paid.floatValue() + returnedAbs) {
                done = 1;
            }
        }
        execute("UPDATE OPLATA SET flagDone=" + (done == 1 ? "1" : "0") + ", changeVer=1 WHERE payID = " + payId);
    }

    /**
     * Maps one payment row to PaymentData, or returns null for id 0. When no row matches, a
     * default object is returned. payDate epoch milliseconds become dd.MM.yyyy text in the default
     * time zone, the form savePayment parses back.
     */
    public final PaymentData getPayment(int payID) {
        if (payID == 0) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        PaymentData payment = new PaymentData();
        Cursor cursor = db.rawQuery("SELECT type, payDate, paySum, info, clientID, cntSession, allowTransfer, returnID, notes, deleted, doneSession, flagDone FROM OPLATA WHERE payID = "
                + payID, null);
        try {
            if (cursor.moveToNext()) {
                // type is read first because the sign handling of paySum below depends on it.
                if (!cursor.isNull(0)) {
                    payment.typeID = cursor.getInt(0);
                }
                if (!cursor.isNull(1)) {
                    double payDate = cursor.getDouble(1);
                    DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    Date date = new Date();
                    date.setTime((long) payDate);
                    payment.date = format.format(date);
                }
                if (!cursor.isNull(2)) {
                    double sum = cursor.getDouble(2);
                    // Refund sums are shown positive: type -1 with paySum -500 yields "500.0".
                    // savePayment negates the value again when it is saved.
                    payment.sum = String.valueOf(payment.typeID == -1 && sum < 0.0 ? -sum : sum);
                }
                if (!cursor.isNull(3)) {
                    payment.info = cursor.getString(3);
                }
                payment.clientID = cursor.getInt(4);
                payment.cntSessions = cursor.getInt(5);
                payment.allowTransfer = cursor.getInt(6);
                payment.refundPayID = cursor.getInt(7);
                if (!cursor.isNull(8)) {
                    payment.notes = cursor.getString(8);
                }
                payment.deleted = cursor.getInt(9);
                payment.cntDoneSessions = cursor.getInt(10);
                payment.flagDone = cursor.getInt(11);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return payment;
    }

    /**
     * Returns the payment's flagDone, or -1 when no row matches.
     */
    public final int getPayFlagDone(Integer paymentId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT flagDone FROM OPLATA WHERE payID = " + paymentId, null);
        int flag;
        try {
            flag = cursor.moveToNext() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
        db.close();
        return flag;
    }

    /**
     * Sums doneSum over done, non-deleted lessons of one payment. updatePayFlagDone compares this
     * paid-out amount with the payment sum. An empty set gives 0.
     */
    public final Float sumPaidForPayment(Integer paymentId) {
        Float sum = 0.0F;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT sum(doneSum) as aa FROM LESSONS WHERE payID=" + paymentId
                + " AND flagDone<>0 AND deleted=0", null);
        try {
            while (cursor.moveToNext()) {
                sum = cursor.getFloat(0);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * The same typed single-column read as getLessonValue, against OPLATA by payID.
     */
    public final String getPayValue(String property, int payID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM OPLATA WHERE payID = " + payID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Fills an ItemPayment for list display: info, sum as text and number, date, client, type,
     * counts and flag. Each field is taken only when its column is non-NULL, and the id is set
     * from the argument even when no row matches.
     */
    public final ItemPayment getPaymentSummary(Integer paymentId) {
        SQLiteDatabase db = getReadableDatabase();
        ItemPayment item = new ItemPayment();
        item.setID(paymentId);
        Cursor cursor = db.rawQuery("SELECT payDate, paySum, info, clientID, type, cntSession, doneSession, flagDone FROM OPLATA WHERE payID = "
                + paymentId, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(2)) {
                    item.setInfo(cursor.getString(2));
                }
                if (!cursor.isNull(1)) {
                    double sum = cursor.getDouble(1);
                    item.setSum(String.valueOf(sum));
                    item.setSumValue(sum);
                }
                if (!cursor.isNull(0)) {
                    item.setDate(cursor.getDouble(0));
                }
                if (!cursor.isNull(3)) {
                    item.setClientID(cursor.getInt(3));
                }
                if (!cursor.isNull(4)) {
                    item.setType(cursor.getInt(4));
                }
                if (!cursor.isNull(5)) {
                    item.setCntSessions(cursor.getInt(5));
                    // The session text is rebuilt after each count so it ends as "done/total" from
                    // the values read so far. For example, cntSession 4 and doneSession 3 give
                    // "3/4".
                    item.setSession(item.getDoneSessions() + "/" + item.getCntSessions());
                }
                if (!cursor.isNull(6)) {
                    item.setDoneSessions(cursor.getInt(6));
                    item.setSession(item.getDoneSessions() + "/" + item.getCntSessions());
                }
                if (!cursor.isNull(7)) {
                    item.setFlagDone(cursor.getInt(7));
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return item;
    }

    /**
     * Returns payment ids, newest first, excluding deleted ones. With clientID > 0 only that
     * client is listed, and onlyOpen further keeps not-done, non-refund payments.
     */
    public final ArrayList listPaymentIds(int clientID, long payDate1, long payDate2, boolean onlyOpen) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        if (clientID > 0) {
            sql = "SELECT payID FROM OPLATA WHERE deleted=0 AND clientID=" + clientID + " ORDER BY payDate DESC";
            if (onlyOpen) {
                sql = "SELECT payID FROM OPLATA WHERE deleted=0 AND clientID=" + clientID
                        + " AND flagDone=0 AND type <> -1 ORDER BY payDate DESC";
            }
        } else {
            sql = "SELECT payID FROM OPLATA WHERE deleted=0 ORDER BY payDate DESC";
        }
        // When both date bounds are non-zero the query is replaced by a date-range one, per client
        // if clientID > 0. That query has no flagDone or type condition, so onlyOpen has no effect
        // then.
        if (payDate1 != 0L && payDate2 != 0L) {
            String byDate = "SELECT payID FROM OPLATA WHERE deleted=0 AND payDate>=" + payDate1 + " AND payDate<="
                    + payDate2 + " ORDER BY payDate DESC";
            sql = clientID > 0
                    ? "SELECT payID FROM OPLATA WHERE deleted=0 AND clientID=" + clientID + " AND payDate>=" + payDate1
                    + " AND payDate<=" + payDate2 + " ORDER BY payDate DESC" : byDate;
        }
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Returns the cntSession of a payment. No row or a NULL value gives 0.
     */
    public final int getPaySessionCount(int paymentId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cntSession FROM OPLATA WHERE payID = " + paymentId, null);
        int count;
        try {
            count = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * Inserts a membership row with changeVer 0 and no check for an existing row of the same group
     * and client.
     */
    public final void addClientToGroup(int groupID, int clientId) {
        execute("INSERT INTO CLIENT_GRP (groupID, clientID, changeVer) VALUES (" + groupID + ", " + clientId + ",0)");
    }

    /**
     * Sums paySum of the non-deleted payments whose returnID equals returnID, excluding the row
     * whose id is payID. Refunds are stored negative, so linked refunds give 0 or less.
     * updatePayFlagDone passes 0 for payID.
     */
    public final double sumReturnedAmount(int returnID, int payID) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT sum(paySum) as val FROM OPLATA WHERE deleted=0 AND returnID="
                + returnID + " AND payID<>" + payID, null);
        double sum;
        try {
            sum = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * Resets the change marker of one client to 0, the opposite of the changeVer=1 that the
     * writers above set.
     */
    public final void clearClientChanged(Integer clientID) {
        execute("UPDATE CLIENTS SET changeVer=0 WHERE clientID=" + clientID);
    }

    /**
     * Totals paySum of non-deleted payments, optionally for one client (clientID > 0) and for an
     * inclusive payDate range (both bounds non-zero). withPayments alone excludes refunds,
     * withReturns alone keeps only refunds and so gives a negative total such as -300, and both
     * together give the net. Neither returns 0 without a query.
     */
    public final double sumPayments(int clientID, long payDate1, long payDate2, boolean withPayments,
                                    boolean withReturns) {
        if (!withPayments && !withReturns) {
            return 0.0;
        }
        SQLiteDatabase db = getReadableDatabase();
        String typeFilter;
        // typeFilter is appended to each of the four query forms below, so the refund selection
        // holds whichever client and date conditions apply.
        if (withPayments && !withReturns) {
            typeFilter = " AND type<>-1";
        } else if (!withPayments && withReturns) {
            typeFilter = " AND type=-1";
        } else {
            typeFilter = "";
        }
        String sql = "SELECT sum(paySum) as val FROM OPLATA WHERE deleted=0".concat(typeFilter);
        if (clientID > 0) {
            sql = "SELECT sum(paySum) as val FROM OPLATA WHERE clientID=" + clientID + " AND deleted=0" + typeFilter;
        }
        if (payDate1 != 0L && payDate2 != 0L) {
            sql = "SELECT sum(paySum) as val FROM OPLATA WHERE payDate>=" + payDate1 + " AND payDate<=" + payDate2
                    + " AND deleted=0" + typeFilter;
            if (clientID > 0) {
                sql = "SELECT sum(paySum) as val FROM OPLATA WHERE clientID=" + clientID + " AND payDate>=" + payDate1
                        + " AND payDate<=" + payDate2 + " AND deleted=0" + typeFilter;
            }
        }
        Cursor cursor = db.rawQuery(sql, null);
        double sum;
        try {
            sum = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * CLIENT_GRP has no id column of its own, so one membership row is addressed by its ROWID.
     */
    public final void clearGroupChanged(Integer rowID) {
        execute("UPDATE CLIENT_GRP SET changeVer=0 WHERE ROWID=" + rowID);
    }

    /**
     * Returns the ids of non-deleted payment types, hidden ones included, ordered by name.
     */
    public final ArrayList listPayTypeIds() {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT typeID FROM PAY_TYPE WHERE deleted=0 ORDER BY payName;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    public final void clearLessonChanged(Integer lessonID) {
        execute("UPDATE LESSONS SET changeVer=0 WHERE lessonID=" + lessonID);
    }

    /**
     * Maps one PAY_TYPE row. When no row matches, the object keeps its defaults.
     */
    public final PaytypeData getPayType(int typeID) {
        PaytypeData payType = new PaytypeData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT payName,paySum,cntSession,allowTransfer,notes,hidden,deleted FROM PAY_TYPE WHERE typeID = "
                + typeID, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    payType.name = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    // paySum becomes text such as "1200.0", which savePayType parses back with
                    // Double.parseDouble.
                    payType.sum = String.valueOf(cursor.getDouble(1));
                }
                if (!cursor.isNull(2)) {
                    payType.cntSessions = cursor.getInt(2);
                }
                if (!cursor.isNull(3)) {
                    payType.allowTransfer = cursor.getInt(3);
                }
                if (!cursor.isNull(4)) {
                    payType.notes = cursor.getString(4);
                }
                payType.hidden = cursor.getInt(5);
                payType.deleted = cursor.getInt(6);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return payType;
    }

    /**
     * Resets the change marker of one template to 0.
     */
    public final void clearTemplateChanged(Integer templID) {
        execute("UPDATE LESSONS_TEMPL SET changeVer=0 WHERE templID=" + templID);
    }

    /**
     * The same typed single-column read as getLessonValue, against PAY_TYPE by typeID.
     */
    public final String getPayTypeValue(String property, int typeID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM PAY_TYPE WHERE typeID = " + typeID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    public final void clearPayTypeChanged(Integer typeID) {
        execute("UPDATE PAY_TYPE SET changeVer=0 WHERE typeID=" + typeID);
    }

    /**
     * Maps one salary record, or returns null for id 0. When no row matches, the object keeps its
     * defaults.
     */
    public final SalaryData getTrainerSalary(int salaryId) {
        if (salaryId == 0) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        SalaryData salary = new SalaryData();
        Cursor cursor = db.rawQuery("SELECT payDate, trainerID, salarySum, info, notes, deleted FROM TRAINER_SALARY WHERE salaryID = "
                + salaryId, null);
        try {
            if (cursor.moveToNext()) {
                // payDate, trainerID and salarySum are read without NULL checks; the cursor reads
                // NULL as 0.
                salary.date = cursor.getLong(0);
                salary.personID = cursor.getInt(1);
                salary.sum = cursor.getDouble(2);
                if (!cursor.isNull(3)) {
                    salary.info = cursor.getString(3);
                }
                if (!cursor.isNull(4)) {
                    salary.notes = cursor.getString(4);
                }
                salary.deleted = cursor.getInt(5);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return salary;
    }

    /**
     * Resets the change marker of one payment to 0.
     */
    public final void clearPaymentChanged(Integer payID) {
        execute("UPDATE OPLATA SET changeVer=0 WHERE payID=" + payID);
    }

    /**
     * The same typed single-column read as getLessonValue, against TRAINER_SALARY by salaryID.
     */
    public final String getSalaryValue(String property, int salaryID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM TRAINER_SALARY WHERE salaryID = " + salaryID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    public final void clearSalaryChanged(Integer salaryID) {
        execute("UPDATE TRAINER_SALARY SET changeVer=0 WHERE salaryID=" + salaryID);
    }

    /**
     * Reuses ItemPayment; clientID holds the trainer here.
     */
    public final ItemPayment getSalaryBrief(Integer salaryId) {
        // Reads date, sum and trainer into the ItemPayment shape that payment lists use, so salary
        // rows can be shown the same way.
        SQLiteDatabase db = getReadableDatabase();
        ItemPayment item = new ItemPayment();
        item.setID(salaryId);
        Cursor cursor = db.rawQuery("SELECT payDate, salarySum, trainerID FROM TRAINER_SALARY WHERE salaryID = "
                + salaryId, null);
        try {
            if (cursor.moveToNext()) {
                // payDate is a REAL column holding epoch milliseconds and is passed on as a
                // double, as getPaymentSummary does.
                item.setDate(cursor.getDouble(0));
                item.setSum(Double.toString(cursor.getDouble(1)));
                item.setClientID(cursor.getInt(2));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return item;
    }

    /**
     * Resets the change marker of one trainer to 0.
     */
    public final void clearTrainerChanged(Integer trainerID) {
        execute("UPDATE TRAINERS SET changeVer=0 WHERE trainerID=" + trainerID);
    }

    /**
     * Returns the ids of non-deleted salary records, newest first. The payDate range applies only
     * when both bounds are non-zero.
     */
    public final ArrayList listSalaryIds(long payDate1, long payDate2) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(payDate1 != 0L && payDate2 != 0L
                ? "SELECT salaryID FROM TRAINER_SALARY WHERE deleted=0 AND payDate>=" + payDate1 + " AND payDate<=" + payDate2
                + " ORDER BY payDate DESC" : "SELECT salaryID FROM TRAINER_SALARY WHERE deleted=0 ORDER BY payDate DESC",
                null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    public final void clearUserChanged(Integer userID) {
        execute("UPDATE USERS SET changeVer=0 WHERE userID=" + userID);
    }

    /**
     * Totals salarySum of non-deleted records, in an inclusive payDate range when both bounds are
     * non-zero. No rows gives 0.
     */
    public final double sumSalaries(long payDate1, long payDate2) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(payDate1 != 0L && payDate2 != 0L
                ? "SELECT sum(salarySum) as val FROM TRAINER_SALARY WHERE deleted=0 AND payDate>=" + payDate1
                + " AND payDate<=" + payDate2 : "SELECT sum(salarySum) as val FROM TRAINER_SALARY WHERE deleted=0", null);
        double sum;
        try {
            sum = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * Counts one trainer's group lessons (grpLessonID non-zero) on one exact lessonDate whose
     * flagDone is exactly 2 when isPaid and exactly 1 otherwise. A trainer or date of 0 returns 0
     * without a query.
     */
    public final int countGroupLessonsByTrainer(int trainerID, long lessonDate, boolean isPaid) {
        if (trainerID != 0 && lessonDate != 0L) {
            SQLiteDatabase db = getReadableDatabase();
            String flagOne = "SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=" + lessonDate
                    + " AND flagDone=1 AND grpLessonID <> 0 AND trainerID = " + trainerID;
            Cursor cursor = db.rawQuery(isPaid
                    ? "SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=" + lessonDate
                    + " AND flagDone=2 AND grpLessonID <> 0 AND trainerID = " + trainerID : flagOne, null);
            int count;
            try {
                count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
            db.close();
            return count;
        }
        return 0;
    }

    /**
     * Maps one trainer row. When no row matches, the object keeps its TrainerData defaults.
     */
    public final TrainerData getTrainer(int trainerID) {
        TrainerData trainer = new TrainerData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT family,fname,sname,phone,birth,addr,email,notes,lessonMon,lessonTue,lessonWed,lessonThr,lessonFri,lessonSat,lessonSun,flagWorking,salaryVal,salaryPers,salaryGrp,bonusCntPers,bonusCntGrp,bonusPers,bonusGrp,position,hidden,deleted FROM TRAINERS WHERE trainerID = "
                + trainerID, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    trainer.family = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    trainer.fName = cursor.getString(1);
                }
                if (!cursor.isNull(2)) {
                    trainer.sName = cursor.getString(2);
                }
                if (!cursor.isNull(3)) {
                    trainer.phone = cursor.getString(3);
                }
                if (!cursor.isNull(4)) {
                    trainer.birth = cursor.getString(4);
                }
                if (!cursor.isNull(5)) {
                    trainer.address = cursor.getString(5);
                }
                if (!cursor.isNull(6)) {
                    trainer.email = cursor.getString(6);
                }
                if (!cursor.isNull(7)) {
                    trainer.notes = cursor.getString(7);
                }
                if (!cursor.isNull(8)) {
                    trainer.lessonsMon = cursor.getString(8);
                }
                if (!cursor.isNull(9)) {
                    trainer.lessonsTue = cursor.getString(9);
                }
                if (!cursor.isNull(10)) {
                    trainer.lessonsWed = cursor.getString(10);
                }
                if (!cursor.isNull(11)) {
                    trainer.lessonsThr = cursor.getString(11);
                }
                if (!cursor.isNull(12)) {
                    trainer.lessonsFri = cursor.getString(12);
                }
                if (!cursor.isNull(13)) {
                    trainer.lessonsSat = cursor.getString(13);
                }
                if (!cursor.isNull(14)) {
                    trainer.lessonsSun = cursor.getString(14);
                }
                // From here the columns are read without NULL checks. The salary and bonus ones
                // are NOT NULL in the schema, and a NULL flagWorking, hidden or deleted reads as
                // 0.
                trainer.working = cursor.getInt(15);
                trainer.salaryVal = cursor.getDouble(16);
                trainer.salaryPersonal = cursor.getDouble(17);
                trainer.salaryGroup = cursor.getDouble(18);
                trainer.bonusCntPersonal = cursor.getInt(19);
                trainer.bonusCntGroup = cursor.getInt(20);
                trainer.bonusPersonal = cursor.getDouble(21);
                trainer.bonusGroup = cursor.getDouble(22);
                if (!cursor.isNull(23)) {
                    trainer.position = cursor.getString(23);
                }
                trainer.hidden = cursor.getInt(24);
                trainer.deleted = cursor.getInt(25);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return trainer;
    }

    /**
     * Counts one trainer's individual lessons on one exact lessonDate with flagDone exactly 2 when
     * isPaid and exactly 1 otherwise. The inner join keeps only lessons whose client row exists
     * with type 0, so lessons without a client are not counted.
     */
    public final int countIndividualLessons(int trainerID, long lessonDate, boolean isPaid) {
        if (trainerID != 0 && lessonDate != 0L) {
            SQLiteDatabase db = getReadableDatabase();
            String flagOne = "SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID WHERE  L.lessonDate="
                    + lessonDate + " AND L.flagDone=1 AND C.type=0 AND L.grpLessonID=0 AND L.deleted=0 AND L.trainerID = "
                    + trainerID;
            Cursor cursor = db.rawQuery(isPaid
                    ? "SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID WHERE  L.lessonDate="
                    + lessonDate + " AND L.flagDone=2 AND C.type=0 AND L.grpLessonID=0 AND L.deleted=0 AND L.trainerID = "
                    + trainerID
                    : flagOne, null);
            int count;
            try {
                count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
            db.close();
            return count;
        }
        return 0;
    }

    /**
     * Returns the trainer's family name, or "" when no row matches. A NULL column comes back as
     * null.
     */
    public final String getTrainerFamily(Integer trainerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT family FROM TRAINERS WHERE trainerID = " + trainerId, null);
        String family;
        try {
            family = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return family;
    }

    /**
     * Counts done, non-deleted group lessons in an inclusive lessonDate range, across all
     * trainers. Either bound being 0 gives 0.
     */
    public final int countDoneGroupLessons(long lessonDate1, long lessonDate2) {
        if (lessonDate1 != 0L && lessonDate2 != 0L) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(lessonID) as cnt FROM LESSONS WHERE deleted=0 AND lessonDate>="
                    + lessonDate1 + " AND lessonDate<=" + lessonDate2 + " AND flagDone<>0 AND grpLessonID <> 0", null);
            int count;
            try {
                count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
            db.close();
            return count;
        }
        return 0;
    }

    /**
     * The same typed single-column read as getLessonValue, against TRAINERS by trainerID.
     */
    public final String getTrainerValue(String property, int trainerID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM TRAINERS WHERE trainerID = " + trainerID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Counts done, non-deleted individual lessons of type-0 clients in an inclusive lessonDate
     * range, joined like countIndividualLessons.
     */
    public final int countDoneIndividualLessons(long lessonDate1, long lessonDate2) {
        if (lessonDate1 != 0L && lessonDate2 != 0L) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(lessonID) as cnt FROM LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID WHERE L.lessonDate>="
                    + lessonDate1 + " AND L.lessonDate<=" + lessonDate2
                    + " AND L.flagDone<>0 AND C.type=0 AND L.grpLessonID=0 AND L.deleted=0", null);
            int count;
            try {
                count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
            db.close();
            return count;
        }
        return 0;
    }

    /**
     * Returns the stored fullname, "" when no row matches, or null when the database handle or the
     * column is null.
     */
    public final String getTrainerFullName(Integer trainerId) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = db.rawQuery("SELECT fullname FROM TRAINERS WHERE trainerID = " + trainerId, null);
        String fullName;
        try {
            fullName = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return fullName;
    }

    /**
     * Soft-deletes a lesson with changeVer 1. Id 0 is ignored. The row stays in the table, and the
     * deleted=0 filters elsewhere hide it.
     */
    public final void markLessonDeleted(Integer lessonID) {
        if (lessonID.intValue() == 0) {
            return;
        }
        execute("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonID=" + lessonID);
    }

    /**
     * Returns the trainer's lesson-time text for weekDay 1 (Monday) to 7 (Sunday), the numbering
     * generateTemplateLessons produces. Other days give "", as does a trainer who is missing or
     * whose flagWorking is not 1. A NULL column comes back as null.
     */
    public final String getTrainerWeekSchedule(Integer trainerID, int weekDay) {
        if (weekDay >= 1 && weekDay <= 7) {
            SQLiteDatabase db = getReadableDatabase();
            // The Monday query is the starting value, so day 1 falls through the switch's default
            // and keeps it.
            String sql = "SELECT lessonMon FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
            switch (weekDay) {
                case 2:
                    sql = "SELECT lessonTue FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                case 3:
                    sql = "SELECT lessonWed FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                case 4:
                    sql = "SELECT lessonThr FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                case 5:
                    sql = "SELECT lessonFri FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                case 6:
                    sql = "SELECT lessonSat FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                case 7:
                    sql = "SELECT lessonSun FROM TRAINERS WHERE trainerID=" + trainerID + " AND flagWorking=1";
                    break;
                default:
                    break;
            }
            Cursor cursor = db.rawQuery(sql, null);
            String schedule;
            try {
                schedule = cursor.moveToNext() ? cursor.getString(0) : "";
            } finally {
                cursor.close();
            }
            db.close();
            return schedule;
        }
        return "";
    }

    /**
     * Builds all tables and indexes, stamps SYSTEM param 1, then fills data from one of two
     * sources and ends with a LOG row. A db.swim_v1 file next to the new one is imported table by
     * table through the save methods with changeVer 0. Without that file, fixed sample trainers,
     * clients and payment types plus 168 weekly template slots are inserted.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Ids in the tables below are UNIQUE NOT NULL integer columns, not rowid aliases. The save
        // methods therefore compute MAX+1 themselves, and their INSERT OR REPLACE conflicts on
        // these unique indexes.
        database.execSQL("CREATE TABLE SYSTEM (param_id INTEGER, param_value TEXT DEFAULT NULL, changeVer INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE USERS (userID INTEGER UNIQUE NOT NULL, name TEXT DEFAULT NULL,email TEXT DEFAULT NULL,hash TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,enabled INTEGER DEFAULT 1,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,lastActivity TEXT DEFAULT NULL)");
        database.execSQL("CREATE TABLE TRAINERS (trainerID INTEGER UNIQUE NOT NULL, fullname TEXT DEFAULT NULL,family TEXT DEFAULT NULL,fname TEXT DEFAULT NULL,sname TEXT DEFAULT NULL,position TEXT DEFAULT NULL,phone TEXT DEFAULT NULL,birth TEXT DEFAULT NULL,addr TEXT DEFAULT NULL,email TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,lessonMon TEXT DEFAULT NULL,lessonTue TEXT DEFAULT NULL,lessonWed TEXT DEFAULT NULL,lessonThr TEXT DEFAULT NULL,lessonFri TEXT DEFAULT NULL,lessonSat TEXT DEFAULT NULL,lessonSun TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,flagWorking INTEGER DEFAULT 0,salaryVal REAL NOT NULL DEFAULT 0,salaryPers REAL NOT NULL DEFAULT 0,salaryGrp REAL NOT NULL DEFAULT 0,bonusCntPers INTEGER NOT NULL DEFAULT 0,bonusCntGrp INTEGER NOT NULL DEFAULT 0,bonusPers REAL NOT NULL DEFAULT 0,bonusGrp REAL NOT NULL DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,lastActivity TEXT DEFAULT NULL)");
        // payDate here is a REAL with default 0. saveTrainerSalary writes the caller's number into
        // it directly.
        database.execSQL("CREATE TABLE TRAINER_SALARY (salaryID INTEGER UNIQUE NOT NULL, trainerID INTEGER DEFAULT 0,payDate REAL DEFAULT 0,salarySum REAL NOT NULL DEFAULT 0,info TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,type INTEGER DEFAULT 0)");
        database.execSQL("CREATE INDEX SALARY ON TRAINER_SALARY (trainerID)");
        // alertMask uses bit values 1 (birthday today), 4 (spravka_end passed) and 8 (cleared with
        // flagNeedContact), as set and cleared by the alert methods above.
        database.execSQL("CREATE TABLE CLIENTS (clientID INTEGER UNIQUE NOT NULL, type INTEGER DEFAULT 0,fullname TEXT DEFAULT NULL,family TEXT DEFAULT NULL,fname TEXT DEFAULT NULL,phone1 TEXT DEFAULT NULL,phone2 TEXT DEFAULT NULL,whatsapp TEXT DEFAULT NULL,birth1 TEXT DEFAULT NULL,child_years INTEGER DEFAULT 0,addr TEXT DEFAULT NULL,email TEXT DEFAULT NULL,name2 TEXT DEFAULT NULL,timeMon TEXT DEFAULT NULL,timeTue TEXT DEFAULT NULL,timeWed TEXT DEFAULT NULL,timeThr TEXT DEFAULT NULL,timeFri TEXT DEFAULT NULL,timeSat TEXT DEFAULT NULL,timeSun TEXT DEFAULT NULL,hashMon INTEGER DEFAULT 0,hashTue INTEGER DEFAULT 0,hashWed INTEGER DEFAULT 0,hashThr INTEGER DEFAULT 0,hashFri INTEGER DEFAULT 0,hashSat INTEGER DEFAULT 0,hashSun INTEGER DEFAULT 0,spravka_end TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,notes TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,stopDateEnd REAL DEFAULT 0,stopDateNotes TEXT DEFAULT NULL,flagNeedContact INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,alertMask INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,lastActivity TEXT DEFAULT NULL)");
        database.execSQL("CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)");
        database.execSQL("CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)");
        database.execSQL("CREATE INDEX CLIENTS_MON ON CLIENTS (hashMon)");
        database.execSQL("CREATE INDEX CLIENTS_TUE ON CLIENTS (hashTue)");
        database.execSQL("CREATE INDEX CLIENTS_WED ON CLIENTS (hashWed)");
        database.execSQL("CREATE INDEX CLIENTS_THR ON CLIENTS (hashThr)");
        database.execSQL("CREATE INDEX CLIENTS_FRI ON CLIENTS (hashFri)");
        database.execSQL("CREATE INDEX CLIENTS_SAT ON CLIENTS (hashSat)");
        database.execSQL("CREATE INDEX CLIENTS_SUN ON CLIENTS (hashSun)");
        // CLIENT_GRP has no key, so membership rows are found by groupID and clientID or, in
        // clearGroupChanged and getGroupValue, by ROWID.
        database.execSQL("CREATE TABLE CLIENT_GRP (groupID INTEGER DEFAULT 0, clientID INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0)");
        // payDate defaults to CURRENT_TIMESTAMP text, but savePayment writes epoch milliseconds
        // over it on both of its paths.
        database.execSQL("CREATE TABLE OPLATA (payID INTEGER UNIQUE NOT NULL, payDate REAL DEFAULT CURRENT_TIMESTAMP,returnID INTEGER DEFAULT 0,type INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,clientID INTEGER DEFAULT 0,paySum REAL NOT NULL DEFAULT 0,cntSession INTEGER DEFAULT 0,doneSession INTEGER DEFAULT 0,flagDone INTEGER DEFAULT 0,transactionID TEXT DEFAULT NULL,allowTransfer INTEGER DEFAULT 1,promotionID INTEGER DEFAULT 0,info TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,flag INTEGER DEFAULT 0)");
        database.execSQL("CREATE INDEX OPLATA_DATE ON OPLATA (payDate)");
        database.execSQL("CREATE TABLE PAY_TYPE (typeID INTEGER UNIQUE NOT NULL, payName TEXT NOT NULL,paySum REAL NOT NULL DEFAULT 0,cntSession INTEGER DEFAULT 0,allowTransfer INTEGER DEFAULT 1,notes TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,flag INTEGER DEFAULT 0)");
        // lessonDate holds epoch milliseconds of local midnight as saveLesson parses it. timeHash
        // is the String.hashCode of lessonTime.
        database.execSQL("CREATE TABLE LESSONS (lessonID INTEGER UNIQUE NOT NULL, grpLessonID INTEGER DEFAULT 0,lessonDate REAL DEFAULT 0,lessonTime TEXT DEFAULT NULL,timeHash INTEGER DEFAULT 0,bassID INTEGER DEFAULT 0,clientID INTEGER DEFAULT 0,trainerID INTEGER DEFAULT 0,payID INTEGER DEFAULT 0,flagDone INTEGER DEFAULT 0,flagReserve INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,lessonNum INTEGER DEFAULT 0,lessonPaid INTEGER DEFAULT 0,inviteSent INTEGER DEFAULT 0,doneSum REAL NOT NULL DEFAULT 0,userID INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,notes TEXT DEFAULT NULL)");
        // This index covers the lessonDate and timeHash pair that saveLesson's clean-up statements
        // search by.
        database.execSQL("CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)");
        database.execSQL("CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )");
        database.execSQL("CREATE INDEX LESSONS_FLAG ON LESSONS (flag)");
        database.execSQL("CREATE TABLE LESSONS_TEMPL (templID INTEGER UNIQUE NOT NULL, bassID INTEGER DEFAULT 0,weekDay INTEGER DEFAULT 0,timeBeg TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,info TEXT DEFAULT NULL)");
        // One row per generated trainer day. The unique index on (templ_date, trainerID) lets
        // generateTemplateLessons use INSERT OR REPLACE without duplicating a pair.
        database.execSQL("CREATE TABLE LESSON_TRAINER_DONE (templ_date INTEGER DEFAULT 0 , trainerID INTEGER DEFAULT 0, changeVer INTEGER DEFAULT 0)");
        database.execSQL("CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE (templ_date, trainerID)");
        // logdate defaults to CURRENT_TIMESTAMP, which SQLite stores as UTC text. The log readers
        // convert it with 'localtime'.
        database.execSQL("CREATE TABLE LOG ( logdate DATETIME DEFAULT CURRENT_TIMESTAMP, bassID INTEGER DEFAULT 0,opType INTEGER DEFAULT 0,docID INTEGER DEFAULT 0,value REAL NOT NULL DEFAULT 0,manager TEXT DEFAULT NULL,changeVer INTEGER DEFAULT 0,info TEXT DEFAULT NULL)");
        // param_id 1 holds the creation time in epoch milliseconds, stored as text.
        database.execSQL("INSERT INTO SYSTEM (param_id,param_value) VALUES (1,'" + new Date().getTime() + "')");
        Context context = this.context;
        // The old file is looked for in the same folder as this database.
        String parent = context.getDatabasePath("db.swim_v3").getParent();
        String logInsert;
        if (new File(parent, "db.swim_v1").exists()) {
            // import everything from the old database file
            SwimDbHelper oldDb = new SwimDbHelper(context);
            // creating is set after the old helper is built and before the first save call. Until
            // it is reset, getWritableDatabase and getReadableDatabase return this database.
            creating = database;
            ArrayList userIds = new ArrayList<>();
            // Every read from the old database opens and closes its own connection from
            // SwimDbHelper. A null connection skips that step.
            SQLiteDatabase oldRead = oldDb.getReadableDatabase();
            if (oldRead != null) {
                Cursor cursor = oldRead.rawQuery("SELECT userID FROM USERS ORDER BY userID;", null);
                try {
                    while (cursor.moveToNext()) {
                        userIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    oldRead.close();
                }
            }
            // Users are inserted straight into the new database with their old ids, not through
            // saveUser. Id 0 gets an empty name without a lookup.
            for (Integer userId : (ArrayList<Integer>) userIds) {
                int id = userId;
                String hash = "";
                String name;
                if (id == 0) {
                    name = "";
                } else {
                    SQLiteDatabase nameRead = oldDb.getReadableDatabase();
                    if (nameRead == null) {
                        name = null;
                    } else {
                        Cursor cursor = nameRead.rawQuery("SELECT name FROM USERS WHERE userID = "
                                + userId, null);
                        try {
                            if (cursor.moveToNext()) {
                                name = cursor.getString(0);
                            } else {
                                name = "";
                            }
                        } finally {
                            cursor.close();
                            nameRead.close();
                        }
                    }
                }
                SQLiteDatabase emailRead = oldDb.getReadableDatabase();
                String email;
                if (emailRead == null) {
                    email = null;
                } else {
                    Cursor cursor = emailRead.rawQuery("SELECT email FROM USERS WHERE userID = " + userId, null);
                    try {
                        if (cursor.moveToNext()) {
                            email = cursor.getString(0);
                        } else {
                            email = "";
                        }
                    } finally {
                        cursor.close();
                        emailRead.close();
                    }
                }
                SQLiteDatabase hashRead = oldDb.getReadableDatabase();
                if (hashRead == null) {
                    hash = null;
                } else {
                    Cursor cursor = hashRead.rawQuery("SELECT hash FROM USERS WHERE userID = " + userId, null);
                    try {
                        if (cursor.moveToNext()) {
                            hash = cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                        hashRead.close();
                    }
                }
                // An empty email is stored as NULL. The email read above must be non-null here,
                // because its length is taken.
                String emailValue = email.length() > 0 ? email : null;
                database.execSQL("INSERT INTO USERS (userID,name,email,hash) VALUES (" + userId + ",?,?,?)",
                        new Object[]{name, emailValue, hash});
            }
            // Trainers are imported in fullname order with their old ids, each read column by
            // column like getTrainer and saved with changeVer 0.
            ArrayList trainerIds = new ArrayList<>();
            SQLiteDatabase trainersRead = oldDb.getReadableDatabase();
            if (trainersRead != null) {
                Cursor cursor = trainersRead.rawQuery("SELECT trainerID FROM TRAINERS ORDER BY fullname;", null);
                try {
                    while (cursor.moveToNext()) {
                        trainerIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    trainersRead.close();
                }
            }
            for (Integer trainerId : (ArrayList<Integer>) trainerIds) {
                int id = trainerId;
                TrainerData trainer = new TrainerData();
                SQLiteDatabase trainerRead = oldDb.getReadableDatabase();
                if (trainerRead != null) {
                    Cursor cursor = trainerRead.rawQuery("SELECT family,fname,sname,phone,birth,addr,email,notes,lessonMon,lessonTue,lessonWed,lessonThr,lessonFri,lessonSat,lessonSun,flagWorking,salaryVal,salaryPers,salaryGrp,bonusCntPers,bonusCntGrp,bonusPers,bonusGrp,position FROM TRAINERS WHERE trainerID = "
                            + id, null);
                    try {
                        if (cursor.moveToNext()) {
                            if (!cursor.isNull(0)) {
                                trainer.family = cursor.getString(0);
                            }
                            if (!cursor.isNull(1)) {
                                trainer.fName = cursor.getString(1);
                            }
                            if (!cursor.isNull(2)) {
                                trainer.sName = cursor.getString(2);
                            }
                            if (!cursor.isNull(3)) {
                                trainer.phone = cursor.getString(3);
                            }
                            if (!cursor.isNull(4)) {
                                trainer.birth = cursor.getString(4);
                            }
                            if (!cursor.isNull(5)) {
                                trainer.address = cursor.getString(5);
                            }
                            if (!cursor.isNull(6)) {
                                trainer.email = cursor.getString(6);
                            }
                            if (!cursor.isNull(7)) {
                                trainer.notes = cursor.getString(7);
                            }
                            if (!cursor.isNull(8)) {
                                trainer.lessonsMon = cursor.getString(8);
                            }
                            if (!cursor.isNull(9)) {
                                trainer.lessonsTue = cursor.getString(9);
                            }
                            if (!cursor.isNull(10)) {
                                trainer.lessonsWed = cursor.getString(10);
                            }
                            if (!cursor.isNull(11)) {
                                trainer.lessonsThr = cursor.getString(11);
                            }
                            if (!cursor.isNull(12)) {
                                trainer.lessonsFri = cursor.getString(12);
                            }
                            if (!cursor.isNull(13)) {
                                trainer.lessonsSat = cursor.getString(13);
                            }
                            if (!cursor.isNull(14)) {
                                trainer.lessonsSun = cursor.getString(14);
                            }
                            trainer.working = cursor.getInt(15);
                            trainer.salaryVal = cursor.getDouble(16);
                            trainer.salaryPersonal = cursor.getDouble(17);
                            trainer.salaryGroup = cursor.getDouble(18);
                            trainer.bonusCntPersonal = cursor.getInt(19);
                            trainer.bonusCntGroup = cursor.getInt(20);
                            trainer.bonusPersonal = cursor.getDouble(21);
                            trainer.bonusGroup = cursor.getDouble(22);
                            if (!cursor.isNull(23)) {
                                trainer.position = cursor.getString(23);
                            }
                        }
                    } finally {
                        cursor.close();
                        trainerRead.close();
                    }
                }
                // saveTrainer rewrites the new object's name, address and notes to quoted SQL
                // text. Fields whose old column was NULL keep their TrainerData defaults.
                saveTrainer(trainerId, trainer, 0);
            }
            ArrayList salaryIds = new ArrayList<>();
            SQLiteDatabase salariesRead = oldDb.getReadableDatabase();
            if (salariesRead != null) {
                Cursor cursor = salariesRead.rawQuery("SELECT salaryID FROM TRAINER_SALARY ORDER BY payDate DESC",
                        null);
                try {
                    while (cursor.moveToNext()) {
                        salaryIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    salariesRead.close();
                }
            }
            // Salary id 0, or no connection, gives a null salary, which saveTrainerSalary ignores.
            for (Integer salaryId : (ArrayList<Integer>) salaryIds) {
                int id = salaryId;
                SQLiteDatabase salaryRead;
                SalaryData salary;
                if (id != 0 && (salaryRead = oldDb.getReadableDatabase()) != null) {
                    salary = new SalaryData();
                    Cursor cursor = salaryRead.rawQuery("SELECT payDate, trainerID, salarySum, info, notes FROM TRAINER_SALARY WHERE salaryID = "
                            + id, null);
                    try {
                        if (cursor.moveToNext()) {
                            salary.date = cursor.getLong(0);
                            salary.personID = cursor.getInt(1);
                            salary.sum = cursor.getDouble(2);
                            if (!cursor.isNull(3)) {
                                salary.info = cursor.getString(3);
                            }
                            if (!cursor.isNull(4)) {
                                salary.notes = cursor.getString(4);
                            }
                        }
                    } finally {
                        cursor.close();
                        salaryRead.close();
                    }
                } else {
                    salary = null;
                }
                saveTrainerSalary(salaryId, salary, 0);
            }
            ArrayList clientIds = new ArrayList<>();
            SQLiteDatabase clientsRead = oldDb.getReadableDatabase();
            if (clientsRead != null) {
                // The old database gets the same FILTER_CLIENT scratch table that
                // listClientIdsFiltered uses, filled with non-deleted clients. Only those clients
                // are imported, in fullname order.
                clientsRead.execSQL("CREATE TABLE IF NOT EXISTS FILTER_CLIENT (rowid INTEGER UNIQUE NOT NULL)");
                clientsRead.execSQL("DELETE FROM FILTER_CLIENT");
                clientsRead.execSQL("INSERT INTO FILTER_CLIENT (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0");
                Cursor cursor = clientsRead.rawQuery("SELECT clientID FROM CLIENTS INNER JOIN FILTER_CLIENT ON clientID=rowid ORDER BY fullname",
                        null);
                try {
                    while (cursor.moveToNext()) {
                        clientIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    clientsRead.close();
                }
            }
            for (Integer clientId : (ArrayList<Integer>) clientIds) {
                int id = clientId;
                ClientData client = new ClientData();
                SQLiteDatabase clientRead = oldDb.getReadableDatabase();
                if (clientRead != null) {
                    Cursor cursor = clientRead.rawQuery("SELECT family,fname,phone1,phone2,birth1,addr,email,name2,spravka_end,notes,alertMask,stopDateEnd,stopDateNotes,flagNeedContact,hidden,timeMon,timeTue,timeWed,timeThr,timeFri,timeSat,timeSun FROM CLIENTS WHERE clientID = "
                            + id, null);
                    try {
                        if (cursor.moveToNext()) {
                            if (!cursor.isNull(0)) {
                                client.family = cursor.getString(0);
                            }
                            if (!cursor.isNull(1)) {
                                client.fName = cursor.getString(1);
                            }
                            if (!cursor.isNull(2)) {
                                client.phone1 = cursor.getString(2);
                            }
                            if (!cursor.isNull(3)) {
                                client.phone2 = cursor.getString(3);
                            }
                            if (!cursor.isNull(4)) {
                                client.birth1 = cursor.getString(4);
                            }
                            if (!cursor.isNull(5)) {
                                client.address = cursor.getString(5);
                            }
                            if (!cursor.isNull(6)) {
                                client.email = cursor.getString(6);
                            }
                            if (!cursor.isNull(7)) {
                                client.name2 = cursor.getString(7);
                            }
                            if (!cursor.isNull(8)) {
                                client.spravka = cursor.getString(8);
                            }
                            if (!cursor.isNull(9)) {
                                client.notes = cursor.getString(9);
                            }
                            if (!cursor.isNull(10)) {
                                client.alertMask = cursor.getInt(10);
                            }
                            // A stopDateEnd of 0 leaves stopEndDate at its default. Other values
                            // become dd.MM.yyyy text, which saveClient parses back to local
                            // midnight.
                            if (!cursor.isNull(11)) {
                                double stopDate = cursor.getDouble(11);
                                if (stopDate != 0.0) {
                                    DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                                    Date date = new Date();
                                    date.setTime((long) stopDate);
                                    client.stopEndDate = format.format(date);
                                }
                            }
                            if (!cursor.isNull(12)) {
                                client.stopNotes = cursor.getString(12);
                            }
                            if (!cursor.isNull(13)) {
                                client.needContact = cursor.getInt(13);
                            }
                            if (!cursor.isNull(14)) {
                                client.hidden = cursor.getInt(14);
                            }
                            if (!cursor.isNull(15)) {
                                client.timeMon = cursor.getString(15);
                            }
                            if (!cursor.isNull(16)) {
                                client.timeTue = cursor.getString(16);
                            }
                            if (!cursor.isNull(17)) {
                                client.timeWed = cursor.getString(17);
                            }
                            if (!cursor.isNull(18)) {
                                client.timeThr = cursor.getString(18);
                            }
                            if (!cursor.isNull(19)) {
                                client.timeFri = cursor.getString(19);
                            }
                            if (!cursor.isNull(20)) {
                                client.timeSat = cursor.getString(20);
                            }
                            if (!cursor.isNull(21)) {
                                client.timeSun = cursor.getString(21);
                            }
                        }
                    } finally {
                        cursor.close();
                        clientRead.close();
                    }
                }
                // Fields whose old column is NULL keep the ClientData defaults before saveClient
                // quotes them.
                saveClient(clientId, client, 0);
            }
            ArrayList groupIds = new ArrayList<>();
            SQLiteDatabase groupsRead = oldDb.getReadableDatabase();
            if (groupsRead != null) {
                Cursor cursor = groupsRead.rawQuery("SELECT DISTINCT groupID FROM CLIENT_GRP", null);
                try {
                    while (cursor.moveToNext()) {
                        groupIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    groupsRead.close();
                }
            }
            // Memberships go through setGroupMembers against a CLIENT_GRP that is still empty for
            // that group. Every old row, deleted ones included, is therefore inserted with
            // changeVer 1.
            for (Integer groupId : (ArrayList<Integer>) groupIds) {
                int id = groupId;
                ArrayList groupClientIds = new ArrayList<>();
                SQLiteDatabase groupRead = oldDb.getReadableDatabase();
                if (groupRead != null) {
                    Cursor cursor = groupRead.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE groupID="
                            + id, null);
                    try {
                        while (cursor.moveToNext()) {
                            groupClientIds.add(Integer.valueOf(cursor.getInt(0)));
                        }
                    } finally {
                        cursor.close();
                        groupRead.close();
                    }
                }
                setGroupMembers(groupId, groupClientIds);
            }
            ArrayList payIds = new ArrayList<>();
            SQLiteDatabase paymentsRead = oldDb.getReadableDatabase();
            if (paymentsRead != null) {
                Cursor cursor = paymentsRead.rawQuery("SELECT payID FROM OPLATA ORDER BY payDate DESC", null);
                try {
                    while (cursor.moveToNext()) {
                        payIds.add(Integer.valueOf(cursor.getInt(0)));
                    }
                } finally {
                    cursor.close();
                    paymentsRead.close();
                }
            }
            // Payments keep their old ids and come through SwimDbHelper's getPayment. Ids for
            // which it returns null are skipped by savePayment.
            for (Integer payId : (ArrayList<Integer>) payIds) {
                PaymentData payment = oldDb.getPayment(payId);
                savePayment(payId, payment, 0);
            }
            for (Integer typeId : (ArrayList<Integer>) oldDb.getPayTypeIds()) {
                PaytypeData payType = oldDb.getPayType(typeId);
                savePayType(typeId, payType, 0);
            }
            // Lessons are saved with changeVer 0, so saveLesson neither renumbers nor soft-deletes
            // while they arrive in the old helper's order.
            for (Integer lessonId : (ArrayList<Integer>) oldDb.getLessonIds()) {
                LessonData lesson = oldDb.getLesson(lessonId);
                saveLesson(lessonId, lesson, 0);
            }
            // Templates are copied for weekdays 1 to 7 in turn, with the day number passed
            // explicitly, not read from the old row.
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(1)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 1, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(2)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 2, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(3)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 3, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(4)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 4, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(5)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 5, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(6)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 6, timeBeg, 0);
            }
            for (Integer templateId : (ArrayList<Integer>) oldDb.getTemplateIds(7)) {
                String timeBeg = oldDb.getTemplateTime(templateId);
                saveLessonTemplate(templateId, 7, timeBeg, 0);
            }
            // markAllChanged runs while creating is still set, so its execute calls reach the new
            // database. Only then is creating cleared and the old helper closed.
            markAllChanged();
            creating = null;
            oldDb.close();
            logInsert = "INSERT INTO LOG (bassID,opType,manager,info) VALUES (0,0,'','импорт данных из старой базы' )";
        } else {
            // fresh database: fill in sample data and the default timetable
            database.execSQL("INSERT INTO TRAINERS (trainerID,fullname,family,fname,sname,phone,birth,addr,notes,changeVer ) VALUES (1,'Иванова Анна С','Иванова','Анна','Сергеевна','+70000000001','19900302','адрес тренера 1','тут какиетото заметки',1),(2,'Смирнова Ольга Викторовна','Смирнова','Ольга','Викторовна','+70000000001','19791026','адрес тренера 2','тут какиетото заметки',1)");
            database.execSQL("INSERT INTO CLIENTS (clientID,fullname,family,fname,phone1,addr,name2,birth1,spravka_end,changeVer ) VALUES (1,'Соколова Анна','Соколова','Анна','+70000000002','адрес клиента 1','Ольга Павловна','20150820',NULL,1),(2,'Орлова Вера','Орлова','Вера','+70000000001','адрес клиента 2','Денис Олегович','20150421','20200725',1),(3,'Морозов Артём','Морозов','Артём','+70000000003','адрес клиента 2','','20080501','20200725',1),(4,'Лебедева Нина','Лебедева','Нина','+70000000004','адрес клиента 2','Роман и Елена','20131217','20200725',1),(5,'Попова Зоя','Попова','Зоя','+70000000001','адрес клиента 3','Елена Андреевна','20170220','20200720',1)");
            // The sample payment types get changeVer 0, while the sample trainers and clients
            // above get 1.
            database.execSQL("INSERT INTO PAY_TYPE (typeID,payName,paySum,cntSession,allowTransfer,notes,changeVer ) VALUES (1,'Абонемент на месяц',1200,4,1,'примечания к абонементу',0),(3,'Ознакомительное занятие',100,1,0,'для тех кто пришел впервые',0),(2,'Разовый Абонемент',400,1,0,'',0)");
            // These statements insert 168 template rows: 24 half-hour start times from 09:00 to
            // 20:30 on each weekday 1 to 7. templID runs from 1 to 168, grouped by time and then
            // by day.
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (1,1,'09:00'),(2,2,'09:00'),(3,3,'09:00'),(4,4,'09:00'),(5,5,'09:00'),(6,6,'09:00'),(7,7,'09:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (8,1,'09:30'),(9,2,'09:30'),(10,3,'09:30'),(11,4,'09:30'),(12,5,'09:30'),(13,6,'09:30'),(14,7,'09:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (15,1,'10:00'),(16,2,'10:00'),(17,3,'10:00'),(18,4,'10:00'),(19,5,'10:00'),(20,6,'10:00'),(21,7,'10:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (22,1,'10:30'),(23,2,'10:30'),(24,3,'10:30'),(25,4,'10:30'),(26,5,'10:30'),(27,6,'10:30'),(28,7,'10:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (29,1,'11:00'),(30,2,'11:00'),(31,3,'11:00'),(32,4,'11:00'),(33,5,'11:00'),(34,6,'11:00'),(35,7,'11:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (36,1,'11:30'),(37,2,'11:30'),(38,3,'11:30'),(39,4,'11:30'),(40,5,'11:30'),(41,6,'11:30'),(42,7,'11:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (43,1,'12:00'),(44,2,'12:00'),(45,3,'12:00'),(46,4,'12:00'),(47,5,'12:00'),(48,6,'12:00'),(49,7,'12:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (50,1,'12:30'),(51,2,'12:30'),(52,3,'12:30'),(53,4,'12:30'),(54,5,'12:30'),(55,6,'12:30'),(56,7,'12:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (57,1,'13:00'),(58,2,'13:00'),(59,3,'13:00'),(60,4,'13:00'),(61,5,'13:00'),(62,6,'13:00'),(63,7,'13:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (64,1,'13:30'),(65,2,'13:30'),(66,3,'13:30'),(67,4,'13:30'),(68,5,'13:30'),(69,6,'13:30'),(70,7,'13:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (71,1,'14:00'),(72,2,'14:00'),(73,3,'14:00'),(74,4,'14:00'),(75,5,'14:00'),(76,6,'14:00'),(77,7,'14:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (78,1,'14:30'),(79,2,'14:30'),(80,3,'14:30'),(81,4,'14:30'),(82,5,'14:30'),(83,6,'14:30'),(84,7,'14:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (85,1,'15:00'),(86,2,'15:00'),(87,3,'15:00'),(88,4,'15:00'),(89,5,'15:00'),(90,6,'15:00'),(91,7,'15:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (92,1,'15:30'),(93,2,'15:30'),(94,3,'15:30'),(95,4,'15:30'),(96,5,'15:30'),(97,6,'15:30'),(98,7,'15:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (99,1,'16:00'),(100,2,'16:00'),(101,3,'16:00'),(102,4,'16:00'),(103,5,'16:00'),(104,6,'16:00'),(105,7,'16:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (106,1,'16:30'),(107,2,'16:30'),(108,3,'16:30'),(109,4,'16:30'),(110,5,'16:30'),(111,6,'16:30'),(112,7,'16:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (113,1,'17:00'),(114,2,'17:00'),(115,3,'17:00'),(116,4,'17:00'),(117,5,'17:00'),(118,6,'17:00'),(119,7,'17:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (120,1,'17:30'),(121,2,'17:30'),(122,3,'17:30'),(123,4,'17:30'),(124,5,'17:30'),(125,6,'17:30'),(126,7,'17:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (127,1,'18:00'),(128,2,'18:00'),(129,3,'18:00'),(130,4,'18:00'),(131,5,'18:00'),(132,6,'18:00'),(133,7,'18:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (134,1,'18:30'),(135,2,'18:30'),(136,3,'18:30'),(137,4,'18:30'),(138,5,'18:30'),(139,6,'18:30'),(140,7,'18:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (141,1,'19:00'),(142,2,'19:00'),(143,3,'19:00'),(144,4,'19:00'),(145,5,'19:00'),(146,6,'19:00'),(147,7,'19:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (148,1,'19:30'),(149,2,'19:30'),(150,3,'19:30'),(151,4,'19:30'),(152,5,'19:30'),(153,6,'19:30'),(154,7,'19:30')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (155,1,'20:00'),(156,2,'20:00'),(157,3,'20:00'),(158,4,'20:00'),(159,5,'20:00'),(160,6,'20:00'),(161,7,'20:00')");
            database.execSQL("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg ) VALUES (162,1,'20:30'),(163,2,'20:30'),(164,3,'20:30'),(165,4,'20:30'),(166,5,'20:30'),(167,6,'20:30'),(168,7,'20:30')");
            logInsert = "INSERT INTO LOG (bassID,opType,manager,info) VALUES (0,0,'','создание базы данных' )";
        }
        // The LOG row is written in both branches, with info text naming which one ran and an
        // empty manager.
        database.execSQL(logInsert);
    }

    /**
     * Logs the old and new version numbers only; the schema is not changed.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d("DEBUG", "DB onUpgrade old:" + oldVersion + " new:" + newVersion);
    }

    /**
     * Runs one statement on its own connection and reports success. Null or empty sql returns
     * false without opening the database. Many single-statement writers in this class call it and
     * ignore the result.
     */
    public final boolean execute(String sql) {
        if (sql != null && sql.length() != 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                Log.d("error SQL", e.toString());
                db.close();
                return false;
            }
            db.close();
            return true;
        }
        return false;
    }

    /**
     * Works like execute but with bound arguments and no empty-SQL check. logEvent is its only
     * caller in this class.
     */
    private boolean execute(String sql, Object[] bindArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            Log.d("error SQL", e.toString());
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * Maps null and "" to null, so bound parameters store SQL NULL rather than empty text.
     * getClient and getTrainer then leave those fields at their defaults.
     */
    private static String textOrNull(String value) {
        return value != null && value.length() > 0 ? value : null;
    }

    /**
     * Returns all non-deleted trainers in fullname order, hidden and non-working ones included.
     */
    public final ArrayList listTrainerIds() {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT trainerID FROM TRAINERS WHERE deleted=0 ORDER BY fullname;",
                null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Turns a lesson back into an empty slot with changeVer 1. Client, payment, flags, numbering,
     * invite and notes are cleared, while date, time and trainer stay. Id 0 is ignored.
     */
    public final void clearLessonClient(Integer lessonID) {
        if (lessonID.intValue() == 0) {
            return;
        }
        execute("UPDATE LESSONS SET clientID=0,payID=0,flagDone=0,lessonNum=0,lessonPaid=0,inviteSent=0,notes=NULL,changeVer=1 WHERE lessonID="
                + lessonID);
    }

    /**
     * Returns working, non-deleted trainers who have a lesson list for weekDay 1 to 7. weekDay 0
     * returns all working trainers, and values outside 0 to 7 return an empty list without a
     * query.
     */
    public final ArrayList listWorkingTrainerIds(int weekDay) {
        ArrayList ids = new ArrayList<>();
        if (weekDay >= 0 && weekDay <= 7) {
            SQLiteDatabase db = getReadableDatabase();
            String sql;
            switch (weekDay) {
                case 1:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonMon NOT NULL";
                    break;
                case 2:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonTue NOT NULL";
                    break;
                case 3:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonWed NOT NULL";
                    break;
                case 4:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonThr NOT NULL";
                    break;
                case 5:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonFri NOT NULL";
                    break;
                case 6:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSat NOT NULL";
                    break;
                case 7:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSun NOT NULL";
                    break;
                // Only weekDay 0 reaches this branch, because the range check above excludes
                // everything else.
                default:
                    sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0";
                    break;
            }
            Cursor cursor = db.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    ids.add(Integer.valueOf(cursor.getInt(0)));
                }
            } finally {
                cursor.close();
            }
            db.close();
            return ids;
        }
        return ids;
    }

    /**
     * Maps one client row. When no row matches, the object keeps its ClientData defaults.
     */
    public final ClientData getClient(int clientID) {
        ClientData client = new ClientData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT family,fname,phone1,phone2,birth1,addr,email,name2,spravka_end,notes,alertMask,stopDateEnd,stopDateNotes,flagNeedContact,hidden,timeMon,timeTue,timeWed,timeThr,timeFri,timeSat,timeSun,deleted,type FROM CLIENTS WHERE clientID = "
                + clientID, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    client.family = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    client.fName = cursor.getString(1);
                }
                if (!cursor.isNull(2)) {
                    client.phone1 = cursor.getString(2);
                }
                if (!cursor.isNull(3)) {
                    client.phone2 = cursor.getString(3);
                }
                if (!cursor.isNull(4)) {
                    client.birth1 = cursor.getString(4);
                }
                if (!cursor.isNull(5)) {
                    client.address = cursor.getString(5);
                }
                if (!cursor.isNull(6)) {
                    client.email = cursor.getString(6);
                }
                if (!cursor.isNull(7)) {
                    client.name2 = cursor.getString(7);
                }
                if (!cursor.isNull(8)) {
                    client.spravka = cursor.getString(8);
                }
                if (!cursor.isNull(9)) {
                    client.notes = cursor.getString(9);
                }
                if (!cursor.isNull(10)) {
                    client.alertMask = cursor.getInt(10);
                }
                // A stopDateEnd of 0 is how saveClient records no stop date, so stopEndDate keeps
                // its default. Other values become dd.MM.yyyy in the default time zone.
                if (!cursor.isNull(11)) {
                    double stopDate = cursor.getDouble(11);
                    if (stopDate != 0.0) {
                        DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        Date date = new Date();
                        date.setTime((long) stopDate);
                        client.stopEndDate = format.format(date);
                    }
                }
                if (!cursor.isNull(12)) {
                    client.stopNotes = cursor.getString(12);
                }
                if (!cursor.isNull(13)) {
                    client.needContact = cursor.getInt(13);
                }
                if (!cursor.isNull(14)) {
                    client.hidden = cursor.getInt(14);
                }
                if (!cursor.isNull(15)) {
                    client.timeMon = cursor.getString(15);
                }
                if (!cursor.isNull(16)) {
                    client.timeTue = cursor.getString(16);
                }
                if (!cursor.isNull(17)) {
                    client.timeWed = cursor.getString(17);
                }
                if (!cursor.isNull(18)) {
                    client.timeThr = cursor.getString(18);
                }
                if (!cursor.isNull(19)) {
                    client.timeFri = cursor.getString(19);
                }
                if (!cursor.isNull(20)) {
                    client.timeSat = cursor.getString(20);
                }
                if (!cursor.isNull(21)) {
                    client.timeSun = cursor.getString(21);
                }
                if (!cursor.isNull(22)) {
                    client.deleted = cursor.getInt(22);
                }
                // type is read without a NULL check; a NULL value reads as 0, the schema default.
                client.type = cursor.getInt(23);
            }
        } finally {
            cursor.close();
        }
        db.close();
        return client;
    }

    /**
     * Returns the user's email, "" when no row matches, and null when the column is NULL.
     */
    public final String getUserEmail(Integer userId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT email FROM USERS WHERE userID = " + userId, null);
        String email;
        try {
            email = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return email;
    }

    /**
     * The same typed single-column read as getLessonValue, against CLIENTS by clientID.
     */
    public final String getClientValue(String property, int clientID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM CLIENTS WHERE clientID = " + clientID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Returns the stored hash text, which saveUser writes as the decimal form of an int, or ""
     * when no row matches.
     */
    public final String getUserHash(Integer userId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT hash FROM USERS WHERE userID = " + userId, null);
        String hash;
        try {
            hash = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return hash;
    }

    /**
     * Returns display name, second name, alert bits and first phone for list rows. Each field
     * stays at its default when NULL, and the id is always set from the argument.
     */
    public final ItemClient getClientSummary(Integer clientID) {
        SQLiteDatabase db = getReadableDatabase();
        ItemClient summary = new ItemClient();
        summary.setID(clientID);
        // A null database returns the object with only its id set.
        if (db == null) {
            return summary;
        }
        Cursor cursor = db.rawQuery("SELECT fullname, name2, alertMask, phone1 FROM CLIENTS WHERE clientID = "
                + clientID, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    summary.setName(cursor.getString(0));
                }
                if (!cursor.isNull(1)) {
                    summary.setName2(cursor.getString(1));
                }
                if (!cursor.isNull(2)) {
                    summary.setAlert(cursor.getInt(2));
                }
                if (!cursor.isNull(3)) {
                    summary.setPhone(cursor.getString(3));
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return summary;
    }

    /**
     * Looks up a user by exact name through a bound parameter and returns the first match's id, or
     * 0 when none matches. A null name is bound as the text "null".
     */
    public final int findUserIdByName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT userID FROM USERS WHERE name = ?;", new String[]{String.valueOf(name)});
        // The column is found by name here rather than by position 0, which gives the same result
        // for this one-column query.
        int userId = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("userID")) : 0;
        cursor.close();
        db.close();
        return userId;
    }

    /**
     * Returns the client's type, or 0 when no row matches, the same value as the schema default.
     */
    public final int getClientType(int clientID) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT type FROM CLIENTS WHERE clientID = " + clientID, null);
        int type;
        try {
            type = cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
        db.close();
        return type;
    }

    /**
     * Returns the user's name, or "" for id 0 or no row. logEvent stores the result as the log's
     * manager.
     */
    public final String getUserName(Integer userId) {
        int id = userId;
        if (id == 0) {
            return "";
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM USERS WHERE userID = " + userId, null);
        String name;
        try {
            name = cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
        db.close();
        return name;
    }

    /**
     * Returns non-deleted client ids in fullname order, hiding hidden clients unless showHidden is
     * set. A non-empty filter keeps only clients whose fullname or phone1 contains it. The ids are
     * collected in the FILTER_CLIENT scratch table first and then joined back to CLIENTS for
     * sorting.
     */
    public final ArrayList listClientIdsFiltered(String filter, boolean showHidden) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The scratch table is created on first use and emptied on each call, so each call starts
        // from no rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS FILTER_CLIENT (rowid INTEGER UNIQUE NOT NULL)");
        db.execSQL("DELETE FROM FILTER_CLIENT");
        String hiddenFilter;
        // hiddenFilter is spliced between the deleted check and the match condition, so it carries
        // its own AND.
        if (showHidden) {
            hiddenFilter = "";
        } else {
            hiddenFilter = " hidden=0 AND ";
        }
        if (filter != null && filter.length() > 0) {
            // matches by name first, then by phone
            String pattern = "%%" + filter + "%%";
            // The filter is bound inside percent wildcards, so any fullname containing the text
            // matches. SQLite's LIKE ignores case only for ASCII letters.
            db.execSQL("INSERT INTO FILTER_CLIENT (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND "
                    + hiddenFilter + "fullname LIKE ?", new Object[]{pattern});
            // INSERT OR IGNORE skips clients already added by the name match, because rowid is
            // UNIQUE, so each client appears once.
            db.execSQL("INSERT OR IGNORE INTO FILTER_CLIENT (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND "
                    + hiddenFilter + " phone1 LIKE ?", new Object[]{pattern});
        } else {
            // Without a filter, every non-deleted client is taken, minus hidden ones unless
            // showHidden is set.
            db.execSQL(showHidden ? "INSERT INTO FILTER_CLIENT (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0"
                    : "INSERT INTO FILTER_CLIENT (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND hidden=0");
        }
        // The join returns the collected ids in fullname order, whatever order they were inserted
        // in.
        Cursor cursor = db.rawQuery("SELECT clientID FROM CLIENTS INNER JOIN FILTER_CLIENT ON clientID=rowid ORDER BY fullname",
                null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Returns the ids of non-deleted users in id order.
     */
    public final ArrayList listActiveUserIds() {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT userID FROM USERS WHERE deleted=0 ORDER BY userID;", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * Returns clients whose alertMask has bit value 8 set, in fullname order, deleted clients
     * included. setClientNeedContact clears that bit.
     */
    public final ArrayList listClientIdsWithAlert() {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT clientID FROM CLIENTS WHERE (alertMask & 8)>0 ORDER BY fullname",
                null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * The same typed single-column read as getLessonValue, against USERS by userID.
     */
    public final String getUserValue(String property, int userID) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM USERS WHERE userID = " + userID;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    public final ArrayList getTableColumns(String table) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return columns;
    }

    /**
     * True only when userId equals the smallest userID in USERS.
     */
    public final boolean isCurrentUser(int userId) {
        int minId = getMinUserId();
        // -1 signals that getMinUserId could not read the table, and no user matches then.
        if (minId == -1) {
            return false;
        }
        return userId == minId;
    }

    /**
     * Returns the client ids of a group's active memberships, in table order. setGroupMembers
     * compares this list with the requested members.
     */
    public final ArrayList listGroupClientIds(int groupID) {
        ArrayList ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE deleted=0 AND groupID="
                + groupID, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return ids;
    }

    /**
     * True when generateTemplateLessons has recorded this exact templ_date value and trainer in
     * LESSON_TRAINER_DONE.
     */
    public final boolean isTrainerDayDone(long templDate, Integer trainerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT templ_date FROM LESSON_TRAINER_DONE WHERE templ_date=" + templDate
                + " AND trainerID=" + trainerId, null);
        boolean found;
        try {
            found = cursor.moveToNext();
        } finally {
            cursor.close();
        }
        db.close();
        return found;
    }

    /**
     * The same typed single-column read as getLessonValue, against CLIENT_GRP by ROWID.
     */
    public final String getGroupValue(String property, int rowid) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT " + property + " FROM CLIENT_GRP WHERE ROWID = " + rowid;
        String value = null;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                int type = cursor.getType(0);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    value = cursor.getString(0);
                } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                    value = Integer.valueOf(cursor.getInt(0)).toString();
                } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    value = Double.valueOf(cursor.getDouble(0)).toString();
                }
            }
        } finally {
            cursor.close();
        }
        db.close();
        return value;
    }

    /**
     * Appends a LOG row. manager is the user's name from getUserName, which is empty for id 0 or
     * an unknown user. value and docId go into the SQL as numbers, and logdate comes from the
     * column default.
     */
    public final void logEvent(int opType, int userId, double value, int docId, String info) {
        String userName = getUserName(userId);
        // info is bound as a parameter, yet its apostrophes are still replaced by backquotes, the
        // same substitution the save methods apply to quoted text.
        execute("INSERT INTO LOG (bassID,opType,docID,value,manager,info) VALUES (0," + opType + "," + docId + "," + value
                + ",?,? )", new Object[]{userName == null ? "" : userName, (info == null ? "" : info).replace('\'', '`')});
    }
}
