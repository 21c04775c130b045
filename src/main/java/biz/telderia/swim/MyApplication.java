/*
 * Keeps app-wide state that activities reach through getApplication(): the signed-in user id, the
 * remembered payment period, and license and connectivity flags. It also wraps the private
 * "swim_pref" preferences as string get/put calls and supplies a default SMS template when none is
 * stored. Static helpers do loose checks of date and time text. InternetCheckTask probes the
 * network on a background thread and reports success through internetAvailable.
 */
package biz.telderia.swim;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MyApplication extends Application {

  /**
   * 0 means no user is set; ManagerListActivity applies its role check only when this is positive.
   */
  public int userId = 0;
  public long scheduleDate = 0;
  public long todayStart = 0;
  /**
   * A 0 in periodBegin or periodEnd means no period is stored, and PaymentListActivity then falls
   * back to the last seven days.
   */
  public  long periodBegin = 0;
  public long periodEnd = 0;
  public String lastMessage = "";
  /**
   * PaymentListActivity refuses new payments only when this is 0, so the initial -1 lets them
   * through.
   */
  public volatile int licenseState = -1;
  /**
   * Written on the worker thread in doInBackground and on the main thread in onPostExecute.
   */
  public volatile boolean internetAvailable = false;
  public boolean showHidden = false;
  public volatile String syncToken = "";
  public int launchCount = 0;

  // Возвращает значение преф в swim_pref как строку
  public final String getPref(String key) {
    SharedPreferences prefs = getSharedPreferences("swim_pref", Context.MODE_PRIVATE);
    // A missing key yields an empty string rather than null.
    return prefs.getString(key, "");
  }

  // putPref(String key, String value)
  // Записывает значение value в преф в swim_pref с ключем key
  public final void putPref(String key, String value) {
    SharedPreferences prefs = getSharedPreferences("swim_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    // commit writes synchronously and blocks the caller until the value is stored.
    editor.commit();
  }

  public final String getSmsTemplate() {
    String template = getPref("keyTemplateSMS");

    // An unset or empty preference falls back to the built-in reminder text.
    if (template == null || template.length() == 0) {
      return "Напоминание! Вы записаны на занятие date time";
    }
    else {
      return template;
    }
  }

  public static boolean isValidDate(String sDateText)
  {
    int day = 0;
    int month = 0;
    int year = 0;
    // Expects the dd.MM.yyyy layout of exactly 10 characters. The separators are not checked, and
    // the day is only bounded by 31, so day 31 passes in any month. A parse failure leaves the
    // remaining fields at 0, which makes the result false.
    if (sDateText != null && sDateText.length() == 10) {
      try {
        day   = Integer.parseInt(sDateText.substring(0, 2));
        month = Integer.parseInt(sDateText.substring(3, 5));
        year  = Integer.parseInt(sDateText.substring(6, 10));
      }
      catch (NumberFormatException e) {
      }
      if (day > 0 && day <= 31 &&
          month > 0 && month <= 12 &&
          year > 0)
        return true;
    }
    return false;
  }

  public static boolean isValidTime(String text)
  {
    // Only the first two parts count, and minutes are cut to two characters. For example "9:30:00"
    // gives hour 9 and minute 30 and passes, while "930" has no colon and fails.
    String parsed[] = text.split(":");
    if (parsed.length < 2)
      return false;

    int hour;
    int min;
    String mm = parsed[1];
    if (mm.length() > 2)
      mm = mm.substring(0, 2);
    try {
      hour = Integer.parseInt(parsed[0]);
      min = Integer.parseInt(mm);
    }
    catch (NumberFormatException e) {
      return false;
    }
    // Hours must lie in 0..23 and minutes in 0..59.
    if (hour < 0 || hour >= 24 || min < 0 || min >= 60)
      return false;
		return true;
	}


  // Выясняет наличие или отсутствие интернета, обновляет переменную internetAvailable
public final class InternetCheckTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      // Cleared before the probe, so the flag reads false until onPostExecute confirms a
      // successful check.
      internetAvailable = false;
      ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean isConnected = (cm.getActiveNetworkInfo() != null &&
          cm.getActiveNetworkInfo().isConnected());

      if (isConnected) {//Есть интернет
        boolean hostReachable;
        try {
          // A DNS lookup stands in for reachability, and any failure to resolve counts as no
          // connection.
          InetAddress ipAddress = InetAddress.getByName("www.google.com");
          // Any address the lookup returns leaves hostReachable true.
          hostReachable = !ipAddress.equals("");
        } catch (UnknownHostException e) {
          hostReachable = false;
        }
        if (hostReachable) {
          return "OK";
        } else { //Нет коннекта до хоста
          return null;
        }
      } else {// нет интернета
        return null;
      }
    }
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Only the "OK" result sets the flag, so a failed probe leaves it at the false set in
      // doInBackground.
      if (result != null && result.equals("OK")){
        internetAvailable = true;
      }
    }
 }
}
