/*
 * Checks that MyApplication's date and time validators test the shape of the text, not the
 * calendar: "31.02.2026" passes even though February has no 31st, day 32 and a one-digit day or
 * month fail, a one-digit hour with seconds passes, and hour 24 or a bare hour fails.
 */
package biz.telderia.swim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

  @Test
  public void datesAndTimesAreCheckedByShape() {
    assertTrue(MyApplication.isValidDate("31.02.2026"));
    assertFalse(MyApplication.isValidDate("32.01.2026"));
    assertFalse(MyApplication.isValidDate("1.1.2026"));
    assertTrue(MyApplication.isValidTime("9:05:30"));
    assertFalse(MyApplication.isValidTime("24:00"));
    assertFalse(MyApplication.isValidTime("9"));
  }
}
