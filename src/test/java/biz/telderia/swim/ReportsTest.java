/*
 * Fills the database with one day of activity and checks the report screen end to end. Each report
 * button writes an HTML file whose path reaches the preview activity as the keyRepportPath extra,
 * and the test reads that file back to match rows and totals. A second test makes the account
 * inactive and expects every handler to refuse with a toast, start nothing and write no file. A
 * third sends the payment report from the preview, after two refused sends, and finds it as the
 * newest file in the outbox directory. The last checks the log screen's list and how its start
 * date filters it.
 */
package biz.telderia.swim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

  /**
   * Toast text that every report handler is expected to show when keyAccountState is not active.
   */
  static final String ACTIVATE = "Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!";

  MyApplication app;
  /**
   * Id of the payment that the refund, the lesson and the log row all point back to.
   */
  int payId;

  // Today: a client's paid lesson (done), a payment and a refund, a salary statement and a log row.
  @Before
  public void fillDatabase() throws Exception {
    app = (MyApplication) RuntimeEnvironment.getApplication();
    String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    // Formatting and then parsing with a day-only pattern drops the time of day, so todayStart is
    // local midnight; the salary row below is dated with it.
    app.todayStart = new SimpleDateFormat("dd.MM.yyyy").parse(today).getTime(); // as MenuActivity.onCreate
    AppDatabase db = new AppDatabase(app);
    ClientData client = new ClientData();
    client.family = "Иванов";
    client.fName = "Пётр";
    // Each save call's return value is used as the new row's id by the rows that refer to it.
    int clientId = db.saveClient(0, client, 1);
    TrainerData trainer = new TrainerData();
    trainer.family = "Сидорова";
    trainer.fName = "Анна";
    int trainerId = db.saveTrainer(0, trainer, 1);
    PaymentData pay = new PaymentData();
    pay.clientID = clientId;
    pay.date = today;
    pay.sum = "1200";
    pay.cntSessions = 4;
    pay.info = "Абонемент";
    payId = db.savePayment(0, pay, 1);
    PaymentData refund = new PaymentData();
    refund.clientID = clientId;
    refund.date = today;
    refund.sum = "300";
    // With typeID -1 and refundPayID set, the reports show this row as a refund: -300.0 in the
    // payment report, which totals 1200 - 300 = 900.0.
    refund.typeID = -1;
    refund.refundPayID = payId;
    db.savePayment(0, refund, 1);
    LessonData lesson = new LessonData();
    lesson.clientID = clientId;
    lesson.trainerID = trainerId;
    lesson.date = today;
    lesson.time = "10:00";
    lesson.payID = payId;
    // Four paid lessons on a 1200 payment give 1200 / 4 = 300.0 per lesson, the sum the trainer
    // report shows, with this lesson numbered 1/4.
    lesson.lessonsPaid = 4;
    // saveLesson returns the new lesson's id, which setLessonDone marks as done, so the reports
    // print the lesson as completed.
    db.setLessonDone(db.saveLesson(0, lesson, 1), 1, 0.0);
    SalaryData salary = new SalaryData();
    salary.personID = trainerId;
    salary.date = app.todayStart;
    salary.sum = 1000;
    db.saveTrainerSalary(0, salary, 1);
    db.logEvent(1, 0, 1200, payId, "Оплата: Иванов Пётр");
    db.close();
  }

  ReportOptionsActivity openReports() {
    // MenuActivity's Reports item: new Intent(this, ReportOptionsActivity.class), no extras
    return Robolectric.buildActivity(ReportOptionsActivity.class, new Intent(app, ReportOptionsActivity.class))
        .setup().get();
  }

  /**
   * Polls up to 200 times, sleeping 50 ms of real time and then running the main looper's queued
   * work each round, so background threads get about ten seconds; it fails if the condition still
   * does not hold.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  static void pickDate(View button, Calendar date) {
    button.performClick();
    // The click shows a DatePickerDialog, and the newest dialog is that one.
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets the date callback posted by the OK button run before the caller reads the
    // screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Runs one report handler and returns the HTML the preview is given.
  static String report(ReportOptionsActivity activity, Runnable click) throws Exception {
    click.run();
    // getNextStartedActivity removes the intent it returns, so consecutive calls each see only the
    // activity that their own click started.
    Intent preview = shadowOf(activity).getNextStartedActivity();
    assertEquals(ReportPreviewActivity.class.getName(), preview.getComponent().getClassName());
    // The report is read back from the path the preview is given, as UTF-8 because the rows hold
    // Cyrillic text.
    return new String(Files.readAllBytes(new File(preview.getStringExtra("keyRepportPath")).toPath()), "UTF-8");
  }

  @Test
  public void eachReportWritesItsRowsAndSumsAndOpensThePreview() throws Exception {
    app.putPref("keyAccountState", "active"); // as the licence reply of an active account
    ReportOptionsActivity a = openReports();
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    // Only the start date changes; the end date stays today, so the header names both days.
    pickDate(a.findViewById(R.id.btnDateBeg), yesterday); // a two-day period, the data on its last day

    String lessons = report(a, () -> a.findViewById(R.id.btnLessons).performClick());
    SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
    assertTrue(lessons, lessons.contains("<h3>Отчет по Занятиям " + day.format(yesterday.getTime()) + " - "
        + day.format(new Date()) + " </h3>"));
    assertTrue(lessons, lessons.contains("<td width=40pt>10:00</td> <td > Иванов Пётр</td> <td>Сидорова</td>"
        + " <td width=20pt align=center>1/4</td> <td width=20pt align=center>Выполнено</td>"));

    String payments = report(a, () -> a.findViewById(R.id.btnPayments).performClick());
    assertTrue(payments, payments.contains("Иванов Пётр</td> <td> Абонемент </td> <td width=100pt align=right>1200.0<"));
    assertTrue(payments, payments.contains("Возврат </td> <td class = 'red' width=100pt align=right>-300.0<"));
    // The total nets the refund: 1200.0 - 300.0 = 900.0.
    assertTrue(payments, payments.contains("Всего: </b> </td> <td align=right> <b>900.0</b>"));

    String trainers = report(a, () -> a.findViewById(R.id.btnTrainers).performClick());
    assertTrue(trainers, trainers.contains("<b> Сидорова Анна </b>"));
    assertTrue(trainers, trainers.contains("<td>10:00</td> <td>Иванов Пётр</td> <td align='center'>1/4</td>"
        + " <td align='center'>Выполнено</td>  <td align='right'>300.0</td>"));
    assertTrue(trainers, trainers.contains("Всего: </b></td> <td  align='right'> <b>300.0</b>"));
    assertTrue(trainers, trainers.contains("инд: 1 проп: 0"));

    String log = report(a, () -> a.onClickBtnLog(null));
    assertTrue(log, log.contains("<td > Оплата: Иванов Пётр</td>  <td width=120pt align=right>1200.0</td>"));

    String summary = report(a, () -> a.onClickBtnVedomost(null));
    assertTrue(summary, summary.contains("Продано Абонементов </td> <td align='right'>1200.0<"));
    // Payroll here is the 1000.0 salary statement plus the 300.0 earned for the one lesson: 1000.0
    // + 300.0 = 1300.0.
    assertTrue(summary, summary.contains("<td align='right'>1300.0 (1000.0+300.0)<"));
    assertTrue(summary, summary.contains("<td align='right'>1(1+0)<"));
    assertTrue(summary, summary.contains("в том числе за пропуски </td> <td align='right'>300.0<"));
    assertTrue(summary, summary.contains("ЗП - возвраты </td> <td align='right'>-1000.0<"));
    // Income less salary less refunds: 1200.0 - 1000.0 - 300.0 = -100.0.
    assertTrue(summary, summary.contains("(приход - ЗП - возвраты) </td> <td align='right'>-100.0<"));

    // Runs the summary once more without reading the file, then builds the preview from the intent
    // it started, to check that the WebView loads the cache's report.html as a file URL.
    a.onClickBtnVedomost(null);
    ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class,
        shadowOf(a).getNextStartedActivity()).setup().get();
    WebView web = preview.findViewById(R.id.webReport);
    assertEquals("file://" + new File(a.getCacheDir(), "report.html").getAbsolutePath(),
        shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void withoutAnActiveAccountNoReportIsMade() {
    // With the account inactive, no handler should get as far as writing a report.
    app.putPref("keyAccountState", "inactive");
    ReportOptionsActivity a = openReports();
    Runnable[] clicks = {
        () -> a.findViewById(R.id.btnLessons).performClick(),
        () -> a.findViewById(R.id.btnPayments).performClick(),
        () -> a.findViewById(R.id.btnTrainers).performClick(),
        () -> a.onClickBtnLog(null),
        () -> a.onClickBtnVedomost(null)};
    for (Runnable click : clicks) {
      // Cleared before each click so that the toast checked is the one this click raised.
      ShadowToast.reset();
      click.run();
      assertEquals(ACTIVATE, ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(a).getNextStartedActivity());
      // No report file in the cache dir shows that the handler returned before writing.
      assertFalse(new File(a.getCacheDir(), "report.html").exists());
    }
  }

  @Test
  public void sendDeliversTheReportToTheOutboxAndRefusesABadAddress() throws Exception {
    Stubs.start();
    app.putPref("keyAccountState", "active");
    AppDatabase db = new AppDatabase(app);
    // The e-mail saved with this user is the one the preview is expected to prefill.
    db.saveUser(0, "Директор", "secret".hashCode(), "boss@school.example", 1);
    db.close();
    app.userId = 1; // the director, logged in as LoginActivity does
    ReportOptionsActivity a = openReports();
    waitFor(() -> app.internetAvailable); // the check ReportOptionsActivity starts when offline
    a.findViewById(R.id.btnPayments).performClick();
    ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class,
        shadowOf(a).getNextStartedActivity()).setup().get();
    EditText email = preview.findViewById(R.id.editEmail);
    assertTrue(email.isEnabled());
    assertEquals("boss@school.example", email.getText().toString());
    File outbox = new File("stubs/outbox");
    // Counts the outbox's files before sending, so the wait below can spot exactly one new one.
    int sent = outbox.exists() ? outbox.list().length : 0;

    // With licenseState 0 the send is refused before the address is looked at; with 1 it goes on
    // to the address check.
    app.licenseState = 0;
    preview.onClickBtnSend(null);
    assertEquals("Пожалуйста, оплатите Лицензию на пользование программой.", ShadowToast.getTextOfLatestToast());
    app.licenseState = 1; // as the licence reply of a paid licence
    // This address is expected to fail the preview's address check.
    email.setText("boss@school");
    preview.onClickBtnSend(null);
    assertEquals("Неверный Адрес эл. почты", ShadowToast.getTextOfLatestToast());

    email.setText("owner@school.example");
    preview.onClickBtnSend(null);
    waitFor(() -> "Отчет отправлен на эл. почту!".equals(ShadowToast.getTextOfLatestToast()));
    // A successful send stores the address it used.
    assertEquals("owner@school.example", app.getPref("keyLastReportEmail"));
    waitFor(() -> outbox.exists() && outbox.list().length == sent + 1);
    File[] mails = outbox.listFiles();
    // The newest file by modification time is taken as the mail just sent, since the outbox may
    // already hold files.
    File last = mails[0];
    for (File f : mails) {
      last = f.lastModified() > last.lastModified() ? f : last;
    }
    String mail = new String(Files.readAllBytes(last.toPath()), "UTF-8");
    // The mail file starts with the recipient line, followed by the report HTML.
    assertTrue(mail, mail.startsWith("owner@school.example\n<html>"));
    assertTrue(mail, mail.contains("<h3>Отчет по Оплате ") && mail.contains("Иванов Пётр") && mail.contains("900.0"));
  }

  @Test
  public void logActivityListsTheLogRowsOfItsPeriod() {
    LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
    RecyclerView list = log.findViewById(R.id.recyclerView);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, list.getAdapter().getItemCount()); // newest first: the payment, then the database creation
    View row = list.getChildAt(0);
    assertEquals("Оплата: Иванов Пётр", ((TextView) row.findViewById(R.id.recyclerViewItemInfo)).getText().toString());
    assertEquals("1200.0", ((TextView) row.findViewById(R.id.recyclerViewItemSum)).getText().toString());

    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // With tomorrow as the period's start, today's rows fall outside it and the list empties.
    pickDate(log.findViewById(R.id.btnDateBeg), tomorrow);
    assertEquals(0, list.getAdapter().getItemCount());
  }
}
