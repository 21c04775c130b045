package biz.telderia.swim;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.io.File;
import java.util.Date;

public class MyDbOpenHelperOLD extends SQLiteOpenHelper {

	/**
	 * File name under the app's databases directory. Renaming it starts a fresh, empty database
	 * and leaves the old file's data unread.
	 */
	protected static final String DATABASE_NAME = "db.swim_v1";
	/**
	 * Key of the SYSTEM row that holds the install time written in onCreate.
	 */
	private static final int PARAM_APP_INSTALL = 1;
	private final Context mContext;
	private static final int DATABASE_VERSION = 1;
	
	   // Constructor
    public MyDbOpenHelperOLD(Context aContext) {
        // SQLiteOpenHelper runs onCreate only when this file does not exist yet. Schema edits in
        // onCreate never reach an existing install unless DATABASE_VERSION is raised.
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);

        this.mContext = aContext;
        // Runs last, after mContext is assigned.
        initialize();
    }

   /**
    * Only checks for the file on disk. It neither opens nor creates the database, so it can be
    * called before onCreate has ever run.
    */
   private boolean databaseExists() {
         File dbFile = mContext.getDatabasePath(DATABASE_NAME);
         return dbFile.exists();
   }

	@Override
	public void onCreate(SQLiteDatabase database) {

        // param_id has no UNIQUE constraint, so inserting the same key again adds a second row
        // rather than replacing the first.
        database.execSQL("CREATE TABLE SYSTEM "
        		+ "(param_id INTEGER, param_value TEXT DEFAULT NULL)");  
        	
        // The trailing numbers give each column's position, counted from 1. Renumber them when a
        // column is inserted in the middle.
        database.execSQL("CREATE TABLE USERS "
        		+ "(userID INTEGER UNIQUE NOT NULL,"	//1		
        		+ " name TEXT DEFAULT NULL,"			//2
        		+ " email TEXT DEFAULT NULL,"			//3		        		
        		+ " hash TEXT DEFAULT NULL,"			//4
        		+ " hidden INTEGER DEFAULT 0,"			//5
        		+ " enabled INTEGER DEFAULT 1,"			//6
        		+ " lastActivity TEXT DEFAULT NULL)");	//7
        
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
        
        database.execSQL("CREATE TABLE TRAINER_SALARY " 
        		+ "(salaryID INTEGER UNIQUE NOT NULL,"	//1
        		+ " trainerID INTEGER DEFAULT 0,"		//2
        		+ " payDate NUMERIC DEFAULT 0,"			//3
        		+ " salarySum REAL NOT NULL DEFAULT 0,"	//4
        		+ " info TEXT DEFAULT NULL,"			//5
        		+ " notes TEXT DEFAULT NULL,"			//6
        		+ " userID INTEGER DEFAULT 0,"			//7
        		+ " type INTEGER DEFAULT 0)");			//8
        // Index name SALARY is distinct from the table name. SQLite rejects an index that shares a
        // name with a table.
        database.execSQL("CREATE INDEX SALARY ON TRAINER_SALARY (trainerID)");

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
                    
        // One index per weekday hash column, so a query filtering on a single day's hash can avoid
        // a full scan of CLIENTS.
        database.execSQL("CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)");
        database.execSQL("CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)");
        database.execSQL("CREATE INDEX CLIENTS_MON ON CLIENTS (hashMon)");
        database.execSQL("CREATE INDEX CLIENTS_TUE ON CLIENTS (hashTue)");
        database.execSQL("CREATE INDEX CLIENTS_WED ON CLIENTS (hashWed)");
        database.execSQL("CREATE INDEX CLIENTS_THR ON CLIENTS (hashThr)");
        database.execSQL("CREATE INDEX CLIENTS_FRI ON CLIENTS (hashFri)");
        database.execSQL("CREATE INDEX CLIENTS_SAT ON CLIENTS (hashSat)");
        database.execSQL("CREATE INDEX CLIENTS_SUN ON CLIENTS (hashSun)");              
        
        database.execSQL("CREATE TABLE CLIENT_GRP " 
        		+ "(groupID INTEGER DEFAULT 0, "
        		+ " clientID INTEGER DEFAULT 0)");                

        // Inserts that omit payDate get SQLite's UTC text timestamp. Date columns in other tables
        // default to the number 0 instead.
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
        database.execSQL("CREATE INDEX OPLATA_DATE ON OPLATA (payDate)");
        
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

       // Composite index: it serves filters on lessonDate alone, or on lessonDate together with
       // timeHash, but not on timeHash alone.
       database.execSQL("CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)"); 
       database.execSQL("CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )");
       database.execSQL("CREATE INDEX LESSONS_FLAG ON LESSONS (flag)"); 
       
       database.execSQL("CREATE TABLE LESSONS_TEMPL " 
       		+ "(templID INTEGER UNIQUE NOT NULL,"	//1
       		+ " bassID INTEGER DEFAULT 0,"			//2
       		+ " weekDay INTEGER DEFAULT 0,"			//3
       		+ " timeBeg TEXT DEFAULT NULL,"			//4
       		+ " userID INTEGER DEFAULT 0,"			//5
       		
       		+ " changeVer INTEGER DEFAULT 0,"		//6
             + " deleted INTEGER DEFAULT 0,"		//7
             + " info TEXT DEFAULT NULL)");		//8
        

       database.execSQL("CREATE TABLE LESSON_TRAINER_DONE " 
       		+ "(templ_date INTEGER DEFAULT 0 , "		//1
       		+ "trainerID INTEGER DEFAULT 0)");	//2
       // Allows at most one row per (templ_date, trainerID) pair. A plain INSERT of an existing
       // pair fails with a constraint error.
       database.execSQL("CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE (templ_date, trainerID)");     
       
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
       // getTime() is epoch milliseconds. It is stored as quoted text, so readers must parse it
       // back to a long. A long renders only as digits and an optional minus sign, so
       // concatenating it into the SQL cannot break the quoting.
       String _val = "INSERT INTO SYSTEM (param_id,param_value) VALUES "
    		      + "("+PARAM_APP_INSTALL+",'"+installDate.getTime()+"')";
       database.execSQL(_val);
       
       // SQLiteOpenHelper wraps onCreate in one transaction. An exception here rolls back every
       // table created above, and onCreate runs again on the next open.
       makeInitials(database);                

       // opType 0 marks this creation entry. The OP_ codes below start at 1, so this entry never
       // collides with them.
       database.execSQL("INSERT INTO LOG (bassID,opType,manager,info) "
    		   +"VALUES (0,0,'','создание базы данных' )");                
        
	}
	
	/**
	 * Operation codes, starting at 1 so that 0 stays free for the creation entry written in
	 * onCreate.
	 */
	static public final int OP_ADD_NEW = 1;
	static public final int OP_CHANGE = 2;
	static public final int OP_DELETE = 3;
	
	/**
	 * Distinct powers of two, so several can be combined in one long with bitwise OR. For example,
	 * MASK_BIRTH_1 | MASK_NEED_CONTACT = 1 | 8 = 9. MASK_NONE (0) means no bits are set.
	 */
	static public final long MASK_NONE = 0;
	static public final long MASK_BIRTH_1 = 1;
	static public final long MASK_BIRTH_2 = 2;
	static public final long MASK_SPRAVKA_END = 4;
	static public final long MASK_NEED_CONTACT = 8;

}
