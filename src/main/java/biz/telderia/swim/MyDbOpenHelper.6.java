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
 * Data access for the LESSONS and TRAINER_SALARY tables. Each method opens a database handle and
 * closes it before returning.
 */
public class MyDbOpenHelper extends SQLiteOpenHelper {

    public String[] getSalaryColumnNames(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT * FROM TRAINER_SALARY LIMIT 1";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        String[] res = null;
        try {
            // Column names are read only once a row exists, so an empty TRAINER_SALARY yields
            // null.
            if (cursor.moveToNext()) {
                res = cursor.getColumnNames();
            }
        } finally {
            cursor.close();
        }

        db.close();
        return res;
    }

    public  String getSalaryField(int fID, String fName){
        SQLiteDatabase db = this.getReadableDatabase();
        // fName goes into the SQL verbatim, so it must be a column name or expression of
        // TRAINER_SALARY. A missing row, a NULL or a BLOB gives null.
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
                            // Integers come back through getInt, so only values within int range
                            // return unchanged.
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
        // changeVer above 0 marks a changed lesson for getLessonChanged; this resets the mark.
        execSQL("UPDATE LESSONS SET changeVer=0 WHERE lessonID="+lID);
    }

    // поиск первого измененного занятия
    public Integer getLessonChanged(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonID FROM LESSONS WHERE changeVer>0 LIMIT 1";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        // 0 means no lesson has changeVer set.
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
        int mxID = this.getMaxLessonID();
        // Returns 0 without writing when the maximum ID is negative or no data is given.
        if(mxID < 0 || ld == null )
            return 0;

        SQLiteDatabase db = this.getWritableDatabase();

        if(lID==0){
            // A lessonID of 0 means a new lesson, which gets the current maximum plus one.
            lID = ++mxID;
        }
         // добавить или заменить запись
       db.execSQL("INSERT OR REPLACE INTO LESSONS (lessonID, clientID, changeVer ) VALUES ("+lID+","+ld.clientID+","+changeVer+");");

        // lDate is also used by the duplicate-hiding queries at the end. If ld.date does not
        // parse, it stays 0 and lessonDate is not written.
        long lDate=0;
        try {
            // The date is parsed to midnight in the default time zone. Those epoch milliseconds
            // are what lessonDate holds and what date lookups compare with "=".
            SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.y");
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
            // This runs after the current lesson's payID was written above, so the current lesson
            // is counted too. Only non-deleted lessons of the payment are numbered, in date then
            // time order.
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
                // Numbers start at 1. With lessonsPaid = 4 and five lessons on the payment, the
                // first four get 1 to 4 and the fifth loses its payID, lessonNum and lessonPaid.
                // Every touched row gets changeVer=1.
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
            // Single quotes become backticks before the text is wrapped as an SQL literal, so
            // stored notes never contain an apostrophe. This rewrites ld.notes in the caller's
            // object.
            ld.notes = "'"+ld.notes+"'";
        }
        else {
            // Empty or null notes store NULL, clearing any earlier note.
            ld.notes = "NULL";
        }
        db.execSQL("UPDATE LESSONS SET notes=" + ld.notes + " WHERE lessonID=" + lID);

        // для индивидуального ученика скрыть все другие занятия с такой же датой и временем
       if(ld.clientID != 0 && changeVer!=0)
        {
            // ld.time must be non-null whenever clientID and changeVer are non-zero, since its
            // hashCode is taken here. Other not-done lessons of the same client with the same date
            // and time hash are soft-deleted and marked changed.
            db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lDate + " AND timeHash=" + ld.time.hashCode() + " AND lessonID<>" + lID + " AND flagDone=0 AND clientID=" + ld.clientID);
        }

        // для тренера скрыть все другие занятия с тренером с такой же датой и временем
        if(ld.trainerID != 0 && changeVer!=0)
        {
            // Same rule for the trainer, but only rows with clientID=0 are hidden. Rows of this
            // trainer that have a client stay.
            db.execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonDate=" + lDate + " AND timeHash=" + ld.time.hashCode() + " AND lessonID<>" + lID + " AND flagDone=0 AND clientID=0 AND trainerID="+ld.trainerID );
        }
        db.close();

