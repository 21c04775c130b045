/*
 * Checks the backup screen's round trip through an XML file in the app's external files dir. The
 * export test grants the storage permission by hand, waits for the export thread, and checks that
 * every table appears in the file. It then snapshots the rows, changes them, and restores the file
 * to get the snapshot back. The damage test restores a truncated file and expects the rows
 * unchanged and an error file written.
 */
package biz.telderia.swim;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import app.data.AppDatabase;
import biz.telderia.swim.model.PaymentData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

  private static final String[] TABLES = {"TRAINERS", "TRAINER_SALARY", "CLIENTS", "CLIENT_GRP", "USERS", "OPLATA",
      "PAY_TYPE", "LESSONS", "LESSONS_TEMPL"};
  /**
   * Permission results handed to onRequestPermissionsResult, granting each requested permission.
   */
  private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

  private RestoreActivity activity;
  private AppDatabase db;

  @Before
  public void setUp() {
    // Marks external storage as mounted so the activity's storage paths are usable.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
    db = new AppDatabase(activity);
    PaymentData payment = new PaymentData();
    payment.clientID = 1;
    payment.date = "15.12.2026";
    payment.sum = "4500.5";
    payment.cntSessions = 8;
    // The apostrophe in info is checked in the export, where it appears as a backtick.
    payment.info = "Абонемент O'Neil";
    db.savePayment(0, payment, 1);
  }

  @Test
  public void exportWritesEveryTableAndRestoreBringsTheRowsBack() throws Exception {
    activity.findViewById(R.id.btnExport).performClick();
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // Robolectric shows no permission dialog, so the grant is delivered by calling the callback
    // directly with request code 1, the export's code.
    activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions, GRANTED);
    // Waits until serializer is cleared, which the test takes as the end of the export: at most
    // 6000 rounds of 10 ms sleep and 200 ms of looper time.
    for (int i = 0; i < 6000 && activity.serializer != null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }
    File backup = new File(activity.getExternalFilesDir(null),
        "backup_swim" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".xml");
    String xml = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
    for (String table : TABLES) {
      // A table with no rows may be written as an empty element, so either form counts.
      assertTrue(table, xml.contains("<" + table + ">") || xml.contains("<" + table + " />"));
    }
    assertTrue(xml.contains("Абонемент O`Neil"));
    // The snapshot is taken after the export so that it matches the file's content.
    String exported = dump();

    // Both changes make the dump differ, so equality after the restore shows that the import
    // rewrote the rows.
    db.execute("UPDATE CLIENTS SET family='Другая'");
    db.execute("DELETE FROM OPLATA");
    assertNotEquals(exported, dump());

    restore(backup.getName());
    assertEquals(exported, dump());
  }

  @Test
  public void aDamagedFileIsLoggedAndLeavesTheDatabase() throws Exception {
    File damaged = new File(activity.getExternalFilesDir(null), "damaged.xml");
    // The XML stops inside a record, so the parser fails before reaching the end.
    Files.write(damaged.toPath(), "<swim_manager version=\"1\"><CLIENTS><record><clientID>1".getBytes(StandardCharsets.UTF_8));
    String before = dump();

    restore(damaged.getName());

    assertEquals(before, dump());
    assertTrue(new File(activity.getExternalFilesDir(null), "error_swim.txt").exists());
  }

  private void restore(String fileName) {
    activity.findViewById(R.id.btnRestore).performClick();
    // Request code 2 delivers the grant to the restore path, which fills backupFiles and the list.
    activity.onRequestPermissionsResult(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions, GRANTED);
    ListView list = activity.findViewById(R.id.listFiles);
    for (int i = 0; i < activity.backupFiles.length; i++) {
      if (activity.backupFiles[i].getName().equals(fileName)) {
        // Clicking the matching row picks the file that the import reads; if no name matches,
        // nothing is chosen.
        list.performItemClick(null, i, i);
      }
    }
    activity.OnPressImport(null);
  }

  /** Every row of the backed-up tables, but the upload flag that a restore sets on purpose. */
  private String dump() {
    StringBuilder text = new StringBuilder();
    for (String table : TABLES) {
      // ORDER BY 1 sorts on the first column, so row order does not depend on insertion order.
      Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM " + table + " ORDER BY 1", null);
      while (cursor.moveToNext()) {
        for (int c = 0; c < cursor.getColumnCount(); c++) {
          // changeVer is left out because a restore sets it on the restored rows.
          if (!cursor.getColumnName(c).equals("changeVer")) {
            text.append(cursor.getColumnName(c)).append('=')
                .append(cursor.getType(c) == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(c) : cursor.getString(c)).append(' ');
          }
        }
        text.append('\n');
      }
      cursor.close();
    }
    return text.toString();
  }
}
