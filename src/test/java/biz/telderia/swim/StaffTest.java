package biz.telderia.swim;

import static biz.telderia.swim.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.data.AppDatabase;

/** Trainers, salary statements and managers, on the seed database in the trial. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  /** Starts cls with the intent its caller built (checked to name cls), or as a caller without extras. */
  private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
    if (intent != null) assertEquals(cls.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup();
  }

  /** The intent MenuActivity starts for an options item (the menu asks the stub licence server first). */
  private static Intent fromMenu(int item) throws Exception {
    Stubs.start();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    shadowOf(menu).clickMenuItem(item);
    return shadowOf(menu).getNextStartedActivity();
  }

  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static View row(Activity a, int position) {
    RecyclerView list = a.findViewById(R.id.recyclerView);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private String query(String sql) {
    AppDatabase db = new AppDatabase(app);
    Cursor c = db.getReadableDatabase().rawQuery(sql, null);
    StringBuilder sb = new StringBuilder();
    while (c.moveToNext()) {
      for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
      sb.append(c.isLast() ? "" : ";");
    }
    c.close();
    db.close();
    return sb.toString();
  }


  private static long today() throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
    return f.parse(f.format(new Date())).getTime();
  }

  @Test
  public void trainerIsAddedWithRatesAndSlotsThenEdited() throws Exception {
    ActivityController<TrainerListActivity> list = open(TrainerListActivity.class, fromMenu(R.id.action_trainers));
    list.get().onPressNewButton(null);
    TrainerDetails d = open(TrainerDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    type(d, R.id.editFamily, "Петров");
    type(d, R.id.editFName, "Иван");
    type(d, R.id.editPayPers, "500");
    type(d, R.id.editBonusCntGrp, "4");

    // Monday's slots are picked in SimpleList among the day's templates.
    d.findViewById(R.id.editMon).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
    assertEquals(1, pick.requestCode);
    assertEquals("09:00", pick.intent.getStringArrayListExtra("keyItems").get(0));
    SimpleList slots = open(SimpleList.class, pick.intent).get();
    row(slots, 0).performClick();
    row(slots, 2).performClick();
    shadowOf(slots).clickMenuItem(R.id.action_ok);
    shadowOf(d).receiveResult(pick.intent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
    assertEquals("09:00,10:00", text(d, R.id.editMon));
    shadowOf(d).clickMenuItem(R.id.action_ok);
    assertEquals("Петров Иван|09:00,10:00|500|4|1|0",
        query("SELECT fullname,lessonMon,salaryPers,bonusCntGrp,flagWorking,deleted FROM TRAINERS WHERE trainerID=3"));

    list.pause().resume();
    View row = row(list.get(), 1);
    assertEquals("Петров Иван", ((TextView) row.findViewById(R.id.recyclerViewItemName)).getText().toString());
    row.performClick();
    Intent edit = shadowOf(list.get()).getNextStartedActivity();
    assertEquals(3, edit.getIntExtra("keyItemID", 0));
    d = open(TrainerDetails.class, edit).get();
    assertEquals("500.0", text(d, R.id.editPayPers));
    assertEquals("09:00,10:00", text(d, R.id.editMon));
    type(d, R.id.editPayPers, "600");
    d.findViewById(R.id.checkBoxWorking).performClick();
    shadowOf(d).clickMenuItem(R.id.action_ok);
    assertEquals("600|0", query("SELECT salaryPers,flagWorking FROM TRAINERS WHERE trainerID=3"));
  }

  @Test
  public void trainerWithLessonsIsNotDeleted() {
    sql("INSERT INTO LESSONS (lessonID,lessonDate,lessonTime,clientID,trainerID) VALUES (1,0,'09:00',1,1)");
    TrainerDetails d = open(TrainerDetails.class, new Intent(app, TrainerDetails.class).putExtra("keyItemID", 1)).get();
    d.findViewById(R.id.btnDelete).performClick();
    assertEquals("Нельзя удалить Тренера", ShadowToast.getTextOfLatestToast());
    d = open(TrainerDetails.class, new Intent(app, TrainerDetails.class).putExtra("keyItemID", 2)).get();
    d.findViewById(R.id.btnDelete).performClick();
    assertEquals("0;1", query("SELECT deleted FROM TRAINERS ORDER BY trainerID"));
    assertEquals(1, open(TrainerListActivity.class, null).get()
        .<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
  }

  @Test
  public void salaryStatementIsComputedSavedListedAndDeleted() throws Exception {
    long day = today();
    sql("UPDATE TRAINERS SET salaryVal=1000, salaryPers=500, salaryGrp=300 WHERE trainerID=1");
    sql("INSERT INTO LESSONS (lessonID,grpLessonID,lessonDate,clientID,trainerID,flagDone) VALUES "
        + "(1,0," + day + ",1,1,1),(2,0," + day + ",2,1,1),(3,0," + day + ",3,1,1),(4,9," + day + ",4,1,1),"
        + "(5,0," + day + ",4,1,0),(6,0," + (day - 86400000L) + ",4,1,1),(7,0," + day + ",5,2,1)");

    ActivityController<SalaryListActivity> list = open(SalaryListActivity.class, fromMenu(R.id.action_salary));
    assertEquals(-1, app.licenseState); // the stand-in refuses the licence: the trial goes on
    list.get().onPressNewButton(null);
    SalaryDetails d = open(SalaryDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();

    // The trainer comes from TrainerListActivity in mode 1: the picked id is the result code.
    d.findViewById(R.id.editPerson).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
    TrainerListActivity picker = open(TrainerListActivity.class, pick.intent).get();
    row(picker, 0).performClick();
    shadowOf(d).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
    assertEquals("Иванова Анна С", text(d, R.id.editPerson));

    d.onClickBtnCountSum(null);
    assertEquals("2800.0", text(d, R.id.editSum));
    assertEquals("1000.0 + [ин:3*500.0] + [гр:1*300.0]", text(d, R.id.editInfo));
    d.onClickBtnSave(null);
    assertEquals("1|" + day + "|2800|1000.0 + [ин:3*500.0] + [гр:1*300.0]",
        query("SELECT trainerID,CAST(payDate AS INTEGER),salarySum,info FROM TRAINER_SALARY WHERE deleted=0"));

    list.pause().resume();
    assertEquals("Всего: 2800.0", text(list.get(), R.id.textSum));
    View row = row(list.get(), 0);
    assertEquals("Иванова Анна С", ((TextView) row.findViewById(R.id.recyclerViewItemName)).getText().toString());
    sql("UPDATE TRAINER_SALARY SET salarySum=2800.5");
    row.performClick();
    d = open(SalaryDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    assertEquals("2800.5", text(d, R.id.editSum));
    d.findViewById(R.id.btnDelete).performClick();
    list.pause().resume();
    assertEquals("", text(list.get(), R.id.textSum));
    assertEquals(View.VISIBLE, list.get().findViewById(R.id.viewEmpty).getVisibility());
  }

  @Test
  public void salaryRulesLicenceBonusesAndMissedLessons() throws Exception {
    app.licenseState = 0;
    SalaryListActivity list = open(SalaryListActivity.class, null).get();
    list.onPressNewButton(null);
    assertNull(shadowOf(list).getNextStartedActivity());
    assertEquals("Пожалуйста, оплатите Лицензию на пользование программой.", ShadowToast.getTextOfLatestToast());
    app.licenseState = -1;

    long day = today();
    sql("UPDATE TRAINERS SET salaryPers=500, bonusCntPers=2, bonusPers=50, bonusCntGrp=5, bonusGrp=70 WHERE trainerID=2");
    sql("INSERT INTO LESSONS (lessonID,grpLessonID,lessonDate,clientID,trainerID,flagDone) VALUES "
        + "(1,0," + day + ",1,2,1),(2,0," + day + ",2,2,1),(3,0," + day + ",3,2,2),(4,8," + day + ",4,2,2)");
    app.putPref("keyPriceMissedPersonal", "200");
    SalaryDetails d = open(SalaryDetails.class, null).get();
    d.findViewById(R.id.editPerson).performClick();
    shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, 2, null);
    d.onClickBtnCountSum(null);
    // The bonus is paid from its threshold on; a missed lesson without a price is left out with a warning.
    assertEquals("1300.0", text(d, R.id.editSum));
    assertEquals("[ин:2*500.0] + [бонус ин:2*50.0] + [проп.ин: 1*200.0]", text(d, R.id.editInfo));
    assertEquals("Укажите стоимость Пропущенных Занятий в Настройках!", ShadowToast.getTextOfLatestToast());

    // An edited sum drops the formula; a sum of 0 is refused.
    type(d, R.id.editSum, "0");
    d.onClickBtnSave(null);
    assertEquals("Укажите Сумму операции", ShadowToast.getTextOfLatestToast());
    type(d, R.id.editSum, "1250");
    d.onClickBtnSave(null);
    assertEquals("1250|null", query("SELECT salarySum,info FROM TRAINER_SALARY"));
  }

  @Test
  public void managersAreAddedAndOnlyTheDirectorEditsThem() throws Exception {
    ActivityController<ManagerListActivity> list = open(ManagerListActivity.class, fromMenu(R.id.action_managers));
    list.get().onPressNewButton(null);
    ManagerDetails d = open(ManagerDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    assertEquals("Добавление Руководителя", text(d, R.id.textTitle));
    type(d, R.id.editName, "admin");
    type(d, R.id.editPwd, "secret");
    type(d, R.id.editEmail, "boss@example.com");
    d.onClickBtnSave(null);
    assertEquals("Неверное Имя", ShadowToast.getTextOfLatestToast());
    type(d, R.id.editName, "boss");
    d.onClickBtnSave(null);
    list.get().onPressNewButton(null);
    d = open(ManagerDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    type(d, R.id.editName, "clerk");
    type(d, R.id.editPwd, "pass");
    type(d, R.id.editEmail, "clerk@example.com");
    d.onClickBtnSave(null);
    assertEquals("1|boss|" + "secret".hashCode() + ";2|clerk|" + "pass".hashCode(),
        query("SELECT userID,name,hash FROM USERS ORDER BY userID"));

    list.pause().resume();
    assertEquals("директор", ((TextView) row(list.get(), 0).findViewById(R.id.recyclerViewItemInfo)).getText().toString());
    app.userId = 2;
    row(list.get(), 0).performClick();
    assertNull(shadowOf(list.get()).getNextStartedActivity());
    assertEquals("Только Директор может редактировать Администраторов.", ShadowToast.getTextOfLatestToast());

    app.userId = 1;
    row(list.get(), 1).performClick();
    d = open(ManagerDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    type(d, R.id.editEmail, "clerk@school.example");
    d.onClickBtnSave(null);
    assertEquals("clerk@school.example|" + "pass".hashCode(), query("SELECT email,hash FROM USERS WHERE userID=2"));

    row(list.get(), 0).performClick();
    d = open(ManagerDetails.class, shadowOf(list.get()).getNextStartedActivity()).get();
    d.findViewById(R.id.btnDelete).performClick();
    assertEquals("Нельзя удалить активного Пользователя", ShadowToast.getTextOfLatestToast());
    assertEquals("0;0", query("SELECT deleted FROM USERS ORDER BY userID"));
  }
}