        // Returns the ID actually written, which for a new lesson differs from the lID passed in.
        return lID;

    }


    //получение списка всех ID занятий для переданного ID группового занятия
    public List<Integer> getLessonsForGroup(int lID){
        // lID here is a grpLessonID. Only non-deleted lessons attached to it are returned.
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
        if(lID!=0 && date != 0 && time != null && time.length() != 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            // lessonTime and timeHash are always written together, because lookups such as
            // getLessonsAtTime match on the hash. For "10:00" the hash is 46739771.
            db.execSQL("UPDATE LESSONS SET changeVer=1, lessonDate=" + date + ", lessonTime=?, timeHash="+time.hashCode()+" WHERE lessonID = " + lID, new Object[]{time});
            db.close();
        }
    }

    // проставляет занятия по расписанию для тренера
    public int setLessonsFromTeplate(long date, int trID){
        // date must equal the stored lessonDate of that day exactly, because getLessonAtTime
        // compares with "=". Otherwise existing lessons are not found and new ones are created.
        if(date == 0)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date cDate = calendar.getTime();
        // Calendar counts Sunday as 1. This maps the day to 1 = Monday through 7 = Sunday, the
        // numbering passed to getTrainerSchedule.
        int dayN = 0;                   // сквозной день недели 1 - понедельник
        int weekDN = calendar.get(Calendar.DAY_OF_WEEK);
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
        if(timeLst == null || timeLst.length()==0)
            return 0;

        String dtStr = new SimpleDateFormat("dd.MM.yyyy").format(cDate);

        // The schedule is comma-separated times. Each piece is compared verbatim with lessonTime,
        // so surrounding spaces count.
        String[] arrTime = timeLst.split(",");
        int res = 0;
        for (int i=0; i< arrTime.length; i++)
        {
            String timeStr = arrTime[i];
            // Only a non-deleted, non-group lesson of this trainer at this time blocks creation.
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

        // Returns the number of lessons created; times already taken are not counted.
        return res;


    }

    // проставление занятий по шаблонам занятий и графику работы тренеров
    // 1 - Понедельник
    public int setLessonsFromTeplate_1(long date, int dN){
        if(date == 0)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date cDate = calendar.getTime();
        int weekDN=0;               // день недели, 1 - Понедельник
        SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy" );

        // dN 0 means derive the weekday from date; otherwise dN is used as given, with 1 = Monday.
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
        // No templates for the weekday means nothing is created, even if trainers work that day.
        if(tIDs == null || tIDs.size()==0)
            return 0;

        // получить всех тренеров которые работают в этот день недели
        List<Integer> trIDs = getTrainersForWeekDay(weekDN);

        // alsTr is parallel to trIDs by index. A null schedule becomes "", so that trainer is
        // skipped.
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

            // With no trainer working that day, one lesson without a trainer is created per
            // template. getLessonAtTime with trID 0 matches any trainer, so any existing lesson at
            // that time blocks it.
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
                // This is a substring test on the whole schedule text, not a comparison with its
                // comma-separated entries.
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
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches by timeHash, so group lessons and lessons of every trainer at that time are
        // included. time must be non-null.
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
        SQLiteDatabase db = this.getReadableDatabase();
        // Deleted rows and group lessons are ignored. The time is matched on the lessonTime text,
        // not on timeHash.
        String q1 = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate="+date+" AND lessonTime=? AND trainerID="+trID+" LIMIT 1";
        String q2 = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=0 AND lessonDate="+date+" AND lessonTime=? LIMIT 1";
        // trID 0 drops the trainer filter, so a lesson with any trainer or none is found.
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

    public int getLessonAtTime_OLD(long date, String time){
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike getLessonAtTime, this also matches deleted rows and group lessons, and ignores
        // the trainer.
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
        // ID 0 gives null. An ID with no row gives a LessonData holding only default field values.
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
                    res.dateLong=cursor.getLong(1);
                    String dd = "dd.MM.yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat( dd );
                    Date dt = new Date();
                    dt.setTime(res.dateLong);
                    // lessonDate is shown as dd.MM.yyyy in the default time zone, the form
                    // setLesson parses.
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
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // With a date, only non-group lessons of that exact date come back, by time. With 0, every
        // non-deleted lesson comes back, including group ones, by date then time.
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
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String aLessons = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="+ cID +" AND flagDone=0 ORDER BY lessonDate DESC, lessonTime DESC;";
        String ndLessons = "SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="+ cID +" AND flagDone=0 AND lessonDate<"+lDate+" ORDER BY lessonDate DESC, lessonTime DESC;";
        // A non-zero lDate keeps only lessons strictly before it. 0 returns every not-done lesson
        // of the client.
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
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Deleted lessons are included. In both orders, time sorts descending within a day; desct
        // only flips the date order.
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
        SQLiteDatabase db = this.getReadableDatabase();
        // Same rules as getSalaryField. lessonDate holds epoch milliseconds beyond int range, so
        // getInt does not return it intact.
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
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT lessonTime FROM LESSONS WHERE lessonID = "+lID;
        Cursor cursor = db.rawQuery(sqlQuery, null);
        // "" when the row is missing.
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
        // A zero bound returns 0 without querying. Bounds are inclusive, and only done,
        // non-deleted lessons are summed.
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
        if(d1 == 0 || d2 == 0)
            return 0;

        SQLiteDatabase db = this.getReadableDatabase();
        // The inner join drops lessons whose clientID has no CLIENTS row, so lessons with no
        // client are not counted.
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
        if(d1 == 0 || d2 == 0)
            return 0;

        SQLiteDatabase db = this.getReadableDatabase();
        // Every row linked to a group lesson is counted, so a group lesson with several rows
        // counts several times.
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






}
