/*
 * Keeps the app's SQLite store and works on it one short call at a time: each public method opens
 * a handle, runs a few statements and closes it again. New IDs come from reading MAX of the key
 * column and adding one. Most setters insert or update a bare row first and then fill each
 * remaining column with its own UPDATE. Lessons point at payments through payID: marking lessons
 * done prices them from their payment and feeds that payment's doneSession and flagDone. Weekday
 * time slots are matched through String.hashCode values stored beside the time text, and the
 * setAlert methods recompute the client alert bits in alertMask. A method that needs another
 * method's result calls it before opening its own handle or after closing it, as setClient,
 * setPayment and makeDefaultLessons do.
 */
package biz.telderia.swim;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.ItemPaytype;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemLesson;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Open helper that seeds the starting data, runs version upgrades, writes the operations log and
 * reads the install date from SYSTEM. It also holds the queries and updates for users, trainers,
 * clients and their alert flags, payments, trainer salaries and lessons.
 * lessonDate is stored as epoch milliseconds and
 * lessonTime as text, with timeHash set to the time's String.hashCode.
 * Almost every method opens the helper's database and closes it again before returning.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper; databaseExists resolves the same name through
	 * Context.getDatabasePath, so both must keep using this constant.
	 */
	protected static final String DATABASE_NAME = "db.swim_v1";
	/**
	 * Key of the SYSTEM row that holds the install time. getInstallDate queries param_id = 1
	 * literally, so changing this value also means changing that query.
	 */
	private static final int PARAM_APP_INSTALL = 1;
	/**
	 * Kept to resolve the database file path in databaseExists; the helper itself receives the
	 * same context through super.
	 */
	private final Context mContext;
	/**
	 * Schema version stored in the file. SQLiteOpenHelper runs onCreate for a missing file and
	 * onUpgrade when the stored version is lower than this one.
	 */
	private static final int DATABASE_VERSION = 1;
	
	   // Constructor
    public MyDbOpenHelperOLD(Context aContext) {
        // A null cursor factory makes every query return the platform's default cursor type.
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);

        this.mContext = aContext;
        initialize();
    }

   /**
    * Checks for the database file on disk without opening it, so unlike getReadableDatabase it
    * never triggers onCreate.
    */
   private boolean databaseExists() {
         File dbFile = mContext.getDatabasePath(DATABASE_NAME);
         return dbFile.exists();
   }

	/**
	 * Called once by SQLiteOpenHelper when the file is new, inside the helper's own transaction,
	 * so an exception in any statement rolls back the whole schema. No table declares an INTEGER
	 * PRIMARY KEY: every ID column is a plain UNIQUE value that the app assigns itself through the
	 * getMax helpers. Tables come before the install row, the seed rows and the first log entry,
	 * because those inserts need them.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

        // Free-form key/value store with no uniqueness on param_id; only key 1 is written here,
        // holding the install time in epoch milliseconds as text.
        database.execSQL("CREATE TABLE SYSTEM "
        		+ "(param_id INTEGER, param_value TEXT DEFAULT NULL)");  
        	
        // Staff accounts. hash is TEXT, but setUser and setUserHash write an int rendered as
        // decimal text. isDirector treats the smallest userID as the director.
        database.execSQL("CREATE TABLE USERS "
        		+ "(userID INTEGER UNIQUE NOT NULL,"	//1		
        		+ " name TEXT DEFAULT NULL,"			//2
        		+ " email TEXT DEFAULT NULL,"			//3		        		
        		+ " hash TEXT DEFAULT NULL,"			//4
        		+ " hidden INTEGER DEFAULT 0,"			//5
        		+ " enabled INTEGER DEFAULT 1,"			//6
        		+ " lastActivity TEXT DEFAULT NULL)");	//7
        
        // lessonMon to lessonSun each hold a comma-separated list of start times, which
        // setLessonsFromTeplate splits on commas. NULL means no lessons that day.
        // getTrainersForWeekDay lists a trainer for a day only when flagWorking is 1 and that
        // day's column is not NULL.
        database.execSQL("CREATE TABLE TRAINERS " 
        		+ "(trainerID INTEGER UNIQUE NOT NULL,"	//1
        		+ " fullname TEXT DEFAULT NULL,"		//2
        		+ " family TEXT DEFAULT NULL,"			//3
        		+ " fname TEXT DEFAULT NULL,"			//4
        		+ " sname TEXT DEFAULT NULL,"			//5
        		+ " position TEXT DEFAULT NULL,"		//6        		
        		+ " phone TEXT DEFAULT NULL,"			//7
        		+ " birth TEXT DEFAULT NULL,"			//8
        		+ " addr TEXT DEFAULT NULL,"			//9
        		+ " email TEXT DEFAULT NULL,"			//10
        		+ " notes TEXT DEFAULT NULL,"			//11
        		+ " lessonMon TEXT DEFAULT NULL,"		//12
        		+ " lessonTue TEXT DEFAULT NULL,"		//13
        		+ " lessonWed TEXT DEFAULT NULL,"		//14
        		+ " lessonThr TEXT DEFAULT NULL,"		//15
        		+ " lessonFri TEXT DEFAULT NULL,"		//16
        		+ " lessonSat TEXT DEFAULT NULL,"		//17
        		+ " lessonSun TEXT DEFAULT NULL,"		//18
        		+ " hidden INTEGER DEFAULT 0,"			//19
        		+ " flagWorking INTEGER DEFAULT 0,"		//20
        		+ " tarif INTEGER DEFAULT 0,"			//21
        		+ " salaryVal REAL NOT NULL DEFAULT 0,"	//22
        		+ " salaryPers REAL NOT NULL DEFAULT 0,"//23        		
        		+ " salaryGrp REAL NOT NULL DEFAULT 0,"	//24
        		+ " bonusCntPers INTEGER NOT NULL DEFAULT 0,"	//25
        		+ " bonusCntGrp INTEGER NOT NULL DEFAULT 0,"	//26
        		+ " bonusPers REAL NOT NULL DEFAULT 0,"	//27
        		+ " bonusGrp REAL NOT NULL DEFAULT 0,"	//28
        		+ " changeVer INTEGER DEFAULT 0,"		//29
        		+ " deleted INTEGER DEFAULT 0,"			//30
        		+ " userID INTEGER DEFAULT 0,"			//31
        		+ " lastActivity TEXT DEFAULT NULL)");	//32
        
        // One row per salary payout. payDate holds epoch milliseconds exactly as setSalary
        // receives them, and trainerID receives SalaryData.personID.
        database.execSQL("CREATE TABLE TRAINER_SALARY " 
        		+ "(salaryID INTEGER UNIQUE NOT NULL,"	//1
        		+ " trainerID INTEGER DEFAULT 0,"		//2
        		+ " payDate NUMERIC DEFAULT 0,"			//3
        		+ " salarySum REAL NOT NULL DEFAULT 0,"	//4
        		+ " info TEXT DEFAULT NULL,"			//5
        		+ " notes TEXT DEFAULT NULL,"			//6
        		+ " userID INTEGER DEFAULT 0,"			//7
        		+ " type INTEGER DEFAULT 0)");			//8
        // Index on the trainer key of salary rows.
        database.execSQL("CREATE INDEX SALARY ON TRAINER_SALARY (trainerID)");

        // birth1 and spravka_end hold yyyyMMdd text, which the alert queries slice and compare as
        // strings. Each timeXxx column keeps one start time for that weekday and hashXxx keeps its
        // String.hashCode, with 0 meaning no lesson that day. stopDateEnd is epoch milliseconds, 0
        // when unset. alertMask carries the MASK_ bits, and flag is scratch space that
        // makeDefaultLessons overwrites on every call.
        database.execSQL("CREATE TABLE CLIENTS " 
        		+ "(clientID INTEGER UNIQUE NOT NULL,"	//1
        		+ " type INTEGER DEFAULT 0,"			//2
          		+ " fullname TEXT DEFAULT NULL,"		//3
        		+ " family TEXT DEFAULT NULL,"			//4
        		+ " fname TEXT DEFAULT NULL,"			//5
        		+ " phone1 TEXT DEFAULT NULL,"			//6
        		+ " phone2 TEXT DEFAULT NULL,"			//7
        		+ " whatsapp TEXT DEFAULT NULL,"		//8
        		+ " birth1 TEXT DEFAULT NULL,"			//9
        		+ " child_years INTEGER DEFAULT 0,"		//10
        		+ " addr TEXT DEFAULT NULL,"			//11
        		+ " email TEXT DEFAULT NULL,"			//12
        		+ " name2 TEXT DEFAULT NULL,"			//13
        		+ " timeMon TEXT DEFAULT NULL,"			//14
        		+ " timeTue TEXT DEFAULT NULL,"			//15
        		+ " timeWed TEXT DEFAULT NULL,"			//16
        		+ " timeThr TEXT DEFAULT NULL,"			//17
        		+ " timeFri TEXT DEFAULT NULL,"			//18
        		+ " timeSat TEXT DEFAULT NULL,"			//19
        		+ " timeSun TEXT DEFAULT NULL,"			//20
        		+ " hashMon INTEGER DEFAULT 0,"			//21
        		+ " hashTue INTEGER DEFAULT 0,"			//22
        		+ " hashWed INTEGER DEFAULT 0,"			//23
        		+ " hashThr INTEGER DEFAULT 0,"			//24
        		+ " hashFri INTEGER DEFAULT 0,"			//25
        		+ " hashSat INTEGER DEFAULT 0,"			//26
        		+ " hashSun INTEGER DEFAULT 0,"			//27
        		+ " spravka_end TEXT DEFAULT NULL,"		//28
        		+ " userID INTEGER DEFAULT 0,"			//29
        		+ " notes TEXT DEFAULT NULL,"			//30
        		+ " hidden INTEGER DEFAULT 0,"			//31
        		+ " stopDateEnd NUMERIC DEFAULT 0,"		//32
        		+ " stopDateNotes TEXT DEFAULT NULL,"	//33
        		
        		+ " flagNeedContact INTEGER DEFAULT 0,"	//34
        		+ " flag INTEGER DEFAULT 0,"			//35
        		+ " alertMask INTEGER DEFAULT 0,"		//36		
        		
        		+ " changeVer INTEGER DEFAULT 0," //37		
        		+ " deleted INTEGER DEFAULT 0,"	//38
        		+ " lastActivity TEXT DEFAULT NULL)"); //39
                    
        // Backs the ORDER BY fullname used by the client lists.
        database.execSQL("CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)");
        database.execSQL("CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)");
        // One index per weekday hash column, matching the hashXxx<>0 filters in
        // makeDefaultLessons.
        database.execSQL("CREATE INDEX CLIENTS_MON ON CLIENTS (hashMon)");
        database.execSQL("CREATE INDEX CLIENTS_TUE ON CLIENTS (hashTue)");
        database.execSQL("CREATE INDEX CLIENTS_WED ON CLIENTS (hashWed)");
        database.execSQL("CREATE INDEX CLIENTS_THR ON CLIENTS (hashThr)");
        database.execSQL("CREATE INDEX CLIENTS_FRI ON CLIENTS (hashFri)");
        database.execSQL("CREATE INDEX CLIENTS_SAT ON CLIENTS (hashSat)");
        database.execSQL("CREATE INDEX CLIENTS_SUN ON CLIENTS (hashSun)");              
        
        // Group membership pairs with no key or uniqueness. setGroupClients keeps a group's rows
        // consistent by deleting them all before reinserting. The lookup-by-position methods
        // address rows by SQLite's implicit ROWID.
        database.execSQL("CREATE TABLE CLIENT_GRP " 
        		+ "(groupID INTEGER DEFAULT 0, "
        		+ " clientID INTEGER DEFAULT 0)");                

        // Payments and refunds. A refund has type -1, a negative paySum and returnID set to the
        // payment it reverses. payDate defaults to SQLite's CURRENT_TIMESTAMP text, which
        // setPayment overwrites with epoch milliseconds when the date parses. cntSession is the
        // number of paid lessons, doneSession counts the done lessons tied to the payment, and
        // updatePaymentDone sets flagDone to 1 once it finds the payment used up.
        database.execSQL("CREATE TABLE OPLATA " 
        		+ "(payID INTEGER UNIQUE NOT NULL,"		//1
        		+ " payDate NUMERIC DEFAULT CURRENT_TIMESTAMP,"			//2     		 		
        		+ " returnID INTEGER DEFAULT 0,"		//3
        		+ " type INTEGER DEFAULT 0,"			//4
        		+ " userID INTEGER DEFAULT 0,"			//5
        		+ " clientID INTEGER DEFAULT 0,"		//6
        		+ " paySum REAL NOT NULL DEFAULT 0,"				//7
        		+ " cntSession INTEGER DEFAULT 0,"		//8
        		+ " doneSession INTEGER DEFAULT 0,"		//9
        		+ " flagDone INTEGER DEFAULT 0,"		//10
        		+ " transactionID TEXT DEFAULT NULL,"	//11
        		+ " allowTransfer INTEGER DEFAULT 1,"	//12
        		+ " promotionID INTEGER DEFAULT 0,"		//13
        		+ " info TEXT DEFAULT NULL,"		//14        		
        		+ " notes TEXT DEFAULT NULL,"	//15        		
        		
        		+ " changeVer INTEGER DEFAULT 0," //16       		 		
        		+ " deleted INTEGER DEFAULT 0,"	//17        		
        		+ " flag INTEGER DEFAULT 0)");	//18
        // Supports the payDate range filters and the ORDER BY payDate DESC in the payment lists.
        database.execSQL("CREATE INDEX OPLATA_DATE ON OPLATA (payDate)");
        
        // Payment kinds. paySum and cntSession give the price and the number of lessons the kind
        // covers; allowTransfer is a 0/1 switch.
        database.execSQL("CREATE TABLE PAY_TYPE "
        		+ "(typeID INTEGER UNIQUE NOT NULL,"	//1
        		+ " payName TEXT NOT NULL,"				//2 		 		
        		+ " paySum REAL NOT NULL DEFAULT 0,"				//3
        		+ " cntSession INTEGER DEFAULT 0,"		//4        		
        		+ " allowTransfer INTEGER DEFAULT 1,"	//5
        		+ " notes TEXT DEFAULT NULL,"	//6
        		+ " hidden INTEGER DEFAULT 0," //7        		 		
        		+ " changeVer INTEGER DEFAULT 0," //8       		 		
        		+ " deleted INTEGER DEFAULT 0,"	//9        		 		
        		+ " userID INTEGER DEFAULT 0,"	//10        		 		
        		+ " flag INTEGER DEFAULT 0)");	//11
        
        // Each row is one lesson slot; clientID 0 marks a free slot. grpLessonID is 0 for ordinary
        // lessons; a non-zero value makes the row a member of the group lesson whose own lessonID
        // equals it, as updateLessonGroupDone relies on. flagDone is 0 for not done, 1 for done
        // and 2 for a lesson given by invitation. doneSum is the money charged once done.
        // lessonNum is the lesson's position within its payment and lessonPaid is that payment's
        // lesson count.
        database.execSQL("CREATE TABLE LESSONS " 
        		+ "(lessonID INTEGER UNIQUE NOT NULL,"	//1
        		+ " grpLessonID INTEGER DEFAULT 0,"		//2
        		+ " lessonDate NUMERIC DEFAULT 0,"			//3
        		+ " lessonTime TEXT DEFAULT NULL,"		//4
        		+ " timeHash INTEGER DEFAULT 0,"		//5
        		+ " bassID INTEGER DEFAULT 0,"			//6
        		+ " clientID INTEGER DEFAULT 0,"		//7
        		+ " trainerID INTEGER DEFAULT 0,"		//8
        		+ " payID INTEGER DEFAULT 0,"			//9        		
        		+ " flagDone INTEGER DEFAULT 0,"		//10
        		+ " flagReserve INTEGER DEFAULT 0,"		//11
        		+ " flag INTEGER DEFAULT 0,"			//12
        		+ " lessonNum INTEGER DEFAULT 0,"		//13
        		+ " lessonPaid INTEGER DEFAULT 0,"		//14
        		+ " inviteSent INTEGER DEFAULT 0,"		//15
        		+ " doneSum REAL NOT NULL DEFAULT 0,"	//16
        		+ " userID INTEGER DEFAULT 0,"			//17
        		+ " changeVer INTEGER DEFAULT 0,"		//18
              + " deleted INTEGER DEFAULT 0,"		//19
              + " notes TEXT DEFAULT NULL)");		//20

       // Column order matches lookups that fix lessonDate first and then the slot's timeHash, as
       // getLessonsAtTime and the slot clean-up in setLesson do.
       database.execSQL("CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)"); 
       // Backs the per-client lesson lists and the clientID lookups against LESSONS.
       database.execSQL("CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )");
       database.execSQL("CREATE INDEX LESSONS_FLAG ON LESSONS (flag)"); 
       
       // Weekly slot templates: weekDay runs from 1 for Monday to 7 for Sunday, timeBeg is HH:mm
       // text, and setLessonsTemplate copies timeBeg into info.
       database.execSQL("CREATE TABLE LESSONS_TEMPL " 
       		+ "(templID INTEGER UNIQUE NOT NULL,"	//1
       		+ " bassID INTEGER DEFAULT 0,"			//2
       		+ " weekDay INTEGER DEFAULT 0,"			//3
       		+ " timeBeg TEXT DEFAULT NULL,"			//4
       		+ " userID INTEGER DEFAULT 0,"			//5
       		
       		+ " changeVer INTEGER DEFAULT 0,"		//6
             + " deleted INTEGER DEFAULT 0,"		//7
             + " info TEXT DEFAULT NULL)");		//8
        

       // Records which trainer's schedule has been expanded into lessons on which date. templ_date
       // receives the same epoch-millisecond value that was passed to setLessonsFromTeplate.
       database.execSQL("CREATE TABLE LESSON_TRAINER_DONE " 
       		+ "(templ_date INTEGER DEFAULT 0 , "		//1
       		+ "trainerID INTEGER DEFAULT 0)");	//2
       // The unique pair index lets setLessonTrainerDONE use INSERT OR REPLACE, so marking the
       // same pair again still leaves a single row.
       database.execSQL("CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE (templ_date, trainerID)");     
       
       // Operations log. logdate defaults to CURRENT_TIMESTAMP, which SQLite writes in UTC, so
       // readers convert it with datetime(logdate,'localtime'). Rows are identified by ROWID.
       database.execSQL("CREATE TABLE LOG " 
       		+ "( logdate DATETIME DEFAULT CURRENT_TIMESTAMP, " 
       		+ "bassID INTEGER DEFAULT 0, "
       		+ "opType INTEGER DEFAULT 0, "
       		+ "docID INTEGER DEFAULT 0, "
       		+ "value REAL NOT NULL DEFAULT 0, "
       		+ "manager TEXT DEFAULT NULL, "
       		+ "info TEXT DEFAULT NULL)");            

       // write install time
       Date installDate = new Date();
       // The install time is saved as the epoch-millisecond count wrapped in quotes, so SYSTEM
       // holds it as text and getInstallDate returns that digit string.
       String _val = "INSERT INTO SYSTEM (param_id,param_value) VALUES "
    		      + "("+PARAM_APP_INSTALL+",'"+installDate.getTime()+"')";
       database.execSQL(_val);
       
       // Seeding uses the database object passed to onCreate rather than getWritableDatabase: the
       // helper is still opening, and a nested open from inside onCreate throws
       // IllegalStateException.
       makeInitials(database);                

       // The first log row has bassID 0 and opType 0, a code outside the OP_ constants below, and
       // a fixed Russian text.
       database.execSQL("INSERT INTO LOG (bassID,opType,manager,info) "
    		   +"VALUES (0,0,'','создание базы данных' )");                
        
	}
	
	/**
	 * opType codes for log_operation: 1 for add, 2 for change, 3 for delete.
	 */
	static public final int OP_ADD_NEW = 1;
	static public final int OP_CHANGE = 2;
	static public final int OP_DELETE = 3;
	
	/**
	 * Bit values for CLIENTS.alertMask. They combine with OR, so a client with both the spravka
	 * bit and the need-contact bit has mask 4|8 = 12.
	 */
	static public final long MASK_NONE = 0;
	static public final long MASK_BIRTH_1 = 1;
	static public final long MASK_BIRTH_2 = 2;
	/**
	 * Set by setAlertSpravka, which first clears it for every client and then recomputes it.
	 */
	static public final long MASK_SPRAVKA_END = 4;
	/**
	 * Set by setAlertNeedContact. setClientNeedContact clears it for one client when
	 * flagNeedContact is switched off.
	 */
	static public final long MASK_NEED_CONTACT = 8;


    /**
     * Inserts starter rows: two trainers, five clients, three payment kinds and 168 weekday
     * templates. Only some columns are listed, so the rest take their table defaults. The trainers
     * therefore keep flagWorking 0 and stay out of getTrainersForWeekDay until a save sets it.
     */
    protected void makeInitials(SQLiteDatabase db) {

        // Reused by every template block below to build its own INSERT.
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
            // Each block builds one multi-row INSERT for a single start time across the seven
            // weekdays. t starts at 1+7*k for the k-th block and rises with d. This 09:00 block
            // (k=0) therefore writes templIDs 1 to 7 with weekDay 1 to 7, the first row reading
            // (1,1,'09:00','09:00'). info repeats the time, as setLessonsTemplate later does.
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
            Integer t=1;
            Boolean comma=false;
            for (int d=1;d<8;d++,t++){
                // comma is false only before the first row, so separators fall between rows and
                // none trails the last one.
                if (comma) sql.append(",");
                else comma=true;
                sql.append("("+t+","+d+","+"'09:00','09:00'").append(")");
            }
            db.execSQL(sql.toString());
        }

        {
            // 09:30 block: t starts at 8, giving templIDs 8 to 14 for Monday to Sunday.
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
            // 10:00 block: templIDs 15 to 21.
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
            // 10:30 block: templIDs 22 to 28.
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
            // 11:00 block: templIDs 29 to 35.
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
            // 11:30 block: templIDs 36 to 42.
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
            // 12:00 block: templIDs 43 to 49.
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
            // 12:30 block: templIDs 50 to 56.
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
            // 13:00 block: templIDs 57 to 63.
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
            // 13:30 block: templIDs 64 to 70.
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
            // 14:00 block: templIDs 71 to 77.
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
            // 14:30 block: templIDs 78 to 84.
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
            // 15:00 block: templIDs 85 to 91.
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
            // 15:30 block: templIDs 92 to 98.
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
            // 16:00 block: templIDs 99 to 105.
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
            // 16:30 block: templIDs 106 to 112.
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
            // 17:00 block: templIDs 113 to 119.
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
            // 17:30 block: templIDs 120 to 126.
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
            // 18:00 block: templIDs 127 to 133.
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
            // 18:30 block: templIDs 134 to 140.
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
            // 19:00 block: templIDs 141 to 147.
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
            // 19:30 block: templIDs 148 to 154.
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
            // 20:00 block: templIDs 155 to 161.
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
            // 20:30 block, the last of 24 half-hour slots: templIDs 162 to 168. After seeding,
            // getMaxTemplateID returns 168 and the next template gets 169.
            sql = new StringBuilder("INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES ");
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

    /**
     * Chains the step methods so that a database at version 1 passes through both steps to reach
     * 3, and one at version 2 through the second step only. Any other version pair leaves the
     * schema untouched. SQLiteOpenHelper runs this inside a transaction and stores newVersion
     * afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DEBUG", "DB onUpgrade old:"+oldVersion+" new:"+newVersion);

        if ( (oldVersion==1) && (newVersion==3)  ) {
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
        // getUserName opens and closes its own handle before execSQL opens one for the insert.
        // userID 0 yields an empty name without running a query.
        final String managerName= getUserName(manager);

        // Numbers are spliced in directly. In the manager name each single quote is doubled, the
        // SQL way of escaping it, while in info single quotes become backticks. A null info
        // becomes an empty string, and "it's" is stored as "it`s".
        String sql="INSERT INTO LOG (bassID,opType,docID,value,manager,info) VALUES (" +
                "" + bassID+"," + opType +","+ docID +"," + value +",'"+
                (managerName==null ? "" : managerName.replace("'", "''"))+"','"+
                (info==null ? "" : info).replace('\'', '`')+"' )";
        // Runs through the execSQL wrapper, so an SQL error is only logged and this method still
        // returns normally.
        execSQL(sql);
    }



    // getInstallDate
    public String getInstallDate() {

        // Reads the install time written by onCreate. Returns the stored millisecond text, an
        // empty string when the row is absent, or null when no database handle is obtained.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;

        String qStr = "SELECT param_value FROM SYSTEM WHERE param_id = 1" ;
        Cursor cursor = db.rawQuery(qStr, null);
        // The finally block closes both the cursor and the database on either return path.
        try {
            if  (cursor.moveToNext()) return cursor.getString(0);
            else return "";
        }
        finally {
            cursor.close();
            db.close();
        }
    }




	//----выполнить простой SQL----
	public boolean execSQL(String sql)
	{
		// Null or empty text returns false without opening the database. Otherwise the statement
		// runs on the writable handle: success returns true, and an SQLException is logged under
		// the tag 'error SQL' and reported as false instead of being thrown. Other runtime
		// exceptions still propagate.
		if (sql==null || sql.length()==0) return false;
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД
		try {
			db.execSQL(sql) ;
			db.close();
			return true;
		} catch (SQLException e) {
			Log.d("error SQL", e.toString());
			return false;
		}
	}

	//----получить список полей таблицы----
	public String[] getColumnNames(String table)
	{
		// Returns the table's column names only when the table has at least one row; on an empty
		// table moveToFirst fails and the result stays null. The table name is spliced into the
		// SQL, so it must be a real identifier.
		String[] cols = null;
		SQLiteDatabase db = this.getReadableDatabase( );		//получить ссылку на БД
		if (db==null) return null;
		Cursor c = db.rawQuery("SELECT * FROM "+table+" LIMIT 1", null);
		if (c.moveToFirst()) cols = c.getColumnNames();
		c.close();
		return cols;
	}

	//----обновить флаги оповещения----
	public void setAlertSpravka()
	{
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД

		Date toDay = new Date();
		// The single y formats the full year, so the result has the same eight-digit yyyyMMdd form
		// as spravka_end.
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yMMdd");
		// The first UPDATE ANDs every mask with -5, which has all bits set except 4, so only bit 4
		// is cleared: 13 becomes 9. The second UPDATE sets bit 4 for each client whose spravka_end
		// sorts before today. The number is spliced in unquoted, but spravka_end has TEXT
		// affinity, so SQLite compares it as text, and two eight-digit strings sort in date order.
		String sToDay = df.format(toDay);

		//присваиваем нулевой флаг оповещения у всех клиентов, у кого он был 4 (не сбрасываем флаг "нет связи")
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -5");

		//присваиваем 4 флаг оповещения (справка просрочена)
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|4 WHERE spravka_end IS NOT NULL AND spravka_end<"+sToDay);
		db.close();
	}

	/**
	 * Recomputes bit 1 of alertMask for birthdays falling today. -2 clears only bit 1 (5 becomes
	 * 4). Then substr(birth1,5,4) takes characters five to eight of the yyyyMMdd text, the month
	 * and day, and compares them with today's MMdd.
	 */
	public void setAlertBirthClient()
	{
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД

		Date toDay = new Date();
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("MMdd");
		String sToDay = df.format(toDay);

		//присваиваем нулевой флаг оповещения у всех клиентов, у кого он был 1
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -2");

		//присваиваем 1 флаг оповещения (сегодняшний день рождения)
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|1 WHERE birth1 IS NOT NULL AND substr(birth1,5,4)='"+sToDay+"'");
		db.close();
	}

	//флаг 8 "нужна связь" клиентам с занятием на завтра (lessonDate в мс)
	public void setAlertNeedContact()
	{
		// Recomputes bit 8 for clients who have flagNeedContact set and a lesson tomorrow.
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД
		
		Date toDay = new Date();

		// -9 has every bit set except 8, so this drops just that bit for all clients, e.g. 12
		// becomes 4.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9");

		long lessonDate;
		Calendar c = Calendar.getInstance();		//сегодня
		try {
			// Formatting today as dd.MM.yyyy and parsing it back drops the time of day, giving
			// local midnight in milliseconds, the same form setLesson stores in lessonDate.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			lessonDate = sdf.parse(sdf.format(c.getTime())).getTime(); 		//сегодня 0:00:00 (0 часов 0 минут 0 сек)
		} catch (ParseException e) {
			e.printStackTrace();
			lessonDate = 0;
		}
		// A failed parse leaves 0, and the method stops without setting any bit; the bit was
		// already cleared above.
		if (lessonDate==0) return;
		c.setTimeInMillis(lessonDate);
		// Adding one calendar day, rather than a fixed 86,400,000 ms, keeps the result at midnight
		// across a daylight-saving change.
		c.add(Calendar.DAY_OF_MONTH, 1);
		long milli = c.getTimeInMillis();

		// Only an exact lessonDate match counts, so the lessons must be stored at local midnight
		// the way setLesson stores them.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|8 WHERE flagNeedContact=1 AND clientID IN (SELECT clientID FROM LESSONS WHERE lessonDate="+milli+")");
		db.close();
	}

	/**
	 * The smallest userID, taken as the director's ID by isDirector and getDirectorEmail.
	 */
	protected int getMinUserID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		// MIN always yields one row. On an empty table its value is NULL, and getInt returns 0 for
		// NULL, so the result is 0, not -1; -1 comes back only when no database handle is
		// obtained.
		Cursor c = db.query("USERS", new String[]{"MIN(userID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int userID = c.getInt(0);
			c.close();
			db.close();
			return userID;
		}
		db.close();
		return -1;
	}

	/**
	 * Largest userID, or 0 for an empty table. setUser adds one to it, so the first user gets ID
	 * 1.
	 */
	protected int getMaxUserID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("USERS", new String[]{"MAX(userID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int userID = c.getInt(0);
			c.close();
			db.close();
			return userID;
		}
		db.close();
		return -1;
	}

	/**
	 * Same pattern for trainers; setTrainer uses max+1 as the new trainerID.
	 */
	protected int getMaxTrainerID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("TRAINERS", new String[]{"MAX(trainerID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int trainerID = c.getInt(0);
			c.close();
			db.close();
			return trainerID;
		}
		db.close();
		return -1;
	}

	/**
	 * Source of new client IDs for setClient; 0 on an empty table.
	 */
	protected int getMaxClientID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("CLIENTS", new String[]{"MAX(clientID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int clientID = c.getInt(0);
			c.close();
			db.close();
			return clientID;
		}
		db.close();
		return -1;
	}

	/**
	 * Source of new type IDs for setPaytype; it returns 3 right after seeding.
	 */
	protected int getMaxPaytypeID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("PAY_TYPE", new String[]{"MAX(typeID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int id = c.getInt(0);
			c.close();
			db.close();
			return id;
		}
		db.close();
		return -1;
	}

	/**
	 * Source of new salary IDs for setSalary.
	 */
	protected int getMaxSalaryID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("TRAINER_SALARY", new String[]{"MAX(salaryID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int id = c.getInt(0);
			c.close();
			db.close();
			return id;
		}
		db.close();
		return -1;
	}

	/**
	 * Source of new payment IDs for setPayment.
	 */
	protected int getMaxPaymentID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("OPLATA", new String[]{"MAX(payID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int id = c.getInt(0);
			c.close();
			db.close();
			return id;
		}
		db.close();
		return -1;
	}

	/**
	 * setLesson uses it for one new ID; makeDefaultLessons uses it as the start of a run of
	 * consecutive IDs.
	 */
	protected int getMaxLessonID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("LESSONS", new String[]{"MAX(lessonID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int lessonID = c.getInt(0);
			c.close();
			db.close();
			return lessonID;
		}
		db.close();
		return -1;
	}

	/**
	 * Source of new template IDs for setLessonsTemplate; it returns 168 right after seeding.
	 */
	protected int getMaxTemplateID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.query("LESSONS_TEMPL", new String[]{"MAX(templID)"}, null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
			int templID = c.getInt(0);
			c.close();
			db.close();
			return templID;
		}
		db.close();
		return -1;
	}

	/**
	 * The director is the user with the smallest ID. With no users getMinUserID gives 0, so only
	 * userID 0 would then match.
	 */
	public boolean isDirector(int userID)
	{
		int directorID = getMinUserID();
		if (directorID==-1) return false;

		return (userID==directorID);
	}

	/**
	 * The -1 guard fires only when no handle is obtained. An empty USERS table yields ID 0, whose
	 * email query finds no row, so the result is an empty string.
	 */
	public String getDirectorEmail()
	{
		int directorID = getMinUserID();
		if (directorID==-1) return "";

		return getUserEmail(directorID);
	}

	/**
	 * Returns the userID of a row with exactly this name (one of them if several share it), 0 when
	 * none matches, or -1 without a handle. The name is a bound argument, and a null name becomes
	 * the text "null" through String.valueOf.
	 */
	public int getUserID(String userName)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		Cursor c = db.rawQuery("SELECT userID FROM USERS WHERE name = ?;", new String[]{String.valueOf(userName)});
		int userID = 0;
		if (c.moveToFirst())
		{
			int colIndex = c.getColumnIndex("userID");
			userID = c.getInt(colIndex);
		}
		c.close();
		db.close();
		return userID;
	}

	/**
	 * Inserts a user when userID is 0, or updates the name, email and hash of an existing one. The
	 * int hash is stored as decimal text to match the TEXT column, and a null email is stored as
	 * an empty string.
	 */
	public void setUser(int userID, String userName, int hash, String email)
	{
		int max = getMaxUserID();
		// max is 0 for an empty table, so this guard stops only when no handle is obtained.
		if (max<0) return;
		
		if (email==null) email="";
		
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД
		if (userID==0)
		{
			StringBuilder sb = new StringBuilder();
			// New ID is max+1: with users 1, 2 and 5 the new user gets 6, and gaps are never
			// reused.
			sb.append("INSERT OR REPLACE INTO USERS (userID, name, email, hash ) VALUES (");
			sb.append(max+1);	sb.append(",");
			sb.append("?,");
			sb.append("?,");
			sb.append("?);");
			Log.d("DEBUG", sb.toString());
			db.execSQL(sb.toString(), new Object[]{String.valueOf(userName), email, String.valueOf(hash)});
		} else
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE USERS SET ");
			sb.append("name=?, ");
			sb.append("email=?, ");
			sb.append("hash=?");
			// userID is spliced in as a number while the values travel as bind arguments, so
			// quotes in the name or email need no escaping.
			sb.append(" WHERE userID = "); sb.append(userID);
			Log.d("DEBUG", sb.toString());
			db.execSQL(sb.toString(), new Object[]{String.valueOf(userName), email, String.valueOf(hash)});
		}
		db.close();
	}

	/**
	 * All user IDs in ascending order; an empty list when there are none or no handle is obtained.
	 */
	public List<Integer> getUsers()
	{
		List<Integer> result = new ArrayList<Integer>();
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;
		
		Cursor c = db.rawQuery("SELECT userID FROM USERS ORDER BY userID;", null);
		try {
			while (c.moveToNext()) {
				result.add(c.getInt(0));
			}
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Reads one column of one user as text. field is spliced into the SQL as a column name, so it
	 * must name a real column. INTEGER values come back via getInt and REAL via getFloat, so 2.5
	 * reads as "2.5". NULL, a missing row and a BLOB all give null.
	 */
	public String getUsersField(int userID, String field)
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

		Cursor c = db.rawQuery("SELECT "+field+" FROM USERS WHERE userID = "+userID, null);
		try {
			if (c.moveToNext())
			{
				if (!c.isNull(0))
				{
					int type = c.getType(0);
					if (type==Cursor.FIELD_TYPE_STRING)
					{
						result = c.getString(0);
					} else
					if (type==Cursor.FIELD_TYPE_INTEGER)
					{
						result = (new Integer(c.getInt(0))).toString();
					} else
					if (type==Cursor.FIELD_TYPE_FLOAT)
					{
						result = (new Float(c.getFloat(0))).toString();
					}
				}
			}
		} finally {
			c.close();
			db.close();
		}
		return result;
	}
	
	//можно ли удалить пользователя (на него не ссылается ни одна запись)
	public boolean canDeleteUser(int userID)
	{
		// userID 0 is refused outright. Five tables are then counted in turn, and the first
		// non-zero count returns false. true means no trainer, client, payment, payment kind or
		// lesson row names this user.
		if (userID==0) return false;
		
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return false;

		int cnt=0;
		Cursor c = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS WHERE userID="+userID, null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
		}
		if (cnt>0) return false;

		c = db.rawQuery("SELECT count(*) as cnt FROM CLIENTS WHERE userID="+userID, null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
		}
		if (cnt>0) return false;

		c = db.rawQuery("SELECT count(*) as cnt FROM OPLATA WHERE userID="+userID, null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
		}
		if (cnt>0) return false;

		c = db.rawQuery("SELECT count(*) as cnt FROM PAY_TYPE WHERE userID="+userID, null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
		}
		if (cnt>0) return false;

		c = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE userID="+userID, null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
		}
		if (cnt>0) return false;

		return true;
	}
	
	/**
	 * Count of all users; -1 only when no handle is obtained.
	 */
	public int getUsersCount()
	{
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return -1;

		int cnt=0;
		Cursor c = db.rawQuery("SELECT count(*) as cnt FROM USERS", null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
			db.close();
		}
		return cnt;
	}
	

	/**
	 * Name for a userID: empty for ID 0 or an unknown ID, and null when no handle is obtained or
	 * the stored name is NULL.
	 */
	public String getUserName(Integer ID)
	{
		if (ID==0) return "";
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return null;

		String result="";
		Cursor c = db.rawQuery("SELECT name FROM USERS WHERE userID = "+ID, null);
		try {
			if (c.moveToNext())
				result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Email for a userID: empty when no row matches, null when the column is NULL.
	 */
	public String getUserEmail(Integer ID)
	{
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return null;

		String result="";
		Cursor c = db.rawQuery("SELECT email FROM USERS WHERE userID = "+ID, null);
		try {
			if (c.moveToNext())
				result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Stored hash text for a userID, empty when no row matches. An int must be rendered as decimal
	 * text before comparing it with this value, the way setUser and setUserHash store it.
	 */
	public String getUserHash(Integer ID)
	{
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return null;

		String result="";
		Cursor c = db.rawQuery("SELECT hash FROM USERS WHERE userID = "+ID, null);
		try {
			if (c.moveToNext())
				result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Overwrites the hash as quoted decimal text, so -12345 is stored as '-12345'.
	 */
	public void setUserHash(Integer ID, int hash)
	{
		execSQL("UPDATE USERS SET hash='"+hash+"' WHERE userID="+ID);
	}

	/**
	 * Removes the user row without any reference check; canDeleteUser performs that check
	 * separately.
	 */
	public void deleteUser(Integer ID)
	{
		execSQL("DELETE FROM USERS WHERE userID="+ID);
	}

	

	//----TRAINERS----
	
	//получить количество тренеров из БД
	public int getTrainerCount()
	{
		// Counts every trainer row, whatever its hidden or working state.
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return -1;

		int cnt=0;
		Cursor c = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS", null);
		try {
			if (c.moveToNext())
				cnt = c.getInt(0);
		} finally {
			c.close();
	 		db.close();
		}
		return cnt;
	}
	
	//получить отсортированный по имени массив тренеров (ID) или пустой массив
	public List<Integer> getTrainers()
	{
	 	// Trainer IDs ordered by fullname; an empty list when no handle is obtained.
	 	List<Integer> result = new ArrayList<Integer>();
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;
		
	 	Cursor c = db.rawQuery("SELECT trainerID FROM TRAINERS ORDER BY fullname;", null);
	 	try {
		    while (c.moveToNext()) {
		        result.add(c.getInt(0));
		    }
		} finally {
		    c.close();
		    db.close();
		}
		return result;
	}

	//получить ID работающих тренеров на <weekDay> день (1..7), всех работающих при 0, пустой список при другом значении
	public List<Integer> getTrainersForWeekDay(int weekDay)
	{
		String sql;
		List<Integer> result = new ArrayList<Integer>();
		
		// 0 means any day and returns every working trainer; values outside 0..7 give an empty
		// list.
		if (weekDay<0 || weekDay>7) return result;
		
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

		// 1 maps to lessonMon and so on through 7 to lessonSun; after the range check, the default
		// branch is reached only with 0.
		switch (weekDay)
		{
		case 1:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonMon NOT NULL"; break;
		case 2:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonTue NOT NULL"; break;
		case 3:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonWed NOT NULL"; break;
		case 4:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonThr NOT NULL"; break;
		case 5:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonFri NOT NULL"; break;
		case 6:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonSat NOT NULL"; break;
		case 7:	sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND lessonSun NOT NULL"; break;
		default:
			sql = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1";
		}

	 	Cursor c = db.rawQuery(sql, null);
	 	try {
		    while (c.moveToNext()) result.add(c.getInt(0));
		} finally {
		    c.close();
		    db.close();
		}

		return result;
	}
	
	//получить расписание тренера (trainerID) на <weekDay> день
	public String getTrainerSchedule(Integer trainerID, int weekDay)
	{
		String sql="";
		String result="";
		
		// Only days 1..7 are valid here; 0 is rejected, unlike in getTrainersForWeekDay.
		if (weekDay<1 || weekDay>7) return result;
		
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

		// Monday's query is the default and the switch replaces it for days 2..7, so day 1 needs
		// no case.
		sql = "SELECT lessonMon FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1";
		switch (weekDay)
		{
		case 2:	sql = "SELECT lessonTue FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1";	break;
		case 3:	sql = "SELECT lessonWed FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1"; break;
		case 4:	sql = "SELECT lessonThr FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1"; break;
		case 5:	sql = "SELECT lessonFri FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1"; break;
		case 6:	sql = "SELECT lessonSat FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1"; break;
		case 7:	sql = "SELECT lessonSun FROM TRAINERS WHERE trainerID="+trainerID+" AND flagWorking=1"; break;
		}
	 	Cursor c = db.rawQuery(sql, null);
	 	try {
		    // The result is empty when the trainer is missing or flagWorking is not 1, and null
		    // when that day's column is NULL, so callers must handle both.
		    if (c.moveToNext()) result = c.getString(0);
		} finally {
		    c.close();
		    db.close();
		}

		return result;
	}

	/**
	 * Empty on a missing handle or row, but null when position is NULL.
	 */
	public String getTrainerPosition(Integer ID)
	{
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return "";
		 	
		String result = "";
			
		Cursor c = db.rawQuery("SELECT position FROM TRAINERS WHERE trainerID = "+ID, null);
		try {
			if (c.moveToNext()) result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Unlike getTrainerPosition, a missing handle gives null here; a missing row gives an empty
	 * string.
	 */
	public String getTrainerName(Integer ID)
	{
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return null;
		 	
		String result = "";
			
		Cursor c = db.rawQuery("SELECT fullname FROM TRAINERS WHERE trainerID = "+ID, null);
		try {
			if (c.moveToNext()) result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}

	/**
	 * Family name column, with the same return rules as getTrainerName.
	 */
	public String getTrainerFamily(Integer ID)
	{
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return null;
		 	
		String result = "";
			
		Cursor c = db.rawQuery("SELECT family FROM TRAINERS WHERE trainerID = "+ID, null);
		try {
			if (c.moveToNext()) result = c.getString(0);
		} finally {
			c.close();
			db.close();
		}
		return result;
	}


    /**
     * Creates a trainer when trainerID is 0, or updates the given one, and returns the ID written;
     * it returns 0 when the max lookup fails or data is null. It rewrites the string fields of
     * data in place into SQL literals, so after the call data.family holds quoted text such as
     * 'X', or the word NULL. Do not reuse the object expecting the raw values.
     */
    public int setTrainer(int trainerID, TrainerData data) {
        int maxTrainerID = getMaxTrainerID();
        if (maxTrainerID < 0 || data == null)
            return 0;

        // Null name parts become empty strings so the length checks below work.
        if (data.family == null)
            data.family = "";
        if (data.fName == null)
            data.fName = "";
        if (data.sName == null)
            data.sName = "";
        // fullname joins the non-empty parts with single spaces: family A, an empty fName and
        // sName B give "A B", and three empty parts give SQL NULL.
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
            // Single quotes become backticks before the text is wrapped in quotes, so it cannot
            // close the SQL string literal early. The stored text therefore shows ` wherever the
            // input had '.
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
        // A new trainer gets max+1, and the first statement writes only the name columns. Every
        // later UPDATE addresses the row by this final trainerID.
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

        // Each text field is quoted or turned into NULL like the names and then written by its own
        // UPDATE. These fields are read without a null check, so data must carry non-null strings
        // for them.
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

        // Schedules travel as bind arguments, so their text is stored unchanged. An empty schedule
        // is stored as NULL, which drops the trainer from that day in getTrainersForWeekDay.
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

        // Numeric fields are spliced in as Java prints them; a double 1500.0 goes in as 1500.0.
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

        return trainerID;
    }

    /**
     * Same as getColumnNames for TRAINERS: null when the table is empty or no handle is obtained.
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
     * Reads one trainer column as text, with the same type dispatch as getUsersField; field is
     * spliced into the SQL, so it must be a real column name.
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
     * Loads a trainer into a new TrainerData. When the row is missing or no handle is obtained,
     * the object keeps whatever defaults TrainerData sets.
     */
    public TrainerData getTrainerData(int trainerID) {
        TrainerData rec = new TrainerData();

        SQLiteDatabase dbRead = this.getReadableDatabase();
        if ( dbRead == null )
            return rec;

        // The cursor indexes below follow this column order: 0-7 contact fields, 8-14 the Monday
        // to Sunday schedules, 15-22 the working flag and pay figures, 23 position.
        String sql = "SELECT family,fname,sname,phone,birth,addr,email,notes," +
                "lessonMon,lessonTue,lessonWed,lessonThr,lessonFri,lessonSat,lessonSun," +
                "flagWorking,salaryVal,salaryPers,salaryGrp,bonusCntPers,bonusCntGrp,bonusPers,bonusGrp,position " +
                "FROM TRAINERS WHERE trainerID = " + trainerID ;
        Cursor cursor = dbRead.rawQuery(sql, null);

        try {
            if (cursor.moveToNext()) {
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

                // Numeric columns are read without null checks: the salary and bonus columns are
                // NOT NULL with default 0, and getInt yields 0 for a NULL flagWorking.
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
     * A trainer can be deleted only when no lesson names them. The first count finds clients
     * reached through the trainer's lessons, and the second counts the lessons themselves.
     * trainerID 0 and a missing handle both answer false.
     */
    public boolean canDeleteTrainer(int trainerID) {
        if ( trainerID == 0 )
            return false;
        int cnt = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return false;

        String sql = "SELECT count(*) as cnt FROM CLIENTS WHERE clientID IN (SELECT clientID FROM LESSONS WHERE trainerID=" + trainerID + ")";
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

    /**
     * Deletes only the trainer row; canDeleteTrainer does the lesson check.
     */
    public void deleteTrainer(Integer trainerID) {
        String sql = "DELETE FROM TRAINERS WHERE trainerID=" + trainerID;

        this.execSQL(sql);
    }

    /**
     * Client type, 0 when the row is missing; the loop stops after the first row.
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
     * Counts every client row, hidden and deleted ones included.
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
     * Returns client IDs ordered by fullname, keeping rows with deleted=0 and, unless showHidden
     * is set, hidden=0. A non-empty mask matches as a substring of fullname or of phone1.
     */
    public List<Integer> getClients(String mask, boolean showHidden) {
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase dbRead = this.getReadableDatabase();
        if ( dbRead == null )
            return lst;

        // Matches are collected in the FILTER_CLIENT scratch table, which is created on first use
        // and emptied at the start of every call. They are then joined back to CLIENTS so that one
        // ORDER BY sorts both match sets together.
        dbRead.execSQL("CREATE TABLE IF NOT EXISTS FILTER_CLIENT (rowid INTEGER UNIQUE NOT NULL)");
        dbRead.execSQL("DELETE FROM FILTER_CLIENT");

        String sql;
        // hidden is either empty or a ready condition ending in AND, so it fits between the other
        // two conditions.
        String hidden = showHidden ? "" : " hidden=0 AND ";
        String tableData = "FILTER_CLIENT";

        if (mask != null && mask.length() > 0) {
            // the search mask is passed as a bound argument
            sql = "INSERT INTO " + tableData + " (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND " +
                    hidden + "fullname LIKE ?";
            // The pattern is bound, so a % or _ typed by the user still acts as a LIKE wildcard.
            // Mask an becomes %an% and matches any name containing an.
            dbRead.execSQL(sql, new Object[]{"%" + mask + "%"});

            sql = "INSERT INTO " + tableData + " (rowid) SELECT clientID FROM CLIENTS WHERE deleted=0 AND " +
                    hidden + " phone1 LIKE ?";
            dbRead.execSQL(sql, new Object[]{"%" + mask + "%"});

        } else {
            // Without a mask every non-deleted client is taken, and hidden ones only when asked
            // for.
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
     * Adds a lesson row on lessonDate for each visible, non-deleted client whose regular time for
     * week_day matches a slot that already has a lesson that date, skipping clients who already
     * have any lesson that date. CLIENTS.flag carries the candidate marks between the steps.
     * week_day runs from 1 for Monday to 7 for Sunday, and any value other than 2..7 that passes
     * the zero check is treated as Monday.
     */
    public void makeDefaultLessons(long lessonDate, int week_day ) {
        Log.d("DEBUG", "makeDefaultLesson" );
        // 0 for either argument means there is nothing to generate.
        if ( lessonDate == 0 || week_day == 0 )
            return;

        // Every client's flag is cleared first, so marks left by an earlier call cannot leak into
        // this run.
        String sql = "UPDATE CLIENTS SET flag = 0";
        execSQL(sql);
        String time;
        String hash;

        // week_day: 1 = Monday ... 7 = Sunday
        if ( week_day == 2 ) {
            // The branch also fixes which time and hash columns the insert step reads; 3 selects
            // timeWed and hashWed.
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
            sql = "UPDATE CLIENTS SET flag = 1 WHERE hashMon<>0 AND hidden=0 AND deleted=0";
            time = "timeMon";
            hash = "hashMon";
        }
        execSQL(sql);

        // A client with any lesson on this date, at whatever time, loses the mark.
        sql = "UPDATE CLIENTS SET flag=0 WHERE ClientID IN (SELECT clientID FROM LESSONS WHERE lessonDate=" + lessonDate + ")";
        execSQL(sql);

        // A client whose weekday hash is not the timeHash of some lesson already on this date
        // loses the mark. A client with a Wednesday time of 10:00 stays marked when that date has
        // a 10:00 lesson row, and is dropped when it has only an 11:00 one.
        sql = "UPDATE CLIENTS SET flag=0 WHERE " + hash + " NOT IN ( SELECT timeHash FROM LESSONS WHERE lessonDate=" + lessonDate + ")";
        execSQL(sql);

        // The ID is read before the writable handle is opened. Each inserted row takes the next
        // number, so with max 40 and three candidates the new lessons get 41, 42 and 43.
        int newLessonID = getMaxLessonID() + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        if ( db == null )
            return;
        sql = "SELECT ClientID," + time + "," + hash + " FROM CLIENTS WHERE flag=1";
        Cursor cursor = db.rawQuery(sql, null);
        if ( cursor.getCount() > 0 ) {
            try {
                while (cursor.moveToNext()) {
                    Integer clID = cursor.getInt(0);
                    String lesson_time = cursor.getString(1);
                    int lesson_hash = cursor.getInt(2);

                    // The new rows carry only date, time, hash and client, so trainerID and payID
                    // stay 0. The time text is bound; the numbers are spliced in.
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
        } else {
            cursor.close();
        }
        db.close();
    }


    /**
     * Clients with bit 8 set, sorted by name; setAlertNeedContact keeps that bit current.
     */
    public List<Integer> getClientsNeedContact() {
        List<Integer> lst = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if ( db == null )
            return lst;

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
     * Same as getColumnNames for CLIENTS.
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
     * Reads one client column as text, with the same dispatch as getUsersField; field is spliced
     * in as a column name.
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
     * Builds the compact list item for one client. The ID is set even when the row is missing, so
     * a missing client yields an item holding only its ID; null is returned only when no handle is
     * obtained.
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


    /**
     * Loads a client into a new ClientData; a missing row or handle leaves the object's own
     * defaults.
     */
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
                    // stopDateEnd 0 means no stop date and leaves the field unset. Any other value
                    // is epoch milliseconds, shown as dd.MM.yyyy in local time.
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

    /**
     * Writes 1 for hidden and 0 for visible.
     */
    public void setClientHidden(Integer clientID, boolean isHidden) {
        int hidden = 0;
        if(isHidden) hidden = 1;
        execSQL("UPDATE CLIENTS SET hidden=" + hidden + " WHERE clientID=" + clientID);
    }

    public void setClientNeedContact(int clientID, int needContact) {
        if(clientID == 0) return;
        // When needContact is 0, the next statement ANDs the mask with -9, e.g. 13 (8+4+1) becomes
        // 5, so the alert disappears at once instead of waiting for setAlertNeedContact.
        execSQL("UPDATE CLIENTS SET flagNeedContact=" + needContact + " WHERE clientID=" + clientID);
        if(needContact == 0) execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9 WHERE clientID=" + clientID); // - удаление бита, соответствующего флагу NeedContact, если сняли галку
    }

    /**
     * Creates a client when clientID is 0 or updates one, then refreshes the spravka alert bit for
     * all clients, and returns the ID. It returns 0 when data is null or the max lookup fails.
     * Like setTrainer, it rewrites many string fields of data into SQL literals in place.
     */
    public int setClient(int clientID, ClientData data) {
        String str;
        int cl = getMaxClientID();
        if(cl < 0 || data == null) return 0;

        if(data.family == null) data.family = "";
        if(data.fName == null) data.fName = "";

        // fullname is the family name and first name joined by a space, or just the non-empty one:
        // an empty family with first name B gives "B".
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

        // A new client gets max+1 and only the name columns here. Every later UPDATE relies on
        // clientID being set in both branches.
        if(clientID == 0) {
            clientID = cl + 1;
            str = "INSERT OR REPLACE INTO CLIENTS (clientID, fullname, family, fname ) VALUES (" + clientID + "," + str + "," + data.family + "," + data.fName + ");";
        } else {
            str = "UPDATE CLIENTS SET fullname=" + str + ",family=" + data.family + ",fname=" + data.fName + " WHERE clientID=" + clientID;
        }
        db.execSQL(str);

        // name2 and the other free-text fields below are quoted with ' turned into `, or written
        // as NULL when empty.
        if(data.name2.length() > 0) {
            data.name2 = data.name2.replace('\'', '`');
            data.name2 = "'" + data.name2 + "'";
        } else {
            data.name2 = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET name2=" + data.name2 + " WHERE clientID=" + clientID);

        // Phones, birth1, spravka_end and email travel as bind arguments through emptyToNull, so
        // their text is stored unchanged and an empty string becomes NULL.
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
            // The day's hash column gets String.hashCode of the very same time text, so "10:00"
            // and " 10:00" hash differently and will not meet the same lesson slot. An empty or
            // null time stores NULL and hash 0.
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

        // Any non-zero needContact is stored as 1, so the flagNeedContact=1 test in
        // setAlertNeedContact finds it.
        if(data.needContact != 0) data.needContact = 1; // на всякий случай
        db.execSQL("UPDATE CLIENTS SET flagNeedContact=" + data.needContact + " WHERE clientID=" + clientID);

        // type is spliced in as a number.
        db.execSQL("UPDATE CLIENTS SET type=" + data.type + " WHERE clientID=" + clientID);

        if(data.notes.length() > 0) {
            data.notes = data.notes.replace('\'', '`');
            data.notes = "'" + data.notes + "'";
        } else {
            data.notes = "NULL";
        }
        db.execSQL("UPDATE CLIENTS SET notes=" + data.notes + " WHERE clientID=" + clientID);

        // stopEndDate is parsed as dd.MM.y in local time and stored as epoch milliseconds. An
        // unparsable value prints a stack trace and leaves the column as it was, while an empty or
        // null value resets it to 0.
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

        // The handle is closed before setAlertSpravka opens its own. That recompute covers every
        // client, not only this one, so a changed spravka_end shows up in alertMask right away.
        db.close();
        setAlertSpravka();

        return clientID;
    }


    /**
     * Turns null or empty text into null, so bound values store SQL NULL instead of an empty
     * string.
     */
    private static String emptyToNull(String value) {
        return (value != null && value.length() > 0) ? value : null;
    }

    /**
     * Deletes only the CLIENTS row.
     */
    public void deleteClient(Integer clientID) {
        execSQL("DELETE FROM CLIENTS WHERE clientID=" + clientID);
    }

    /**
     * Replaces a group's member list: all rows of groupID are deleted, then one row is inserted
     * per list entry. An empty list therefore clears the group, duplicate IDs in the list become
     * duplicate rows, and groupID 0 or a null list changes nothing.
     */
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


    /**
     * Member client IDs of a group, in table order, unsorted.
     */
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


    /**
     * A group counts as deletable when no lesson row has a clientID equal to the group's ID. A
     * missing handle answers true.
     */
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
        // ROWIDs of all membership rows. getGroupClientsField takes one of these as its key,
        // whatever its parameter is named.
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

    /**
     * Reads groupID or clientID of the membership row with that ROWID, typed as in getUsersField;
     * field is spliced in as a column name.
     */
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



    /**
     * Creates a payment kind when typeID is 0 or updates one, and returns its ID. It returns 0 for
     * null data, a null or empty name, or a failed max lookup. notes is turned into an SQL literal
     * in place on data.
     */
    public int setPaytype(int typeID, PaytypeData data){
        int tpy = getMaxPaytypeID();
        if(tpy < 0 || data == null || data.name == null || data.name.length() == 0) return 0;
        // The name is always quoted, with ' turned into `.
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

        // sum arrives as text and is parsed as a double; empty or unparsable text stores 0. "1200"
        // stores 1200.0, while "12,5" fails to parse and stores 0.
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

    /**
     * Loads a payment kind. paySum comes back as text from String.valueOf(double), so 1200 reads
     * as "1200.0".
     */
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


    /**
     * Payment kind IDs sorted by name, so the unordered seed IDs 1, 3, 2 do not affect display
     * order.
     */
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


    /**
     * One PAY_TYPE column as text, with the same dispatch and splicing rule as getUsersField.
     */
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


    /**
     * List item with the name and the price as text; the ID is set even when no row matches.
     */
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

    /**
     * Deletes the kind only; payments keep their own paySum and cntSession columns.
     */
    public void deletePaytype(Integer paytypeID) {
        execSQL("DELETE FROM PAY_TYPE WHERE typeID=" + paytypeID);
    }

    /**
     * Sums paySum over non-deleted payments. payments alone excludes type -1, returns alone keeps
     * only type -1, and both keep every row, so refunds, which are stored negative, are netted in;
     * neither flag returns 0 at once. cliID 0 means all clients. The date range applies only when
     * both bounds are non-zero and includes both ends. A 1200 payment and a 400 refund give 800
     * with both flags and -400 with returns only.
     */
    public double getPaymentsSum(int cliID, long startDate, long endDate, boolean payments, boolean returns){
        double  ret=0;
        if (!payments  && !returns) return ret;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null)
            return ret;
        String strSelect;
        String SqlWhere="";
        if (payments && !returns) SqlWhere=" AND type<>-1";
        else if (!payments && returns) SqlWhere=" AND type=-1";
        strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE deleted=0"+SqlWhere;
        if (cliID>0) strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE clientID="+cliID+" AND deleted=0"+SqlWhere;

        if (startDate!=0 && endDate!=0){
            strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE payDate>="+startDate+" AND payDate<="+endDate+" AND deleted=0"+SqlWhere;
            if (cliID>0) strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE clientID="+cliID+" AND payDate>="+startDate+" AND payDate<="+endDate+" AND deleted=0"+SqlWhere;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            // sum over no rows is NULL, and the isNull check keeps the result at 0.
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Payment IDs, newest payDate first. onlyNotReady narrows one client's list to non-refund
     * payments with flagDone 0, but only when there is no date range: a range with both bounds
     * non-zero replaces the query and drops that filter.
     */
    public List<Integer> getPaymentList(int cliID, long startDate, long endDate, boolean onlyNotReady)
    {
        String strSelect="SELECT payID FROM OPLATA ORDER BY payDate DESC";
        if (cliID>0) {
            strSelect="SELECT payID FROM OPLATA WHERE clientID="+cliID+" ORDER BY payDate DESC";
            if (onlyNotReady) strSelect = "SELECT payID FROM OPLATA WHERE clientID=" + cliID + " AND flagDone=0 AND type <> -1 ORDER BY payDate DESC";
        }
        if (startDate!=0 && endDate!=0){
            strSelect="SELECT payID FROM OPLATA WHERE payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
            if (cliID>0) strSelect="SELECT payID FROM OPLATA WHERE clientID="+cliID+
                    " AND payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
        }
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                Integer paymentID=cr.getInt(0);
                ret.add(paymentID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * IDs of refunds whose returnID points at the given payment.
     */
    public List<Integer> getPaymentRefundList(int paymentID){
        String sql = "SELECT payID FROM OPLATA WHERE returnID="+paymentID;
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(sql,null);
        try {
            while (cr.moveToNext()) {
                Integer cliID=cr.getInt(0);
                ret.add(cliID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * One OPLATA column as text, with the same dispatch and splicing rule as getUsersField.
     */
    public String getPaymentField(int paymentID, String fieldName)
    {
        String strSelect="SELECT "+fieldName+" FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        String ret=null;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                int fieldType = cr.getType(0);
                if (fieldType == Cursor.FIELD_TYPE_STRING) ret= cr.getString(0);
                else if (fieldType == Cursor.FIELD_TYPE_INTEGER) ret= ((Integer) cr.getInt(0)).toString();
                else if (fieldType == Cursor.FIELD_TYPE_FLOAT) ret= ((Float) cr.getFloat(0)).toString();
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * List item for a payment: the sum as both text and number, and payDate passed on as a double
     * of milliseconds. A missing row yields an item holding only its ID; null comes back only when
     * no handle is obtained.
     */
    public ItemPayment getPaymentItem(Integer paymentID) {
        ItemPayment ret=null;
        String strSelect="SELECT payDate, paySum, info, clientID, type, cntSession, doneSession, flagDone FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        ret=new ItemPayment();
        ret.setID(paymentID);
        Cursor cr = db.rawQuery(strSelect,null);
        double lD;
        try {
            if (cr.moveToNext()) {
                if (!cr.isNull(2)) ret.setInfo(cr.getString(2));//info
                if (!cr.isNull(1)){
                    lD=cr.getDouble(1);
                    ret.setSum(String.valueOf(lD));
                    ret.setSumValue(lD);
                }    //paySum
                if (!cr.isNull(0)) ret.setDate(cr.getDouble(0));//payDate
                if (!cr.isNull(3)) ret.setClientID(cr.getInt(3));//clientID
                if (!cr.isNull(4)) ret.setType(cr.getInt(4));//type
                if (!cr.isNull(5)) ret.setCntSessions(cr.getInt(5));//cntSession
                if (!cr.isNull(6)) ret.setDoneSessions(cr.getInt(6));//doneSession
                if (!cr.isNull(7)) ret.setFlagDone(cr.getInt(7));//flagDone
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Creates a payment when paymentID is 0 or updates one, returning its ID, or 0 when data is
     * null, clientID is 0 or the max lookup fails. After the base row, each column is written by
     * its own UPDATE. At the end, every lesson already linked to the payment gets lessonPaid set
     * to the new cntSessions.
     */
    public int setPayment(int paymentID, PaymentData data) {
        int newPayID = getMaxPaymentID();
        if (newPayID < 0) return 0;
        if (data == null) return 0;
        if (data.clientID == 0) return 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "";
        if (paymentID == 0) {
            newPayID++;
            paymentID = newPayID;
            strSQL = "INSERT OR REPLACE INTO OPLATA (payID, clientID ) VALUES (" + paymentID + "," + data.clientID + ");";
        }
        else {
            strSQL = "UPDATE OPLATA SET clientID=" + data.clientID + " WHERE payID=" + paymentID;
        }
        db.execSQL(strSQL);
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.y");
            // date is parsed as dd.MM.y in local time and stored as epoch milliseconds. If it does
            // not parse, payDate keeps its old value, which for a new row is the CURRENT_TIMESTAMP
            // text default.
            Date dateParsed = format.parse(data.date);
            strSQL = "UPDATE OPLATA SET payDate=" + dateParsed.getTime() + " WHERE payID=" + paymentID;
            db.execSQL(strSQL);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        strSQL = "UPDATE OPLATA SET userID=" + data.userID + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        // For a refund (typeID -1) a positive sum is negated, so "500" is stored as -500.0. An
        // empty or unparsable sum stores 0.
        double sum = 0;
        try {
            if (data.sum != null) {
                if (data.sum.length() > 0) {
                    sum = Double.parseDouble(data.sum);
                    if (data.typeID == -1) {
                        if (sum > 0) sum = -sum; //negative sum
                    }
                }
            }
        } catch (NumberFormatException e) {
            // an unparsable sum is stored as 0
        }
        strSQL = "UPDATE OPLATA SET paySum=" + sum + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        strSQL = "UPDATE OPLATA SET cntSession=" + data.cntSessions + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        strSQL = "UPDATE OPLATA SET type=" + data.typeID + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        // A refund always gets allowTransfer 0, a fixed Russian info text and a returnID pointing
        // at the payment it reverses. Other types take allowTransfer and info from data, with a
        // fixed Russian text standing in for an empty info.
        if (data.typeID == -1) {
            db.execSQL("UPDATE OPLATA SET allowTransfer=0 WHERE payID=" + paymentID);
            db.execSQL("UPDATE OPLATA SET info='Возврат' WHERE payID=" + paymentID);
            db.execSQL("UPDATE OPLATA SET returnID=" + data.refundPayID + " WHERE payID=" + paymentID);
        } else {
            db.execSQL("UPDATE OPLATA SET allowTransfer=" + data.allowTransfer + " WHERE payID=" + paymentID);
            String info = data.info.length() > 0 ? data.info : "Оплата";
            strSQL = "UPDATE OPLATA SET info=? WHERE payID=" + paymentID;
            db.execSQL(strSQL, new Object[]{info});
        }
        // Empty notes are stored as NULL. notes and info are bound, so their quotes are kept as
        // typed.
        String notes = data.notes.length() > 0 ? data.notes : null;
        strSQL = "UPDATE OPLATA SET notes=? WHERE payID=" + paymentID;
        db.execSQL(strSQL, new Object[]{notes});

        // Only lessonPaid changes on the linked lessons; their lessonNum stays until setLesson
        // renumbers them.
        strSQL = "UPDATE LESSONS SET lessonPaid=" + data.cntSessions + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);

        db.close();
        return paymentID;
    }
    /**
     * Sums paySum of the refunds pointing at returnID, leaving out the row with payID
     * validPayment. IDs start at 1, so passing 0 excludes nothing, as updatePaymentDone does.
     * Refunds are stored negative, so the sum is negative.
     */
    public double getPaymentRefundsSum(int returnID, int validPayment){
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        double ret=0;
        Cursor cr = db.rawQuery("SELECT sum(paySum) as val FROM OPLATA WHERE returnID="+returnID+" AND payID<>"+validPayment,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Recomputes flagDone for a payment. The payment is done when its done lessons reach its paid
     * session count. Otherwise the money decides: it is done when paySum is at most the doneSum of
     * its done lessons plus the absolute value of its refunds. For 1200 over 4 lessons, with 2
     * done at 300 each and a -600 refund, 600+600 = 1200, so it is done.
     */
    public void updatePaymentDone(int paymentID) {
        if (paymentID==0) return;
        boolean newState=false;
        ItemPayment pp=getPaymentItem(paymentID);
        int cntSession=pp.getCntSessions();
        int doneSession=pp.getDoneSessions();
        if (cntSession <= doneSession) newState = true;
        if (!newState) { //check рассрочку
            double rpay=getPaymentRefundsSum(paymentID,0);
            if (rpay<0) rpay=-rpay;
            // getSum holds String.valueOf(double) text such as "1200.0", which Float.parseFloat
            // reads; the comparison runs in float precision.
            float paySum=Float.parseFloat(pp.getSum());
            float doneSum=getPaymentDoneSum(paymentID);
            if (paySum<=doneSum+rpay) newState = true;
        }

        setPaymentFlagDone(paymentID, newState);
    }

    /**
     * Stores the boolean as 1 or 0.
     */
    protected void setPaymentFlagDone(int paymentID, boolean val) {
        int newVal=0;
        if (val) newVal=1;
        execSQL("UPDATE OPLATA SET flagDone="+newVal+" WHERE payID = "+paymentID);
    }

    /**
     * flagDone of a payment, or -1 for ID 0, a missing row or no handle.
     */
    public int getPaymentDone(Integer paymentID) {
        String strSelect="SELECT flagDone FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null || paymentID==0)
            return -1;
        int lI=-1;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext()) lI=cr.getInt(0);
        } finally {
            cr.close();
            db.close();
        }
        return lI;
    }

    /**
     * Total doneSum of the payment's non-deleted done lessons. With none, sum() gives NULL and
     * getFloat reads it as 0.
     */
    public Float getPaymentDoneSum(Integer paymentID){
        String strSelect="SELECT sum(doneSum) as aa FROM LESSONS WHERE payID="+paymentID+" AND flagDone<>0 AND deleted=0";
        SQLiteDatabase db = getReadableDatabase();
        Float ret=new Float(0);
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                ret=cr.getFloat(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * cntSession of a payment, 0 when the row is missing.
     */
    public int getPaymentPaidLessons(int paymentID){
        int ret= 0;
        String strSelect="SELECT cntSession FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getInt(0);
            }
        }
        finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Loads a payment for editing, or returns null for ID 0 or no handle. The date is formatted as
     * dd.MM.yyyy and a refund's sum is made positive again, which is the input form setPayment
     * expects, so a load followed by a save keeps the values.
     */
    public PaymentData getPaymentData(int paymentID){
        PaymentData ret=null;
        if (paymentID==0) return ret;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return ret;
        }
        ret = new PaymentData();
        Cursor cr = db.rawQuery("SELECT type, payDate, paySum, info, clientID, cntSession, allowTransfer, returnID, notes FROM OPLATA WHERE payID = " + paymentID, null);
        try {
            if (cr.moveToNext()) {
                if (!cr.isNull(0)) ret.typeID = cr.getInt(0);
                if (!cr.isNull(1)) {
                    double lD = cr.getDouble(1);

                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

                    Date date = new Date();
                    date.setTime((long) lD);
                    String formatedDate = formatter.format(date);
                    ret.date = formatedDate;
                }
                if (!cr.isNull(2)) {
                    double lD = cr.getDouble(2);//paySum
                    if (ret.typeID == -1) {
                        if (lD < 0) lD = -lD;//toPositiv
                    }
                    ret.sum = String.valueOf(lD);
                }
                if (!cr.isNull(3)) ret.info = cr.getString(3);//info
                if (!cr.isNull(4)) ret.clientID = cr.getInt(4);//clientID
                if (!cr.isNull(5)) ret.cntSessions = cr.getInt(5);//cntSession
                if (!cr.isNull(6)) ret.allowTransfer = cr.getInt(6);//allowTransfer
                if (!cr.isNull(7)) ret.refundPayID = cr.getInt(7);//refundPayID
                if (!cr.isNull(8)) ret.notes = cr.getString(8);//notes
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Deletes the payment row only; lessons keep their payID.
     */
    public void deletePayment(Integer paymentID) {
        String strSQL="";
        strSQL="DELETE FROM OPLATA WHERE payID="+paymentID;
        execSQL(strSQL);
    }

    /**
     * Salary record IDs, newest first; the inclusive date filter applies only when both bounds are
     * non-zero.
     */
    public List<Integer> getSalaryList(long startDate, long endDate)
    {
        String strSelect="SELECT salaryID FROM TRAINER_SALARY ORDER BY payDate DESC";
        if (startDate!=0 && endDate!=0){
            strSelect="SELECT salaryID FROM TRAINER_SALARY WHERE payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
        }
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                Integer cliID=cr.getInt(0);
                ret.add(cliID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Total salarySum, optionally over an inclusive payDate range; 0 when nothing matches.
     */
    public double getSalarySum(long startDate, long endDate) {
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        double ret=0;
        String strSelect="SELECT sum(salarySum) as val FROM TRAINER_SALARY";
        if (startDate!=0 && endDate!=0) strSelect="SELECT sum(salarySum) as val FROM TRAINER_SALARY WHERE payDate>="+startDate+" AND payDate<="+endDate;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Loads a salary record, or returns null for ID 0 or no handle. payDate comes back as raw
     * milliseconds and salarySum is read through getLong.
     */
    public SalaryData getSalaryData(int salaryID){
        SalaryData ret=null;
        if (salaryID==0) return ret;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return ret;
        }
        ret = new SalaryData();
        Cursor cr = db.rawQuery("SELECT payDate, trainerID, salarySum, info, notes FROM TRAINER_SALARY WHERE salaryID = "+salaryID,null);
        try {
            if (cr.moveToNext()) {
                ret.salaryID=salaryID;
                ret.date=cr.getLong(0);
                ret.personID=cr.getInt(1);
                ret.sum=cr.getLong(2);
                if (!cr.isNull(3)) ret.info=cr.getString(3);
                if (!cr.isNull(4)) ret.notes=cr.getString(4);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Creates a salary record when salaryID is 0 or updates one, and returns its ID; it returns 0
     * for null data, personID 0 or a failed max lookup. date is written as given, so it must
     * already be epoch milliseconds. Empty notes and info become NULL.
     */
    public int setSalary(int salaryID, SalaryData data) {
        int newSalaryID = getMaxSalaryID();

        if (newSalaryID < 0) return 0;
        if (data == null) return 0;
        if (data.personID == 0) return 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "";
        if (salaryID == 0) {
            newSalaryID++;
            salaryID = newSalaryID;
            strSQL = "INSERT OR REPLACE INTO TRAINER_SALARY (salaryID, trainerID ) VALUES (" + salaryID + "," + data.personID + ");";
        }
        else {
            strSQL = "UPDATE TRAINER_SALARY SET trainerID=" + data.personID + " WHERE salaryID=" + salaryID;
        }

        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET payDate=" + data.date + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET userID=" + data.userID + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET salarySum=" + data.sum + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        String notes = data.notes.length() > 0 ? data.notes : null;
        strSQL = "UPDATE TRAINER_SALARY SET notes=? WHERE salaryID=" + salaryID;
        db.execSQL(strSQL, new Object[]{notes});

        String info = data.info.length() > 0 ? data.info : null;
        strSQL = "UPDATE TRAINER_SALARY SET info=? WHERE salaryID=" + salaryID;
        db.execSQL(strSQL, new Object[]{info});

        db.close();
        return salaryID;
    }

    /**
     * Reuses ItemPayment for a salary row; its client slot receives the trainerID.
     */
    public ItemPayment getSalaryItem(Integer salaryID) {
        ItemPayment ret=null;
        String strSelect="SELECT payDate, salarySum, trainerID FROM TRAINER_SALARY WHERE salaryID = "+salaryID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        ret=new ItemPayment();
        ret.setID(salaryID);
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext()) {
                ret.setDate(cr.getDouble(0));
                ret.setSum(Double.toString(cr.getDouble(1)));
                ret.setClientID(cr.getInt(2));
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    public void deleteSalary(Integer salaryID) {
        String strSQL="";
        strSQL="DELETE FROM TRAINER_SALARY WHERE salaryID="+salaryID;
        execSQL(strSQL);
    }

    /**
     * Same as getColumnNames for TRAINER_SALARY.
     */
    public String[] getSalaryColumnNames(){
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        String[] colNames = null;
        Cursor cr = db.rawQuery("SELECT * FROM TRAINER_SALARY LIMIT 1", null);
        try {
            if (cr.moveToNext()) {
                colNames = cr.getColumnNames();
            }
        }
        finally {
            cr.close();
            db.close();
        }
        return colNames;
    }

    /**
     * One TRAINER_SALARY column as text. The switch has no BLOB case, so a BLOB, like NULL, gives
     * null.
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

    /**
     * Creates a lesson when lessonID is 0 or updates one, and returns its ID; it returns 0 when
     * lessonData is null or the max lookup fails. Besides writing the columns, it renumbers the
     * lessons of the linked payment and removes conflicting not-done lessons in the same slot.
     */
    public int setLesson(int lessonID, LessonData lessonData) {
        int res = 0;
        int maxID = getMaxLessonID();
        if (maxID < 0 || lessonData == null) return res;
        SQLiteDatabase db = this.getWritableDatabase();
        if (lessonID == 0) {
            lessonID = maxID + 1;
            db.execSQL("INSERT OR REPLACE INTO LESSONS" +
                    " (lessonID, clientID ) " +
                    "VALUES (" + lessonID + "," + lessonData.clientID + ");");
        } else {
            db.execSQL("UPDATE LESSONS SET clientID=" + lessonData.clientID + " WHERE lessonID=" + lessonID);
        }
        // dateLong stays 0 when the date does not parse, and lessonDate then keeps its old value.
        long dateLong = 0;
        try {
            SimpleDateFormat dat = new SimpleDateFormat("dd.MM.y");
            Date d = dat.parse(lessonData.date);
            dateLong = d.getTime();
            db.execSQL("UPDATE LESSONS SET lessonDate=" + dateLong + " WHERE lessonID=" + lessonID);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null time leaves lessonTime and timeHash untouched; otherwise both are written in one
        // statement, so the hash always matches the text.
        if (lessonData.time != null) {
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
        // Ordering is by date, then time text. With lessonsPaid 4 and six lessons on the payment,
        // the earliest four get lessonNum 1 to 4 and the last two lose payID, lessonNum and
        // lessonPaid.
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
                if (i + 1 <= lessonData.lessonsPaid)
                    s_sql = "UPDATE LESSONS SET lessonNum=" + (i + 1) + "  WHERE lessonID=" + lessons.get(i);
                else
                    s_sql = "UPDATE LESSONS SET payID=0, lessonNum=0, lessonPaid=0 WHERE lessonID=" + lessons.get(i);
                db.execSQL(s_sql);
            }
        }
        // Empty or null notes store NULL; otherwise ' becomes ` and the text is quoted.
        if (lessonData.notes != null && lessonData.notes.length() > 0) {
            lessonData.notes = lessonData.notes.replace('\'', '`');
            lessonData.notes = "'" + lessonData.notes + "'";
        } else
            lessonData.notes = "NULL";
        db.execSQL("UPDATE LESSONS SET notes=" + lessonData.notes + " WHERE lessonID=" + lessonID);
        // Remove other not-done lessons occupying the same slot for this client or trainer
        if (lessonData.clientID != 0) {
            // A slot means the same lessonDate and timeHash; any other not-done lesson of this
            // client in that slot is removed.
            db.execSQL("DELETE FROM LESSONS WHERE lessonDate=" + dateLong + " AND timeHash=" + lessonData.time.hashCode() + " AND lessonID<>" + lessonID + " AND flagDone=0 AND clientID=" + lessonData.clientID);
        }
        if (lessonData.trainerID != 0) {
            // For the trainer, only free slots (clientID 0) are removed, so a lesson another
            // client already holds with this trainer stays.
            db.execSQL("DELETE FROM LESSONS WHERE lessonDate=" + dateLong + " AND timeHash=" + lessonData.time.hashCode() + " AND lessonID<>" + lessonID + " AND flagDone=0 AND clientID=0 AND trainerID=" + lessonData.trainerID);
        }
        db.close();
        return lessonID;
    }

    /**
     * Member lessons of the group lesson with this ID.
     */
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
     * Moves a lesson to another date and time, writing the text and its hash together; any zero or
     * empty argument makes it do nothing.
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

    /**
     * Turns one trainer's schedule for the weekday of date into free lessons and returns how many
     * it created. Times that already have a non-group lesson of that trainer are skipped. At the
     * end the date/trainer pair is marked done even if nothing was created, unless the schedule
     * was empty, which returns early without marking.
     */
    public int setLessonsFromTeplate(long date, int trainerID) {
        if (date == 0) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date dare = calendar.getTime();
        // The date text goes to setLesson, which parses it back to local midnight.
        String sDate = new SimpleDateFormat("dd.MM.yyyy").format(dare);
        // Monday = 1 ... Sunday = 7
        int dayOfWeek = 0;
        // Calendar numbers Sunday 1 through Saturday 7, so each case is mapped explicitly:
        // Calendar.SUNDAY (1) becomes 7 and Calendar.MONDAY (2) becomes 1.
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
        // The schedule is split on commas with no trimming, so "09:00,10:30" yields two times;
        // entries must carry no spaces to match existing lesson times exactly.
        String[] times = timeList.split(",");
        int trID, ind, lesID;
        for (int i = 0; i < times.length; i++) {
            trID = trainerID;
            ind = i;
            String lesTime = times[ind];
            // getLessonAtTime compares the exact time text for this trainer among non-group
            // lessons.
            lesID = getLessonAtTime(date, lesTime, trID);
            if (lesID != 0) continue;
            LessonData lesData = new LessonData();
            lesData.date = sDate;
            lesData.time = lesTime;
            lesData.trainerID = trID;
            // Each setLesson call opens and closes its own handle.
            setLesson(0, lesData);
            res++;
        }
        // Lets isLessonTrainerDONE report this date and trainer as expanded.
        setLessonTrainerDONE(date, trainerID);
        return res;
    }

    /**
     * Builds free lessons for a date from the weekday templates and returns the count created.
     * weekDay 0 is derived from date as Monday 1 to Sunday 7. With no working trainers, each
     * template time gets one lesson without a trainer unless some non-group lesson already sits at
     * that time. Otherwise each working trainer whose schedule text contains the time gets one,
     * unless that trainer already has a lesson then.
     */
    public int setLessonsFromTeplate_1(long date, int weekDay) {
        if (date == 0) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Date dare = calendar.getTime();
        SimpleDateFormat fmtDate = new SimpleDateFormat("dd.MM.yyyy");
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
        // Trainer IDs and their schedule strings are kept in parallel lists, index i of one
        // matching index i of the other. Null schedules become empty strings and are skipped
        // below.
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
            if (trainers.size() == 0) {
                // Trainer 0 makes getLessonAtTime ignore the trainer column, so any trainer's
                // lesson at that time blocks the free one.
                int lesID = getLessonAtTime(date, lesTime, 0);
                if (lesID != 0) continue;
                LessonData lesData = new LessonData();
                lesData.date = lesDate;
                lesData.time = lesTime;
                setLesson(0, lesData);
                res++;
            } else {
                for (int i = 0; i < trainers.size(); i++) {
                    // contains is a plain substring test: schedule "10:00,11:30" contains "10:00"
                    // and "11:30" but not "10:30".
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

    /**
     * All lessons on a date whose timeHash equals the hash of time, group members included; time
     * must not be null.
     */
    public List<Integer> getLessonsAtTime(long date, String time) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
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

    /**
     * First non-group lesson on the date with exactly this time text, limited to one trainer when
     * trainerID is not 0. Returns 0 when none is found or no handle is obtained. The time is
     * bound, and String.valueOf turns null into "null".
     */
    public int getLessonAtTime(long date, String time, Integer trainerID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return 0;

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

    /**
     * Same lookup without the group and trainer filters, so a group member lesson can match too.
     */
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

    /**
     * Loads a lesson, or returns null for ID 0 or no handle; a missing row gives a LessonData with
     * its own defaults. The date is kept both as raw milliseconds and as dd.MM.yyyy text.
     */
    public LessonData getLessonData(int ID) {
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
                // doneSum is NOT NULL, so it is read without a null check.
                res.doneSum = c.getFloat(10);
            }
            return res;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * date 0 lists every lesson by date and time; otherwise only the non-group lessons of that
     * date, by time. lessonTime ordering is text ordering, which matches clock order for
     * zero-padded HH:mm: "09:00" sorts before "10:00", while "9:00" would sort after it.
     */
    public List<Integer> getLessonList(long date) {
        List<Integer> res = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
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

    /**
     * A trainer's non-group lessons that have a client, between the two dates inclusive, newest
     * first.
     */
    public List<Integer> getLessonsForTrainers(Integer trainerID, long fromDate, long toDate) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;

        {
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

    /**
     * All lessons of a client, newest first.
     */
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

    /**
     * A client's not-done lessons; a non-zero todate keeps only dates strictly before it.
     */
    public List<Integer> getLessonsForClientNotDone(Integer clientID, long todate) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        String sql = "SELECT lessonID FROM LESSONS WHERE clientID=" + clientID + " AND flagDone=0" +
                " ORDER BY lessonDate DESC, lessonTime DESC;";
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

    /**
     * Lessons of a payment. By default dates ascend while times within a day descend; askDESC
     * makes both descend.
     */
    public List<Integer> getLessonsForPayment(Integer payID, boolean askDESC) {
        List<Integer> res = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
        String sql = "SELECT lessonID FROM LESSONS WHERE payID=" + payID + " ORDER BY lessonDate ASC, lessonTime DESC;";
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
     * One LESSONS column as text; as in getSalaryField, BLOB and NULL give null.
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

    /**
     * lessonTime text: empty for a missing row, null when the column is NULL or no handle is
     * obtained.
     */
    public String getLessonTime(Integer lesID) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return null;
        Cursor c = db.rawQuery("SELECT lessonTime FROM LESSONS WHERE lessonID = " + lesID, null);
        try {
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

    /**
     * Total doneSum of the non-deleted done lessons dated within both bounds, inclusive; 0 when
     * either bound is 0.
     */
    public Float sumLessonInPeriod(long from, long to) {
        Float res = 0F;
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

    /**
     * Counts done, non-deleted, non-group lessons of type-0 clients in the inclusive range. The
     * join drops lessons whose clientID has no client row, free slots included.
     */
    public int cntLessonInPeriodPersonal(long from, long to) {
        int res = 0;
        if (from == 0 || to == 0) return res;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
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

    /**
     * Counts done group member lessons in the inclusive range.
     */
    public int cntLessonInPeriodGroup(long from, long to) {
        int res = 0;
        if (from == 0 || to == 0) return res;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) return res;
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
    public void setAlertBirth2() {
    }
    /**
     * Counts one trainer's personal lessons on a date, for type-0 clients only. It counts flagDone
     * 1 normally, or only flagDone 2, the invitation state, when inviteOnly is true. trainerID or
     * date 0 returns 0.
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
     * The same count for the trainer's group member lessons on that date.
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

    /**
     * doneSum of one lesson, 0 when the row is missing.
     */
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
     * flagDone of a lesson, or -1 for ID 0, a missing row or no handle.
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

    /**
     * Sets inviteSent to 1; ID 0 is ignored.
     */
    public void setLessonInviteDone (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "UPDATE LESSONS SET inviteSent=1 WHERE lessonID = " + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * Compact item for one lesson. The ID is set even if the row is missing; null comes back only
     * when no handle is obtained.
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

    /**
     * Client-side view of a lesson, with its date as raw milliseconds.
     */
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
     * Sets the group lesson's own row (lessonID equal to groupLessonID) to flagDone 1 when at
     * least one member has flagDone exactly 1, and to 0 otherwise; members at 2 do not count.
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
     * Marks a lesson done (1), done by invitation (2) or not done (0), and prices it. The price is
     * the linked payment's paySum divided by its cntSession: 1200 over 4 gives 300. An invitation
     * with doneSum above 0 uses doneSum instead, and a not-done lesson stores 0. The payment's
     * doneSession then becomes the number of its non-deleted lessons with flagDone not 0.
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
        // A lesson without a payment stops here; only negative doneSession values in OPLATA are
        // reset.
        if (payID == 0) {
            db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
            db.close();
            return;
        }
        // The flag is written before the count, so the count includes this lesson.
        db.execSQL("UPDATE LESSONS SET flagDone=" + String.valueOf(flagDone) + "  WHERE lessonID=" + String.valueOf(lessonID));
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
        // cntSession 0 leaves pay at 0, so there is no division by zero.
        if (cnt2 > 0) {
            pay = sum / cnt2;
        }
        if (flagDone==2) { // урок по приглашению, оплата по указанной цене
            if (doneSum>0) {
                pay = doneSum;
            }
        }

        String q; // сумма оплаты за урок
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
     * Total doneSum of the non-deleted done members of a group lesson.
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
     * Deletes the lesson row only; the payment's doneSession is not recounted here.
     */
    public void deleteLesson (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "DELETE FROM LESSONS WHERE lessonID=" + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * Empties a slot: client, payment, done state, numbering, invite flag and notes are cleared,
     * while date, time and trainer remain.
     */
    public void freeLesson (Integer lessonID) {
        if (lessonID == 0) return;
        String q = "UPDATE LESSONS SET clientID=0,payID=0,flagDone=0,lessonNum=0,lessonPaid=0,inviteSent=0,notes=NULL  WHERE lessonID=" + String.valueOf(lessonID);
        execSQL(q);
    }

    /**
     * Creates a template when templateID is 0, taking max+1 as its ID and lessonDay as its
     * weekday, or changes only the start time of an existing one. info is then set to the same
     * time text. Returns the template ID, or 0 when the time is empty or the max lookup fails.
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
     * Template IDs for one weekday ordered by start time, or every template when day is 0.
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
     * One template column as text. The codes 3, 1 and 2 are Cursor.FIELD_TYPE_STRING,
     * FIELD_TYPE_INTEGER and FIELD_TYPE_FLOAT.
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
     * info text of a template: empty when missing, null when no handle is obtained.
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

    /**
     * Start time of a template: empty when missing or when no handle is obtained, null when the
     * column is NULL.
     */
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

    /**
     * Marks a date and trainer as expanded; the unique index keeps one row per pair.
     */
    public void setLessonTrainerDONE (long date, Integer trainerID) {
        String q = "INSERT OR REPLACE INTO LESSON_TRAINER_DONE (templ_date,trainerID) VALUES (" + String.valueOf(date) + "," + String.valueOf(trainerID) + ")";
        execSQL(q);
    }

    /**
     * Undoes an expansion. The trainer's marks are removed for this date and every later one, but
     * free lessons (clientID 0) of the trainer only on this exact date; lessons with clients stay.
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

    /**
     * true once setLessonTrainerDONE has marked this exact date and trainer.
     */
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

    /**
     * Log row IDs, newest first. When both bounds are non-empty, rows are kept whose local time
     * text, formatted YYYY-MM-DD HH:MM:SS, falls between them as strings. A bare YYYY-MM-DD upper
     * bound therefore excludes everything after midnight of that day, since the shorter string
     * sorts first. Neither bound may be null.
     */
    public List<Integer> getLogList (String dateFrom, String dateTo) {
        List<Integer> arr = new ArrayList<>();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return arr;
        String query = "SELECT ROWID FROM LOG ORDER BY ROWID desc";
        String[] args = null;
        if (dateFrom.length() > 0 && dateTo.length() > 0) {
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

    /**
     * Copies date, value, manager and info of one log row into an ItemLog; opType and docID are
     * selected but not copied.
     */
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

    /**
     * Drops the scratch contact table along with its index.
     */
    public void tempContactsClear() {
        String q = "DROP TABLE IF EXISTS TMP_CONTACTS";
        execSQL(q);
    }
    /**
     * Creates the scratch table with a UNIQUE name, so one row per contact name. Running this
     * twice fails on the index creation, which the execSQL wrapper only logs.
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
        // A second contact with the same name breaks the UNIQUE rule; the wrapper logs the error
        // and the row is not added. A null name or phone is stored as the text "null" through
        // String.valueOf.
        execSQL(q);
    }
    /**
     * Number of scratch contacts, -1 when no handle is obtained.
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
     * Marks matches in the flag column and then lists them sorted by name: every contact when
     * searchName is empty, otherwise those whose name or phone contains it. The '%%' in each LIKE
     * is two wildcards in a row, which match the same as one.
     */
    public List<Integer> tempContactsList(String searchName) {
        List<Integer> arr = new ArrayList<>();
        SQLiteDatabase db;
        db= getReadableDatabase(); if (db == null) return arr;
        // flag is reset on every row first so that marks from an earlier search do not leak into
        // this one.
        db.execSQL("UPDATE TMP_CONTACTS SET flag=0");
        String query = "SELECT ROWID FROM TMP_CONTACTS ORDER BY name";
        if (searchName != null && searchName.length() > 0) {
            // Single quotes are doubled for the SQL literal; % and _ in searchName still act as
            // wildcards.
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
    /**
     * Contact name for a ROWID from tempContactsList; empty when missing.
     */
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

    /**
     * Phone for a ROWID: empty when missing, null for a stored NULL.
     */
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
