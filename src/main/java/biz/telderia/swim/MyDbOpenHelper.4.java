package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.TrainerData;
import java.util.ArrayList;
import java.util.List;

public class MyDbOpenHelper extends SQLiteOpenHelper
{
    public String getTrainerSchedule(Integer trainerID, int weekDay)
    {
        if (weekDay < 1 || weekDay > 7) return "";

        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public String getTrainerPosition(Integer trainerID)
    {
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public String getTrainerName(Integer trainerID)
    {
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();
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

    public String getTrainerFamily(Integer trainerID)
    {
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public void clearTrainerChanged(Integer trainerID)
    {
        String sql = "UPDATE TRAINERS SET changeVer=0 WHERE trainerID="+trainerID;
        this.execSQL(sql);
    }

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

            

        if (td.position.length() > 0)
        {
            td.position = "'"+td.position+"'";
        }
        else
        {
            td.position="NULL";
        }
        sql = "UPDATE TRAINERS SET position="+td.position+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        if (td.birth.length() > 0)
        {
            td.birth = "'"+td.birth+"'";
        }
        else
        {
            td.birth="NULL";
        }
        sql = "UPDATE TRAINERS SET birth="+td.birth+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);


        if (td.phone.length() > 0)
        {
            td.phone = "'"+td.phone+"'";
        }
        else
        {
            td.phone="NULL";
        }
        sql = "UPDATE TRAINERS SET phone="+td.phone+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);

        if (td.email.length() > 0)
        {
            td.email = "'"+td.email+"'";
        }
        else
        {
            td.email="NULL";
        }
        sql = "UPDATE TRAINERS SET email="+td.email+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);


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


        if (td.lessonsMon.length() > 0)
        {
            td.lessonsMon = "'"+td.lessonsMon+"'";
        }
        else
        {
            td.lessonsMon="NULL";
        }
        if (td.lessonsTue.length() > 0)
        {
            td.lessonsTue = "'"+td.lessonsTue+"'";
        }
        else
        {
            td.lessonsTue="NULL";
        }
        if (td.lessonsWed.length() > 0)
        {
            td.lessonsWed = "'"+td.lessonsWed+"'";
        }
        else
        {
            td.lessonsWed="NULL";
        }
        if (td.lessonsThr.length() > 0)
        {
            td.lessonsThr = "'"+td.lessonsThr+"'";
        }
        else
        {
            td.lessonsThr="NULL";
        }
        if (td.lessonsFri.length() > 0)
        {
            td.lessonsFri = "'"+td.lessonsFri+"'";
        }
        else
        {
            td.lessonsFri="NULL";
        }
        if (td.lessonsSat.length() > 0)
        {
            td.lessonsSat = "'"+td.lessonsSat+"'";
        }
        else
        {
            td.lessonsSat="NULL";
        }
        if (td.lessonsSun.length() > 0)
        {
            td.lessonsSun = "'"+td.lessonsSun+"'";
        }
        else
        {
            td.lessonsSun="NULL";
        }
        sql = "UPDATE TRAINERS SET lessonMon="+td.lessonsMon+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonTue="+td.lessonsTue+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonWed="+td.lessonsWed+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonThr="+td.lessonsThr+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonFri="+td.lessonsFri+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonSat="+td.lessonsSat+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);
        sql = "UPDATE TRAINERS SET lessonSun="+td.lessonsSun+" WHERE trainerID="+trainerID;
        qdb.execSQL(sql);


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

    public String[] getTrainersColumnNames()
    {
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public String getTrainerField(int trainerID, String field)
    {
        String res = null;

        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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


    public TrainerData getTrainerData(int trainerID)
    {
        TrainerData res = new TrainerData();

        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public boolean canDeleteTrainer(int trainerID)
    {
        if (trainerID == 0) return false;

        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public void deleteTrainer(Integer trainerID)
    {
        //или помечаем как удаленный
        String sql = "UPDATE TRAINERS SET deleted=1, changeVer=1 WHERE trainerID="+trainerID;
        this.execSQL(sql);
    }

    public int getClientType(int clientID)
    {
        int res = 0;
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public int getClientCount()
    {
        Boolean res = false;
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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
        SQLiteDatabase db2 = this.getWritableDatabase();

        sql = "SELECT ClientID,"+ti+","+th+" FROM CLIENTS WHERE flag=1";

        Cursor c = db2.rawQuery(sql, null);

        if (c.getCount() > 0)
        {
            int currID = this.getMaxLessonID();
            currID++;
            try {
                while (c.moveToNext()) {
                    clientID = c.getInt(0);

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

    public String[] getClientColumnNames()
    {
        Boolean res = false;
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public String getClientField(int clientID, String field)
    {
        String res = null;

        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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

    public ItemClient getClientItem(Integer ClientID)
    {
        SQLiteDatabase qdb = (SQLiteDatabase) this.getReadableDatabase();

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
}
