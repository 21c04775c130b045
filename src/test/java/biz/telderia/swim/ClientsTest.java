package biz.telderia.swim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import app.data.AppDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

  /** Stands in for the phone's contacts provider: keeps what is inserted. */
  public static class ContactsStandIn extends ContentProvider {
    static final List<ContentValues> inserted = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) {
      inserted.add(values);
      return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
    }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  private static void sql(String sql) {
    AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
    db.execute(sql);
    db.close();
  }

  private static String value(String sql) {
    AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
    SQLiteDatabase d = db.getReadableDatabase();
    Cursor c = d.rawQuery(sql, null);
    String v = c.moveToFirst() ? c.getString(0) : null;
    c.close();
    db.close();
    return v;
  }

  /** ClientDetails as ClientListActivity.openItem starts it for a stored client. */
  private static ClientDetails details(int clientId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientDetails.class);
    intent.putExtra("keyItemID", clientId);
    return Robolectric.buildActivity(ClientDetails.class, intent).setup().get();
  }

  @Test
  public void editSavesAndEmptySurnameIsRefused() {
    ClientDetails card = details(3);
    assertEquals("Морозов", ((EditText) card.findViewById(R.id.editFamily)).getText().toString());
    ((EditText) card.findViewById(R.id.editPhone1)).setText("+79990001122");
    card.findViewById(R.id.btnSave).performClick();
    assertTrue(card.isFinishing());
    assertEquals("+79990001122", value("SELECT phone1 FROM CLIENTS WHERE clientID=3"));

    card = details(4);
    ((EditText) card.findViewById(R.id.editFamily)).setText("");
    card.findViewById(R.id.btnSave).performClick();
    assertFalse(card.isFinishing());
    assertEquals("Лебедева", value("SELECT family FROM CLIENTS WHERE clientID=4"));
  }

  @Test
  public void deleteIsRefusedWhileLessonsOrPaymentsExist() {
    sql("INSERT INTO LESSONS (lessonID, clientID, lessonTime) VALUES (1, 1, '09:00')");
    sql("INSERT INTO OPLATA (payID, clientID, paySum) VALUES (1, 2, 1000)");
    for (int id = 1; id <= 2; id++) {
      ClientDetails card = details(id);
      card.findViewById(R.id.btnDelete).performClick();
      assertFalse(card.isFinishing());
      assertEquals("Невозможно удалить Клиента", ShadowToast.getTextOfLatestToast());
      assertEquals("0", value("SELECT deleted FROM CLIENTS WHERE clientID=" + id));
    }
    ClientDetails card = details(3);
    card.findViewById(R.id.btnDelete).performClick();
    assertTrue(card.isFinishing());
    assertEquals("1", value("SELECT deleted FROM CLIENTS WHERE clientID=3"));
  }

  @Test
  public void callAndWhatsAppStartWithTheClientsNumber() {
    ClientDetails card = details(1);
    card.onClickBtnPhone(null);
    Intent dial = shadowOf(card).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+70000000002", dial.getDataString());
    card.onClickBtnWhatsApp(null);
    Intent chat = shadowOf(card).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, chat.getAction());
    assertEquals("https://api.whatsapp.com/send?phone=+70000000002", chat.getDataString());
  }

  @Test
  public void exportWritesTheContact() {
    ContactsStandIn.inserted.clear();
    Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    ClientDetails card = details(2);
    assertTrue(shadowOf(card).clickMenuItem(R.id.action_export));
    String[] asked = shadowOf(card).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.WRITE_CONTACTS, asked[0]);
    card.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals(3, ContactsStandIn.inserted.size());
    assertEquals("Орлова Вера", ContactsStandIn.inserted.get(1).getAsString("data1"));
    assertEquals("+70000000001", ContactsStandIn.inserted.get(2).getAsString("data1"));
    assertEquals("Экспорт в Контакты завершен!", ShadowToast.getTextOfLatestToast());
  }
}
