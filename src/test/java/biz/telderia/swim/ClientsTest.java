/*
 * Robolectric tests of the client screens: the list, the editable and read-only cards, the
 * new-client chooser, groups, single-pick mode, and contacts import and export. They work on the
 * seeded database through TestDb.sql and TestDb.value. Screens are started either from the intent
 * the previous screen recorded, or directly with a "keyItemID" extra. Results between activities
 * are passed by hand with receiveResult, using the picker's result code and intent. A provider
 * registered under ContactsContract.AUTHORITY answers the contacts queries and keeps the inserted
 * rows.
 */
package biz.telderia.swim;

import static biz.telderia.swim.TestDb.sql;
import static biz.telderia.swim.TestDb.value;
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
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

  /** Stands in for the phone's contacts provider: three contacts, and it keeps what is inserted. */
  public static class ContactsStandIn extends ContentProvider {
    /**
     * Static, so rows inserted through the provider instance stay visible to the test.
     * exportWritesTheContact clears the list first so counts start at zero.
     */
    static final List<ContentValues> inserted = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    /**
     * Queries on Contacts.CONTENT_URI return three fixed contacts, one of them without a phone.
     * Any other URI is answered as a phone lookup, where a[0] is the contact id: contact 1 gets
     * two numbers, contact 3 gets one, and any other id gets none.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
        c.addRow(new Object[] {"1", "Кузнецова Ольга", "1"});
        c.addRow(new Object[] {"2", "Без Телефона", "0"});
        c.addRow(new Object[] {"3", "Смирнов Иван", "1"});
        return c;
      }
      // "data2" and "data1" are the column names of ContactsContract's phone TYPE and NUMBER.
      // Contact 1 has a work number (type 3) and a mobile one (type 2).
      MatrixCursor c = new MatrixCursor(new String[] {"data2", "data1"});
      if (a[0].equals("1")) {
        c.addRow(new Object[] {3, "+7 900-000-00-00"});
        c.addRow(new Object[] {2, "+7 900-111-22-33"});
      } else if (a[0].equals("3")) {
        c.addRow(new Object[] {1, "8 900 222-33-44"});
      }
      return c;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) {
      inserted.add(values);
      // Returns the URI with the running count appended (the first insert gives ".../1"), so every
      // inserted row gets a distinct id.
      return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
    }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }



  /** The client list, started by MenuActivity's Clients button (the menu asks the stub licence server). */
  private static ActivityController<ClientListActivity> clientList() throws Exception {
    Stubs.start();
    // Makes AsyncTask work run at once on the calling thread, so the menu's background task
    // finishes during setup.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    ((ViewGroup) menu.findViewById(R.id.containerView)).getChildAt(0).performClick();
    return Robolectric.buildActivity(ClientListActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
  }

  private static RecyclerView rows(android.app.Activity activity) {
    RecyclerView list = activity.findViewById(R.id.recyclerView);
    // Measuring with unspecified specs and laying out over 1000×5000 pixels makes the RecyclerView
    // bind holders for its rows. Without this, findViewHolderForAdapterPosition returns null.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 5000);
    return list;
  }

  private static String rowText(android.app.Activity activity, int index) {
    // The row must be among the bound holders; a position past the laid-out area gives null and a
    // NullPointerException here.
    View row = rows(activity).findViewHolderForAdapterPosition(index).itemView;
    return ((TextView) row.findViewById(R.id.recyclerViewItemName)).getText().toString();
  }

  private static void tap(android.app.Activity activity, int index) {
    rows(activity).findViewHolderForAdapterPosition(index).itemView.performClick();
  }

  /** Starts the activity the given one started, with the intent it used. */
  private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails with a clear message if the screen started a different activity, before trying to
    // build it.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** ClientDetails as ClientListActivity.openItem starts it for a stored client. */
  private static ClientDetails details(int clientId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientDetails.class);
    intent.putExtra("keyItemID", clientId);
    return Robolectric.buildActivity(ClientDetails.class, intent).setup().get();
  }

  @Test
  public void editSavesAndEmptySurnameIsRefused() throws Exception {
    // Parsed in the default time zone; the stored value is compared below as an integer of the
    // same milliseconds.
    long stop = new SimpleDateFormat("dd.MM.yyyy").parse("01.06.2030").getTime();
    sql("UPDATE CLIENTS SET stopDateEnd=" + stop + " WHERE clientID=3"); // as a full download stores it
    ClientListActivity list = clientList().get();
    // A long press opens the editable ClientDetails card, while a tap opens ClientInfo. Row 1 is
    // client 3 in the list order.
    assertTrue(rows(list).findViewHolderForAdapterPosition(1).itemView.performLongClick());
    ClientDetails card = next(list, ClientDetails.class);
    assertEquals("Морозов", ((EditText) card.findViewById(R.id.editFamily)).getText().toString());
    ((EditText) card.findViewById(R.id.editPhone1)).setText("+79990001122");
    card.findViewById(R.id.btnSave).performClick();
    assertTrue(card.isFinishing());
    // The CAST keeps stopDateEnd in integer form, so a REAL rendering with ".0" cannot break the
    // comparison. The edit of phone1 must leave the date unchanged.
    assertEquals("+79990001122|" + stop, value("SELECT phone1||'|'||CAST(stopDateEnd AS INTEGER) FROM CLIENTS WHERE clientID=3"));

    // Client 4 is opened directly. Saving with an empty surname must keep the card open and leave
    // the stored surname as it was.
    card = details(4);
    ((EditText) card.findViewById(R.id.editFamily)).setText("");
    card.findViewById(R.id.btnSave).performClick();
    assertFalse(card.isFinishing());
    assertEquals("Лебедева", value("SELECT family FROM CLIENTS WHERE clientID=4"));
  }

  @Test
  public void deleteIsRefusedWhileLessonsOrPaymentsExist() {
    // Client 1 gets a lesson and client 2 a payment. Either one blocks deletion with the same
    // toast and leaves deleted=0.
    sql("INSERT INTO LESSONS (lessonID, clientID, lessonTime) VALUES (1, 1, '09:00')");
    sql("INSERT INTO OPLATA (payID, clientID, paySum) VALUES (1, 2, 1000)");
    for (int id = 1; id <= 2; id++) {
      ClientDetails card = details(id);
      card.findViewById(R.id.btnDelete).performClick();
      assertFalse(card.isFinishing());
      assertEquals("Невозможно удалить Клиента", ShadowToast.getTextOfLatestToast());
      assertEquals("0", value("SELECT deleted FROM CLIENTS WHERE clientID=" + id));
    }
    // Client 3 has neither a lesson nor a payment, so deletion succeeds as a soft delete: the row
    // stays with deleted=1.
    ClientDetails card = details(3);
    card.findViewById(R.id.btnDelete).performClick();
    assertTrue(card.isFinishing());
    assertEquals("1", value("SELECT deleted FROM CLIENTS WHERE clientID=3"));
  }

  @Test
  public void callAndWhatsAppStartWithTheClientsNumber() {
    ClientDetails card = details(1);
    // The handlers are called with a null View, which they accept because they read the number
    // from the loaded client.
    card.onClickBtnPhone(null);
    Intent dial = shadowOf(card).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // ACTION_DIAL only opens the dialer with the number filled in and places no call.
    assertEquals("tel:+70000000002", dial.getDataString());
    card.onClickBtnWhatsApp(null);
    Intent chat = shadowOf(card).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, chat.getAction());
    // The stored number goes into the WhatsApp URL unchanged, plus sign included.
    assertEquals("https://api.whatsapp.com/send?phone=+70000000002", chat.getDataString());
  }

  @Test
  public void exportWritesTheContact() {
    ContactsStandIn.inserted.clear();
    // Registers the provider class under the contacts authority, so ContentResolver calls from the
    // card reach it.
    Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    ClientDetails card = details(2);
    assertTrue(shadowOf(card).clickMenuItem(R.id.action_export));
    // Export first requests WRITE_CONTACTS. The result below grants two permissions, matching the
    // two entries in the request.
    String[] asked = shadowOf(card).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.WRITE_CONTACTS, asked[0]);
    card.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    // Three rows are inserted. In data1, the second carries the client's full name and the third
    // the phone number.
    assertEquals(3, ContactsStandIn.inserted.size());
    assertEquals("Орлова Вера", ContactsStandIn.inserted.get(1).getAsString("data1"));
    assertEquals("+70000000001", ContactsStandIn.inserted.get(2).getAsString("data1"));
    assertEquals("Экспорт в Контакты завершен!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void listShowsClientsSearchNarrowsAndHiddenOnlyWhenSet() throws Exception {
    ActivityController<ClientListActivity> controller = clientList();
    ClientListActivity list = controller.get();
    // All five seeded clients are listed in full-name order. New clients and groups later appear
    // at position 0 because their names sort first.
    assertEquals(5, rows(list).getAdapter().getItemCount());
    assertEquals("Лебедева Нина", rowText(list, 0));
    SearchView search = list.findViewById(R.id.searchView);
    // With submit set to false, only the query-text listener fires, so the list filters as the
    // user types.
    search.setQuery("Орл", false);
    assertEquals(1, rows(list).getAdapter().getItemCount());
    assertEquals("Орлова Вера", rowText(list, 0));
    sql("UPDATE CLIENTS SET fullname='Попова 0000000001' WHERE clientID=5"); // matches by name and by phone
    search.setQuery("0000000001", false);
    // "0000000001" matches client 5 by the renamed full name and client 2 by its phone, so two
    // rows remain.
    assertEquals(2, rows(list).getAdapter().getItemCount());
    search.setQuery("", false);

    // Ticking Hidden on the card saves at once with no Save press. Pausing and resuming the list
    // then reloads it without client 5.
    details(5).findViewById(R.id.checkBoxHidden).performClick();
    controller.pause().resume();
    assertEquals(4, rows(list).getAdapter().getItemCount());
    // The settings checkbox turns on showing hidden clients, so after the next resume client 5 is
    // back and the count is five.
    showHiddenInSettings();
    controller.pause().resume();
    assertEquals(5, rows(list).getAdapter().getItemCount());
  }

  private static void showHiddenInSettings() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.findViewById(R.id.checkBoxHidden).performClick();
  }

  @Test
  public void tapOpensTheClientCardWithItsFigures() throws Exception {
    // Payment 1 is 1000 for 8 lessons, and payment 2 is a refund of -100 linked to it by
    // returnID=1. The card's balance is their sum: 1000 - 100 = 900.0.
    sql("INSERT INTO OPLATA (payID, clientID, paySum, cntSession, type, info) VALUES (1, 2, 1000, 8, 0, 'Оплата')");
    sql("INSERT INTO OPLATA (payID, clientID, paySum, type, returnID, info) VALUES (2, 2, -100, -1, 1, 'Возврат')");
    ClientListActivity list = clientList().get();
    assertEquals("Орлова Вера", rowText(list, 2));
    tap(list, 2);
    ClientInfo card = next(list, ClientInfo.class);
    String info = ((TextView) card.findViewById(R.id.textInfo)).getText().toString();
    assertTrue(info, info.startsWith("Орлова Вера (21.04.2015)"));
    assertTrue(info, info.contains("тел: +70000000001"));
    assertTrue(info, info.contains("Баланс: 900.0"));
    // The payments table is HTML loaded into a WebView, and the shadow keeps the data of the last
    // loadDataWithBaseURL call.
    String table = shadowOf((android.webkit.WebView) card.findViewById(R.id.textPayments)).getLastLoadDataWithBaseURL().data;
    // The count column is rendered as done/total: 0/8 for the payment, and 0/0 for the refund,
    // which has no lesson count.
    assertTrue(table, table.contains("<td>1000.0</td><td>0/8</td><td>Оплата</td>"));
    assertTrue(table, table.contains("<td>-100.0</td><td>0/0</td><td>Возврат</td>"));
    card.onClickBtnPhone(null);
    assertEquals("tel:+70000000001", shadowOf(card).getNextStartedActivity().getDataString());
  }

  @Test
  public void newClientIsSavedThroughClientOptionsAndClientDetails() throws Exception {
    ActivityController<ClientListActivity> controller = clientList();
    ClientListActivity list = controller.get();
    // New starts ClientOptions for a result. peek leaves the intent in the queue, so next() can
    // still take it and build the screen.
    list.onPressNewButton(null);
    Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
    ClientOptions options = next(list, ClientOptions.class);
    options.onClickBtnClient(null);
    assertTrue(options.isFinishing());
    // Passing the options' result code back makes the list start ClientDetails for a single
    // client; the group button leads to ClientGroup instead.
    shadowOf(list).receiveResult(asked, shadowOf(options).getResultCode(), null);
    ClientDetails card = next(list, ClientDetails.class);
    ((EditText) card.findViewById(R.id.editFamily)).setText("Иванов");
    ((EditText) card.findViewById(R.id.editFName)).setText("Пётр");
    ((EditText) card.findViewById(R.id.editPhone1)).setText("+79995550000");
    card.findViewById(R.id.btnSave).performClick();
    assertTrue(card.isFinishing());
    assertEquals("+79995550000", value("SELECT phone1 FROM CLIENTS WHERE fullname='Иванов Пётр'"));
    controller.pause().resume();
    // Resuming reloads the list: five seeded clients plus the new one make six.
    assertEquals(6, rows(list).getAdapter().getItemCount());
    assertEquals("Иванов Пётр", rowText(list, 0));
  }

  @Test
  public void groupWithTwoPickedMembersIsSavedAndReopened() throws Exception {
    ActivityController<ClientListActivity> controller = clientList();
    ClientListActivity list = controller.get();
    list.onPressNewButton(null);
    Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
    ClientOptions options = next(list, ClientOptions.class);
    options.onClickBtnGroup(null);
    shadowOf(list).receiveResult(asked, shadowOf(options).getResultCode(), null);
    ClientGroup group = next(list, ClientGroup.class);
    ((EditText) group.findViewById(R.id.editName)).setText("Группа утро");
    // Add opens ClientListActivity for several picks. Taps toggle rows 1 and 3, and OK returns the
    // picks in the result intent.
    group.findViewById(R.id.floatingActionButtonAdd).performClick();
    asked = shadowOf(group).peekNextStartedActivityForResult().intent;
    ClientListActivity picker = next(group, ClientListActivity.class);
    tap(picker, 1);
    tap(picker, 3);
    assertTrue(shadowOf(picker).clickMenuItem(R.id.action_ok));
    shadowOf(group).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    assertEquals(2, rows(group).getAdapter().getItemCount());
    group.findViewById(R.id.btnSave).performClick();
    assertTrue(group.isFinishing());
    // The group is stored as a client with type=1 and the next id, 6. Its members 3 and 5 are the
    // clients at rows 1 and 3 of the picker.
    assertEquals("1", value("SELECT type FROM CLIENTS WHERE clientID=6 AND fullname='Группа утро'"));
    assertEquals("3,5", value("SELECT group_concat(clientID) FROM CLIENT_GRP WHERE groupID=6 AND deleted=0"));

    controller.pause().resume();
    assertEquals("Группа утро", rowText(list, 0));
    // Tapping a group row opens ClientGroup rather than ClientInfo, filled with the saved name and
    // both members.
    tap(list, 0);
    ClientGroup reopened = next(list, ClientGroup.class);
    assertEquals("Группа утро", ((EditText) reopened.findViewById(R.id.editName)).getText().toString());
    assertEquals(2, rows(reopened).getAdapter().getItemCount());
    // A lesson booked for group 6 blocks deletion, as a lesson does for a single client, so the
    // group keeps deleted=0.
    sql("INSERT INTO LESSONS (lessonID, clientID, lessonTime) VALUES (1, 6, '09:00')");
    reopened.findViewById(R.id.btnDelete).performClick();
    assertFalse(reopened.isFinishing());
    assertEquals("0", value("SELECT deleted FROM CLIENTS WHERE clientID=6"));
  }

  @Test
  public void singlePickerReturnsTheTappedClientAsResultCode() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientListActivity.class);
    // keyModeSelect=1 picks one client. The result code carries the picked client id, starting
    // with the keyItemID passed in (3).
    intent.putExtra("keyModeSelect", 1);
    intent.putExtra("keyItemID", 3);
    ClientListActivity picker = Robolectric.buildActivity(ClientListActivity.class, intent).setup().get();
    assertEquals(3, shadowOf(picker).getResultCode());
    // Tapping row 0 selects client 4. Tapping the same row again clears the pick and sets the
    // result code to 0.
    tap(picker, 0);
    assertEquals(4, shadowOf(picker).getResultCode());
    tap(picker, 0);
    assertEquals(0, shadowOf(picker).getResultCode());
  }

  @Test
  public void contactsFromTheProviderBecomeClients() throws Exception {
    Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    ActivityController<ClientListActivity> controller = clientList();
    ClientListActivity list = controller.get();
    assertTrue(shadowOf(list).clickMenuItem(R.id.action_import));
    String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
    // Granting both requested permissions starts the import task in the list.
    list.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    // Polls up to 200 times, 20 ms apart (about four seconds), idling the main looper each time so
    // the task can finish and clear importTask.
    for (int i = 0; i < 200 && list.importTask != null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Then advances main-looper time by one second, so delayed posts that start the contact picker
    // run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Intent picking = shadowOf(list).peekNextStartedActivityForResult().intent;
    ContactsListActivity contacts = next(list, ContactsListActivity.class);
    // The contact with has_phone_number "0" is left out, so two of the three contacts are offered.
    assertEquals(2, rows(contacts).getAdapter().getItemCount());
    tap(contacts, 0);
    tap(contacts, 1);
    assertTrue(shadowOf(contacts).clickMenuItem(R.id.action_ok));
    shadowOf(list).receiveResult(picking, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    // For contact 1 the mobile number is kept over the work one, and spaces and dashes are
    // stripped: "+7 900-111-22-33" becomes "+79001112233".
    assertEquals("+79001112233", value("SELECT phone1 FROM CLIENTS WHERE fullname='Кузнецова Ольга'"));
    assertEquals("89002223344", value("SELECT phone1 FROM CLIENTS WHERE fullname='Смирнов Иван'"));
    // Five seeded clients plus two imported make seven rows, shown without a pause and resume.
    assertEquals(7, rows(list).getAdapter().getItemCount());
  }
}
