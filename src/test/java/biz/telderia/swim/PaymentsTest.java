/*
 * Robolectric tests of the payment screens: the period list, the option chooser, the details form
 * and the pickers it opens. Each test checks both the text on screen and the rows written to the
 * OPLATA and LESSONS tables. Helpers put payments straight into AppDatabase with dates relative to
 * today, so the list's default period holds them on any day. A picker round trip works in three
 * steps: the screen records an activity started for result, the test builds the picker from that
 * intent and reads its result code, and back() delivers that code to the screen. Each helper opens
 * its own AppDatabase and closes it before returning.
 */
package biz.telderia.swim;

import static biz.telderia.swim.PaytypeListTest.press;
import static biz.telderia.swim.PaytypeListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import biz.telderia.swim.model.PaymentData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

  /**
   * Formats today plus offset days as dd.MM.yyyy, the form the screens show; day(-1) is yesterday,
   * for example.
   */
  private static String day(int offset) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, offset);
    return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
  }

  /**
   * A new helper on each call; every caller closes it.
   */
  private static AppDatabase db() {
    return new AppDatabase(RuntimeEnvironment.getApplication());
  }

  /** A payment (refundOf 0) or a refund of refundOf, stored as PaymentDetails stores it. */
  private static int save(int clientId, String date, String sum, int sessions, int refundOf) {
    PaymentData payment = new PaymentData();
    payment.clientID = clientId;
    payment.date = date;
    payment.sum = sum;
    payment.cntSessions = sessions;
    // A refund row gets type -1 and points at the payment it returns; a plain payment gets type 1
    // and refundPayID 0.
    payment.typeID = refundOf == 0 ? 1 : -1;
    payment.refundPayID = refundOf;
    payment.info = "Абонемент на месяц";
    AppDatabase db = db();
    int id = db.savePayment(0, payment, 1);
    db.updatePayFlagDone(refundOf);
    db.close();
    return id;
  }

  /** The columns of the first row, joined by "|". */
  private static String query(String sql) {
    AppDatabase db = db();
    Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
    StringBuilder row = new StringBuilder();
    if (cursor.moveToNext()) {
      for (int i = 0; i < cursor.getColumnCount(); i++) {
        row.append(i > 0 ? "|" : "").append(cursor.getString(i));
      }
    }
    cursor.close();
    db.close();
    return row.toString();
  }

  /**
   * Looks up the view in the whole window's decor view, not only the content view.
   */
  private static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Counts the adapter's items, so rows that are off screen still count.
   */
  private static int rows(Activity activity) {
    return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
  }

  /**
   * Takes the next intent the activity started for result; the same intent is later passed to
   * back() as the request.
   */
  private static Intent picker(Activity activity) {
    return shadowOf(activity).getNextStartedActivityForResult().intent;
  }

  /** The picker closes: its result reaches the screen, which then comes back to the front. */
  private static void back(ActivityController<?> screen, Intent request, int resultCode, Intent data) {
    // Pausing before the result and resuming after it follows the order Android uses when a picker
    // closes.
    screen.pause();
    shadowOf(screen.get()).receiveResult(request, resultCode, data);
    screen.resume();
  }

  /** "+" in the list, then "Оплата" or "Возврат" in PaymentOptions. */
  private static ActivityController<PaymentDetails> newPayment(String kind) {
    ActivityController<PaymentListActivity> list = Robolectric.buildActivity(PaymentListActivity.class).setup();
    press(list.get(), "+");
    Intent request = picker(list.get());
    PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, request).setup().get();
    press(options, kind);
    back(list, request, shadowOf(options).getResultCode(), null);
    // Returns the controller rather than the activity, so callers can send picker results back
    // through back().
    return Robolectric.buildActivity(PaymentDetails.class, shadowOf(list.get()).getNextStartedActivity()).setup();
  }

  /** A tap on the list row showing this sum opens the payment. */
  private static ActivityController<PaymentDetails> open(String sum) {
    // A new list with the default period, so the payment must fall inside it and show this exact
    // sum text.
    PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
    row(list, R.id.recyclerViewItemSum, sum).performClick();
    return Robolectric.buildActivity(PaymentDetails.class, shadowOf(list).getNextStartedActivity()).setup();
  }

  /**
   * Seeds 1200 today and 400 yesterday, a 150 refund of the 400 today, and 100 twenty days ago.
   */
  @Test
  public void listShowsThePaymentsOfThePeriodWithTheirTotal() {
    save(1, day(0), "1200", 4, 0);
    int pay = save(2, day(-1), "400", 1, 0);
    save(2, day(0), "150", 0, pay);
    save(2, day(-20), "100", 1, 0);
    // the menu's Payments button opens the last 7 days
    PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
    // Over 7 days: 1200 + 400 - 150 = 1450 in three rows; the row from 20 days back is left out.
    assertEquals(3, rows(list));
    assertEquals("Всего: 1450.0", text(list, R.id.textSum));

    list.findViewById(R.id.btnDateBeg).performClick();
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    Calendar begin = Calendar.getInstance();
    begin.add(Calendar.DAY_OF_MONTH, -30);
    // Calendar's zero-based month goes straight into updateDate, which also counts months from
    // zero.
    dialog.updateDate(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the reload posted by the dialog's confirm button before the test counts rows.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("c " + day(-30), text(list, R.id.btnDateBeg));
    assertEquals(4, rows(list));
    // Over 30 days the 100 joins: 1450 + 100 = 1550 in four rows.
    assertEquals("Всего: 1550.0", text(list, R.id.textSum));

    // ClientInfo's payments button: one client, in the period chosen last
    Intent intent = new Intent().putExtra("keyClientID", 2);
    list = Robolectric.buildActivity(PaymentListActivity.class, intent).setup().get();
    assertEquals("Платежи: Орлова", list.getTitle().toString());
    // Client 2 only, still over the 30 days chosen on the previous instance: 400 - 150 + 100 = 350
    // in three rows. So the chosen start date outlives the activity.
    assertEquals(3, rows(list));
    assertEquals("Всего: 350.0", text(list, R.id.textSum));
    assertEquals("-150.0", text(row(list, R.id.recyclerViewItemSum, "-150"), R.id.recyclerViewItemSum));
  }

  /**
   * Sells a subscription: the date defaults to today, the client comes from the client list in
   * select mode, and picking the type fills in the sum and session count.
   */
  @Test
  public void subscriptionSoldToAClientIsSavedAndListed() {
    ActivityController<PaymentDetails> screen = newPayment("Оплата");
    PaymentDetails details = screen.get();
    assertEquals("Оплата", text(details, R.id.textTitle));
    assertEquals(day(0), text(details, R.id.editDate));
    details.findViewById(R.id.editClient).performClick();
    Intent clients = picker(details);
    assertEquals(ClientListActivity.class.getName(), clients.getComponent().getClassName());
    assertEquals(1, clients.getIntExtra("keyModeSelect", 0));
    // ClientListActivity in mode 1 returns the tapped client's id as the result code
    back(screen, clients, 2, new Intent());
    assertEquals("Орлова Вера", text(details, R.id.editClient));

    details.findViewById(R.id.editType).performClick();
    Intent types = picker(details);
    PaytypeList pick = Robolectric.buildActivity(PaytypeList.class, types).setup().get();
    row(pick, "Абонемент на месяц").performClick();
    back(screen, types, shadowOf(pick).getResultCode(), null);
    assertEquals("Абонемент на месяц", text(details, R.id.editType));
    assertEquals("1200.0", text(details, R.id.editSum));
    assertEquals("4", text(details, R.id.editCntSessions));

    details.findViewById(R.id.btnSave).performClick();
    assertTrue(details.isFinishing());
    // Client 2, type 1, sum 1200, 4 sessions, not done, and the type's name as info.
    assertEquals("2|1|1200|4|0|Абонемент на месяц", query("SELECT clientID, type, paySum, cntSession, flagDone, info FROM OPLATA"));
    PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
    assertEquals("Орлова", text(row(list, R.id.recyclerViewItemSum, "1200.0"), R.id.recyclerViewItemName));
    assertEquals("Всего: 1200.0", text(list, R.id.textSum));
  }

  /**
   * Client 1 has 1200 from yesterday (the payment that is refunded) and 400 from today. A refund
   * above what remains is refused; the rest can then be refunded in one step from the payment.
   */
  @Test
  public void refundIsSavedWithinTheRemainderOnly() {
    int pay = save(1, day(-1), "1200", 4, 0);
    save(1, day(0), "400", 1, 0);
    ActivityController<PaymentDetails> screen = newPayment("Возврат");
    PaymentDetails details = screen.get();
    assertEquals("Возврат", text(details, R.id.textTitle));
    details.findViewById(R.id.editClientRefund).performClick();
    // As with the client picker, result code 1 is the id of the chosen client.
    back(screen, picker(details), 1, new Intent());
    // the client's open payments are offered in SimpleList; the picked row's index comes back
    details.findViewById(R.id.editPaymentRefund).performClick();
    Intent request = picker(details);
    SimpleList choice = Robolectric.buildActivity(SimpleList.class, request).setup().get();
    // Matching on yesterday's date picks the 1200 payment, not today's 400.
    row(choice, day(-1)).performClick();
    back(screen, request, shadowOf(choice).getResultCode(), null);
    assertEquals(day(-1) + " Абонемент на месяц", text(details, R.id.editPaymentRefund));
    assertEquals("1200.0", text(details, R.id.editSumRefund));

    ((TextView) details.findViewById(R.id.editSumRefund)).setText("1500");
    details.findViewById(R.id.btnSaveRefund).performClick();
    assertEquals("Неверная сумма Возврата.", ShadowToast.getTextOfLatestToast());
    assertFalse(details.isFinishing());
    ((TextView) details.findViewById(R.id.editSumRefund)).setText("500");
    details.findViewById(R.id.btnSaveRefund).performClick();
    assertTrue(details.isFinishing());
    // The refund is stored as a negative sum (-500) and keeps the refunded payment's id in
    // returnID.
    assertEquals("1|-1|-500|" + pay + "|Возврат", query("SELECT clientID, type, paySum, returnID, info FROM OPLATA WHERE type=-1"));

    // "Добавить возврат" on the payment refunds the rest and opens the new refund
    PaymentDetails payment = open("1200.0").get();
    payment.findViewById(R.id.btnAddRefund).performClick();
    Intent refund = shadowOf(payment).getNextStartedActivity();
    // The new refund takes the remainder, 1200 - 500 = 700, stored as -700, and the payment's
    // flagDone becomes 1.
    assertEquals("-700|1", query("SELECT paySum, (SELECT flagDone FROM OPLATA WHERE payID=" + pay
        + ") FROM OPLATA WHERE payID=" + refund.getIntExtra("keyItemID", 0)));
  }

  /**
   * Editing changes sessions (4 to 8) and notes but keeps type and sum. Deleting only marks the
   * row as deleted, and it is refused while a live refund points at the payment.
   */
  @Test
  public void editChangesThePaymentAndDeleteWaitsForItsRefunds() {
    int pay = save(1, day(0), "1200", 4, 0);
    // Dated today like the payment, so both rows are in the default period, shown as 1200.0 and
    // -200.0.
    int refund = save(1, day(0), "200", 0, pay);
    PaymentDetails details = open("1200.0").get();
    assertEquals("Абонемент на месяц", text(details, R.id.editType));
    ((TextView) details.findViewById(R.id.editCntSessions)).setText("8");
    ((TextView) details.findViewById(R.id.editNotes)).setText("продлён");
    details.findViewById(R.id.btnSave).performClick();
    // deleted is still 0: saving an edit leaves the row live.
    assertEquals("1|1200|8|продлён|0", query("SELECT type, paySum, cntSession, notes, deleted FROM OPLATA WHERE payID=" + pay));

    details = open("1200.0").get();
    details.findViewById(R.id.btnDelete).performClick();
    assertEquals("По Оплате проходят Возвраты, удаление невозможно", ShadowToast.getTextOfLatestToast());
    assertEquals("0", query("SELECT deleted FROM OPLATA WHERE payID=" + pay));

    details = open("-200.0").get();
    details.findViewById(R.id.btnDeleteRefund).performClick();
    // The refund is only marked as deleted, which is enough to release the payment for deletion
    // below.
    assertEquals("1", query("SELECT deleted FROM OPLATA WHERE payID=" + refund));
    details = open("1200.0").get();
    details.findViewById(R.id.btnDelete).performClick();
    assertTrue(details.isFinishing());
    assertEquals("1", query("SELECT deleted FROM OPLATA WHERE payID=" + pay));
  }

  /**
   * Lessons booked against a payment are saved with it. Once one is done, the delete button is
   * disabled and the delete handler refuses as well.
   */
  @Test
  public void bookedLessonsAreLinkedAndOnceDoneKeepThePayment() {
    int pay = save(1, day(0), "1200", 4, 0);
    AppDatabase db = db();
    db.execute("UPDATE TRAINERS SET flagWorking=1 WHERE trainerID=1"); // the trainer's card
    db.close();
    ActivityController<PaymentDetails> screen = open("1200.0");
    PaymentDetails details = screen.get();
    details.findViewById(R.id.editLessons).performClick();
    Intent request = picker(details);
    assertEquals(LessonsSelectActivity.class.getName(), request.getComponent().getClassName());
    // The lesson picker is given the payment's session count, 4.
    assertEquals(4, request.getIntExtra("keyCntSessions", 0));
    // LessonsSelectActivity returns the chosen slots as "date|time|trainerId"
    String slot = day(1) + "|10:00|1";
    back(screen, request, Activity.RESULT_OK, new Intent().putExtra("keyLessons", new String[] {slot}));
    // The slot's trainer id 1 is shown by name, after the date and time.
    assertEquals(day(1) + "(10:00 Иванова) ", text(details, R.id.editLessons));
    details.findViewById(R.id.btnSave).performClick();
    assertEquals("1|" + pay + "|4|10:00", query("SELECT clientID, payID, lessonPaid, lessonTime FROM LESSONS"));

    db = db();
    db.execute("UPDATE LESSONS SET flagDone=1"); // marked done in the lesson
    db.close();
    details = open("1200.0").get();
    assertFalse(details.findViewById(R.id.btnDelete).isEnabled());
    // A click on a disabled view does nothing, so the handler is called directly to show that it
    // refuses on its own.
    details.onClickBtnDelete(details.findViewById(R.id.btnDelete));
    assertEquals("По Оплате есть завершенные Занятия, удаление невозможно", ShadowToast.getTextOfLatestToast());
    assertEquals("0", query("SELECT deleted FROM OPLATA WHERE payID=" + pay));
  }

  /**
   * Only client 1's 1200 from 40 days ago is open: the 400 is fully refunded, and the 100 belongs
   * to client 2. Being 40 days old also shows that no period applies in select mode.
   */
  @Test
  public void pickerOffersTheClientsOpenPaymentsOnly() {
    int open = save(1, day(-40), "1200", 4, 0);
    int used = save(1, day(0), "400", 1, 0);
    save(1, day(0), "400", 0, used);
    save(2, day(0), "100", 1, 0);
    // as LessonsDetails.onClickPay opens it: no period, only the client's open payments
    Intent intent = new Intent().putExtra("keyModeSelect", 1).putExtra("keyClientID", 1);
    PaymentListActivity pick = Robolectric.buildActivity(PaymentListActivity.class, intent).setup().get();
    assertEquals(View.INVISIBLE, pick.findViewById(R.id.btnDateBeg).getVisibility());
    // Before any tap the picker's result is RESULT_OK (-1).
    assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    assertEquals(1, rows(pick));
    row(pick, R.id.recyclerViewItemSum, "1200.0").performClick();
    // Tapping a row sets the result code to that payment's id.
    assertEquals(open, shadowOf(pick).getResultCode());
    row(pick, R.id.recyclerViewItemSum, "1200.0").performClick();
    // Tapping the same row again clears the choice, and the result code goes back to 0.
    assertEquals(0, shadowOf(pick).getResultCode());
  }

  @Test
  public void newPaymentIsRefusedWithoutALicence() {
    // what the licence check leaves once the trial is over and no licence is active
    ((MyApplication) RuntimeEnvironment.getApplication()).licenseState = 0;
    // The licence state is read when "+" is pressed, so setting it before the list starts is
    // enough.
    PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
    press(list, "+");
    // No intent was started, so PaymentOptions never opened.
    assertNull(shadowOf(list).getNextStartedActivity());
    assertEquals("Пожалуйста, оплатите Лицензию на пользование программой.", ShadowToast.getTextOfLatestToast());
  }
}
