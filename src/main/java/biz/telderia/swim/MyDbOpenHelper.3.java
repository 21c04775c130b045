package biz.telderia.swim;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Tables are checked in turn, and the first row with changeVer>0 ends the search. setUserHash
	 * and deleteUser set changeVer=1, so their rows count here.
	 */
	public Boolean hasChanges() {
		Boolean res = false;
		SQLiteDatabase db = getReadableDatabase();
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM USERS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM TRAINER_SALARY WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM CLIENTS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM CLIENT_GRP WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM OPLATA WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM PAY_TYPE WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM LESSONS WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		if (!res) {
			Cursor c = db.rawQuery("SELECT ROWID FROM LESSONS_TEMPL WHERE changeVer>0 LIMIT 1", null);
			try {
				if (c.moveToNext())
					res = true;
			} finally {
				c.close();
			}
		}
		db.close();
		return res;
	}

	public List<String> getColumnNames(String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		List<String> res = new ArrayList<>();

		// Column 1 of table_info is the column name. A table that does not exist gives an empty
		// list.
		Cursor temp = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getString(1));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	public void setAlertSpravka() {
		SQLiteDatabase db = getWritableDatabase();
		Date now = new Date();
		// A single "y" prints the full year, so nowstr is eight digits: year, then month, then
		// day. It goes into the SQL unquoted, so spravka_end must hold the same digits for the
		// numeric comparison to order correctly.
		String nowstr = new SimpleDateFormat("yMMdd").format(now);
		// -5 has every bit set except the one worth 4, so this clears only that bit on every
		// client before the next statement sets it again. For example, 7 & -5 = 3.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -5");
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|4 WHERE spravka_end IS NOT NULL AND spravka_end<" + nowstr);
		db.close();
	}

	public void setAlertBirthClient() {
		SQLiteDatabase db = getWritableDatabase();
		Date now = new Date();
		String nowstr = new SimpleDateFormat("MMdd").format(now);
		// -2 clears bit 1 on every client, so marks left from an earlier day drop before today's
		// birthdays are set.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -2");
		// substr counts from 1, so this takes characters 5 to 8 of birth1. birth1 must start with
		// a four-character year followed by month and day to match MMdd.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|1 WHERE birth1 IS NOT NULL AND substr(birth1,5,4)='" + nowstr
				+ "'");
		db.close();
	}

	public void setAlertNeedContact() {
		SQLiteDatabase db = getWritableDatabase();
		final Date now = new Date();
		// Bit 8 is cleared before anything can fail, so it stays cleared for every client even if
		// the method returns early below.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9");

		Calendar c = Calendar.getInstance();
		long curDate = 0;

		// strip the time of day from the current date
		try {
			// Formatting to a date-only pattern and parsing it back gives local midnight of today.
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			Date date = format.parse(format.format(c.getTime()));
			curDate = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// curDate is still 0 only when the parse failed.
		if (curDate == 0)
			return;

		c.setTimeInMillis(curDate);
		// Adding a calendar day rather than a fixed count of milliseconds keeps local midnight
		// when the UTC offset changes overnight.
		c.add(Calendar.DAY_OF_MONTH, 1);
		long tomorrowDate = c.getTimeInMillis();

		// This matches only lessons whose lessonDate holds the epoch milliseconds of local
		// midnight, the same value computed here.
		db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|8" +
				" WHERE flagNeedContact=1 AND clientID IN (SELECT clientID FROM LESSONS WHERE lessonDate=" + tomorrowDate + ")");
		db.close();
	}

	/**
	 * MIN and MAX with no grouping return exactly one row, so moveToFirst succeeds even on an
	 * empty table. -1 is returned only when no database or cursor is obtained.
	 */
	protected int getMinUserID() {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return -1;

		int minID = -1;
		Cursor cursor = db.query("USERS", new String[]{"MIN(userID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			minID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return minID;
	}

	protected int getMaxUserID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("USERS", new String[]{"MAX(userID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxTrainerID() {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return -1;

		int maxID = -1;
		Cursor cursor = db.query("TRAINERS", new String[]{"MAX(trainerID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxClientID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("CLIENTS", new String[]{"MAX(clientID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxPaytypeID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("PAY_TYPE", new String[]{"MAX(typeID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxSalaryID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("TRAINER_SALARY", new String[]{"MAX(salaryID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxPaymentID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("OPLATA", new String[]{"MAX(payID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxLessonID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("LESSONS", new String[]{"MAX(lessonID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	protected int getMaxTemplateID() {
		SQLiteDatabase db = getReadableDatabase();
		int maxID = -1;
		Cursor cursor = db.query("LESSONS_TEMPL", new String[]{"MAX(templID)"},
				null, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			maxID = cursor.getInt(0);
			cursor.close();
		}
		db.close();
		return maxID;
	}

	// the user with the lowest ID is the director
	public boolean isDirector(int userID) {
		int minID = getMinUserID();
		if (minID == -1)
			return false;
		return (userID == minID);
	}

	public String getDirectorEmail() {
		int minID = getMinUserID();
		if (minID == -1)
			return "";
		return getUserEmail(minID);
	}

	public int getUserID(String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT userID FROM USERS WHERE name = ?;",
				new String[]{String.valueOf(name)});

		// 0 is returned when no user has this name. If several users match, the first row returned
		// wins.
		int id = 0;
		if (cursor.moveToFirst())
			id = cursor.getInt(cursor.getColumnIndex("userID"));

		cursor.close();
		db.close();
		return id;
	}

	/**
	 * 0 means no changed user, so a changed user with ID 0 cannot be told apart from none.
	 */
	public Integer getUserChanged() {
		SQLiteDatabase db = getReadableDatabase();
		Integer val = 0;
		Cursor c = db.rawQuery("SELECT userID FROM USERS WHERE changeVer>0 LIMIT 1", null);
		try {
			if (c.moveToNext())
				val = c.getInt(0);
		} finally {
			c.close();
		}

		db.close();
		return val;
	}

	public Integer getTrainersChanged() {
		SQLiteDatabase db = getReadableDatabase();
		Integer val = 0;
		Cursor c = db.rawQuery("SELECT trainerID FROM TRAINERS WHERE changeVer>0 LIMIT 1", null);
		try {
			if (c.moveToNext())
				val = c.getInt(0);
		} finally {
			c.close();
		}

		db.close();
		return val;
	}

	public void clearUserChanged(Integer id) {
		execSQL("UPDATE USERS SET changeVer=0 WHERE userID=" + id);
	}

	/**
	 * A negative maxID stops the write. A new user takes the next ID, so maxID 7 gives 8.
	 */
	public void setUser(int id, String name, int hash, String email, int changeVer) {
		int maxID = getMaxUserID();
		if (maxID < 0)
			return;
		// id 0 means a new user
		if (id == 0)
			id = maxID + 1;

		if (email == null)
			email = "";

		SQLiteDatabase db = getWritableDatabase();
		// When a row conflicts, REPLACE deletes it and inserts a new one, so columns not listed
		// here take their defaults rather than keep their old values.
		db.execSQL("INSERT OR REPLACE INTO USERS (userID, name, email, hash, changeVer"
				+ " ) VALUES (?,?,?,?,?);",
				new Object[]{id, String.valueOf(name), email, String.valueOf(hash), changeVer});
		db.close();
	}

	public List<Integer> getUsers() {
		List<Integer> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor temp = db.rawQuery("SELECT userID FROM USERS WHERE deleted=0 ORDER BY userID;", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	/**
	 * FieldName is put into the SQL as given, so it must be a column of USERS. The result is null
	 * when the user is missing, the value is NULL or the value is a blob. Integers are read as
	 * 32-bit int.
	 */
	public String getUsersField(int userID, String FieldName) {
		SQLiteDatabase db = getReadableDatabase();
		String res = null;

		String sql = "SELECT " + FieldName + " FROM USERS WHERE userID = " + userID;
		Cursor temp = db.rawQuery(sql, null);
		try {
			if (temp.moveToNext() && !temp.isNull(0)) {
				int type = temp.getType(0);
				if (type == Cursor.FIELD_TYPE_STRING) {
					res = temp.getString(0);
				} else if (type == Cursor.FIELD_TYPE_INTEGER) {
					res = Integer.valueOf(temp.getInt(0)).toString();
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					res = Float.valueOf(temp.getFloat(0)).toString();
				}
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	// a user can be deleted only if no records refer to it
	public boolean canDeleteUser(int ID) {
		// ID 0 is never deletable. Each referencing table is checked in turn, and the first one
		// with a row returns false.
		if (ID == 0)
			return false;

		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM CLIENTS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM OPLATA WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM PAY_TYPE WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		temp = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE userID=" + ID, null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		if (cnt > 0) {
			db.close();
			return false;
		}

		db.close();
		return true;
	}

	public int getUsersCount() {
		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM USERS WHERE deleted=0", null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return cnt;
	}

	public String getUserName(Integer userID) {
		// ID 0 returns "" without querying.
		if (userID == 0)
			return "";

		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery(
				"SELECT name FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	public String getUserEmail(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery("SELECT email FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	public String getUserHash(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		String res = "";
		Cursor temp = db.rawQuery("SELECT hash FROM USERS WHERE userID = " + userID, null);
		try {
			if (temp.moveToNext()) {
				res = temp.getString(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	public void setUserHash(Integer userID, int hash) {
		execSQL("UPDATE USERS SET hash='" + hash + "', changeVer=1 WHERE userID=" + userID);
	}

	public void deleteUser(Integer userID) {
		// The row is kept with deleted=1, so getUsers and getUsersCount skip it while lookups by
		// ID still find it.
		execSQL("UPDATE USERS set deleted=1, changeVer=1 WHERE userID=" + userID);
	}

	public int getUserDeleted(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return 0;

		int res = 0;
		Cursor cursor = db.rawQuery(
				"SELECT deleted FROM USERS WHERE userID=" + userID, null);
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

	public int getUserEnabled(Integer userID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
			return 0;

		int res = 0;
		Cursor cursor = db.rawQuery(
				"SELECT enabled FROM USERS WHERE userID=" + userID, null);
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

	public int getTrainerCount() {
		SQLiteDatabase db = getReadableDatabase();
		int cnt = 0;
		Cursor temp = db.rawQuery("SELECT count(*) as cnt FROM TRAINERS WHERE deleted=0", null);
		try {
			if (temp.moveToNext()) {
				cnt = temp.getInt(0);
			}
		} finally {
			temp.close();
		}
		db.close();
		return cnt;
	}

	/**
	 * Trainers are ordered by fullname, whereas getUsers orders by userID.
	 */
	public List<Integer> getTrainers() {
		List<Integer> res = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor temp = db.rawQuery(
				"SELECT trainerID FROM TRAINERS WHERE deleted=0 ORDER BY fullname;", null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

	// day: 1 = Monday ... 7 = Sunday, 0 = any day
	public List<Integer> getTrainersForWeekDay(int day) {
		List<Integer> res = new ArrayList<>();
		String query = null;
		// Values outside 0 to 7 give an empty list. 0 takes the default branch and lists every
		// working, non-deleted trainer.
		if (day < 0 || day > 7)
			return res;

		SQLiteDatabase db = getReadableDatabase();
		switch (day) {
			case 1:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonMon NOT NULL";
				break;
			case 2:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonTue NOT NULL";
				break;
			case 3:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonWed NOT NULL";
				break;
			case 4:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonThr NOT NULL";
				break;
			case 5:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonFri NOT NULL";
				break;
			case 6:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSat NOT NULL";
				break;
			case 7:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0 AND lessonSun NOT NULL";
				break;
			default:
				query = "SELECT trainerID FROM TRAINERS WHERE flagWorking=1 AND deleted=0";
		}

		Cursor temp = db.rawQuery(query, null);
		try {
			while (temp.moveToNext()) {
				res.add(temp.getInt(0));
			}
		} finally {
			temp.close();
		}
		db.close();
		return res;
	}

}
