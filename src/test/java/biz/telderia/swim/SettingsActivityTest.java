/*
 * Starts Stubs before every test and drives SettingsActivity together with the app-wide state in
 * MyApplication: prefs, licenseState and userId. Background work runs as AsyncTasks and
 * main-thread posts, so finishTasks drains the serial executor, and waitFor advances the main
 * looper's clock until a condition holds. The tests cover account activation, the licence purchase
 * list, stored preferences, and deleting the database by role. They also cover a sync round trip:
 * rows the timer uploads once the licence is active come back through a full download into an
 * emptied database.
 */
package biz.telderia.swim;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaymentData;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private MyApplication app;

  @Before
  public void setUp() throws Exception {
    Stubs.start();
    app = (MyApplication) RuntimeEnvironment.getApplication();
  }

  @Test
  public void activationSendsTheAddressAndTheAccountStaysInactive() throws Exception {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Lets the tasks that the screen starts on opening finish before the form is filled in.
    finishTasks();
    EditText email = activity.findViewById(R.id.editEmail);
    email.setText("owner@swim.example");
    activity.findViewById(R.id.btnActivate).performClick();
    finishTasks();

    assertEquals("owner@swim.example", app.getPref("keyAccountEmail"));
    // Activation also resets keyLastSyncCnt to 0.
    assertEquals("0", app.getPref("keyLastSyncCnt"));
    assertFalse(email.isEnabled());
    assertTrue(text(activity, R.id.textInfo).startsWith("Ссылка для активации выслана"));
    // The licence check of the main screen asks about the account: the stand-in refuses.
    Robolectric.buildActivity(MenuActivity.class).setup();
    // Waits for the licence check that the main screen starts.
    finishTasks();
    assertEquals("inactive", app.getPref("keyAccountState"));
    assertEquals(-1, app.licenseState);
    // A new settings screen reads the inactive state and offers activation again.
    activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertTrue(activity.findViewById(R.id.btnActivate).isEnabled());
    assertEquals("Ознакомительный режим работы программы.", text(activity, R.id.textLicense));
  }

  @Test
  public void licenceListOffersNothingAndAPurchaseIsRefused() throws Exception {
    app.putPref("keyAccountState", "active");
    app.putPref("keyAccountEmail", "owner@swim.example");
    // Runs and drains the internet check before the screen opens, so its result is in place when
    // the screen's own tasks start.
    app.new InternetCheckTask().execute();
    finishTasks();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    finishTasks();

    assertFalse(activity.findViewById(R.id.btnActivate).isEnabled());
    for (int id : new int[] {R.id.btnBuy1, R.id.btnBuy2, R.id.btnBuy3}) {
      // An empty licence list hides all three buy buttons.
      assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }
    // An option as a longer list would give it: the buy request goes out and the reply refuses.
    activity.products.add(activity.new BuyOption());
    // The click reaches onClickBtnBuy with the first buy button, matching the one option just
    // added.
    activity.onClickBtnBuy(activity.findViewById(R.id.btnBuy1));
    finishTasks();
    assertEquals("Инструкции по оплате отправлены на адрес эл.почты.", text(activity, R.id.textLicense));
    assertFalse(activity.findViewById(R.id.btnBuy1).isEnabled());
    // The reply is logged under the xml tag, and its first entry is the refusal.
    assertEquals("<license type=\"error\" info=\"disabled\"/>\n", ShadowLog.getLogsForTag("xml").get(0).msg);
  }

  @Test
  public void preferencesAreKeptAndShownAgain() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.editEmail)).setText(" owner@swim.example ");
    ((EditText) activity.findViewById(R.id.editMissedPers)).setText("350.5");
    ((EditText) activity.findViewById(R.id.editMissedGrp)).setText("200");
    activity.findViewById(R.id.checkBoxHidden).performClick();
    // The OK menu item saves every field and finishes the screen.
    shadowOf(activity).clickMenuItem(R.id.action_ok);

    assertTrue(activity.isFinishing());
    // The address is stored trimmed, and a whole number comes back with a decimal part, so 200 is
    // stored as 200.0.
    assertEquals("owner@swim.example", app.getPref("keyAccountEmail"));
    assertEquals("350.5", app.getPref("keyPriceMissedPersonal"));
    assertEquals("200.0", app.getPref("keyPriceMissedGroup"));
    assertTrue(app.showHidden);
    activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertEquals("owner@swim.example", text(activity, R.id.editEmail));
    assertEquals("350.5", text(activity, R.id.editMissedPers));
    assertEquals("200.0", text(activity, R.id.editMissedGrp));
    assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.checkBoxHidden)).isChecked());
  }

  @Test
  public void deleteDatabaseIsRefusedToAManagerAndDoneForTheDirector() {
    app.putPref("keyAccountState", "active");
    AppDatabase db = new AppDatabase(app);
    // Both users are saved with the hashCode of a one-character password; only their role names
    // differ.
    db.saveUser(1, "Директор", "1".hashCode(), "", 1);
    db.saveUser(2, "Администратор", "2".hashCode(), "", 1);
    db.close();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    app.userId = 2;
    // As user 2 the delete is refused: the file stays and keyNeedSync is left untouched.
    deleteDatabase(activity);
    assertTrue(app.getDatabasePath("db.swim_v3").exists());
    assertEquals("", app.getPref("keyNeedSync"));
    app.userId = 1;
    // As user 1 the file is removed and both sync prefs are set.
    deleteDatabase(activity);
    assertFalse(app.getDatabasePath("db.swim_v3").exists());
    assertEquals("-1", app.getPref("keyLastSyncCnt"));
    assertEquals("1", app.getPref("keyNeedSync"));
  }

  @Test
  public void ownChangesAreUploadedByTheTimerAndComeBackByAFullDownload() throws Exception {
    // nanoTime gives each run its own account address.
    app.putPref("keyAccountEmail", "upload" + System.nanoTime() + "@swim.example");
    AppDatabase db = new AppDatabase(app);
    ClientData client = new ClientData();
    client.family = "Кузнецова";
    client.fName = "Мария";
    client.phone1 = "+70000000009";
    client.type = 1;
    // The notes carry an ampersand and a newline, which must survive upload and download
    // unchanged.
    client.notes = "Мама: Ольга & Пётр\nпо средам";
    int clientId = db.saveClient(0, client, 1);
    PaymentData payment = new PaymentData();
    payment.clientID = clientId;
    payment.date = "03.06.2024";
    payment.sum = "1200";
    payment.cntSessions = 4;
    payment.info = "Абонемент на месяц";
    int payId = db.savePayment(0, payment, 1);
    LessonData lesson = new LessonData();
    lesson.clientID = clientId;
    lesson.trainerID = 1;
    lesson.payID = payId;
    lesson.lessonsPaid = 4;
    lesson.date = "04.06.2024";
    lesson.time = "10:00";
    db.setLessonDone(db.saveLesson(0, lesson, 1), 1, 0.0); // marked done as the schedule does
    db.close();
    // Snapshot of the local rows, compared at the end with what the full download brings back.
    String before = rows();

    Robolectric.buildActivity(MenuActivity.class).setup(); // starts SyncManager's timer
    finishTasks();
    // One minute of looper time lets the sync timer fire while licenseState is still -1.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
    finishTasks();
    assertEquals(-1, app.licenseState); // the stand-in refused: in trial the timer uploads nothing
    assertEquals("", app.getPref("keyLastSyncCnt"));
    app.licenseState = 1; // as an active licence reply sets it
    app.putPref("keyAccountState", "active");
    // Ten minutes of looper time let the timer fire again now that the licence is active.
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
    waitFor(() -> app.getPref("keyLastSyncCnt").length() > 0);
    assertEquals("", app.syncToken);
    // No client row is left with a positive changeVer after the upload.
    assertEquals("0", rows("SELECT COUNT(*) FROM CLIENTS WHERE changeVer>0"));

    // With the database deleted, the download is the only source of the rows.
    app.deleteDatabase("db.swim_v3");
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    activity.findViewById(R.id.btnSyncDB).performClick();
    // Confirms the sync dialog, which starts the download.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // keyNeedSync turns to 0 when the download finishes.
    waitFor(() -> "0".equals(app.getPref("keyNeedSync")));
    assertEquals("Синхронизация закончена!", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.findViewById(R.id.btnSyncDB).isEnabled());
    assertEquals(before, rows());
  }

  @Test
  public void downloadNeedsTheLicenceAndStopsOnTheServersRefusal() throws Exception {
    app.putPref("keyAccountState", "active");
    app.new InternetCheckTask().execute();
    finishTasks();
    // Creates the database file, so the later check shows that the refused sync removed it.
    new AppDatabase(app).close();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    View sync = activity.findViewById(R.id.btnSyncDB);

    // Without a paid licence the click is refused with a toast, before any dialog opens.
    sync.performClick();
    assertEquals("Пожалуйста, активируйте учетную запись и оплатите лицензию!", ShadowToast.getTextOfLatestToast());
    assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    app.licenseState = 1; // no account e-mail is stored: the server refuses the start
    sync.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // The button is enabled again once the sync ends, here on the refusal.
    waitFor(sync::isEnabled);
    assertEquals("Учётная запись не указана", ShadowToast.getTextOfLatestToast());
    // The refused start leaves no database file and the sync prefs at their reset values.
    assertFalse(app.getDatabasePath("db.swim_v3").exists());
    assertEquals("-1", app.getPref("keyLastSyncCnt"));
    assertEquals("1", app.getPref("keyNeedSync"));
  }

  private static void deleteDatabase(SettingsActivity activity) {
    // The delete asks for confirmation; pressing the positive button and idling carries it out.
    activity.onClickBtnDeleteDB(null);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static String text(SettingsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private String rows(String... queries) {
    if (queries.length == 0) {
      // The default queries cover clients, payments and lessons; IFNULL makes a null name2 read as
      // empty instead of the text null.
      queries = new String[] {"SELECT clientID,family,fname,phone1,addr,IFNULL(name2,''),birth1,notes,type FROM CLIENTS ORDER BY 1",
          "SELECT payID,clientID,payDate,paySum,cntSession,type,info,doneSession,flagDone FROM OPLATA ORDER BY 1",
          "SELECT lessonID,clientID,trainerID,payID,lessonDate,lessonTime,flagDone,lessonPaid FROM LESSONS ORDER BY 1"};
    }
    AppDatabase db = new AppDatabase(app);
    StringBuilder text = new StringBuilder();
    for (String sql : queries) {
      try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, null)) {
        while (cursor.moveToNext()) {
          for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Columns are joined with '|' and rows end with a newline.
            text.append(i > 0 ? "|" : "").append(cursor.getString(i));
          }
          text.append('\n');
        }
      }
    }
    db.close();
    // trim drops the final newline, so an empty result is an empty string.
    return text.toString().trim();
  }

  /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
  private static void finishTasks() throws InterruptedException {
    // The latch task queues behind every task already on the serial executor, so its countdown
    // means those tasks have run; idling then runs what they posted.
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    assertTrue(done.await(30, TimeUnit.SECONDS));
    shadowOf(getMainLooper()).idle();
  }

  /** Lets the background requests and the main thread's delayed steps run until done holds. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Each round sleeps 10 ms of real time and advances the looper by 100 ms, so the 3000 rounds
    // cover at most 30 s of real time and 300 s of looper time.
    for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    assertTrue(done.getAsBoolean());
  }
}
