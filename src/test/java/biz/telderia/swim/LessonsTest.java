/*
 * Robolectric tests of the lesson screens. They cover the day list built from trainers' weekly
 * times and clients' fixed times, a client's lesson history, and the lesson form with its pickers.
 * They also cover done and missed marks charged to a payment, SMS and WhatsApp reminders, group
 * lessons, template times added in settings, and the call list for tomorrow's lessons. Data is set
 * up with TestDb.sql or AppDatabase.saveLesson. Screens are built from the intents the previous
 * screen recorded, and picker results come back as result codes holding the picked id. Day-based
 * tests move to the next Monday so weekday schedules apply on any run day.
 */
package biz.telderia.swim;

import static biz.telderia.swim.TestDb.sql;
import static biz.telderia.swim.TestDb.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabase;
import biz.telderia.swim.model.LessonItemHeader;
import biz.telderia.swim.model.LessonItemLesson;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

  /**
   * Same dd.MM.yyyy text as the day list's date button, so dates can be compared as plain strings.
   */
  private final SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");

  private static AppDatabase db() {
    // Each call opens a new helper, which the caller closes after writing.
    return new AppDatabase(RuntimeEnvironment.getApplication());
  }



  private static void idle() {
    // Runs pending main-looper work, such as RecyclerView layout, before view holders are looked
    // up.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Midnight of the next Monday after today. */
  private static Calendar nextMonday() {
    // Starts at today's midnight and always adds at least one day, so on a Monday it returns the
    // Monday a week later.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    do {
      c.add(Calendar.DATE, 1);
    } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
    return c;
  }

  /** The day list as MenuActivity starts it, moved forward to the next Monday. */
  private ActivityController<LessonsListActivity> dayListOnMonday() {
    ActivityController<LessonsListActivity> controller = Robolectric.buildActivity(LessonsListActivity.class).setup();
    LessonsListActivity list = controller.get();
    String monday = day.format(nextMonday().getTime());
    // At most seven Next presses, since the next Monday is one to seven days ahead. The assert
    // below fails if the button never shows that date.
    for (int i = 0; i < 7 && !monday.equals(((Button) list.findViewById(R.id.btnNow)).getText().toString()); i++) {
      list.findViewById(R.id.btnNext).performClick();
    }
    assertEquals(monday, ((Button) list.findViewById(R.id.btnNow)).getText().toString());
    return controller;
  }

  /** "time client trainer" for each lesson row of the list. */
  private static ArrayList<String> rows(LessonsListActivity list) {
    // Each header item sets the time for the lesson items after it, so every lesson row is
    // prefixed with the latest header's time.
    ArrayList<String> rows = new ArrayList<>();
    String time = "";
    for (Object item : list.items) {
      if (item instanceof LessonItemHeader) {
        time = ((LessonItemHeader) item).strTime;
      } else {
        LessonItemLesson lesson = (LessonItemLesson) item;
        rows.add(time + " " + lesson.nameClient + " " + lesson.nameTrainer);
      }
    }
    return rows;
  }

  /**
   * Returns the adapter position, with headers counted, of the first lesson under the given time
   * header whose client name matches.
   */
  private static int row(LessonsListActivity list, String time, String client) {
    String at = "";
    for (int i = 0; i < list.items.size(); i++) {
      Object item = list.items.get(i);
      if (item instanceof LessonItemHeader) {
        at = ((LessonItemHeader) item).strTime;
      } else if (at.equals(time) && ((LessonItemLesson) item).nameClient.equals(client)) {
        return i;
      }
    }
    throw new AssertionError("no row " + time + " " + client);
  }

  /** Taps the row and builds the details screen from the intent the tap starts. */
  private static LessonsDetails open(LessonsListActivity list, int position) {
    // Idling first lets the RecyclerView bind its holders, so the lookup below does not return
    // null.
    idle();
    RecyclerView recycler = list.findViewById(R.id.recyclerView);
    recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    assertEquals(LessonsDetails.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(LessonsDetails.class, intent).setup().get();
  }

  @Test
  public void dayListShowsTemplateLessonsAndWeeklyClientTimesAndMovesByDay() {
    // Trainer 1 works Mondays at 09:00 and 10:00. Client 2 gets a fixed Monday time of 10:00, with
    // hashMon holding "10:00".hashCode().
    sql("UPDATE TRAINERS SET flagWorking=1, lessonMon='09:00,10:00' WHERE trainerID=1");
    sql("UPDATE CLIENTS SET timeMon='10:00', hashMon=" + "10:00".hashCode() + " WHERE clientID=2");
    ActivityController<LessonsListActivity> controller = dayListOnMonday();
    LessonsListActivity list = controller.get();
    // Two free trainer slots plus client 2's weekly lesson give three lessons. Under two time
    // headers that makes five adapter items.
    assertEquals("[09:00 свободно Иванова Анна С, 10:00 свободно Иванова Анна С, 10:00 Орлова Вера (Денис Олегович) ]",
        rows(list).toString());
    RecyclerView recycler = list.findViewById(R.id.recyclerView);
    assertEquals(View.VISIBLE, recycler.getVisibility());
    assertEquals(5, recycler.getAdapter().getItemCount());
    idle();
    // A long press on a lesson opens the client's ClientInfo card for that client, with
    // keyHideButtons set to true.
    recycler.findViewHolderForAdapterPosition(row(list, "10:00", "Орлова Вера (Денис Олегович)")).itemView.performLongClick();
    Intent card = shadowOf(list).getNextStartedActivity();
    assertEquals(ClientInfo.class.getName(), card.getComponent().getClassName());
    assertEquals(2, card.getIntExtra("keyItemID", 0));
    assertTrue(card.getBooleanExtra("keyHideButtons", false));

    // the lessons are made once: coming back shows the same rows
    controller.pause().resume();
    assertEquals(3, rows(list).size());

    list.findViewById(R.id.btnPrev).performClick(); // Sunday: nobody works
    // 86400000 ms is one day, so the button must show the Sunday before the next Monday.
    assertEquals(day.format(new java.util.Date(nextMonday().getTimeInMillis() - 86400000L)),
        ((Button) list.findViewById(R.id.btnNow)).getText().toString());
    // With no trainer working that day, the empty view shows and a toast asks for trainer
    // schedules.
    assertEquals(View.VISIBLE, list.findViewById(R.id.viewEmpty).getVisibility());
    assertEquals("Задайте расписание для тренеров", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void clientHistoryListsTheClientsLessons() {
    AppDatabase db = db();
    biz.telderia.swim.model.LessonData lesson = new biz.telderia.swim.model.LessonData();
    lesson.date = "01.03.2027";
    lesson.time = "10:00";
    lesson.clientID = 1;
    lesson.trainerID = 2;
    // Id 0 makes saveLesson insert a new lesson for client 1 with trainer 2.
    db.saveLesson(0, lesson, 1);
    db.close();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonsListActivity.class);
    // keyClientID turns the list into that client's history. The title holds the client's name,
    // Next is disabled, and the items are LessonItemClient entries.
    intent.putExtra("keyClientID", 1);
    LessonsListActivity list = Robolectric.buildActivity(LessonsListActivity.class, intent).setup().get();
    assertEquals("Занятия: Соколова Анна", list.getTitle().toString());
    assertFalse(list.findViewById(R.id.btnNext).isEnabled());
    assertEquals(1, list.items.size());
    biz.telderia.swim.model.LessonItemClient entry = (biz.telderia.swim.model.LessonItemClient) list.items.get(0);
    assertEquals("10:00", entry.time);
    assertEquals("Смирнова Ольга Викторовна", entry.nameTrainer);
  }

  @Test
  public void lessonIsCreatedEditedAndDeleted() {
    sql("UPDATE TRAINERS SET flagWorking=1, lessonMon='09:00' WHERE trainerID=1");
    ActivityController<LessonsListActivity> controller = dayListOnMonday();
    LessonsListActivity list = controller.get();

    list.onPressNewButton(null);
    Intent intent = shadowOf(list).getNextStartedActivity();
    ActivityController<LessonsDetails> form = Robolectric.buildActivity(LessonsDetails.class, intent).setup();
    LessonsDetails details = form.get();
    // A new lesson defaults to the day shown in the list.
    assertEquals(day.format(nextMonday().getTime()), ((EditText) details.findViewById(R.id.editDate)).getText().toString());
    details.findViewById(R.id.editClient).performClick();
    IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
    assertEquals(ClientListActivity.class.getName(), picker.intent.getComponent().getClassName());
    assertEquals(1, picker.intent.getIntExtra("keyModeSelect", 0));
    // Pausing before receiveResult and resuming after mirrors how an activity gets a result, so
    // the form refreshes its fields on resume. The client picker returns client 3 and the trainer
    // picker trainer 2.
    form.pause();
    shadowOf(details).receiveResult(picker.intent, 3, null);
    form.resume();
    details.findViewById(R.id.editTrainer).performClick();
    picker = shadowOf(details).getNextStartedActivityForResult();
    assertEquals(TrainerListActivity.class.getName(), picker.intent.getComponent().getClassName());
    form.pause();
    shadowOf(details).receiveResult(picker.intent, 2, null);
    form.resume();
    assertEquals("Морозов Артём", ((EditText) details.findViewById(R.id.editClient)).getText().toString());
    // The phone field is filled from the picked client.
    assertEquals("+70000000003", ((EditText) details.findViewById(R.id.editPhone1)).getText().toString());
    ((EditText) details.findViewById(R.id.editTime)).setText("11:00");
    details.findViewById(R.id.btnSave).performClick();
    assertTrue(details.isFinishing());
    // The first save logs opType 1; the later edit of the same lesson logs opType 2.
    assertEquals("1", value("SELECT opType FROM LOG WHERE info LIKE 'Занятие сохранено%'"));

    controller.pause().resume();
    assertTrue(rows(list).contains("11:00 Морозов Артём Смирнова Ольга Викторовна"));

    // Payment 1 is attached to client 3's lesson behind the form's back, so the reopened form
    // loads it.
    sql("INSERT INTO OPLATA (payID, clientID, paySum, cntSession, type) VALUES (1, 3, 1200, 4, 1)");
    sql("UPDATE LESSONS SET payID=1 WHERE clientID=3");
    details = open(list, row(list, "11:00", "Морозов Артём"));
    ((EditText) details.findViewById(R.id.editTime)).setText("11:30");
    details.findViewById(R.id.editPay).performClick(); // Back from the payment picker keeps the payment
    // Result code -1 from the payment picker leaves the attached payment as it was, and payID
    // stays 1 after saving.
    shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, -1, null);
    details.findViewById(R.id.btnSave).performClick();
    assertEquals("1", value("SELECT payID FROM LESSONS WHERE clientID=3"));
    controller.pause().resume();
    assertTrue(rows(list).contains("11:30 Морозов Артём Смирнова Ольга Викторовна"));
    // Changing the time moves the lesson rather than copying it: no 11:00 row remains.
    assertFalse(rows(list).toString().contains("11:00"));
    assertEquals("2", value("SELECT max(opType) FROM LOG WHERE info LIKE 'Занятие сохранено%'"));

    details = open(list, row(list, "11:30", "Морозов Артём"));
    details.findViewById(R.id.btnDelete).performClick();
    assertTrue(details.isFinishing());
    controller.pause().resume();
    assertFalse(rows(list).toString().contains("Морозов"));
    // Deleting is soft: the lesson row stays, with deleted=1.
    assertEquals("1", value("SELECT deleted FROM LESSONS WHERE clientID=3"));
  }

  /** Client 2 holds payment 1 (1200 for 4 lessons) and a lesson of trainer 1 on it. */
  private static int paidLesson() {
    // Payment 1 is 1200 for 4 lessons, so each lesson done on it is worth 1200 / 4 = 300.
    sql("INSERT INTO OPLATA (payID, clientID, paySum, cntSession, type, info) VALUES (1, 2, 1200, 4, 1, 'Абонемент')");
    AppDatabase db = db();
    biz.telderia.swim.model.LessonData lesson = new biz.telderia.swim.model.LessonData();
    lesson.date = "01.03.2027";
    lesson.time = "10:00";
    lesson.clientID = 2;
    lesson.trainerID = 1;
    lesson.payID = 1;
    lesson.lessonsPaid = 4;
    int id = db.saveLesson(0, lesson, 1);
    db.close();
    return id;
  }

  private static LessonsDetails details(int lessonId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonsDetails.class);
    intent.putExtra("keyItemID", lessonId);
    // keyItemDate 0: for a stored lesson, the date comes from the lesson itself.
    intent.putExtra("keyItemDate", 0L);
    return Robolectric.buildActivity(LessonsDetails.class, intent).setup().get();
  }

  @Test
  public void doneAndMissedMarkTheLessonAndCountAgainstThePayment() {
    int id = paidLesson();
    ((MyApplication) RuntimeEnvironment.getApplication()).putPref("keyPriceMissedPersonal", "150");
    LessonsDetails details = details(id);
    CheckBox done = details.findViewById(R.id.checkBoxDone);
    assertTrue(done.isEnabled());

    // Each click moves the box on: first done, with flagDone=1, doneSum 300 and one session used.
    done.performClick();
    assertEquals("1", value("SELECT flagDone FROM LESSONS WHERE lessonID=" + id));
    assertEquals(300, Double.parseDouble(value("SELECT doneSum FROM LESSONS WHERE lessonID=" + id)), 0.01);
    assertEquals("1", value("SELECT doneSession FROM OPLATA WHERE payID=1"));
    // A done lesson disables Save and refuses deletion.
    assertFalse(details.findViewById(R.id.btnSave).isEnabled());
    details.onClickBtnDelete(null); // refused: the lesson is done
    assertEquals("0", value("SELECT deleted FROM LESSONS WHERE lessonID=" + id));

    // The second click marks the lesson missed. flagDone becomes 2 and doneSum the preference's
    // 150, and the session still counts against the payment.
    done.performClick();
    assertTrue(done.isChecked());
    assertEquals("Занятие Пропущено", done.getText().toString());
    assertEquals("2", value("SELECT flagDone FROM LESSONS WHERE lessonID=" + id));
    assertEquals(150, Double.parseDouble(value("SELECT doneSum FROM LESSONS WHERE lessonID=" + id)), 0.01);
    assertEquals("1", value("SELECT doneSession FROM OPLATA WHERE payID=1"));

    // The third click clears the mark. flagDone goes back to 0, doneSession returns to 0, and Save
    // is enabled again.
    done.performClick();
    assertEquals("0", value("SELECT flagDone FROM LESSONS WHERE lessonID=" + id));
    assertEquals("0", value("SELECT doneSession FROM OPLATA WHERE payID=1"));
    assertTrue(details.findViewById(R.id.btnSave).isEnabled());
  }

  @Test
  public void aUsedUpPaymentClosesNoMoreLessons() {
    int id = paidLesson();
    // With 1 of 1 sessions already used, marking done is refused with a toast, and the box and
    // flagDone stay unset.
    sql("UPDATE OPLATA SET cntSession=1, doneSession=1 WHERE payID=1");
    CheckBox done = details(id).findViewById(R.id.checkBoxDone);
    done.performClick();
    assertFalse(done.isChecked());
    assertEquals("Все занятия закончились.", ShadowToast.getTextOfLatestToast());
    assertEquals("0", value("SELECT flagDone FROM LESSONS WHERE lessonID=" + id));
  }

  /** The phone's SMS service, which SmsManager asks for the subscription before it splits a text. */
  @Implements(SmsManager.class)
  public static class PhoneSms extends ShadowSmsManager {
    /**
     * Returns a proxy that answers every ISms call with a default value, so SmsManager can read a
     * subscription and split the text without a phone service.
     */
    @Implementation
    protected static com.android.internal.telephony.ISms getISmsServiceOrThrow() {
      return org.robolectric.util.ReflectionHelpers.createNullProxy(com.android.internal.telephony.ISms.class);
    }
  }

  @Test
  @Config(shadows = PhoneSms.class)
  public void reminderBySmsAndWhatsAppCarriesTheTemplate() throws Exception {
    int id = paidLesson();
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    // The template words "date", "time" and "tr" are replaced by the lesson's date, time and
    // trainer name.
    app.putPref("keyTemplateSMS", "Ждём вас date в time, тренер tr");
    LessonsDetails details = details(id);

    // Before SEND_SMS is granted, a toast points to the settings and no message is sent.
    details.onClickBtnPhone1(null); // SEND_SMS not granted yet
    assertEquals("Разблокируйте отправку SMS в Настройках", ShadowToast.getTextOfLatestToast());
    ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    assertNull(sms.getLastSentMultipartTextMessageParams());

    shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);

    details.onClickBtnPhone1(null);
    // The text goes out as a multipart message. Joining the parts gives the full filled template.
    ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
    assertEquals("+70000000001", sent.getDestinationAddress());
    assertEquals("Ждём вас 01.03.2027 в 10:00, тренер Иванова Анна С", String.join("", sent.getParts()));

    details.onClickBtnWhatsApp(null);
    Intent view = shadowOf(details).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    String url = view.getDataString();
    assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=+70000000001&text="));
    assertEquals("Ждём вас 01.03.2027 в 10:00, тренер Иванова Анна С",
        URLDecoder.decode(url.substring(url.indexOf("&text=") + 6), "UTF-8"));
    // After the reminders, the lesson is flagged with inviteSent=1.
    assertEquals("1", value("SELECT inviteSent FROM LESSONS WHERE lessonID=" + id));
  }

  private static View groupRow(LessonsDetails details, int index) {
    idle();
    RecyclerView rows = details.findViewById(R.id.recyclerViewGroup);
    return rows.findViewHolderForAdapterPosition(index).itemView;
  }

  @Test
  public void groupLessonKeepsOneLessonPerMemberWithItsPaymentAndMark() {
    // Group 6 has members 1 and 3, and client 1 holds payment 1 for 4 lessons.
    sql("INSERT INTO CLIENTS (clientID, type, fullname, family) VALUES (6, 1, 'Группа А', 'Группа А')");
    sql("INSERT INTO CLIENT_GRP (groupID, clientID) VALUES (6, 1), (6, 3)");
    sql("INSERT INTO OPLATA (payID, clientID, paySum, cntSession, type, info) VALUES (1, 1, 1200, 4, 1, 'Абонемент')");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonsDetails.class);
    intent.putExtra("keyItemDate", nextMonday().getTimeInMillis());
    ActivityController<LessonsDetails> form = Robolectric.buildActivity(LessonsDetails.class, intent).setup();
    LessonsDetails details = form.get();
    // onActivityResult is called directly: request 1, the client picker, returns group 6, and
    // request 4, the trainer picker, returns trainer 1.
    details.onActivityResult(1, 6, null); // ClientListActivity picked the group
    details.onActivityResult(4, 1, null); // TrainerListActivity picked trainer 1
    // Picking a group shows its members; row 1 is client 3.
    assertEquals(View.VISIBLE, details.findViewById(R.id.recyclerViewGroup).getVisibility());
    assertEquals("Морозов Артём", ((TextView) groupRow(details, 1).findViewById(R.id.recyclerViewItemClient)).getText().toString());
    ((EditText) details.findViewById(R.id.editTime)).setText("12:00");
    details.findViewById(R.id.btnSave).performClick();
    int lessonId = Integer.parseInt(value("SELECT lessonID FROM LESSONS WHERE clientID=6"));
    // Saving makes one lesson for the group itself, with clientID 6, and one per member, linked by
    // grpLessonID: two rows here.
    assertEquals("2", value("SELECT count(*) FROM LESSONS WHERE grpLessonID=" + lessonId));

    // a payment for the first member: picked, then kept when the picker is left with Back
    details = details(lessonId);
    groupRow(details, 0).findViewById(R.id.recyclerPay).performClick();
    IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
    assertEquals(PaymentListActivity.class.getName(), picker.intent.getComponent().getClassName());
    // The payment picker is limited to that member's payments through keyClientID.
    assertEquals(1, picker.intent.getIntExtra("keyClientID", 0));
    // Result 1 attaches payment 1. The second pick, left with -1, keeps it, so the row still shows
    // the payment's info text.
    shadowOf(details).receiveResult(picker.intent, 1, null);
    groupRow(details, 0).findViewById(R.id.recyclerPay).performClick();
    shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, -1, null);
    assertTrue(((TextView) groupRow(details, 0).findViewById(R.id.recyclerPay)).getText().toString().startsWith("Абонемент"));
    details.findViewById(R.id.btnSave).performClick();
    assertEquals("1", value("SELECT payID FROM LESSONS WHERE grpLessonID=" + lessonId + " AND clientID=1"));

    details = details(lessonId);
    // Marking one member done also marks the group's own lesson done and uses a session of that
    // member's payment.
    groupRow(details, 0).findViewById(R.id.recyclerViewDone).performClick();
    assertEquals("1", value("SELECT flagDone FROM LESSONS WHERE grpLessonID=" + lessonId + " AND clientID=1"));
    assertEquals("1", value("SELECT flagDone FROM LESSONS WHERE lessonID=" + lessonId));
    assertEquals("1", value("SELECT doneSession FROM OPLATA WHERE payID=1"));
    details.onClickBtnDelete(null); // refused: a member's lesson is done
    assertEquals("0", value("SELECT deleted FROM LESSONS WHERE lessonID=" + lessonId));
  }

  @Test
  public void templateTimeAddedInSettingsAppearsInTheDayList() {
    ActivityController<LessonsListActivity> controller = Robolectric.buildActivity(LessonsListActivity.class).setup();
    LessonsListActivity list = controller.get();
    shadowOf(list).clickMenuItem(R.id.action_templates);
    Intent intent = shadowOf(list).getNextStartedActivity();
    SettingsLessonsActivity settings = Robolectric.buildActivity(SettingsLessonsActivity.class, intent).setup().get();
    // Monday's templates are selected, and 08:15 is added and saved, so it appears among the
    // listed times.
    settings.findViewById(R.id.btnMon).performClick();
    settings.onClickBtnNew(null);
    ((EditText) settings.findViewById(R.id.editBegin)).setText("08:15");
    settings.onClickBtnSave(null);
    assertTrue(settings.itemNames.contains("08:15"));

    // trainer 1 starts working on Mondays and picks the new time and 09:00 among the day's templates
    Intent card = new Intent(RuntimeEnvironment.getApplication(), TrainerDetails.class).putExtra("keyItemID", 1);
    TrainerDetails trainer = Robolectric.buildActivity(TrainerDetails.class, card).setup().get();
    // Trainer 1 is switched to working. editMon opens SimpleList with Monday's template times in
    // keyItems, with 08:15 first.
    trainer.findViewById(R.id.checkBoxWorking).performClick();
    trainer.findViewById(R.id.editMon).performClick();
    IntentForResult pick = shadowOf(trainer).getNextStartedActivityForResult();
    assertEquals("08:15", pick.intent.getStringArrayListExtra("keyItems").get(0));
    SimpleList slots = Robolectric.buildActivity(SimpleList.class, pick.intent).setup().get();
    idle();
    RecyclerView times = slots.findViewById(R.id.recyclerView);
    times.findViewHolderForAdapterPosition(0).itemView.performClick();
    times.findViewHolderForAdapterPosition(1).itemView.performClick();
    shadowOf(slots).clickMenuItem(R.id.action_ok);
    // The picked times come back in the result intent, and OK on the trainer card saves them.
    shadowOf(trainer).receiveResult(pick.intent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
    shadowOf(trainer).clickMenuItem(R.id.action_ok);

    controller = dayListOnMonday();
    // Both picked times now appear as free slots on Monday. The trainer name shows in full after
    // TrainerDetails saved the card.
    assertEquals("[08:15 свободно Иванова Анна Сергеевна, 09:00 свободно Иванова Анна Сергеевна]", rows(controller.get()).toString());
  }

  @Test
  public void callListShowsAClientWithALessonTomorrowAndDoneRemovesIt() {
    // Clients 1, 4 and 5 need a call, but only 1 and 4 get a lesson tomorrow, so the call list
    // holds two entries.
    sql("UPDATE CLIENTS SET flagNeedContact=1 WHERE clientID IN (1, 4, 5)");
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    AppDatabase db = db();
    biz.telderia.swim.model.LessonData lesson = new biz.telderia.swim.model.LessonData();
    lesson.date = new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime());
    lesson.time = "10:00";
    lesson.clientID = 1;
    db.saveLesson(0, lesson, 1);
    lesson.time = "11:00";
    lesson.clientID = 4;
    db.saveLesson(0, lesson, 1);
    db.close();

    ActivityController<LessonsListActivity> controller = Robolectric.buildActivity(LessonsListActivity.class).setup();
    LessonsListActivity list = controller.get();
    View alert = list.findViewById(R.id.floatingActionButtonAlert);
    // The alert button is visible while such calls are pending; after both are done and the list
    // resumes, it is INVISIBLE.
    assertEquals(View.VISIBLE, alert.getVisibility());
    alert.performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    ClientContactActivity calls = Robolectric.buildActivity(ClientContactActivity.class, intent).setup().get();
    idle();
    RecyclerView recycler = calls.findViewById(R.id.recyclerView);
    assertEquals(2, recycler.getAdapter().getItemCount());
    View first = recycler.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("Лебедева Нина", ((TextView) first.findViewById(R.id.recyclerViewItemName)).getText().toString());

    // Done removes the row at once, clears the client's flagNeedContact, and writes one log entry
    // per call.
    first.findViewById(R.id.buttonDone).performClick();
    idle();
    assertEquals(1, recycler.getAdapter().getItemCount());
    // The child count is checked as well as the adapter count, so the removed row's view is gone
    // after layout too.
    assertEquals(1, recycler.getChildCount());
    assertEquals("Соколова Анна", ((TextView) recycler.getChildAt(0).findViewById(R.id.recyclerViewItemName)).getText().toString());
    recycler.getChildAt(0).findViewById(R.id.buttonDone).performClick();
    idle();
    assertEquals(0, recycler.getChildCount());
    assertEquals("0", value("SELECT flagNeedContact FROM CLIENTS WHERE clientID=4"));
    assertEquals("2", value("SELECT count(*) FROM LOG WHERE info='Выполнен звонок клиенту о Занятии завтра'"));

    controller.pause().resume();
    assertEquals(View.INVISIBLE, alert.getVisibility());
  }
}
