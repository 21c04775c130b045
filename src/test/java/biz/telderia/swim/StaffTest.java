package biz.telderia.swim;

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
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabase;

/** Jobs 31-33: trainers, salary statements and managers, on the seed database in the trial. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup();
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

  @Test
  public void managersAreAddedAndOnlyTheDirectorEditsThem() {
    ActivityController<ManagerListActivity> list = open(ManagerListActivity.class, null);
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
