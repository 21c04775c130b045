/*
 * Covers two screens: the SMS template editor, whose saved text a new instance shows, and the
 * lesson picker. The picker test gives trainer 1 two Monday slots and opens LessonsSelectActivity
 * for a client with two sessions, starting from a Monday. It waits for the background load of 14
 * day headers, each followed by a slot group. It then taps three slots and expects only two to be
 * kept and returned as date|time|trainer strings.
 */
package biz.telderia.swim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppDatabase;
import biz.telderia.swim.model.LessonSelectHeader;
import biz.telderia.swim.model.LessonSelectItem;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

  private final SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");

  /** Trainer 1 of the seed works on Mondays at the given times, as TrainerDetails would save it. */
  private static void mondayTrainer(String times) {
    AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
    // Sets flagWorking to 1 and stores the times as the comma-separated lessonMon value of trainer
    // 1.
    db.execute("UPDATE TRAINERS SET flagWorking=1, lessonMon='" + times + "' WHERE trainerID=1");
    db.close();
  }

  /** Midnight of a Monday, n weeks after 01.03.2027 (a Monday). */
  private static Calendar monday(int weeks) {
    Calendar c = Calendar.getInstance();
    // clear() zeroes every field, including the hour, so the result is midnight; adding 7 * weeks
    // days keeps it a Monday, so weeks = 2 moves it 14 days on.
    c.clear();
    c.set(2027, Calendar.MARCH, 1);
    c.add(Calendar.DATE, 7 * weeks);
    return c;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void templateEditIsKept() {
    SMSTemplate activity = Robolectric.buildActivity(SMSTemplate.class).setup().get();
    EditText edit = activity.findViewById(R.id.editSMS);
    // Before any save, the screen shows the default template with its date and time placeholders.
    assertEquals("Напоминание! Вы записаны на занятие date time", edit.getText().toString());
    edit.setText("Ждём вас date в time, тренер tr");
    // Saving is expected to store the text and finish the screen.
    activity.onClickBtnSave(edit);
    assertTrue(activity.isFinishing());
    edit = Robolectric.buildActivity(SMSTemplate.class).setup().get().findViewById(R.id.editSMS);
    assertEquals("Ждём вас date в time, тренер tr", edit.getText().toString());
  }

  /** Waits for the ScheduleLoader thread: 14 days with slots each. */
  private static void waitForSlots(LessonsSelectActivity activity) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      idle();
      // The loader thread may still be adding items, so the loop counts a copy of the list.
      ArrayList items = new ArrayList(activity.items);
      int headers = 0;
      for (Object item : items) {
        if (item instanceof LessonSelectHeader) headers++;
      }
      // Stops once all 14 headers are in and the list ends with a slot group, that is, once the
      // last day's slots have arrived; on a timeout the size check in the test fails.
      if (headers == 14 && items.get(items.size() - 1) instanceof LessonSelectItem) break;
      Thread.sleep(50);
    }
    // A last pause and idle let the adapter refresh posted by the loader run.
    Thread.sleep(100);
    idle();
  }

  private static Button slot(RecyclerView list, int position, String time) {
    // Each cell holds lines of buttons, one button per time; findViewHolderForAdapterPosition
    // returns null for a position that has not been laid out.
    ViewGroup cell = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_cell);
    for (int i = 0; i < cell.getChildCount(); i++) {
      ViewGroup line = (ViewGroup) cell.getChildAt(i);
      for (int j = 0; j < line.getChildCount(); j++) {
        Button button = (Button) line.getChildAt(j);
        if (button.getText().toString().equals(time)) return button;
      }
    }
    throw new AssertionError("no slot " + time);
  }

  @Test
  public void slotsAcrossDaysAreOfferedAndReturnedUpToTheSessionCount() throws Exception {
    mondayTrainer("09:00,10:00");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonsSelectActivity.class);
    intent.putExtra("keyClientID", 1);
    intent.putExtra("keyCntSessions", 2);
    intent.putExtra("keyDateBegin", monday(0).getTimeInMillis());
    LessonsSelectActivity activity = Robolectric.buildActivity(LessonsSelectActivity.class, intent).setup().get();
    waitForSlots(activity);

    // one header per working day, a week apart, each followed by the trainer's two slots
    assertEquals(28, activity.items.size());
    for (int week = 0; week < 14; week++) {
      LessonSelectHeader header = (LessonSelectHeader) activity.items.get(2 * week);
      assertEquals(day.format(monday(week).getTime()), header.strDate);
      LessonSelectItem group = (LessonSelectItem) activity.items.get(2 * week + 1);
      assertEquals(1, group.trainerID);
      assertEquals("[09:00, 10:00]", group.arrTimes.toString());
    }

    RecyclerView list = activity.findViewById(R.id.recyclerView);
    // Position 1 is the first Monday's slot group and position 3 the second Monday's.
    slot(list, 1, "10:00").performClick();
    slot(list, 3, "09:00").performClick();
    slot(list, 1, "09:00").performClick(); // a third one is over the count
    assertEquals(2, activity.chosenLessons.size());

    shadowOf(activity).clickMenuItem(R.id.action_ok);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // Each chosen lesson comes back as date|time|trainerID, in the order tapped.
    assertArrayEquals(new String[] {day.format(monday(0).getTime()) + "|10:00|1",
            day.format(monday(1).getTime()) + "|09:00|1"},
        shadowOf(activity).getResultIntent().getStringArrayExtra("keyLessons"));
  }
}
