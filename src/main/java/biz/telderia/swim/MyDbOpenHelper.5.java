package biz.telderia.swim;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.PaytypeData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDbOpenHelper extends SQLiteOpenHelper {

    public ClientData getClientData(int clientID) {
        ClientData result = new ClientData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT family,fname,phone1,phone2,birth1,addr,email,name2,spravka_end,notes,alertMask,stopDateEnd,stopDateNotes,flagNeedContact,hidden,timeMon,timeTue,timeWed,timeThr,timeFri,timeSat,timeSun,deleted FROM CLIENTS WHERE clientID = "+clientID, null);
        try {
            // With no matching row, a ClientData with default field values is returned.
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
                    // stopDateEnd holds epoch milliseconds. 0 means no stop date, and stopEndDate
                    // is then left unset.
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
            // The cursor is closed in finally before the database handle is closed, even if a read
            // throws.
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
        execSQL("UPDATE CLIENTS SET hidden=" + (hidden ? 1 : 0) + ", changeVer=1 WHERE clientID="+clientID );
    }

    /**
     * Set need contact for client
     * @param clientID
     * @param flag
     */
    public void setClientNeedContact(int clientID, int flag) {
        // clientID 0 is ignored, and no row is changed.
        if(clientID == 0) return;
        execSQL("UPDATE CLIENTS SET flagNeedContact=" + flag + ", changeVer=1 WHERE clientID="+clientID);
        // clear bit 8 of alertMask when contact is no longer needed
        if (flag == 0) {
            // -9 is every bit except the 8 bit, so only that bit is cleared. Example: mask 13
            // becomes 5.
            execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9 WHERE clientID="+clientID );
        }
    }

    /**
     * Returns one clientID with changeVer > 0, or 0 when none is pending. clearClientChanged
     * resets the flag for that ID.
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
        // A negative maxID aborts with 0, which callers also get for null data. An id of 0 means a
        // new client that takes maxID + 1.
        int maxID = getMaxClientID();
        if ((maxID < 0) || (data == null))
            return 0;

        // From here on the caller's data object is changed: family, fName, name2, email, address,
        // notes and stopNotes end up holding quoted SQL literals or "NULL".
        if (data.family == null) data.family = "";
        if (data.fName == null) data.fName = "";
        // Example: family "Ivanov" and fName "Petr" give 'Ivanov Petr'. If only one is non-empty,
        // that one is used alone. If both are empty, NULL is stored.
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
        SQLiteDatabase db = getWritableDatabase();
        //changeVer == 0 - не требует изменений
        if (id == 0) id = maxID + 1;
        // When a row with this clientID already exists, REPLACE deletes it and inserts a new one.
        // Columns not listed here go back to their defaults, so the UPDATEs below must follow this
        // insert, not precede it.
        db.execSQL("INSERT OR REPLACE INTO CLIENTS (clientID, fullname, family, fname, changeVer ) VALUES ("
                + id + "," + fullName + "," + data.family + "," + data.fName + "," + ver + ")");
        // name2, email, address and notes are read without a null check and must be non-null here.
        if (data.name2.length() > 0) {
            data.name2 = data.name2.replace('\'', '`');
            data.name2 = "'" + data.name2 + "'";
        } else
            data.name2 = "NULL";
        db.execSQL("UPDATE CLIENTS SET name2=" + data.name2 + " WHERE clientID=" + id);
        // These values are bound as parameters, so they are stored as given. nullIfEmpty turns ""
        // into NULL.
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

        // Each weekday stores its text with its String.hashCode(). Null or empty text stores NULL
        // with hash 0.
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
        // Called only after this method's own database handle is closed.
        setAlertSpravka();
        return id;
    }

    private static String nullIfEmpty(String value) {
        return (value != null && value.length() > 0) ? value : null;
    }

    /**
     * Пометка ученика удалённым
     * @param id
     */
    public void deleteClient(Integer id) {
        execSQL("UPDATE CLIENTS SET deleted=1, changeVer=1 WHERE clientID="+id );
    }

    /**
     * Изменение группы - добавляются списком новые и убираются старые
     * клиенты, которых нет в списке
     * @param groupID
     * @param clients
     */
    public void setGroupClients(int groupID, List<Integer> clients) {
        // groupID 0 or a null list leaves the group unchanged.
        if ((groupID == 0) || (clients == null))
            return;

        // delList becomes the current members missing from the new list, and clients is trimmed in
        // place to the IDs not yet in the group. Example: current [1,2,3], new [2,3,4] leaves
        // delList [1] and clients [4]. The caller's list is changed by this call.
        List<Integer> delList = getGroupClients(groupID);
        for (int i=delList.size()-1; i>=0; i--) {
            Integer cl = delList.get(i);
            for (int j=clients.size()-1; j>=0; j--) {
                Integer g = clients.get(j);
                if (cl.equals(g)) {
                    // cl and g must stay Integer so remove() drops that value. With an int it
                    // would remove by index instead.
                    delList.remove(cl);
                    clients.remove(g);
                    break;
                }
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        for (Integer cl : delList) {
            // Members are soft-deleted and flagged as changed, not removed from the table.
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
        execSQL("INSERT INTO CLIENT_GRP (groupID, clientID, changeVer) VALUES ("+groupID+", "+clientID+","+ver+")");
    }

    public void clearGroupChanged(Integer id) {
        execSQL("UPDATE CLIENT_GRP SET changeVer=0 WHERE ROWID=" + id);
    }

    /**
     * Returns a CLIENT_GRP ROWID, not a clientID, or 0 when none is pending. Pass it to
     * getGroupID, getGroupClientID, getGroupDeleted and clearGroupChanged.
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

    /**
     * Returns 0 when no row has this ROWID.
     */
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
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Only members with deleted=0 are listed. Soft-deleted memberships are excluded.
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
        boolean result = true;
        SQLiteDatabase db = getReadableDatabase();
        // Any LESSONS row whose clientID equals groupID makes this return false.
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
        // Rows with deleted=1 are skipped.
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

    public String getGroupClientsField(int rowId, String field) {
        SQLiteDatabase db = getReadableDatabase();
        // field is inlined into the SQL text, so it must be a column name.
        String query = "SELECT "+field+" FROM CLIENT_GRP WHERE ROWID = " + rowId;
        String result = null;
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                if (!c.isNull(0)) {
                    // A STRING comes back as is, and INTEGER or FLOAT are converted to text. FLOAT
                    // goes through float precision. A BLOB, a NULL or a missing row returns null.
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

    //------------------ PAYMENT TYPES -----------------------------

    /**
     * Установка данных в таблицу
     * @param typeID
     * @param type
     * @param ver
     * @return
     */
    public int setPaytype(int typeID, PaytypeData type, int ver) {
        int maxID = getMaxPaytypeID();
        // A null type or an empty name returns 0 without writing anything. An typeID of 0 means a
        // new type that takes maxID + 1.
        if ((maxID < 0) || (type == null) || (type.name == null) || (type.name.length() == 0))
            return 0;

        SQLiteDatabase db = getWritableDatabase();
        String name = "'" + type.name.replace('\'', '`') + "'";
        //changeVer == 0 - не требует изменений
        if (typeID == 0) typeID = maxID + 1;
        db.execSQL("INSERT OR REPLACE INTO PAY_TYPE (typeID, payName, changeVer ) VALUES ("
                + typeID + "," + name + "," + ver + " );");

        // type.notes must be non-null here.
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
                // Text Double.parseDouble rejects is stored as 0, e.g. "12,50" with a comma.
                dSum = Double.parseDouble(type.sum);
            } catch (NumberFormatException e) {
                // invalid sum is stored as 0
            }
        }
        db.execSQL("UPDATE PAY_TYPE SET paySum="+dSum+" WHERE typeID="+typeID );

        // A value of -1 skips this update, so hidden keeps whatever the insert above left.
        if (type.hidden != -1) {
            db.execSQL("UPDATE PAY_TYPE SET hidden="+type.hidden+" WHERE typeID="+typeID );
        }

        db.close();
        return typeID;
    }

    public void clearPayTypeChanged(Integer id) {
        execSQL("UPDATE PAY_TYPE SET changeVer=0 WHERE typeID=" + id);
    }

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

    public PaytypeData getPaytypeData(int id) {
        PaytypeData result = new PaytypeData();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT payName,paySum,cntSession,allowTransfer,notes,hidden,deleted FROM PAY_TYPE WHERE typeID = "+id, null);
        try {
            if (c.moveToNext()) {
                if(!c.isNull(0)) result.name = c.getString(0);
                // The sum comes back through String.valueOf(double), so 1500 reads as "1500.0".
                if(!c.isNull(1)) result.sum = String.valueOf(c.getDouble(1));
                if(!c.isNull(2)) result.cntSessions = c.getInt(2);
                if(!c.isNull(3)) result.allowTransfer = c.getInt(3);
                if(!c.isNull(4)) result.notes = c.getString(4);
                // hidden and deleted are read without a null check, unlike the other columns.
                result.hidden = c.getInt(5);
                result.deleted = c.getInt(6);
            }
        } finally {
            c.close();
        }
        db.close();
        return result;
    }

    public List<Integer> getPaytype() {
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Only non-deleted types are returned, ordered by payName.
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
}
