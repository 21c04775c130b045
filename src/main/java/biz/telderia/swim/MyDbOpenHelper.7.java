package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemLesson;
import java.util.ArrayList;
import java.util.List;

/**
 * Database open, create, close etc...	
 */
public class MyDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Counts undeleted personal lessons (client type 0, grpLessonID 0) with flagDone=1, or
     * flagDone=2 when plus is set. Returns 0 without opening the database when trainer or date is
     * 0.
     */
    public int cntLessonDonePersonal(int trainrID, long tdate, boolean plus) {
		int res = 0;
		if (trainrID != 0 && tdate != 0) {
			SQLiteDatabase db = getReadableDatabase();
			StringBuilder sqlCnt = new StringBuilder();
			sqlCnt.append("SELECT count(lessonID) as cnt FROM ").append(
					"LESSONS as L INNER JOIN CLIENTS as C ON C.clientID=L.clientID ").append(
					"WHERE  L.lessonDate=").append(tdate).append(" AND L.flagDone=1 AND C.type=0 ").append("AND L.grpLessonID=0 ").append("AND L.deleted=0 AND L.trainerID = ").append(trainrID);
			if (plus) {
				// The plus branch discards the first query and builds the whole statement again.
				sqlCnt.delete(0, sqlCnt.length());
				sqlCnt
                    .append("SELECT count(lessonID) as cnt FROM LESSONS as L ").append("INNER JOIN CLIENTS as C ")
                    .append("ON C.clientID=L.clientID ").append("WHERE  L.lessonDate=").append(tdate).append(
                            " AND L.flagDone=2 AND C.type=0 ").append("AND L.grpLessonID=0")
                    .append(" AND L.deleted=0 AND L.trainerID = ").append(trainrID);
			}

			Cursor oplata = db.rawQuery(sqlCnt.toString(), null);
			try {

				if (oplata.moveToNext()) {
					res = oplata.getInt(0);
				}
			} finally {
				oplata.close();
			}
			db.close();
		}

		return res;


	}
	
	/**
	 * Counts lessons that belong to a group (grpLessonID not 0) for the trainer and date.
	 * flagDone=1 is counted by default, and flagDone=2 when plus is set.
	 */
	public int cntLessonDoneGroup(int trainrID, long tdate, boolean plus) {
		int res = 0;
		if (trainrID != 0 && tdate != 0) {
			SQLiteDatabase db = getReadableDatabase();
			StringBuilder sqlCnt = new StringBuilder();
			sqlCnt.append("SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=").append(tdate)
					.append(" AND flagDone=1 AND grpLessonID <> 0 AND trainerID = ")
					.append(trainrID);
			if (plus) {
				sqlCnt.delete(0, sqlCnt.length());
				sqlCnt.append("SELECT count(lessonID) as cnt FROM LESSONS WHERE lessonDate=").append(tdate)
						.append(" AND flagDone=2 AND grpLessonID <> 0 AND trainerID = ")
						.append(trainrID);
			}
			Cursor oplata = db.rawQuery(sqlCnt.toString(), null);
			try {
				if (oplata.moveToNext()) {
					res = oplata.getInt(0);
				}
			} finally {
				oplata.close();
			}
			db.close();
		}
		return res;
	}


	public Float getLessonSum(Integer lId) {
		Float res = 0.0f;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT doneSum FROM LESSONS WHERE lessonID = " + lId, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getFloat(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
		db.close();
		return res;
		
	}

	/**
	 * Returns -1 for id 0 or a missing row, so the caller can tell these apart from flagDone 0.
	 */
	public int getLessonDone(Integer lId) {
		int res = -1;
		if(lId == 0){
			return res;
		}
		SQLiteDatabase db = getReadableDatabase();
	   Cursor cur =  db.rawQuery("SELECT flagDone FROM LESSONS WHERE lessonID = " + lId, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getInt(0);
	   		     }
	   	    } finally {
	        	cur.close();
	     }
		db.close();
		return res;
	}

	
	
	public void setLessonInviteDone(Integer lId) {
		if(lId==0) return;
		execSQL("UPDATE LESSONS SET inviteSent=1 WHERE lessonID = "+lId);		
	}


	
	/**
	 * lessonID is always taken from the argument. When the row is missing or a column is NULL, the
	 * field keeps its default.
	 */
	public LessonItemLesson getLessonItem(Integer lId){
		SQLiteDatabase db = getReadableDatabase();

		LessonItemLesson li = new LessonItemLesson();
		li.lessonID = lId;
		Cursor cur =  db.rawQuery("SELECT clientID, trainerID, flagDone, " +
		                        "lessonNum, lessonPaid, inviteSent, lessonTime, payID FROM " +
		                        "LESSONS WHERE lessonID = "+lId, null);

		try{
	      	if(cur.moveToNext()){
	      		if(!cur.isNull(0)) li.clientID = cur.getInt(0);
	      		if(!cur.isNull(1)) li.trainerID = cur.getInt(1);
	      		if(!cur.isNull(2)) li.flagDone = cur.getInt(2);
	      		if(!cur.isNull(3)) li.lessonNum = cur.getInt(3);
	      		if(!cur.isNull(4)) li.lessonPaid = cur.getInt(4);
	      		if(!cur.isNull(5)) li.inviteSent = cur.getInt(5);
	      		if(!cur.isNull(6)) li.time = cur.getString(6);
				if(!cur.isNull(7)) li.paymentID = cur.getInt(7);
	      	     }
	      } finally {
	         	cur.close();  
	      }
		db.close();
		return li; 				
	}
	
	public LessonItemClient getLessonClient(Integer lId){
		SQLiteDatabase db = getReadableDatabase();

		LessonItemClient li = new LessonItemClient();
		li.lessonID = lId;
		Cursor cur =  db.rawQuery("SELECT lessonDate, lessonTime, trainerID, flagDone, lessonNum," +
		                        " lessonPaid FROM LESSONS WHERE lessonID = "+lId,null);
		try{
			if(cur.moveToNext()){
				if(!cur.isNull(0)) li.date = cur.getLong(0);
	      		if(!cur.isNull(1)) li.time = cur.getString(1);
	      		if(!cur.isNull(2)) li.trainerID = cur.getInt(2);
	      		if(!cur.isNull(3)) li.flagDone = cur.getInt(3);
	      		if(!cur.isNull(4)) li.lessonNum = cur.getInt(4);
	      		if(!cur.isNull(5)) li.lessonPaid = cur.getInt(5);
	      	     }
	      } finally {
         	cur.close();  
	      }
		db.close();
		return li; 				
	}


	
	
	/**
	 * The group row is the LESSONS row whose lessonID equals grpLessonID. It becomes 1 if at least
	 * one undeleted member has flagDone=1, otherwise 0. Members with flagDone=2 do not count here.
	 */
	public void updateLessonGroupDone(Integer grpLessonID) {
		if(grpLessonID==0) return;
		int flagDone = 0;
		SQLiteDatabase db = getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql
			.append("SELECT lessonID FROM LESSONS ")
			.append("WHERE deleted=0 AND grpLessonID=")
			.append(grpLessonID)
			.append(" AND flagDone=1");
		
		Cursor cur =  db.rawQuery(sql.toString(),null);
	   	try{
	   		if(cur.moveToNext()){
	   			flagDone=1;
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
	   	db.execSQL("UPDATE LESSONS SET flagDone=" + flagDone + ", changeVer=1 WHERE lessonID=" + grpLessonID);
		
		db.close();
	}

	
	
	/**
	 * Reads the payment of the undeleted lesson. When payID is 0, only the doneSession clamp at
	 * the end runs and the lesson's own flag stays unchanged.
	 */
	public void setLessonDone(Integer lId, int flag, double sum) {
		if(lId==0) return;
		
		SQLiteDatabase db = getWritableDatabase();
		int payID = 0;

		
		Cursor cur =  db.rawQuery("SELECT payID FROM LESSONS WHERE deleted=0 AND lessonID="+lId,null);
	   	try{
	   		if(cur.moveToNext()){
	   			payID = cur.getInt(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     }
	   	
		
	   	if(payID!=0){   		
	   		// The flag is written before the count below, so the recount of done lessons for this
	   		// payment already includes this lesson's new state.
	   		String s = "UPDATE LESSONS SET flagDone="+flag+", changeVer=1 WHERE lessonID="+lId;
	   		db.execSQL(s);
	   		
	   		int i = 0;
			cur =  db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE flagDone<>0 AND payID="+payID+" AND deleted=0",null);
		   	try{
		   		if(cur.moveToNext()){
		   			i = cur.getInt(0);
		   		     }
		   	    } finally { 
		        	cur.close(); 
		     }
		   	
		   	
			
			double d; 
			int cntS = 0;
			d = 0;
	
			cur =  db.rawQuery("SELECT cntSession, paySum FROM OPLATA WHERE payID="+payID,null);
		   	try{
		   		if(cur.moveToNext()){
		   			cntS = cur.getInt(0);
		   			d = cur.getDouble(1);
		   		     }
		   	    } finally { 
		        	cur.close(); 
		     }
	
		   	// Example: cntSession=10 and paySum=5000 give doneSum=500. With flag 2 and sum>0 the
		   	// given sum is used instead, and flag 0 resets doneSum to 0.
		   	if(flag!=0){
		   		
		   		if(flag==2 && sum > 0){
		   			d = sum;
		   		}else{
		   			// A payment with no sessions gets doneSum 0 rather than dividing by zero.
		   			if(cntS > 0){
		   				d /= cntS;
		   			}else{
		   				d = 0;
		   			}
		   		}
		   		db.execSQL("UPDATE LESSONS SET doneSum=" + d + ", changeVer=1 WHERE lessonID=" + lId);
		   	} else{
		   		db.execSQL("UPDATE LESSONS SET doneSum=0, changeVer=1 WHERE lessonID="+lId);
		   	}
		
	
			// doneSession is replaced by the fresh count, not incremented, so calling this twice
			// with the same flag gives the same result.
			db.execSQL("UPDATE OPLATA SET doneSession="+i+", changeVer=1 WHERE payID="+payID);
	   	}//~payID
   	
		// This runs on every OPLATA row, not just this payment, and clamps any negative counter to
		// 0.
		db.execSQL("UPDATE OPLATA SET doneSession=0 WHERE doneSession<0");
		
		db.close();
	}

	public Float getLessonGroupDoneSum(Integer grpLessonID) {
		Float res = 0.0f;  

		StringBuilder sql_query = new StringBuilder();
		sql_query.append("SELECT sum(doneSum) as aa FROM LESSONS WHERE grpLessonID=").append(grpLessonID);
		sql_query.append(" AND flagDone<>0").append(" AND deleted=0");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery(sql_query.toString(),null);
	   	try{
	   		while(cur.moveToNext()){
	   			res = cur.getFloat(0);
	   		     }
	   	    } finally { 
	        	cur.close(); 
	     	}
		db.close();
		return res;
	}



	
	public void deleteLesson(Integer lId){
		if(lId==0) return; 								//пустые ничего не делаем
		execSQL("UPDATE LESSONS SET deleted=1, changeVer=1 WHERE lessonID=" + lId);		
	}

	
	/**
	 * Clears client, payment and progress but leaves date, time and trainer, so the slot stays in
	 * the schedule.
	 */
	public void freeLesson(Integer lId){
		if(lId==0) return; 								//пустые ничего не делаем
		execSQL("UPDATE LESSONS SET clientID=0,payID=0,flagDone=0,lessonNum=0,lessonPaid=0,inviteSent=0,notes=NULL,changeVer=1 WHERE lessonID="+lId);		
	}

	public void clearLessonTrmplChanged(Integer tID){
		execSQL("UPDATE LESSONS_TEMPL SET changeVer=0 WHERE templID=" + tID);
	}

	/**
	 * Returns one template with changeVer>0, or 0 when none is pending. clearLessonTrmplChanged
	 * resets it, so repeated calls walk through all changed templates.
	 */
	public Integer getLessonTrmplChanged(){
		Integer tID = 0;
		
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT templID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
	   	try{
	   		while(cur.moveToNext()){
	   			tID = cur.getInt(0);
	   		}
	   	    } finally { 
	        	cur.close(); 
	     }
   	
		db.close();		
		return tID;
		
	}
	
	
	/**
	 * Returns 0 without writing when getMaxTemplateID is negative or time is empty. A tID of 0
	 * allocates max+1, e.g. max 7 gives 8. The render value is stored as changeVer.
	 */
	public int setLessonsTemplate(Integer tID, Integer wDay, String time,int render){
		int r = getMaxTemplateID();
		if (r<0) return 0;
	
		if(time==null || time.length()==0) return 0;
		
		SQLiteDatabase db = getWritableDatabase();
		
		if (tID==0){
			tID=++r;
		}
		
		// INSERT OR REPLACE removes a conflicting row before inserting, so columns not listed here
		// fall back to their defaults. That is why info is written again on the next line.
		db.execSQL("INSERT OR REPLACE INTO LESSONS_TEMPL (templID,weekDay,timeBeg,changeVer) VALUES ("+tID+","+wDay+",?,"+render+");", new Object[]{time});
		db.execSQL("UPDATE LESSONS_TEMPL SET info=? WHERE templID=" + tID, new Object[]{time});		
		db.close();
		return tID;
	}

	
	
	/**
	 * Day 0 means every weekday.
	 */
	public List<Integer> getLessonsTemplates(Integer day){
		List<Integer> ll = new ArrayList<Integer>();

		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT templID FROM LESSONS_TEMPL WHERE weekDay=" + day + " AND deleted=0 ORDER BY timeBeg";
		if(day == 0){
			sql = "SELECT templID FROM LESSONS_TEMPL WHERE deleted=0 " +
                  "ORDER BY timeBeg";
		}
		Cursor cur =  db.rawQuery(sql, null);
		try{
			while(cur.moveToNext()){
				ll.add(cur.getInt(0));
			}
		} finally {
			cur.close();
	   	}
		db.close();
		return ll;
	}

	/**
	 * field is placed into the SQL as a column name. Returns null for a NULL value, a missing row
	 * or a type other than text, integer or float.
	 */
	public String getLessonTemplateField(int id, String field){
		
		SQLiteDatabase db = getReadableDatabase();
		String res = null;
	   Cursor cur =  db.rawQuery("SELECT "+field+" FROM LESSONS_TEMPL WHERE templID = "+id,null);
	   try{
		if(cur.moveToNext()){
	   		if(!cur.isNull(0)){
	   			int t = cur.getType(0);
	   			if(t==Cursor.FIELD_TYPE_STRING) res = cur.getString(0);
	   			if(t==Cursor.FIELD_TYPE_INTEGER) res = Integer.valueOf(cur.getInt(0)).toString();
	   			if(t==Cursor.FIELD_TYPE_FLOAT) res = Float.valueOf(cur.getFloat(0)).toString();	   			
	   		} else{
	   			res = null;
	   		}
	   	}
   	    } finally { 
        	cur.close();  
     	}
		
		db.close();
		return res;				
	}

	
	public String getLessonTemplateInfo(Integer id){
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
	   Cursor cur =  db.rawQuery("SELECT info FROM LESSONS_TEMPL WHERE templID = " + id, null);
	   try{
		if(cur.moveToNext()){
			res = cur.getString(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	public String getLessonTemplateBeg(Integer id){
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
	   Cursor cur =  db.rawQuery("SELECT timeBeg FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getString(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public Integer getLessonTemplateDeleted(Integer id){
		SQLiteDatabase db = getReadableDatabase();
		Integer res = 0;
	   Cursor cur =  db.rawQuery("SELECT deleted FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getInt(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public Integer getLessonTemplateWeekday(Integer id){
		SQLiteDatabase db = getReadableDatabase();
		Integer res = 0;
	   Cursor cur =  db.rawQuery("SELECT weekDay FROM LESSONS_TEMPL WHERE templID = " + id,null);
	   try{
		if(cur.moveToNext()){
			res = cur.getInt(0);	   			
	   	}
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;				
	}

	
	public void deleteLessonTemplate(Integer tID){
		execSQL("UPDATE LESSONS_TEMPL SET deleted=1, changeVer=1 WHERE templID=" + tID);
	}



	
	public void setLessonTrainerDONE(long date, Integer trID){
		execSQL("INSERT OR REPLACE INTO LESSON_TRAINER_DONE (templ_date,trainerID) VALUES ("+date+","+trID+")");		
	}

	/**
	 * Done marks are removed from this date onward, but empty slots (clientID=0) are soft-deleted
	 * only on exactly this date.
	 */
	public void clearLessonTrainerDONE(long date, Integer trID){
		execSQL("DELETE FROM LESSON_TRAINER_DONE WHERE trainerID="+trID+" AND templ_date>="+date);	
		execSQL("UPDATE LESSONS SET deleted=1,changeVer=1 WHERE clientID=0 AND trainerID="+trID+" AND lessonDate="+date);	
	}

	

	
	/**
	 * True when a done mark exists for exactly this date and trainer.
	 */
	public boolean isLessonTrainerDONE(long date, Integer trID){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur =  db.rawQuery("SELECT templ_date FROM LESSON_TRAINER_DONE WHERE templ_date="+date+" AND trainerID="+trID,null);
		boolean res;
		try{
			res = cur.moveToNext();
   	    } finally { 
        	cur.close();  
     	}		
		db.close();
		return res;
	}

	


	
	/**
	 * Both bounds are needed to filter, otherwise the whole log is returned. BETWEEN compares the
	 * text from datetime(), formatted 'YYYY-MM-DD HH:MM:SS'. An end bound of '2020-01-31' would
	 * therefore leave out every time on that day. The newest rows come first.
	 */
	public List<Integer> getLogList(String begDate, String endDate){
		List<Integer> ll = new ArrayList<Integer>();
		
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuilder sb = new StringBuilder();
		String[] args = null;
		
		if(begDate.length()>0 && endDate.length()>0){
			
			sb.append("SELECT ROWID FROM LOG WHERE datetime(");
			sb.append("logdate");
			sb.append(", 'localtime') BETWEEN ? AND ? ORDER BY ROWID desc");
			args = new String[]{begDate, endDate};
		}else{
			sb.append("SELECT ROWID FROM LOG ORDER BY ROWID desc");			
		}
		
		Cursor cur = db.rawQuery(sb.toString(),args);
		try{
	   	while(cur.moveToNext()){
	   		ll.add(cur.getInt(0));
	   	}
		} finally { 
		   	cur.close(); 
		}
		db.close();		
		return ll;
	}


	
	public ItemLog getLogItem(int rdID){
		ItemLog it = new ItemLog();
		
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder s = new StringBuilder();
		s.append("SELECT datetime(");
		s.append("logdate");
		s.append(", 'localtime'),opType,docID,value,manager,info FROM LOG WHERE ROWID = ");
		s.append(rdID);
		
		Cursor cur = db.rawQuery(s.toString(),null);

		try{
	   	if(cur.moveToNext()){
	   		if(!cur.isNull(0)) it.setDate(cur.getString(0));
	   		if(!cur.isNull(3)){
	   			cur.getDouble(3);
	   			it.setValue(cur.getDouble(3));
	   		}
	   		if(!cur.isNull(4)) it.setManager(cur.getString(4));
	   		if(!cur.isNull(5)) it.setInfo(cur.getString(5));
	   	}
		} finally { 
		   	cur.close(); 
		}
		db.close();		
		return it;
	}

	
	
	public void tempContactsClear(){
		execSQL("DROP TABLE IF EXISTS TMP_CONTACTS");
	}	
	/**
	 * Call tempContactsClear first. The index statement has no IF NOT EXISTS, so a second call on
	 * an existing table throws.
	 */
	public void tempContactsCreate(){
		execSQL("CREATE TABLE IF NOT EXISTS TMP_CONTACTS (name TEXT UNIQUE NOT NULL, phone TEXT DEFAULT NULL, flag INTEGER DEFAULT 0)");
		execSQL("CREATE INDEX CONTACT_NAME ON TMP_CONTACTS (name)");		
	}
	/**
	 * name is UNIQUE NOT NULL, so adding a duplicate name makes execSQL throw. String.valueOf
	 * turns a null argument into the text 'null'.
	 */
	public void tempContactsAdd(String name, String phone){
		StringBuilder s = new StringBuilder();
		s.append("INSERT INTO ");
		s.append("TMP_CONTACTS");
		s.append(" (");
		s.append("name");
		s.append(", ");
		s.append("phone");
		s.append(" ) VALUES ('");
		// quotes are doubled so that names like O'Neil stay inside the literal
		s.append(String.valueOf(name).replace("'", "''"));
		s.append("','");
		s.append(String.valueOf(phone).replace("'", "''"));
		s.append("')");
		execSQL(s.toString());
	}
	
	public Integer tempContactsCount() {
		int count = 0;		
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder s = new StringBuilder();
		s.append("SELECT count(*) as cnt FROM ");
		s.append("TMP_CONTACTS");
		Cursor cur =  db.rawQuery(s.toString(),null);
		try{
			if(cur.moveToNext()){
				count=cur.getInt(0);
			}
	    } finally { 
	        	cur.close(); 
	         }	
		
		db.close();		
		return count;		
	}
	
	
	/**
	 * Flags are reset on every call, then a row is marked if either name or phone contains the
	 * filter. The filter is bound as a parameter, and the doubled % matches the same as a single
	 * one.
	 */
	public List<Integer> tempContactsList(String filter) {
		List<Integer> ll = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL("UPDATE TMP_CONTACTS SET flag=0");
		String sql;
		if(filter!=null && filter.length()>0){

			String s1 = "UPDATE TMP_CONTACTS SET flag=1 WHERE name LIKE ?";
			String s2 = "UPDATE TMP_CONTACTS SET flag=1 WHERE phone LIKE ?";
			
			db.execSQL(s1, new Object[]{"%%" + filter + "%%"});
			db.execSQL(s2, new Object[]{"%%" + filter + "%%"});

			sql = "SELECT ROWID FROM TMP_CONTACTS WHERE flag=1 ORDER BY name";			
		}else{
			sql = "SELECT ROWID FROM TMP_CONTACTS ORDER BY name";
		}
		
		Cursor cur =  db.rawQuery(sql,null);
	   	try{
	   		while(cur.moveToNext()){
	   			ll.add(cur.getInt(0));
	   		}
	   	    } finally {
	        	cur.close(); 
	     }	
		db.close();		
		return ll;
	}

	
	
	/**
	 * Returns an empty string when no row has this ROWID. The ids come from tempContactsList.
	 */
	public String tempContacteName(Integer rdID){
		String res = "";
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cur =  db.rawQuery("SELECT name FROM TMP_CONTACTS WHERE ROWID = " + rdID, null);
	   	try{
	   		if(cur.moveToNext()){
	   			res = cur.getString(0);
	   		     }
	   	    } finally { cur.close(); }	
		db.close();
		return res;
	}

	
	public String tempContactePhone(Integer rdID){
		String res = "";
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuilder s = new StringBuilder();
		s.append("SELECT phone FROM ");
		s.append("TMP_CONTACTS");
		s.append(" WHERE ROWID = ");
		s.append(rdID);
		Cursor cur =  db.rawQuery(s.toString(), null);
		try{
	   	if(cur.moveToNext()){
	   		res = cur.getString(0);
	   	}
		} finally { cur.close(); }	
		db.close();
		return res;
	}

	private void createDatabase(){
	}

	private void initialize(){
	}

	protected void migrateV2toV3(SQLiteDatabase database){
	}

	public void setAlertBirth2(){
	}



}
