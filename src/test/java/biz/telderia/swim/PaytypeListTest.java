package biz.telderia.swim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaytypeListTest {

  /** A row of the screen's list whose name field shows this text, or null. */
  static View row(Activity activity, String name) {
    return row(activity, R.id.recyclerViewItemName, name);
  }

  /** A row of the screen's list whose field textId begins with this text, or null. */
  static View row(Activity activity, int textId, String name) {
    RecyclerView list = activity.findViewById(R.id.recyclerView);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(textId);
      if (text.getText().toString().startsWith(name)) {
        return list.getChildAt(i);
      }
    }
    return null;
  }

  /** Presses the button that shows this text, as the user does. */
  static void press(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    for (View view : found) {
      if (view.isShown()) {
        assertTrue(text, view.performClick());
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  private static PaytypeDetails details(Intent intent) {
    assertEquals(PaytypeDetails.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(PaytypeDetails.class, intent).setup().get();
  }

  /** The pay type picker as PaymentDetails.onClickPaytype starts it. */
  private static PaytypeList picker() {
    Intent intent = new Intent().putExtra("keyModeSelect", 1);
    return Robolectric.buildActivity(PaytypeList.class, intent).setup().get();
  }

  @Test
  public void payTypeAddedEditedAndDeletedShowsInThePicker() {
    // the menu's "Типы оплаты" opens the price list with no extras
    PaytypeList list = Robolectric.buildActivity(PaytypeList.class).setup().get();
    assertNotNull(row(list, "Абонемент на месяц"));
    press(list, "+");
    PaytypeDetails details = details(shadowOf(list).getNextStartedActivity());
    ((EditText) details.findViewById(R.id.editName)).setText("Абонемент на 8");
    ((EditText) details.findViewById(R.id.editSum)).setText("2000");
    ((EditText) details.findViewById(R.id.editCntSessions)).setText("8");
    press(details, "Сохранить");
    assertTrue(details.isFinishing());

    PaytypeList pick = picker();
    View added = row(pick, "Абонемент на 8");
    assertEquals("2000.0", ((TextView) added.findViewById(R.id.recyclerViewItemSum)).getText().toString());
    added.performClick();
    int typeId = shadowOf(pick).getResultCode();
    assertTrue(typeId > 3);

    // a tap in the price list opens the type; a changed name replaces the old one
    list = Robolectric.buildActivity(PaytypeList.class).setup().get();
    row(list, "Абонемент на 8").performClick();
    details = details(shadowOf(list).getNextStartedActivity());
    assertEquals("8", ((EditText) details.findViewById(R.id.editCntSessions)).getText().toString());
    ((EditText) details.findViewById(R.id.editName)).setText("Абонемент на 10");
    press(details, "Сохранить");
    pick = picker();
    assertNull(row(pick, "Абонемент на 8"));
    assertNotNull(row(pick, "Абонемент на 10"));

    list = Robolectric.buildActivity(PaytypeList.class).setup().get();
    row(list, "Абонемент на 10").performClick();
    details = details(shadowOf(list).getNextStartedActivity());
    press(details, "Удалить");
    assertNull(row(picker(), "Абонемент на 10"));
  }

  @Test
  public void pickerPresetsTheCurrentTypeAndTapsToggleIt() {
    // PaymentDetails passes its current pay type as keyItemID: backing out returns it
    Intent intent = new Intent().putExtra("keyModeSelect", 1).putExtra("keyItemID", 2);
    PaytypeList pick = Robolectric.buildActivity(PaytypeList.class, intent).setup().get();
    assertEquals(2, shadowOf(pick).getResultCode());
    row(pick, "Ознакомительное занятие").performClick();
    assertEquals(3, shadowOf(pick).getResultCode());
    // a second tap on the marked row clears the choice
    row(pick, "Ознакомительное занятие").performClick();
    assertEquals(0, shadowOf(pick).getResultCode());
    assertFalse(pick.isFinishing());
  }
}
