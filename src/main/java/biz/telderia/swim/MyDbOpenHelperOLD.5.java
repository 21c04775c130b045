package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemPaytype;
import biz.telderia.swim.model.PaytypeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDbOpenHelperOLD extends SQLiteOpenHelper {

    public ClientData getClientData(int clientID) {
        ClientData res = new ClientData();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.rawQuery("SELECT family,fname,phone1,phone2,birth1,addr,email,name2,spravka_end,notes,alertMask,stopDateEnd,stopDateNotes,flagNeedContact,hidden,timeMon,timeTue,timeWed,timeThr,timeFri,timeSat,timeSun FROM CLIENTS WHERE clientID = " + clientID,null);
            try {
                if (cursor.moveToNext()) {
                    if(!cursor.isNull(0)) res.family = cursor.getString(0);
                    if(!cursor.isNull(1)) res.fName = cursor.getString(1);
                    if(!cursor.isNull(2)) res.phone1 = cursor.getString(2);
                    if(!cursor.isNull(3)) res.phone2 = cursor.getString(3);
                    if(!cursor.isNull(4)) res.birth1 = cursor.getString(4);
                    if(!cursor.isNull(5)) res.address = cursor.getString(5);
                    if(!cursor.isNull(6)) res.email = cursor.getString(6);
                    if(!cursor.isNull(7)) res.name2 = cursor.getString(7);
                    if(!cursor.isNull(8)) res.spravka = cursor.getString(8);
                    if(!cursor.isNull(9)) res.notes = cursor.getString(9);
                    if(!cursor.isNull(10)) res.alertMask = cursor.getInt(10);
                    if(!cursor.isNull(11)) {
                        double stopEndDate = cursor.getDouble(11);
                        if(stopEndDate != 0) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            Date date = new Date();
                            date.setTime((long)stopEndDate);
                            res.stopEndDate = dateFormat.format(date);
                        }
                    }

                    if(!cursor.isNull(12)) res.stopNotes = cursor.getString(12);
                    if(!cursor.isNull(13)) res.needContact = cursor.getInt(13);
                    if(!cursor.isNull(14)) res.hidden = cursor.getInt(14);

                    if(!cursor.isNull(15)) res.timeMon = cursor.getString(15);
                    if(!cursor.isNull(16)) res.timeTue = cursor.getString(16);
                    if(!cursor.isNull(17)) res.timeWed = cursor.getString(17);
                    if(!cursor.isNull(18)) res.timeThr = cursor.getString(18);
                    if(!cursor.isNull(19)) res.timeFri = cursor.getString(19);
                    if(!cursor.isNull(20)) res.timeSat = cursor.getString(20);
                    if(!cursor.isNull(21)) res.timeSun = cursor.getString(21);
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return res;
    }

    public void setClientHidden(Integer clientID, boolean isHidden) {
        int hidden = 0;
        if(isHidden) hidden = 1;
        execSQL("UPDATE CLIENTS SET hidden=" + hidden + " WHERE clientID=" + clientID);
    }

    public void setClientNeedContact(int clientID, int needContact) {
        if(clientID == 0) return;
        execSQL("UPDATE CLIENTS SET flagNeedContact=" + needContact + " WHERE clientID=" + clientID);
        if(needContact == 0) execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9 WHERE clientID=" + clientID); // - удаление бита, соответствующего флагу NeedContact, если сняли галку
    }

    public int setClient(int clientID, ClientData data) {
        String str;
        int cl = getMaxClientID();
        if(cl < 0 || data == null) return 0;

        if(data.family == null) data.family = "";
        if(data.fName == null) data.fName = "";

        str = data.family;
        if(data.fName.length() > 0) {
            if (str.length() > 0) str = str + " " + data.fName;
            else str = data.fName;
        }
        if(str.length() > 0) {
            str = str.replace('\'', '`');  // чтобы строки со знаком ' записывались нормально
            str = "'" + str + "'";
        } else {
            str = "NULL";
        }

        if(data.family.length() > 0) {
            data.family = data.family.replace('\'', '`');
            data.family = "'" + data.family + "'";
        } else {
            data.family = "NULL";
        }
        if(data.fName.length() > 0) {
            data.fName = data.fName.replace('\'', '`');
            data.fName = "'" + data.fName + "'";
        } else {
            data.fName = "NULL";
        }

        SQLiteDatabase db = this.getWritableDatabase();

        if(clientID == 0) {
            clientID = cl + 1;
            str = "INSERT OR REPLACE INTO CLIENTS (clientID, fullname, family, fname ) VALUES (" + clientID + "," + str + "," + data.family + "," + data.fName + ");";
        } else {
            str = "UPDATE CLIENTS SET fullname=" + str + ",family=" + data.family + ",fname=" + data.fName + " WHERE clientID=" + clientID;
        }
        db.execSQL(str);

        if(data.name2.length() > 0) {
            data.name2 = data.name2.replace('\'', '`');
            data.name2 = "'" + data.name2 + "'";
        } else {
            data.name2 = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET name2=" + data.name2 + " WHERE clientID=" + clientID);

        db.execSQL("UPDATE CLIENTS SET phone1=?,phone2=? WHERE clientID=" + clientID,
                new Object[]{emptyToNull(data.phone1), emptyToNull(data.phone2)});

        db.execSQL("UPDATE CLIENTS SET birth1=? WHERE clientID=" + clientID,
                new Object[]{emptyToNull(data.birth1)});

        db.execSQL("UPDATE CLIENTS SET spravka_end=? WHERE clientID=" + clientID,
                new Object[]{emptyToNull(data.spravka)});

        db.execSQL("UPDATE CLIENTS SET email=? WHERE clientID=" + clientID,
                new Object[]{emptyToNull(data.email)});

        // запись графика тренировок
        if(data.timeMon != null && data.timeMon.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeMon=?, hashMon=" + data.timeMon.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeMon});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeMon=NULL, hashMon=0 WHERE clientID=" + clientID);
        }
        if(data.timeTue != null && data.timeTue.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeTue=?, hashTue=" + data.timeTue.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeTue});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeTue=NULL, hashTue=0 WHERE clientID=" + clientID);
        }
        if(data.timeWed != null && data.timeWed.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeWed=?, hashWed=" + data.timeWed.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeWed});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeWed=NULL, hashWed=0 WHERE clientID=" + clientID);
        }
        if(data.timeThr != null && data.timeThr.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeThr=?, hashThr=" + data.timeThr.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeThr});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeThr=NULL, hashThr=0 WHERE clientID=" + clientID);
        }
        if(data.timeFri != null && data.timeFri.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeFri=?, hashFri=" + data.timeFri.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeFri});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeFri=NULL, hashFri=0 WHERE clientID=" + clientID);
        }
        if(data.timeSat != null && data.timeSat.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeSat=?, hashSat=" + data.timeSat.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeSat});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeSat=NULL, hashSat=0 WHERE clientID=" + clientID);
        }
        if(data.timeSun != null && data.timeSun.length() > 0) {
            db.execSQL("UPDATE CLIENTS SET timeSun=?, hashSun=" + data.timeSun.hashCode() + " WHERE clientID=" + clientID, new Object[]{data.timeSun});
        } else {
            db.execSQL("UPDATE CLIENTS SET timeSun=NULL, hashSun=0 WHERE clientID=" + clientID);
        }

        if(data.address.length() > 0) {
            data.address = data.address.replace('\'', '`');
            data.address = "'" + data.address + "'";
        } else {
            data.address = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET addr=" + data.address + " WHERE clientID=" + clientID);

        if(data.needContact != 0) data.needContact = 1; // на всякий случай
        db.execSQL("UPDATE CLIENTS SET flagNeedContact=" + data.needContact + " WHERE clientID=" + clientID);

        db.execSQL("UPDATE CLIENTS SET type=" + data.type + " WHERE clientID=" + clientID);

        if(data.notes.length() > 0) {
            data.notes = data.notes.replace('\'', '`');
            data.notes = "'" + data.notes + "'";
        } else {
            data.notes = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET notes=" + data.notes + " WHERE clientID=" + clientID);

        if(data.stopEndDate != null && data.stopEndDate.length() > 0) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.y");
                Date date = dateFormat.parse(data.stopEndDate);
                db.execSQL("UPDATE CLIENTS SET stopDateEnd=" + date.getTime() + " WHERE clientID=" + clientID);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            db.execSQL("UPDATE CLIENTS SET stopDateEnd=0 WHERE clientID=" + clientID);
        }

        if(data.stopNotes != null && data.stopNotes.length() > 0) {
            data.stopNotes = data.stopNotes.replace('\'', '`');
            data.stopNotes = "'" + data.stopNotes + "'";
        } else {
            data.stopNotes = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET stopDateNotes=" + data.stopNotes + " WHERE clientID=" + clientID);

        db.close();
        setAlertSpravka();

        return clientID;
    }


    private static String emptyToNull(String value) {
        return (value != null && value.length() > 0) ? value : null;
    }

    public void deleteClient(Integer clientID) {
        execSQL("DELETE FROM CLIENTS WHERE clientID=" + clientID);
    }

    public void setGroupClients(int groupID, List<Integer> clients) {
        String strSQL;

        if(groupID == 0 || clients == null) return;

        SQLiteDatabase db = this.getWritableDatabase();

        // удаляем все строки в таблице, относящиеся к текущей группе
        strSQL = "DELETE FROM CLIENT_GRP WHERE groupID=";
        strSQL += groupID;
        db.execSQL(strSQL);

        // пишем новые
        for(Integer clientID: clients) {
            strSQL = "INSERT INTO CLIENT_GRP (groupID, clientID) VALUES (" + groupID + ", " + clientID + ")";
            db.execSQL(strSQL);
        }

        db.close();
    }


    public List<Integer> getGroupClients(int grp) {
        List<Integer> items = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return items;
        Cursor cursor = db.rawQuery("SELECT clientID FROM CLIENT_GRP WHERE groupID=" + grp, null);
        try {
            while (cursor.moveToNext()) {
                items.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return items;
    }


    public boolean canDeleteGroup(int grpID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return true;
        Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS WHERE clientID=" + grpID, null);
        boolean res = false;
        try {
            if(cursor.moveToNext()) {
                res = false;
            } else {
                res = true;
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    // "Пестрые" методы работы с таблицей связи клиентов и групп

    public List<Integer> getGroupClientsList() {
        List<Integer> idsList = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return idsList;
        Cursor cursor = db.rawQuery("SELECT ROWID FROM CLIENT_GRP",null);
        try {
            while(cursor.moveToNext()) {
                idsList.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return idsList;
    }

    public String getGroupClientsField(int lessonID, String field) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return null;
        String res = null;
        Cursor cursor = db.rawQuery("SELECT " + field + " FROM CLIENT_GRP WHERE ROWID = " + lessonID, null);
        try {
            if (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    int fieldtype = cursor.getType(0);
                    if (fieldtype == Cursor.FIELD_TYPE_STRING) {
                        res = cursor.getString(0);
                    } else if (fieldtype == Cursor.FIELD_TYPE_INTEGER) {
                        res = Integer.valueOf(cursor.getInt(0)).toString();
                    } else if (fieldtype == Cursor.FIELD_TYPE_FLOAT) {
                        res = Float.valueOf(cursor.getFloat(0)).toString();
                    }
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }



    public int setPaytype(int typeID, PaytypeData data){
        int tpy = getMaxPaytypeID();
        if(tpy < 0 || data == null || data.name == null || data.name.length() == 0) return 0;
        String strName = "'" + data.name.replace('\'', '`') + "'";
        String strSQL;
        SQLiteDatabase db = this.getWritableDatabase();

        if(typeID == 0) {
            typeID = tpy + 1;
            strSQL = "INSERT OR REPLACE INTO PAY_TYPE (typeID, payName ) VALUES (" + typeID + "," + strName + ");";
        } else {
            strSQL = "UPDATE PAY_TYPE SET payName=" + strName + " WHERE typeID=" + typeID;
        }
        db.execSQL(strSQL);

        if(data.notes.length() > 0) {
            data.notes = data.notes.replace('\'', '`');
            data.notes = "'" + data.notes + "'";
        } else {
            data.notes = "NULL";
        }
        db.execSQL("UPDATE PAY_TYPE SET notes=" + data.notes + " WHERE typeID=" + typeID);

        db.execSQL("UPDATE PAY_TYPE SET cntSession=" + data.cntSessions + " WHERE typeID=" + typeID);

        db.execSQL("UPDATE PAY_TYPE SET allowTransfer=" + data.allowTransfer + " WHERE typeID=" + typeID);

        double sum = 0;
        if(data.sum != null && data.sum.length() > 0) try {
            sum = Double.parseDouble(data.sum);
        } catch(NumberFormatException e) {
            // ничего не делать
        }
        db.execSQL("UPDATE PAY_TYPE SET paySum=" + sum + " WHERE typeID=" + typeID);

        db.close();

        return typeID;
    }

    public PaytypeData getPaytypeData(int typeID){
        PaytypeData res = new PaytypeData();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null) {
            Cursor cursor = db.rawQuery("SELECT payName,paySum,cntSession,allowTransfer,notes FROM PAY_TYPE WHERE typeID = " + typeID,null);
            try {
                if (cursor.moveToNext()) {
                    if(!cursor.isNull(0)) res.name = cursor.getString(0);
                    if(!cursor.isNull(1)) res.sum = String.valueOf(cursor.getDouble(1));
                    if(!cursor.isNull(2)) res.cntSessions = cursor.getInt(2);
                    if(!cursor.isNull(3)) res.allowTransfer = cursor.getInt(3);
                    if(!cursor.isNull(4)) res.notes = cursor.getString(4);
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return res;
    }


    public List<Integer> getPaytype() {
        List<Integer> idsList = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return idsList;
        Cursor cursor = db.rawQuery("SELECT typeID FROM PAY_TYPE ORDER BY payName;",null);
        try {
            while(cursor.moveToNext()) {
                idsList.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return idsList;
    }


    public String getPaytypeField(int paytypeID, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return null;
        String res = null;
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM PAY_TYPE WHERE typeID = " + paytypeID,null);
        try {
            if(cursor.moveToNext()) {
                if(!cursor.isNull(0)) {
                    int fieldtype = cursor.getType(0);
                    if(fieldtype == Cursor.FIELD_TYPE_STRING) {
                        res = cursor.getString(0);
                    } else if(fieldtype == Cursor.FIELD_TYPE_INTEGER) {
                        res = Integer.valueOf(cursor.getInt(0)).toString();
                    } else if(fieldtype == Cursor.FIELD_TYPE_FLOAT) {
                        res = Float.valueOf(cursor.getFloat(0)).toString();
                    }
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }


    public ItemPaytype getPaytypeItem(Integer paytypeID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if(db == null) return null;
        ItemPaytype res = new ItemPaytype();
        res.setID(paytypeID);
        Cursor cursor = db.rawQuery("SELECT payName, paySum FROM PAY_TYPE WHERE typeID = " + paytypeID,null);
        try {
            if(cursor.moveToNext()) {
                if(!cursor.isNull(0)) res.setName(cursor.getString(0));
                if(!cursor.isNull(1)) res.setSum(String.valueOf(cursor.getDouble(1)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    public void deletePaytype(Integer paytypeID) {
        execSQL("DELETE FROM PAY_TYPE WHERE typeID=" + paytypeID);
    }

}
