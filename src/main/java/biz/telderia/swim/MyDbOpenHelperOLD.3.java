package biz.telderia.swim;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * SQLite helper for users, trainers, clients and their alert flags. Almost every method opens the
 * helper's database and closes it again before returning.
 */
public class MyDbOpenHelperOLD extends SQLiteOpenHelper
{

	//----выполнить простой SQL----
	public boolean execSQL(String sql)
	{
		// Null or empty SQL returns false without touching the database. An SQLException is logged
		// and also gives false.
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
		String[] cols = null;
		SQLiteDatabase db = this.getReadableDatabase( );		//получить ссылку на БД
		if (db==null) return null;
		// Names are read only when a row exists, so an empty table gives null even though it has
		// columns. table is concatenated into the SQL as is.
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
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yMMdd");
		String sToDay = df.format(toDay);

		//присваиваем нулевой флаг оповещения у всех клиентов, у кого он был 4 (не сбрасываем флаг "нет связи")
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -5");

		//присваиваем 4 флаг оповещения (справка просрочена)
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|4 WHERE spravka_end IS NOT NULL AND spravka_end<"+sToDay);
		db.close();
	}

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
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД
		
		Date toDay = new Date();

		// -9 is every bit except 8. The clear happens before the date step, so if parsing fails no
		// client keeps bit 8.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9");

		long lessonDate;
		Calendar c = Calendar.getInstance();		//сегодня
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			// Formatting and re-parsing with a day-only pattern drops the time of day, giving
			// local midnight today.
			lessonDate = sdf.parse(sdf.format(c.getTime())).getTime(); 		//сегодня 0:00:00 (0 часов 0 минут 0 сек)
		} catch (ParseException e) {
			e.printStackTrace();
			lessonDate = 0;
		}
		if (lessonDate==0) return;
		c.setTimeInMillis(lessonDate);
		// Adding a calendar day keeps local midnight across month ends and clock changes.
		// LESSONS.lessonDate must hold that exact midnight value in milliseconds, because the
		// match is by equality.
		c.add(Calendar.DAY_OF_MONTH, 1);
		long milli = c.getTimeInMillis();

		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|8 WHERE flagNeedContact=1 AND clientID IN (SELECT clientID FROM LESSONS WHERE lessonDate="+milli+")");
		db.close();
	}

	/**
	 * MIN/MAX over an empty table still returns one row holding NULL, which getInt reads as 0. So
	 * -1 means only that the database was unavailable. The same holds for the getMax*ID methods
	 * below.
	 */
	protected int getMinUserID()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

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
	 * The director is taken to be the user with the smallest userID.
	 */
	public boolean isDirector(int userID)
	{
		int directorID = getMinUserID();
		if (directorID==-1) return false;

		return (userID==directorID);
	}

	public String getDirectorEmail()
	{
		int directorID = getMinUserID();
		if (directorID==-1) return "";

		return getUserEmail(directorID);
	}

	public int getUserID(String userName)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		if (db==null) return -1;

		// Returns 0 when no user has this name. With duplicate names, the first row returned wins.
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

	public void setUser(int userID, String userName, int hash, String email)
	{
		// Read the max before opening the writable database here. getMaxUserID closes the helper's
		// shared instance, and calling it later would close the handle used below.
		int max = getMaxUserID();
		// A negative max only comes from an unavailable database. An empty table gives 0, so the
		// first user gets ID 1.
		if (max<0) return;
		
		if (email==null) email="";
		
		SQLiteDatabase db = this.getWritableDatabase();		//получить ссылку на БД
		// userID 0 means a new user with ID max+1. Any other value updates that row. The int hash
		// is stored as its decimal text.
		if (userID==0)
		{
			StringBuilder sb = new StringBuilder();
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
			sb.append(" WHERE userID = "); sb.append(userID);
			Log.d("DEBUG", sb.toString());
			db.execSQL(sb.toString(), new Object[]{String.valueOf(userName), email, String.valueOf(hash)});
		}
		db.close();
	}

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

	public String getUsersField(int userID, String field)
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

		// field is concatenated into the SQL, so it must be a column name of USERS. NULL or blob
		// values give null.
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
		// userID 0 is never deletable. Otherwise the user is deletable only when none of the five
		// tables below reference it. The first non-zero count stops the check.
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
	

	public String getUserName(Integer ID)
	{
		// ID is unboxed here, so a null ID throws NullPointerException. ID 0 gives "" without a
		// query.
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

	public void setUserHash(Integer ID, int hash)
	{
		execSQL("UPDATE USERS SET hash='"+hash+"' WHERE userID="+ID);
	}

	public void deleteUser(Integer ID)
	{
		execSQL("DELETE FROM USERS WHERE userID="+ID);
	}

	

	//----TRAINERS----
	
	//получить количество тренеров из БД
	public int getTrainerCount()
	{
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
		
		if (weekDay<0 || weekDay>7) return result;
		
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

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
		
		if (weekDay<1 || weekDay>7) return result;
		
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		if (db==null) return result;

		// Monday is the starting query, and cases 2..7 replace it. Only working trainers match, so
		// a non-working or unknown trainer gives "". A NULL column gives null.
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
		    if (c.moveToNext()) result = c.getString(0);
		} finally {
		    c.close();
		    db.close();
		}

		return result;
	}

	public String getTrainerPosition(Integer ID)
	{
	 	SQLiteDatabase db = this.getReadableDatabase();		//получить ссылку на БД
		// Gives "" when the database is unavailable, whereas the name and family getters give
		// null.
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


}
