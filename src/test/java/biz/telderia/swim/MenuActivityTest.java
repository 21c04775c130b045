/*
 * Robolectric tests that drive the launcher menu through its licence, login, log-off, update, help
 * and expiry flows, and check the results through the next started activity's intent, fields of
 * the app object (licenseState, userId), a stored preference and the latest toast. setUp runs
 * before each test and makes the app's AsyncTasks run at once, so only main-looper work is left
 * for the tests to idle. Several tests write to AppDatabase before startMenu, because the menu
 * reads that state while it starts up. After changing app state, a test calls pause().resume() on
 * the controller so the menu reacts to the change.
 */
package biz.telderia.swim;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabase;
import biz.telderia.swim.ui.login.LoginActivity;

/** Starts MyApplication and the launcher MenuActivity against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

  /**
   * The running application, cast so the tests can read and set licenseState and userId directly.
   */
  private MyApplication app;

  @Before
  public void setUp() throws Exception {
    // Runs before any activity is built, because the menu's checks start as soon as setup() runs.
    Stubs.start();
    // The app's AsyncTasks run at once; their onPostExecute waits on the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The cast only works if the manifest names MyApplication as the application class; otherwise
    // it throws ClassCastException.
    app = (MyApplication) RuntimeEnvironment.getApplication();
  }

  // Starts the menu: the licence check replies, and 300 ms later the version check.
  private ActivityController<MenuActivity> startMenu() {
    // setup() takes the activity through create, start and resume, which starts the licence check.
    ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
    // Moves the paused main looper's clock forward 300 ms, so the delayed version check becomes
    // due and runs.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    // Runs whatever the version check posted in turn, so its result is in place before the test
    // asserts.
    shadowOf(getMainLooper()).idle();
    return controller;
  }

  /**
   * Returns the class name of the next activity the given one started, or null if it started none;
   * reading the intent removes it from the shadow's queue.
   */
  private static String started(android.app.Activity activity) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /**
   * Takes the first child of containerView to be the clients button, so this depends on the order
   * of the layout.
   */
  private static void pressClients(MenuActivity menu) {
    ((ViewGroup) menu.findViewById(R.id.containerView)).getChildAt(0).performClick();
  }

  /**
   * Trial state is -1 and clients open directly; moving the creation timestamp 31 days back and
   * resuming leaves licenseState at 0.
   */
  @Test
  public void startsInTrialWithNothingBlockedUntilTheTrialEnds() {
    ActivityController<MenuActivity> controller = startMenu();
    MenuActivity menu = controller.get();
    assertEquals(-1, app.licenseState);
    assertEquals("inactive", app.getPref("keyAccountState"));
    pressClients(menu);
    assertEquals(ClientListActivity.class.getName(), started(menu));

    // 31 days after the database was made, the licence server's refusal holds.
    AppDatabase db = new AppDatabase(app);
    // The 31L keeps the arithmetic in long: 31*24*3600*1000 = 2,678,400,000, which is more than
    // int's 2,147,483,647 and would overflow without it.
    db.getWritableDatabase().execSQL("UPDATE SYSTEM SET param_value = ? WHERE param_id = 1",
        new Object[] {String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)});
    db.close();
    // The test relies on resume running the licence check again; idle() then delivers its reply.
    controller.pause().resume();
    shadowOf(getMainLooper()).idle();
    assertEquals(0, app.licenseState);
  }

  @Test
  public void clientsAskForLoginWhereOnlyTheRightPasswordLogsIn() {
    AppDatabase db = new AppDatabase(app);
    // The password is stored as String.hashCode(), so the login screen must compare hashes made
    // the same way.
    db.saveUser(0, "Ирина", "секрет".hashCode(), "irina@example.com", 1);
    int userId = db.findUserIdByName("Ирина");
    db.close();
    ActivityController<MenuActivity> controller = startMenu();
    pressClients(controller.get());
    Intent intent = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    EditText editPwd = login.findViewById(R.id.editPwd);
    // Takes the login button to be the third child (index 2) of the password field's parent.
    View btnLogin = ((ViewGroup) editPwd.getParent()).getChildAt(2);
    ((EditText) login.findViewById(R.id.editName)).setText("Ирина");
    editPwd.setText("секрет1");
    btnLogin.performClick();
    // A userId of 0 means no one is logged in, so the wrong password changed nothing.
    assertEquals(0, app.userId);
    assertFalse(login.isFinishing());
    assertEquals("Неверное Имя или Пароль", ShadowToast.getTextOfLatestToast());

    editPwd.setText("секрет");
    btnLogin.performClick();
    assertEquals(userId, app.userId);
    assertTrue(login.isFinishing());
    // Once logged in, the resumed menu sends the clients button straight to the list without
    // asking for login.
    controller.pause().resume();
    pressClients(controller.get());
    assertEquals(ClientListActivity.class.getName(), started(controller.get()));
  }

  /**
   * With no user, log-off is disabled. Setting userId and resuming enables it, and using it sets
   * userId back to 0.
   */
  @Test
  public void logOffIsOfferedOnlyWhileLoggedIn() {
    AppDatabase db = new AppDatabase(app);
    db.saveUser(0, "Ирина", "секрет".hashCode(), "irina@example.com", 1);
    int userId = db.findUserIdByName("Ирина");
    db.close();
    ActivityController<MenuActivity> controller = startMenu();
    Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
    // The toolbar is fetched once and reused after resume, so the same menu object must be updated
    // in place.
    assertFalse(toolbar.getMenu().findItem(R.id.action_logoff).isEnabled());

    app.userId = userId; // as LoginActivity leaves it, back to the menu
    controller.pause().resume();
    shadowOf(getMainLooper()).idle();
    assertTrue(toolbar.getMenu().findItem(R.id.action_logoff).isEnabled());
    toolbar.getMenu().performIdentifierAction(R.id.action_logoff, 0);
    assertEquals(0, app.userId);
    pressClients(controller.get());
    assertEquals(LoginActivity.class.getName(), started(controller.get()));
  }

  /**
   * Rewrites the stub's version file with appver 6. The finally block puts the saved text back
   * even if an assertion fails, so later tests see the file as it was.
   */
  @Test
  public void newerVersionOpensUpdateUntilItIsIgnored() throws Exception {
    // The path is resolved against the working directory the tests run in.
    Path file = Path.of("stubs/version.xml");
    String saved = Files.readString(file);
    Files.writeString(file, "<version appver=\"6\" link=\"https://data.vendor.example/swim/swim.apk\"/>");
    try {
      MenuActivity menu = startMenu().get();
      Intent intent = shadowOf(menu).getNextStartedActivity();
      assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
      UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
      TextView textInfo = update.findViewById(R.id.textInfo);
      assertTrue(textInfo.getText().toString().contains("6"));
      ((ViewGroup) textInfo.getParent()).getChildAt(2).performClick();
      assertTrue(update.isFinishing());

      // A second, new menu instance starts nothing, so the ignore choice must outlive the first
      // activity.
      assertNull(started(startMenu().get()));
    } finally {
      Files.writeString(file, saved);
    }
  }

  @Test
  public void helpOpensTheHelpPageInTheBrowser() {
    MenuActivity menu = startMenu().get();
    Toolbar toolbar = menu.findViewById(R.id.toolbar);
    toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
    Intent intent = shadowOf(menu).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // The help page opens as a plain ACTION_VIEW intent on this address.
    assertEquals("http://data.vendor.example/swim/help.html", intent.getDataString());
  }

  /**
   * notifyExpireDays opens ExpireActivity once for a given day count; calling it again with the
   * same count starts nothing.
   */
  @Test
  public void expiryNoticeOpensOncePerDayCount() {
    MenuActivity menu = startMenu().get();
    menu.notifyExpireDays(3);
    Intent intent = shadowOf(menu).getNextStartedActivity();
    assertEquals(ExpireActivity.class.getName(), intent.getComponent().getClassName());
    ExpireActivity expire = Robolectric.buildActivity(ExpireActivity.class, intent).setup().get();
    // The spaces around 3 make the match hit the count as a separate word, not a digit inside a
    // longer number.
    assertTrue(((TextView) expire.findViewById(R.id.textInfo)).getText().toString().contains(" 3 "));
    menu.notifyExpireDays(3);
    assertNull(started(menu));
  }
}
