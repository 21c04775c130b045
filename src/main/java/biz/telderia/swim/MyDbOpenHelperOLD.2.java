package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Open helper that seeds the starting data, runs version upgrades, writes the operations log and
 * reads the install date from SYSTEM.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper {

    /**
     * Seeds trainers, clients, pay types and the weekly lesson templates with fixed IDs. It issues
     * one execSQL per table, and one per time slot for LESSONS_TEMPL. Dates are written as
     * yyyyMMdd strings.
     */
    protected void makeInitials(SQLiteDatabase db) {

        // One builder reference is reused, and each slot block assigns it a fresh builder before
        // appending.
        StringBuilder sql;
        // TRAINERS ---------------------------------
        db.execSQL(
                        "INSERT INTO TRAINERS (trainerID,fullname,family,fname,sname,phone,birth,addr,notes ) VALUES " +
                        "(1,'Иванова Ольга С','Иванова','Ольга','Степ','+70000000001','19900302','адрес тренера 1','тут какието заметки')," +
                        "(2,'Смирнова Елена Ивановна','Смирнова','Елена','Ивановна','+70000000001','19791026','адрес тренера 2','тут какието заметки')"
        );


// Clients -------------------------------
        db.execSQL(
                         "INSERT INTO CLIENTS (clientID,fullname,family,fname,phone1,addr,name2,birth1,spravka_end ) VALUES " +
                        "(1,'Соколова Ольга','Соколова','Ольга','+70000000002','адрес клиента 1','Елена Павловна','20150820',NULL)," +
                        "(2,'Орлова Даша','Орлова','Даша','+70000000001','адрес клиента 2','Денис Олегович','20150421','20200725')," +
                        "(3,'Морозов Антон','Морозов','Антон','+7000000003','адрес клиента 2','','20080501','20200725')," +
                        "(4,'Новикова Вера','Новикова','Вера','+70000000004','адрес клиента 2','Андрей и Светлана','20131217','20200725')," +
                        "(5,'Лебедева Нина','Лебедева','Нина','+70000000001','адрес клиента 3','Светлана Рустамовна','20170220','20200720')"
        );

// PAY_TYPE -------------------------------
        db.execSQL(
                        "INSERT INTO PAY_TYPE (typeID,payName,paySum,cntSession,allowTransfer,notes ) VALUES " +
                        "(1,'Абонемент на месяц',1200,4,1,'примечания к абонементу')," +
                        "(3,'Ознакомительное занятие',100,1,0,'для тех кто пришел впервые')," +
                        "(2,'Разовый Абонемент',400,1,0,'')"
        );

        // LESSONS_TEMPL -------------------------------
        // one statement per time slot, one row per week day
        {
            // Each slot block builds one multi-row INSERT with seven rows, one per weekDay 1..7
            // (d). The time string goes into both timeBeg and info.
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            // templID is 1 + 7*k + (d-1) for slot block k, so the 24 blocks fill IDs 1..168 with
            // no gaps or overlaps. For example, the 10:00 block (k=2) on weekDay 3 gets 1+14+2 =
            // 17. A new slot after 20:30 must start at 1+7*24 = 169.
            Integer t=1;
            // The flag keeps the comma off the first row, so the VALUES list never starts or ends
            // with a separator.
            Boolean comma=false;
            // t advances together with d, so each row in a block gets the next consecutive
            // templID.
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'09:00','09:00'").append(")");
            }
            db.execSQL(sql.toString());
        }

        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'09:30','09:30'").append(")");
            }
            db.execSQL(sql.toString());
        }

        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*2;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'10:00','10:00'").append(")");
            }
            db.execSQL(sql.toString());
        }

        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*3;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'10:30','10:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*4;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'11:00','11:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*5;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'11:30','11:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*6;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'12:00','12:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*7;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'12:30','12:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*8;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'13:00','13:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*9;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'13:30','13:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*10;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'14:00','14:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*11;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'14:30','14:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*12;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'15:00','15:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*13;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'15:30','15:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*14;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'16:00','16:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*15;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'16:30','16:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*16;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'17:00','17:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*17;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'17:30','17:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*18;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'18:00','18:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*19;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'18:30','18:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*20;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'19:00','19:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*21;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'19:30','19:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1+7*22;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'20:00','20:00'").append(")");
            }
            db.execSQL(sql.toString());
        }


        {
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            // This is the last block (k=23, IDs 162..168). Block k starts at 09:00 plus 30 minutes
            // times k.
            Integer t=1+7*23;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'20:30','20:30'").append(")");
            }
            db.execSQL(sql.toString());
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DEBUG", "DB onUpgrade old:"+oldVersion+" new:"+newVersion);

        // Only the upgrades 1 to 3 and 2 to 3 change the schema. Any other version pair only logs
        // and leaves the database as it is.
        if ( (oldVersion==1) && (newVersion==3)  ) {
            // V1toV2 must run before V2toV3, because the second step starts from the version 2
            // layout.
            migrateV1toV2(db);
            migrateV2toV3(db);
        }
        else
        if ( (oldVersion==2) && (newVersion==3)  ) {
            migrateV2toV3(db);
        }
    }

    // OPERATIONS LOG --------------------------------------------
    public void log_operation(int bassID,int opType,int manager, double value, int docID, String info ){
        // The name is looked up and copied into the row, so the log keeps the name as text rather
        // than the manager id.
        final String managerName= getUserName(manager);

        // Manager name quotes are doubled, which SQL reads as one literal quote, so the name is
        // stored unchanged. Info quotes are replaced with backticks, so a stored info never
        // contains a single quote. A null name or info becomes an empty string. value is
        // concatenated as a Java double, so 1200 is written as 1200.0.
        String sql="INSERT INTO LOG (bassID,opType,docID,value,manager,info) VALUES (" +
                "" + bassID+"," + opType +","+ docID +"," + value +",'"+
                (managerName==null ? "" : managerName.replace("'", "''"))+"','"+
                (info==null ? "" : info).replace('\'', '`')+"' )";
        execSQL(sql);
    }



    // getInstallDate
    public String getInstallDate() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;

        // The install date is the param_value of the SYSTEM row with param_id 1.
        String qStr = "SELECT param_value FROM SYSTEM WHERE param_id = 1" ;
        Cursor cursor = db.rawQuery(qStr, null);
        try {
            // Only the first matching row is read. An empty result gives "" rather than null, so
            // callers can tell "no row" apart from the null returned when no database is
            // available.
            if  (cursor.moveToNext()) return cursor.getString(0);
            else return "";
        }
        finally {
            // Both the cursor and the database are closed in finally, including after a return
            // from the try block. The database handle is therefore never left open for the caller.
            cursor.close();
            db.close();
        }
    }



}
