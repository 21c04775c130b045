package biz.telderia.swim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SimpleListTest {

  @Test
  public void multiChoiceReturnsTheMarksOfTheRows() {
    // as TrainerDetails opens it for a weekday: mode = option count, preset marks by index
    Intent intent = new Intent()
        .putStringArrayListExtra("keyItems", new ArrayList<>(Arrays.asList("09:00", "09:30", "10:00")))
        .putExtra("keyTitle", "Понедельник")
        .putExtra("keyModeSelect", 3)
        .putIntegerArrayListExtra("keySelected", new ArrayList<>(Arrays.asList(0)));
    SimpleList list = Robolectric.buildActivity(SimpleList.class, intent).setup().get();
    PaytypeListTest.row(list, "09:00").performClick();
    PaytypeListTest.row(list, "10:00").performClick();
    list.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    assertArrayEquals(new int[] {0, 0, 1}, shadowOf(list).getResultIntent().getIntArrayExtra("keyArrayMarks"));
  }
}
