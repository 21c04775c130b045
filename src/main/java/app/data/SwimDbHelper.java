/*
 * Creates and seeds the app's local SQLite database and reads lessons, lesson time templates,
 * payments and payment types back out of it as model objects or lists of ids. Every reader follows
 * the same pattern. It opens the readable database, runs one raw query, copies the cursor columns
 * into fields by position, and closes both the cursor and the database in a finally block. Each
 * call therefore opens its own connection, and no reader can reuse another's. The schema exists
 * only at version 1, and the upgrade hook only logs, so the tables are defined once in onCreate.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.PaymentData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The helper is final, and it keeps no state beyond what SQLiteOpenHelper holds for the database
 * file.
 */
public final class SwimDbHelper extends SQLiteOpenHelper {
	public SwimDbHelper(Context context) {
		// The database file is named "db.swim_v1" at schema version 1, and the null factory
		// selects the default cursor. Because onUpgrade changes nothing, raising this version
		// number would leave an existing file's tables exactly as they are.
		super(context,  "db.swim_v1",null, 1);
	}
	/**
	 * Runs only when the database file does not exist yet, which is triggered by the first
	 * getReadableDatabase call in any reader below. Statements execute strictly in order, so a
	 * table must be created before its indexes and its seed rows. If any statement throws,
	 * creation fails as a whole.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// No table uses INTEGER PRIMARY KEY, so ids are not generated by SQLite. Every insert must
		// supply its own id, and the UNIQUE constraints reject a duplicate id with an exception.
		// Each CREATE INDEX is placed after its table because the loop below executes the array
		// front to back.
		String[] queries={
			//Системная
			"CREATE TABLE SYSTEM (param_id INTEGER, param_value TEXT DEFAULT NULL)",
			//Пользователи
			"CREATE TABLE USERS (userID INTEGER UNIQUE NOT NULL, name TEXT DEFAULT NULL,email TEXT DEFAULT NULL,hash TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,enabled INTEGER DEFAULT 1,lastActivity TEXT DEFAULT NULL)",
			//Тренера
			"CREATE TABLE TRAINERS (trainerID INTEGER UNIQUE NOT NULL, fullname TEXT DEFAULT NULL,family TEXT DEFAULT NULL,fname TEXT DEFAULT NULL,sname TEXT DEFAULT NULL,position TEXT DEFAULT NULL,phone TEXT DEFAULT NULL,birth TEXT DEFAULT NULL,addr TEXT DEFAULT NULL,email TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,lessonMon TEXT DEFAULT NULL,lessonTue TEXT DEFAULT NULL,lessonWed TEXT DEFAULT NULL,lessonThr TEXT DEFAULT NULL,lessonFri TEXT DEFAULT NULL,lessonSat TEXT DEFAULT NULL,lessonSun TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,flagWorking INTEGER DEFAULT 0,tarif INTEGER DEFAULT 0,salaryVal REAL NOT NULL DEFAULT 0,salaryPers REAL NOT NULL DEFAULT 0,salaryGrp REAL NOT NULL DEFAULT 0,bonusCntPers INTEGER NOT NULL DEFAULT 0,bonusCntGrp INTEGER NOT NULL DEFAULT 0,bonusPers REAL NOT NULL DEFAULT 0,bonusGrp REAL NOT NULL DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,lastActivity TEXT DEFAULT NULL)",
			"CREATE TABLE TRAINER_SALARY (salaryID INTEGER UNIQUE NOT NULL, trainerID INTEGER DEFAULT 0,payDate NUMERIC DEFAULT 0,salarySum REAL NOT NULL DEFAULT 0,info TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,type INTEGER DEFAULT 0)",
			"CREATE INDEX SALARY ON TRAINER_SALARY (trainerID)",
			//Клиенты
			"CREATE TABLE CLIENTS (clientID INTEGER UNIQUE NOT NULL, type INTEGER DEFAULT 0,fullname TEXT DEFAULT NULL,family TEXT DEFAULT NULL,fname TEXT DEFAULT NULL,phone1 TEXT DEFAULT NULL,phone2 TEXT DEFAULT NULL,whatsapp TEXT DEFAULT NULL,birth1 TEXT DEFAULT NULL,child_years INTEGER DEFAULT 0,addr TEXT DEFAULT NULL,email TEXT DEFAULT NULL,name2 TEXT DEFAULT NULL,timeMon TEXT DEFAULT NULL,timeTue TEXT DEFAULT NULL,timeWed TEXT DEFAULT NULL,timeThr TEXT DEFAULT NULL,timeFri TEXT DEFAULT NULL,timeSat TEXT DEFAULT NULL,timeSun TEXT DEFAULT NULL,hashMon INTEGER DEFAULT 0,hashTue INTEGER DEFAULT 0,hashWed INTEGER DEFAULT 0,hashThr INTEGER DEFAULT 0,hashFri INTEGER DEFAULT 0,hashSat INTEGER DEFAULT 0,hashSun INTEGER DEFAULT 0,spravka_end TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,notes TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,stopDateEnd NUMERIC DEFAULT 0,stopDateNotes TEXT DEFAULT NULL,flagNeedContact INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,alertMask INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,lastActivity TEXT DEFAULT NULL)",
			"CREATE INDEX CLIENTS_NAME ON CLIENTS (fullname)",
			"CREATE INDEX CLIENTS_STOPDATE ON CLIENTS (stopDateEnd)",
			"CREATE INDEX CLIENTS_MON ON CLIENTS (hashMon)",
			"CREATE INDEX CLIENTS_TUE ON CLIENTS (hashTue)",
			"CREATE INDEX CLIENTS_WED ON CLIENTS (hashWed)",
			"CREATE INDEX CLIENTS_THR ON CLIENTS (hashThr)",
			"CREATE INDEX CLIENTS_FRI ON CLIENTS (hashFri)",
			"CREATE INDEX CLIENTS_SAT ON CLIENTS (hashSat)",
			"CREATE INDEX CLIENTS_SUN ON CLIENTS (hashSun)",
			"CREATE TABLE CLIENT_GRP (groupID INTEGER DEFAULT 0, clientID INTEGER DEFAULT 0)",
			//Оплаты
			"CREATE TABLE OPLATA (payID INTEGER UNIQUE NOT NULL, payDate NUMERIC DEFAULT CURRENT_TIMESTAMP,returnID INTEGER DEFAULT 0,type INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,clientID INTEGER DEFAULT 0,paySum REAL NOT NULL DEFAULT 0,cntSession INTEGER DEFAULT 0,doneSession INTEGER DEFAULT 0,flagDone INTEGER DEFAULT 0,transactionID TEXT DEFAULT NULL,allowTransfer INTEGER DEFAULT 1,promotionID INTEGER DEFAULT 0,info TEXT DEFAULT NULL,notes TEXT DEFAULT NULL,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,flag INTEGER DEFAULT 0)",
			"CREATE INDEX OPLATA_DATE ON OPLATA (payDate)",
			"CREATE TABLE PAY_TYPE (typeID INTEGER UNIQUE NOT NULL, payName TEXT NOT NULL,paySum REAL NOT NULL DEFAULT 0,cntSession INTEGER DEFAULT 0,allowTransfer INTEGER DEFAULT 1,notes TEXT DEFAULT NULL,hidden INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,userID INTEGER DEFAULT 0,flag INTEGER DEFAULT 0)",
			//Занятия
			"CREATE TABLE LESSONS (lessonID INTEGER UNIQUE NOT NULL, grpLessonID INTEGER DEFAULT 0,lessonDate NUMERIC DEFAULT 0,lessonTime TEXT DEFAULT NULL,timeHash INTEGER DEFAULT 0,bassID INTEGER DEFAULT 0,clientID INTEGER DEFAULT 0,trainerID INTEGER DEFAULT 0,payID INTEGER DEFAULT 0,flagDone INTEGER DEFAULT 0,flagReserve INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,lessonNum INTEGER DEFAULT 0,lessonPaid INTEGER DEFAULT 0,inviteSent INTEGER DEFAULT 0,doneSum REAL NOT NULL DEFAULT 0,userID INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,notes TEXT DEFAULT NULL)",
			"CREATE INDEX LESSONS_DATE ON LESSONS (lessonDate, timeHash)",
			"CREATE INDEX LESSONS_CLIENT ON LESSONS (clientID )",
			"CREATE INDEX LESSONS_FLAG ON LESSONS (flag)",
			"CREATE TABLE LESSONS_TEMPL (templID INTEGER UNIQUE NOT NULL, bassID INTEGER DEFAULT 0,weekDay INTEGER DEFAULT 0,timeBeg TEXT DEFAULT NULL,userID INTEGER DEFAULT 0,changeVer INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,info TEXT DEFAULT NULL)"
		};
		// Executes the schema array, with each string holding exactly one statement as execSQL
		// requires.
		for (String query : queries) db.execSQL(query);
		 db.execSQL("CREATE TABLE LESSON_TRAINER_DONE (templ_date INTEGER DEFAULT 0 , trainerID INTEGER DEFAULT 0)");
		 // The unique index makes the pair (templ_date, trainerID) a key, so inserting the same
		 // pair twice fails with a constraint error rather than adding a second row.
		 db.execSQL("CREATE UNIQUE INDEX Main_Index ON LESSON_TRAINER_DONE (templ_date, trainerID)");
		//Логи опарций пользователя
		 db.execSQL("CREATE TABLE LOG ( logdate DATETIME DEFAULT CURRENT_TIMESTAMP, bassID INTEGER DEFAULT 0,opType INTEGER DEFAULT 0,docID INTEGER DEFAULT 0,value REAL NOT NULL DEFAULT 0,manager TEXT DEFAULT NULL,info TEXT DEFAULT NULL)");
		//Заполняем начальное время системы 
		 db.execSQL("INSERT INTO SYSTEM (param_id,param_value) VALUES (1,'" + ( new java.util.Date().getTime() ) + "')");
		//Вставляем тренеров
		String[] trainers={
			"INSERT INTO TRAINERS (trainerID,fullname,family,fname,sname,phone,birth,addr,notes ) VALUES (1,'Соколова Ирина В','Соколова','Ирина','Викторовна','+70000000001','19900302','адрес тренера 1','тут какието заметки'),(2,'Морозова Елена Сергеевна','Морозова','Елена','Сергеевна','+70000000001','19791026','адрес тренера 2','тут какието заметки')",
		};
		// Seed rows are given explicit trainerID values 1 and 2. Columns left out, such as the
		// salary and bonus fields, take their NOT NULL DEFAULT 0 values.
		for (String query : trainers) db.execSQL(query);
		//Вставляем клиентов
		String[] clients={
			"INSERT INTO CLIENTS (clientID,fullname,family,fname,phone1,addr,name2,birth1,spravka_end ) VALUES (1,'Лебедева Ирина','Лебедева','Ирина','+70000000002','адрес клиента 1','Елена Андреевна','20150820',NULL),(2,'Орлова Аня','Орлова','Аня','+70000000001','адрес клиента 2','Денис Павлович','20150421','20200725'),(3,'Зайцев Олег','Зайцев','Олег','+7000000003','адрес клиента 2','','20080501','20200725'),(4,'Новикова Вера','Новикова','Вера','+70000000004','адрес клиента 2','Артём и Светлана','20131217','20200725'),(5,'Белова Нина','Белова','Нина','+70000000001','адрес клиента 3','Светлана Романовна','20170220','20200720')",
		};
		// Five seed clients with ids 1 to 5 are inserted in one multi-row statement. The first
		// client's spravka_end is explicitly NULL, so readers of that column must allow for null.
		for (String query : clients) db.execSQL(query);
		//Типы оплат
		String[] paytypes={"INSERT INTO PAY_TYPE (typeID,payName,paySum,cntSession,allowTransfer,notes ) VALUES (1,'Абонемент на месяц',1200,4,1,'примечания к абонементу'),(3,'Ознакомительное занятие',100,1,0,'для тех кто пришел впервые'),(2,'Разовый Абонемент',400,1,0,'')",};
		// Pay types are inserted with ids 1, 3, 2 in that order. Insertion order does not matter
		// to getPayTypeIds, which sorts by payName instead.
		for (String query : paytypes) db.execSQL(query);
		
		// Lesson templates for every weekday, 09:00 to 20:30 in 30 minute steps
		String[] templatesTime={
			
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (1,1,'09:00','09:00'),(2,2,'09:00','09:00'),(3,3,'09:00','09:00'),(4,4,'09:00','09:00'),(5,5,'09:00','09:00'),(6,6,'09:00','09:00'),(7,7,'09:00','09:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (8,1,'09:30','09:30'),(9,2,'09:30','09:30'),(10,3,'09:30','09:30'),(11,4,'09:30','09:30'),(12,5,'09:30','09:30'),(13,6,'09:30','09:30'),(14,7,'09:30','09:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (15,1,'10:00','10:00'),(16,2,'10:00','10:00'),(17,3,'10:00','10:00'),(18,4,'10:00','10:00'),(19,5,'10:00','10:00'),(20,6,'10:00','10:00'),(21,7,'10:00','10:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (22,1,'10:30','10:30'),(23,2,'10:30','10:30'),(24,3,'10:30','10:30'),(25,4,'10:30','10:30'),(26,5,'10:30','10:30'),(27,6,'10:30','10:30'),(28,7,'10:30','10:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (29,1,'11:00','11:00'),(30,2,'11:00','11:00'),(31,3,'11:00','11:00'),(32,4,'11:00','11:00'),(33,5,'11:00','11:00'),(34,6,'11:00','11:00'),(35,7,'11:00','11:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (36,1,'11:30','11:30'),(37,2,'11:30','11:30'),(38,3,'11:30','11:30'),(39,4,'11:30','11:30'),(40,5,'11:30','11:30'),(41,6,'11:30','11:30'),(42,7,'11:30','11:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (43,1,'12:00','12:00'),(44,2,'12:00','12:00'),(45,3,'12:00','12:00'),(46,4,'12:00','12:00'),(47,5,'12:00','12:00'),(48,6,'12:00','12:00'),(49,7,'12:00','12:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (50,1,'12:30','12:30'),(51,2,'12:30','12:30'),(52,3,'12:30','12:30'),(53,4,'12:30','12:30'),(54,5,'12:30','12:30'),(55,6,'12:30','12:30'),(56,7,'12:30','12:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (57,1,'13:00','13:00'),(58,2,'13:00','13:00'),(59,3,'13:00','13:00'),(60,4,'13:00','13:00'),(61,5,'13:00','13:00'),(62,6,'13:00','13:00'),(63,7,'13:00','13:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (64,1,'13:30','13:30'),(65,2,'13:30','13:30'),(66,3,'13:30','13:30'),(67,4,'13:30','13:30'),(68,5,'13:30','13:30'),(69,6,'13:30','13:30'),(70,7,'13:30','13:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (71,1,'14:00','14:00'),(72,2,'14:00','14:00'),(73,3,'14:00','14:00'),(74,4,'14:00','14:00'),(75,5,'14:00','14:00'),(76,6,'14:00','14:00'),(77,7,'14:00','14:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (78,1,'14:30','14:30'),(79,2,'14:30','14:30'),(80,3,'14:30','14:30'),(81,4,'14:30','14:30'),(82,5,'14:30','14:30'),(83,6,'14:30','14:30'),(84,7,'14:30','14:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (85,1,'15:00','15:00'),(86,2,'15:00','15:00'),(87,3,'15:00','15:00'),(88,4,'15:00','15:00'),(89,5,'15:00','15:00'),(90,6,'15:00','15:00'),(91,7,'15:00','15:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (92,1,'15:30','15:30'),(93,2,'15:30','15:30'),(94,3,'15:30','15:30'),(95,4,'15:30','15:30'),(96,5,'15:30','15:30'),(97,6,'15:30','15:30'),(98,7,'15:30','15:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (99,1,'16:00','16:00'),(100,2,'16:00','16:00'),(101,3,'16:00','16:00'),(102,4,'16:00','16:00'),(103,5,'16:00','16:00'),(104,6,'16:00','16:00'),(105,7,'16:00','16:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (106,1,'16:30','16:30'),(107,2,'16:30','16:30'),(108,3,'16:30','16:30'),(109,4,'16:30','16:30'),(110,5,'16:30','16:30'),(111,6,'16:30','16:30'),(112,7,'16:30','16:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (113,1,'17:00','17:00'),(114,2,'17:00','17:00'),(115,3,'17:00','17:00'),(116,4,'17:00','17:00'),(117,5,'17:00','17:00'),(118,6,'17:00','17:00'),(119,7,'17:00','17:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (120,1,'17:30','17:30'),(121,2,'17:30','17:30'),(122,3,'17:30','17:30'),(123,4,'17:30','17:30'),(124,5,'17:30','17:30'),(125,6,'17:30','17:30'),(126,7,'17:30','17:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (127,1,'18:00','18:00'),(128,2,'18:00','18:00'),(129,3,'18:00','18:00'),(130,4,'18:00','18:00'),(131,5,'18:00','18:00'),(132,6,'18:00','18:00'),(133,7,'18:00','18:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (134,1,'18:30','18:30'),(135,2,'18:30','18:30'),(136,3,'18:30','18:30'),(137,4,'18:30','18:30'),(138,5,'18:30','18:30'),(139,6,'18:30','18:30'),(140,7,'18:30','18:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (141,1,'19:00','19:00'),(142,2,'19:00','19:00'),(143,3,'19:00','19:00'),(144,4,'19:00','19:00'),(145,5,'19:00','19:00'),(146,6,'19:00','19:00'),(147,7,'19:00','19:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (148,1,'19:30','19:30'),(149,2,'19:30','19:30'),(150,3,'19:30','19:30'),(151,4,'19:30','19:30'),(152,5,'19:30','19:30'),(153,6,'19:30','19:30'),(154,7,'19:30','19:30')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (155,1,'20:00','20:00'),(156,2,'20:00','20:00'),(157,3,'20:00','20:00'),(158,4,'20:00','20:00'),(159,5,'20:00','20:00'),(160,6,'20:00','20:00'),(161,7,'20:00','20:00')",
			"INSERT INTO LESSONS_TEMPL (templID,weekDay,timeBeg,info ) VALUES (162,1,'20:30','20:30'),(163,2,'20:30','20:30'),(164,3,'20:30','20:30'),(165,4,'20:30','20:30'),(166,5,'20:30','20:30'),(167,6,'20:30','20:30'),(168,7,'20:30','20:30')",
		};	
		// The 24 statements cover slots 09:00 through 20:30, and each statement inserts one row
		// per weekDay 1 to 7, giving 168 templates. Ids follow templID = slotIndex*7 + weekDay;
		// for example, 10:30 is slot 3, so Wednesday (3) gets 3*7+3 = 24. Times are zero-padded
		// "HH:MM", so ORDER BY timeBeg as text matches clock order. Since weekDay never takes the
		// value 0, getTemplateIds can use 0 to mean every day.
		for (String query : templatesTime) db.execSQL(query);
		
		// The single log row omits logdate, so its DEFAULT CURRENT_TIMESTAMP records when the
		// database was created.
		String[] InsertLog={
			"INSERT INTO LOG (bassID,opType,manager,info) VALUES (0,0,'','создание базы данных' )",
		};	
		for (String query : InsertLog) db.execSQL(query);
		
	}	
	
	
	
	/** Get lesson with id **/
	public final LessonData getLesson(int lessonID) {
	    // Id 0 is treated as "no lesson" and returns null without opening the database.
	    if (lessonID==0) return null;
		// On the very first call this may create and seed the whole database through onCreate.
		SQLiteDatabase db = this.getReadableDatabase();
	    if (db==null) return null;
		// The object is created before the query, so a nonzero id with no matching row still
		// returns a LessonData whose fields were never set from a row.
		LessonData lesson=new LessonData();
		// The column positions 0 to 10 used below follow this SELECT list. Adding or reordering a
		// column here means shifting every index that follows.
		Cursor c = db.rawQuery("SELECT lessonID,lessonDate,lessonTime,clientID,trainerID,payID,flagDone,lessonNum,notes,grpLessonID,doneSum FROM LESSONS WHERE lessonID = "+lessonID,null);
			try {
				// lessonID is UNIQUE, so at most one row can match, and a single moveToNext is
				// enough.
				if (c.moveToNext()){
					if (!c.isNull(0))lesson.lessonID=c.getInt(0);
					// lessonDate is taken as milliseconds since the epoch and formatted as
					// dd.MM.yyyy in the device's default time zone. For example, 0 gives
					// "01.01.1970" when the zone is UTC. The numeric dateLong is kept alongside
					// the formatted text.
					if (!c.isNull(1)) {	lesson.dateLong=c.getLong(1);	final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");	final Date date = new Date(); date.setTime(lesson.dateLong);		lesson.date=df.format(date);}			
					if (!c.isNull(2))lesson.time=c.getString(2);
					if (!c.isNull(3))lesson.clientID=c.getInt(3);
					if (!c.isNull(4))lesson.trainerID=c.getInt(4);
					if (!c.isNull(5))lesson.payID=c.getInt(5);
					if (!c.isNull(6))lesson.done=c.getInt(6);
					if (!c.isNull(7))lesson.lessonsNum=c.getInt(7);
					if (!c.isNull(8))lesson.notes=c.getString(8);
					if (!c.isNull(9))lesson.grpLessonID=c.getInt(9);
					// There is no null check on this column because doneSum is REAL NOT NULL
					// DEFAULT 0, so a row always carries a number here. getFloat narrows the
					// stored double.
					lesson.doneSum=c.getFloat(10);
            		
			    }
			}
			finally {
							// Closing in finally releases the cursor and the connection even if
							// copying a column throws. Because the connection is closed, the next
							// reader call reopens the database.
							c.close();
							db.close();
			}
	return lesson;
	
	}
	
	/** Get ids of all lessons ordered by date and time **/
	public final ArrayList getLessonIds() {
		// The raw list holds boxed Integer ids, and it stays empty when the database cannot be
		// opened or LESSONS has no rows.
		final ArrayList lessonIDs=new ArrayList();
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	if (db==null) return lessonIDs;
		// Sorts by lessonDate first and then by the lessonTime text. Lessons on the same date
		// appear in clock order only if their times share a zero-padded format.
		Cursor cursor = db.rawQuery("SELECT lessonID FROM LESSONS ORDER BY lessonDate, lessonTime;",null);
			try {
				        while (cursor.moveToNext()) {
				        	int lessonID=cursor.getInt(0);
						lessonIDs.add(lessonID); 
				        }
		    		}finally {
		            			cursor.close();
		            			db.close();
		    			}
		return lessonIDs;
	}
	

	
	/** Get template ids by weekday, all templates for 0 **/
	public final ArrayList getTemplateIds(Integer weekday) {
		final ArrayList lessonIDs=new ArrayList();
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	if (db==null) return lessonIDs;
	    	// The weekday value is concatenated into the SQL as a number. A null Integer would
	    	// produce "weekDay=null" here, but it then fails at the unboxing comparison on the
	    	// next line.
	    	String templateQuery=  "SELECT templID FROM LESSONS_TEMPL WHERE weekDay="+weekday+" ORDER BY timeBeg"; 
	    	// Comparing Integer with 0 unboxes the value, so passing null throws
	    	// NullPointerException. With 0, every weekday is returned, and ties at the same
	    	// timeBeg come back in no guaranteed order. For example, weekday 3 returns the 24 ids
	    	// 3, 10, 17, up to 164.
	    	if (weekday==0) templateQuery="SELECT templID FROM LESSONS_TEMPL ORDER BY timeBeg";
		Cursor cursor = db.rawQuery(templateQuery,null);
			try {
				        while (cursor.moveToNext()) {
				        	int lessonID=cursor.getInt(0);
						lessonIDs.add(lessonID); 
				        }
		    		}finally {
				        cursor.close();
				        db.close();
					}
		    return lessonIDs;
	}
	 
	/** Get time of template by template id **/
	public final String getTemplateTime(Integer templateID) {
		// Starts as an empty string, so both a database that cannot be opened and an unknown
		// templID return "" rather than null.
		String templateTime="";
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	if (db==null) return templateTime;
		Cursor cursor = db.rawQuery("SELECT timeBeg FROM LESSONS_TEMPL WHERE templID = "+templateID,null);
			try {
				 // templID is UNIQUE, so only the first row is read. For the seeded data, templID
				 // 10 yields "09:30".
				 if (cursor.moveToNext())
					 templateTime=cursor.getString(0);
		    		}finally {
				        cursor.close();
				        db.close();
					}
	return templateTime;
	}
	

	
	
	
	
	
	/** Get payment with id **/
	public final PaymentData getPayment(int payID) {
	    // As in getLesson, id 0 returns null before any database work.
	    if (payID==0) return null;
	    SQLiteDatabase db = this.getReadableDatabase();
	    if (db==null) return null;
		PaymentData payment=new PaymentData();
			 // The column positions 0 to 8 used below follow this SELECT list.
			 Cursor c = db.rawQuery("SELECT type, payDate, paySum, info, clientID, cntSession, allowTransfer, returnID, notes FROM OPLATA WHERE payID = "+payID, null);
			 try {
             if (c.moveToNext()){
            		 
            		// typeID has to be read before the sum, because the sign handling for the sum
            		// depends on it.
            		if (!c.isNull(0))payment.typeID=c.getInt(0);
            		if (!c.isNull(1)) {
            				// The stored payDate is read as a double and truncated to whole
            				// milliseconds, then formatted as dd.MM.yyyy in the default time zone.
            				double date=c.getDouble(1); 	final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
      				    	final Date date2 = new Date(); date2.setTime((long)date); payment.date=df.format(date2);	
            			} 	
					// For example, a stored sum of -400 with typeID -1 becomes the string "400.0".
					// The same -400 with any other type stays "-400.0". String.valueOf(double)
					// always adds the decimal part.
					if (!c.isNull(2)){
						// for type -1 a negative sum is shown as positive
						double sum=c.getDouble(2); if(payment.typeID==-1 && sum<0)sum=-sum; payment.sum= String.valueOf(sum);
					}
					if (!c.isNull(3))payment.info=c.getString(3);
					if (!c.isNull(4))payment.clientID=c.getInt(4);
					if (!c.isNull(5))payment.cntSessions=c.getInt(5);
					if (!c.isNull(6))payment.allowTransfer=c.getInt(6);
					// The table's returnID column is exposed to callers as refundPayID.
					if (!c.isNull(7))payment.refundPayID=c.getInt(7);
					if (!c.isNull(8))payment.notes=c.getString(8);
            		
				}
			 }finally {
				 c.close();
				 db.close();
			}


	// A nonzero id with no row returns a PaymentData whose fields were never set from a row, not
	// null.
	return payment;
	
	}

	
	/** Get payment types **/
	public final ArrayList getPayTypeIds() {
		final ArrayList payTypeIDs=new ArrayList();
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	if (db==null) return payTypeIDs;
		// The list is ordered by payName rather than by id. With the seed data, the order follows
		// the names and not the inserted ids 1, 3, 2.
		Cursor cursor = db.rawQuery("SELECT typeID FROM PAY_TYPE ORDER BY payName;",null);
			try {
				        while (cursor.moveToNext()) {
				        	int id=cursor.getInt(0); 
				        	payTypeIDs.add(id); 
				        }
		    		}finally {
		            			cursor.close();
		            			db.close();
		    			}
		return payTypeIDs;
	}

	/**
	 * Unlike getPayment, there is no check for id 0. A missing row, or a database that cannot be
	 * opened, gives a PaytypeData with default fields.
	 */
	public final PaytypeData getPayType(int payTypeID) {
			
			PaytypeData payType=new PaytypeData();
  		 	SQLiteDatabase db = this.getReadableDatabase();
		    if (db==null) return payType;
			// The column positions 0 to 4 used below follow this SELECT list. typeID is UNIQUE, so
			// at most one row is read.
			Cursor cursor = db.rawQuery("SELECT payName,paySum,cntSession,allowTransfer,notes FROM PAY_TYPE WHERE typeID = "+payTypeID,null);
			try {
		            if (cursor.moveToNext()) {
		            		if (!cursor.isNull(0))payType.name=cursor.getString(0);
		        			// The sum is converted to text through String.valueOf(double), so the
		        			// seeded 1200 becomes "1200.0".
		        			if (!cursor.isNull(1))payType.sum=String.valueOf(cursor.getDouble(1));
		        			if (!cursor.isNull(2))payType.cntSessions=cursor.getInt(2);
		        			if (!cursor.isNull(3))payType.allowTransfer=cursor.getInt(3);
		        			if (!cursor.isNull(4))payType.notes=cursor.getString(4);
		            }
			}  finally {
			    	// The finally block closes the cursor and the connection, just as every reader
			    	// above does.
			    	cursor.close();
			    	db.close();
			 }
			return payType;
	}
	
	
	
	
	
	/**
	 * Called when the stored version is lower than the one passed to the constructor.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the two versions. No table is altered, added or dropped, so an existing file
		// keeps the version 1 schema and data.
		Log.d("DEBUG","DB onUpgrade old:"+oldVersion+" new:"+newVersion);
	}
	
	

	
}
