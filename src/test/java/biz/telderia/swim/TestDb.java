package biz.telderia.swim;

import android.database.Cursor;

import app.data.AppDatabase;

import org.robolectric.RuntimeEnvironment;

/** Runs a statement on, or reads one value of, the app's database in a test. */
public final class TestDb {

  public static void sql(String statement) {
    AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
    db.execute(statement);
    db.close();
  }

  public static String value(String query) {
    AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
    Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
    String value = cursor.moveToNext() ? cursor.getString(0) : null;
    cursor.close();
    db.close();
    return value;
  }
}
