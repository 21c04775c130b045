/*
 * Robolectric tests of AppDatabase's first open. On a fresh install it creates seed rows and one
 * log entry. When a SwimDbHelper database already exists, it imports that data instead and marks
 * the imported rows with changeVer=1. Every assertion reads through a helper that returns the
 * first column of the first row as text.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

  /**
   * Returns null when the query yields no row, so a missing row is distinguishable from an empty
   * value. The finally block closes the cursor even if reading throws.
   */
  private static String query(SQLiteDatabase db, String sql) {
    Cursor cursor = db.rawQuery(sql, null);
    try {
      return cursor.moveToNext() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  @Test
  public void firstOpenCreatesTheSeedRows() {
    Context context = RuntimeEnvironment.getApplication();
    // The first getReadableDatabase call runs the helper's creation step, which is what fills the
    // seed data checked below.
    SQLiteDatabase db = new AppDatabase(context).getReadableDatabase();
    // group_concat over a subquery ordered by trainerID checks both the names and their order in a
    // single string.
    assertEquals("Иванова Анна С,Смирнова Ольга Викторовна",
        query(db, "SELECT group_concat(fullname) FROM (SELECT fullname FROM TRAINERS ORDER BY trainerID)"));
    assertEquals("5", query(db, "SELECT count(*) FROM CLIENTS"));
    assertEquals("Соколова Анна", query(db, "SELECT fullname FROM CLIENTS WHERE clientID=1"));
    assertEquals("3", query(db, "SELECT count(*) FROM PAY_TYPE"));
    assertEquals("168", query(db, "SELECT count(*) FROM LESSONS_TEMPL"));
    assertEquals("20:30", query(db, "SELECT timeBeg FROM LESSONS_TEMPL WHERE templID=168"));
    // The whole info column equals one text with no comma, so creation writes exactly that one log
    // entry.
    assertEquals("создание базы данных", query(db, "SELECT group_concat(info) FROM LOG"));
    db.close();
  }

  @Test
  public void firstOpenImportsAnOldDatabaseMarkedChanged() {
    Context context = RuntimeEnvironment.getApplication();
    // The old helper's database is filled and closed first, so AppDatabase finds it on its first
    // open and imports it instead of seeding.
    SwimDbHelper oldDb = new SwimDbHelper(context);
    SQLiteDatabase old = oldDb.getWritableDatabase();
    // Client 8 has deleted=1, and the assertion below expects it to be absent after the import.
    old.execSQL("INSERT INTO CLIENTS (clientID,fullname,family,fname,phone1,deleted) VALUES"
        + " (7,'Ткачёва Мария','Ткачёва','Мария','+70000000007',0),(8,'Удалённый','Удалённый','',NULL,1)");
    old.execSQL("INSERT INTO OPLATA (payID,payDate,type,clientID,paySum,cntSession,info) VALUES"
        + " (3,1700000000000,1,7,1200,4,'Абонемент на месяц')");
    old.execSQL("INSERT INTO LESSONS (lessonID,lessonDate,lessonTime,clientID,trainerID,payID) VALUES"
        + " (4,1700000000000,'10:00',7,2,3)");
    old.execSQL("INSERT INTO TRAINER_SALARY (salaryID,trainerID,payDate,salarySum,info) VALUES"
        + " (5,2,1700000000000,3000,'аванс')");
    old.execSQL("INSERT INTO CLIENT_GRP (groupID,clientID) VALUES (9,7),(9,1)");
    oldDb.close();

    SQLiteDatabase db = new AppDatabase(context).getReadableDatabase();
    // Trainer 2 keeps the old database's name and birth value, and the seed trainer family is
    // absent (checked below), so import replaces the seed rows.
    assertEquals("Морозова Елена Сергеевна|19791026", query(db, "SELECT fullname||'|'||birth FROM TRAINERS WHERE trainerID=2"));
    assertEquals("Ткачёва Мария|+70000000007|1",
        query(db, "SELECT fullname||'|'||phone1||'|'||changeVer FROM CLIENTS WHERE clientID=7"));
    assertEquals("0", query(db, "SELECT count(*) FROM CLIENTS WHERE clientID=8"));
    assertEquals("1,7", query(db, "SELECT group_concat(clientID) FROM (SELECT clientID FROM CLIENT_GRP WHERE groupID=9 AND deleted=0 ORDER BY clientID)"));
    // paySum comes back as "1200.0", showing it is stored as REAL, while cntSession stays the
    // integer 4.
    assertEquals("7|1200.0|4|1", query(db, "SELECT clientID||'|'||paySum||'|'||cntSession||'|'||changeVer FROM OPLATA WHERE payID=3"));
    assertEquals("7|3|10:00|1", query(db, "SELECT clientID||'|'||payID||'|'||lessonTime||'|'||changeVer FROM LESSONS WHERE lessonID=4"));
    assertEquals("2|3000.0|аванс|1", query(db, "SELECT trainerID||'|'||salarySum||'|'||info||'|'||changeVer FROM TRAINER_SALARY WHERE salaryID=5"));
    // Payment types and lesson templates carry changeVer=1 after an import, just like the copied
    // rows.
    assertEquals("3", query(db, "SELECT count(*) FROM PAY_TYPE WHERE changeVer=1"));
    assertEquals("168", query(db, "SELECT count(*) FROM LESSONS_TEMPL WHERE changeVer=1"));
    assertEquals("0", query(db, "SELECT count(*) FROM TRAINERS WHERE family='Иванова'"));
    // After an import the log holds only the import entry, not the creation entry.
    assertEquals("импорт данных из старой базы", query(db, "SELECT group_concat(info) FROM LOG"));
    db.close();
  }
}
