/*
 * The main menu screen. Taps and action-bar items open other screens, but first each one checks a
 * pending-sync preference and, in most cases, whether a local login is needed. At startup it
 * records today's midnight timestamp, a device ID and a run counter in the application object and
 * its preferences. Three inner AsyncTasks call a remote server: one looks for a newer app version,
 * one posts launch statistics and reads the license reply, and one asks the server to send an
 * expiry notice. They share the application object's licenseState. The license reply sets it to 1,
 * checkTrialPeriod sets it to -1 only while it is still 0, and it stays 0 when neither applies.
 * The enabled flag of containerView works as a double-tap guard and is reset in onResume.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;
import app.data.SyncManager;

import biz.telderia.swim.ui.login.LoginActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MenuActivity extends BaseActivity {


    /**
     * Click handler for the clients button; it takes a View so it can serve as one. It stops with
     * a toast while a sync is pending. When local users exist and nobody is logged in it opens the
     * login screen, and otherwise it opens the client list.
     */
    public  void OnPressClients(View v) {
// проверим состояние синхрониации
        MyApplication app = (MyApplication)getApplication();
        String sNeedSync = app.getPref("keyNeedSync");
        // The preference holds "1" when the license reply found a sync counter different from the
        // last one stored. Until that changes, this screen stays closed.
        if (sNeedSync.compareTo("1") == 0) {
            Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию в Настройках.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
// защита от two clicks
        View vCont = findViewById(R.id.containerView);
        // A second tap that arrives before the new screen covers this one sees the container
        // already disabled and does nothing. onResume enables it again when the menu comes back.
        if (!vCont.isEnabled()) {
            return;
        }
        vCont.setEnabled(false);

        // hasLocalUsers is true only when users exist and no one is logged in, so login comes
        // first in that case.
        if (hasLocalUsers()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent myIntent = new Intent(this, ClientListActivity.class);
            this.startActivity(myIntent);
        }
    }

    /**
     * Same gating as OnPressClients (sync flag, double-tap guard, login check), but it leads to
     * the payment list.
     */
    public  void OnPressPayment(View v) {
// проверим состояние синхрониации
        MyApplication app = (MyApplication)getApplication();
        String sNeedSync = app.getPref("keyNeedSync");
        if (sNeedSync.compareTo("1") == 0) {
            Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию в Настройках.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
// защита от two clicks
        View vCont = findViewById(R.id.containerView);
        if (!vCont.isEnabled()) {
            return;
        }
        vCont.setEnabled(false);

        if (hasLocalUsers()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent myIntent = new Intent(this, PaymentListActivity.class);
            this.startActivity(myIntent);
        }
    }

    /**
     * Same gating as OnPressClients, but it leads to the lessons list.
     */
    public  void OnPressSchedule(View v) {
// проверим состояние синхрониации
        MyApplication app = (MyApplication)getApplication();
        String sNeedSync = app.getPref("keyNeedSync");
        if (sNeedSync.compareTo("1") == 0) {
            Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию в Настройках.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
// защита от two clicks
        View vCont = findViewById(R.id.containerView);
        if (!vCont.isEnabled()) {
            return;
        }
        vCont.setEnabled(false);

        if (hasLocalUsers()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent myIntent = new Intent(this, LessonsListActivity.class);
            this.startActivity(myIntent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Formatting today as dd.MM.yyyy and parsing it back drops the time of day. For example, a
        // call at 14:30 gives the millisecond value of 00:00 local time on the same day, which is
        // stored as todayStart.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String currentDateandTime = sdf.format(new Date());
        // получим дату-время с начала суток (в мс)
        try {
            long dateMS = sdf.parse(currentDateandTime).getTime();
            MyApplication app = (MyApplication)getApplication();
            app.todayStart = dateMS;
        } catch (ParseException e) {
            // If parsing fails, todayStart keeps whatever value it already had.
            e.printStackTrace();
        }



        //в свойствах сохраним уникальный ID устройства
        MyApplication app = (MyApplication)getApplication();
        // lastMessage holds the device ID for this process. onResume copies it into
        // LicenseCheckTask, so it has to be set before the first resume.
        app.lastMessage = app.getPref("keyDeviceID");
        if (app.lastMessage.length() == 0) {
            // String concatenation turns a null result into the text "null", so the random
            // fallback below runs only when the platform returns an empty string.
            String deviceGUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            app.lastMessage = "" + deviceGUID;
            if (app.lastMessage.length() == 0) {
                // случайный код, если не удалось определить id устройства
                Random random = new Random();
                // Eight characters, each picked uniformly from the 62 letters and digits in
                // pwdSymbols.
                StringBuilder randomStringBuilder = new StringBuilder(8);
                int randomLength = 8;
                char tempChar;
                String pwdSymbols = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
                for (int i = 0; i < randomLength; i++) {
                    tempChar = pwdSymbols.charAt(random.nextInt(pwdSymbols.length()));
                    randomStringBuilder.append(tempChar);
                }
                app.lastMessage = randomStringBuilder.toString();
            }
            // Stored so that later launches read the same ID from the preference and skip this
            // whole branch.
            app.putPref("keyDeviceID", app.lastMessage);
        }
        // The run counter counts from zero when the preference is missing or empty. The first
        // launch stores "1", the next one "2", and so on. onResume sends it as cnt.
        String s = app.getPref("keyCntRun");
        if (s == null || s.length() == 0) {
            s = "0";
        }
        int kCtr = Integer.valueOf(s) + 1;
        app.putPref("keyCntRun", String.valueOf(kCtr));
        // признак для инициализации списка контактов
        app.putPref("keyNeedResetContacts", "yes");



// проверим версию на сайте (небольшая задержка перед проверкой версии на сайте)
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted with a 300 ms delay on the main looper, because an AsyncTask has to be started
        // from the UI thread. The version check runs once per onCreate, not on every resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new VersionCheckTask().execute();

            }
        }, 300);

        // создаём менеджер синхронизации
        new SyncManager(app);


    }

    /**
     * Fills the action bar from the menu_scrolling resource. Returning true shows the menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    /**
     * Each item handled here returns true, even when a toast blocks the screen, so the event is
     * consumed. Reports, pay types and salary check only the sync flag. Trainers and managers also
     * check for login. Export checks only for login. Templates, settings and help have no checks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent myIntent = null;

        switch (id) {
            case R.id.action_logoff:
                // Clearing userId logs the user out. The next hasLocalUsers call routes to login
                // again, and onPrepareOptionsMenu disables this item.
                MyApplication app = (MyApplication)getApplication();
                app.userId = 0;
                return true;

            // This text, unlike the button handlers, does not mention Settings. No login is
            // required.
            case R.id.action_reports:
                // проверим состояние синхрониации
                app = (MyApplication)getApplication();
                String sNeedSync = app.getPref("keyNeedSync");
                if (sNeedSync.compareTo("1") == 0) {
                    Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию.", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }

                myIntent = new Intent(this, ReportOptionsActivity.class);
                this.startActivity(myIntent);
                return true;


            case R.id.action_trainers:
                // проверим состояние синхрониации
                app = (MyApplication)getApplication();
                sNeedSync = app.getPref("keyNeedSync");
                if (sNeedSync.compareTo("1") == 0) {
                    Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию.", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
                // Users who are not logged in go to login instead of the trainer list, as with the
                // main buttons.
                if (hasLocalUsers()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    myIntent = new Intent(this, TrainerListActivity.class);
                    this.startActivity(myIntent);
                }
                return true;

            case R.id.action_managers:
                // проверим состояние синхрониации
                app = (MyApplication)getApplication();
                sNeedSync = app.getPref("keyNeedSync");
                if (sNeedSync.compareTo("1") == 0) {
                    Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию.", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
                if (hasLocalUsers()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    myIntent = new Intent(this, ManagerListActivity.class);
                    this.startActivity(myIntent);
                }
                return true;


            case R.id.action_paytypes:
                // проверим состояние синхрониации
                app = (MyApplication)getApplication();
                sNeedSync = app.getPref("keyNeedSync");
                if (sNeedSync.compareTo("1") == 0) {
                    Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию.", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
                myIntent = new Intent(this, PaytypeList.class);
                this.startActivity(myIntent);
                return true;

            case R.id.action_salary:
                // проверим состояние синхрониации
                app = (MyApplication)getApplication();
                sNeedSync = app.getPref("keyNeedSync");
                if (sNeedSync.compareTo("1") == 0) {
                    Toast toast = Toast.makeText(this, "Требуется выполнить синхронизацию.", Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }

                myIntent = new Intent(this, SalaryListActivity.class);
                this.startActivity(myIntent);
                return true;

            // Export and restore need a logged-in user when local users exist, but the sync flag
            // is not checked.
            case R.id.action_export:
                if (hasLocalUsers()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    myIntent = new Intent(this, RestoreActivity.class);
                    this.startActivity(myIntent);
                }
                return true;

            case R.id.action_smstempl:

                myIntent = new Intent(this, SMSTemplate.class);
                this.startActivity(myIntent);
                return true;


            case R.id.action_settings:

                myIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(myIntent);
                return true;

            // Hands the help page to whatever app handles ACTION_VIEW for an http URI, usually a
            // browser.
            case R.id.action_help:
                String url = "http://data.vendor.example/swim/help.html";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;


        }

        // IDs not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu in onResume. Log
     * off is enabled only while a positive userId is set.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemLogoff = menu.findItem(R.id.action_logoff);
        MyApplication app = (MyApplication)getApplication();

        if (app.userId > 0) {
            itemLogoff.setEnabled(true);
        } else {
            itemLogoff.setEnabled(false);
        }

        return true;
    }



    @Override
    public final void onResume() {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the log-off item matches
        // a login made on another screen.
        super.onResume();
        // пункт Выход доступен после входа пользователя
        invalidateOptionsMenu();

        View vCont = findViewById(R.id.containerView);
        // Turns the double-tap guard off again, so buttons work after returning from any screen.
        vCont.setEnabled(true);

        MyApplication app = (MyApplication)getApplication();
        String cntRun = app.getPref("keyCntRun");
        // отправим статистику запуска
        LicenseCheckTask stats = new LicenseCheckTask();
        stats.deviceID = app.lastMessage; // идентификатор устройства
        stats.cntRun = cntRun; // кол-во запусков
        String sEmail = app.getPref("keyAccountEmail");
        // The email is sent only when an account email is saved. Without one, the account is
        // marked inactive, and when no license is known yet the trial period is checked at once,
        // before the server answers.
        if (sEmail != null && sEmail.length() > 0) {
            stats.email = sEmail;
        } else {
            app.putPref("keyAccountState", "inactive");
            if (app.licenseState == 0) {
                checkTrialPeriod();
            }
        }
        stats.execute();
        // запускаем фоновую задачу приложения
        (app).new InternetCheckTask().execute();


    }

    /**
     * Reports whether a login screen should be shown. It counts USERS rows with deleted=0 and
     * returns true only when that count is positive and the application's userId is 0. With no
     * users, or with a user already logged in, it returns false. It opens and closes its own
     * database helper on every call.
     */
    public final boolean hasLocalUsers() {
        int count = 0;
        SQLiteOpenHelper appDB = new AppDatabase(this);
        SQLiteDatabase db = appDB.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) as cnt FROM USERS WHERE deleted=0", null);
        try {
            // The count query always yields one row; if it somehow yields none, count stays 0 and
            // the result is false.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        db.close();
        appDB.close();
        if (count < 0) {
            return false;
        }
        if (count > 0) {
            // есть пользователь в базе
            MyApplication app = (MyApplication)getApplication();
            if (app.userId == 0) {
                return true;
            }
        }
        return false;

    }


    /**
     * Grants trial access. The start of the trial, in milliseconds, is read from the SYSTEM row
     * with param_id 1, and 30 calendar days are added. If the current time is before that limit,
     * licenseState becomes -1. Example: if the trial started at day D 00:00, calls up to just
     * before D+30 00:00 set -1, and later calls leave 0. It does nothing once licenseState is
     * non-zero.
     */
    public final void checkTrialPeriod() {
        MyApplication app = (MyApplication)getApplication();
        if (app.licenseState != 0) {
            return;
        }
        SQLiteOpenHelper appDB = new AppDatabase(getApplicationContext());
        SQLiteDatabase db = appDB.getReadableDatabase();


        String paramVal = "";
        // прочитаем системный параметр 1 (начало отсчёта пробного периода, в мс)
        Cursor cursor = db.rawQuery("SELECT param_value FROM SYSTEM WHERE param_id = 1", null);
        try {
            // Only the first row is read; the break ends the loop after it.
            while (cursor.moveToNext()) {
                paramVal = cursor.getString(0);
                break;
            }
        } finally {
            cursor.close();
        }

        db.close();
        appDB.close();

        long installDate = Long.parseLong(paramVal);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(installDate);
        // Calendar.DATE adds calendar days, so a daylight-saving change inside the period does not
        // move the limit by an hour.
        c.add(Calendar.DATE, 30); // пробный период 30 суток
        Date chkDate = c.getTime();
        Date today = new Date();
        long iCheck = today.getTime();
        long iLimit = chkDate.getTime();
        if (iCheck < iLimit) {
            // разрешен доступ в рамках пробного периода
            app.licenseState = -1;
        }
    }

    // обработчик отображения сообщений о предельной дате использования
    public final void notifyExpireDays(int cntDays) {
        // Only positive day counts are reported. LicenseCheckTask passes 1 to 5, and 0 means the
        // expiry is further away.
        if (cntDays <= 0) {
            return;
        }
        MyApplication app = (MyApplication)getApplication();
        // launchCount remembers the last count shown in this process. A repeat of the same count,
        // for example on every resume, is ignored. A new count, such as 3 after 4, is shown again.
        if (app.launchCount == cntDays) {
// это сообщение уже было отображено
            return;
        }
        app.launchCount = cntDays;

        Intent myIntent = null;
        // запустим новый экран
        myIntent = new Intent(this, ExpireActivity.class);
        // ExpireActivity receives the remaining days under keyExpireDays.
        Bundle b = new Bundle();
        b.putInt("keyExpireDays", cntDays);
        myIntent.putExtras(b);
        startActivity(myIntent);


        // The server is asked for an expiry notice only when an account email is stored.
        String sEmail = app.getPref("keyAccountEmail");
        if (sEmail != null && sEmail.length() > 0) {
            ExpireNotifyTask stats = new ExpireNotifyTask();
            stats.email = sEmail;
            stats.days = cntDays;
            stats.execute();
        }
    }

    /**
     * Called from VersionCheckTask.onPostExecute on the UI thread when a newer version is found
     * and not ignored.
     */
    public final void openUpdateScreen() {
        Intent myIntent = new Intent(MenuActivity.this, UpdateActivity.class);
        startActivity(myIntent);
    }

    // проверка на наличие доступной версии
    public final class VersionCheckTask extends AsyncTask {

        /**
         * Fetches the version document with a GET and returns the whole body, with a newline after
         * each line. It returns null when the body is empty or when any IOException happens, and
         * onPostExecute then does nothing.
         */
        @Override
        public final Object doInBackground(Object[] p1) {
            String code = null;
            BufferedReader br = null;

            HttpURLConnection urlConnection = null;
            try {
                String sUrl = "https://data.vendor.example/swim/version.php";
                URL url = new URL(sUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream != null) {
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() != 0) {
                        code = buffer.toString();
                    }

                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
            } finally {
                // The connection is released and the reader closed on every path. A failure while
                // closing is only logged.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
            return code;
        }

        /**
         * Parses the body as XML and reads two attributes of the root element. appver is stored as
         * keyAppNewVersion and link, if not empty, as keyAppLink. A version above the built-in
         * code 5 opens the update screen unless the user has set keyAppIgnore followed by that
         * version. Example: appver="7" gives ver 7, which is greater than 5, so the screen opens
         * unless keyAppIgnore7 is "1".
         */
        @Override
        public final void onPostExecute(Object arg) {
            super.onPostExecute(arg);
            String result = (String)arg;
            if (result == null) {
                return;
            }
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            Document doc = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(result)));
                // normalize merges adjacent text nodes. Only root attributes are read, so this
                // step does not change the result here.
                doc.normalize();
                MyApplication app = (MyApplication)getApplication();
                String verTag = "";
                String linkTag = "";
                int ver = 0;
                Element eElement = doc.getDocumentElement();
                if (eElement != null) {
                    if (eElement.hasAttribute("appver")) {
                        verTag = eElement.getAttribute("appver");
                        app.putPref("keyAppNewVersion", verTag);
                        ver = Integer.valueOf(verTag);
                    }
                    if (eElement.hasAttribute("link")) {
                        linkTag = eElement.getAttribute("link");
                        if (linkTag.length() > 0) {
                            app.putPref("keyAppLink", linkTag);
                        }
                    }
                }

                // 5 - код текущей версии приложения
                if (ver != 0 && 5 < ver) {
                    // существует более свежая версия
                    // проверим признак отмены пользователем
                    String verSkip = app.getPref("keyAppIgnore" + app.getPref("keyAppNewVersion"));
                    // The skip flag is looked up by the stored version text, so dismissing one
                    // version does not hide a later one.
                    if (verSkip != null && verSkip.equals("1")) {
                        // у пользователя установлен признак для данной версии - не выводим
                        return;
                    }
                    openUpdateScreen();
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.toString();
                e.printStackTrace();
            }
        }
    }


    /**
     * Asynchronous task that sends launch statistics and checks the license status.
     */
    public final class LicenseCheckTask extends AsyncTask {

        /**
         * Filled in by onResume before execute. email stays empty when no account email is saved,
         * and the server still receives an empty email field.
         */
        public String deviceID = ""; // идентификатор устройства
        public String email = "";
        public String cntRun = ""; // кол-во запусков

        /**
         * Posts a form-encoded body with action=status, the device ID, the email, the run count
         * and the version code 5, then returns the reply as text. It returns null on an empty
         * reply or any IOException.
         */
        @Override
        public final Object doInBackground(Object[] p1) {
            String code = null;
            BufferedReader br = null;
            HttpURLConnection urlConnection = null;
            try {
                String sUrl = "https://data.vendor.example/swim/license.php";
                URL url = new URL(sUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // код текущей версии приложения
                int appVersionCode = 5;
// кодируем строку для отправки на сервер
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("action", "status")
                        .appendQueryParameter("dev", deviceID)
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("cnt", cntRun)
                        .appendQueryParameter("ver", String.valueOf(appVersionCode));

                // getEncodedQuery gives the form body without a leading "?", for example
                // "action=status&dev=...&email=...&cnt=3&ver=5", with each value percent-encoded.
                String query = builder.build().getEncodedQuery();
// отправка
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // The output stream was already opened above, which connects implicitly, so this
                // call has no further effect. The request is sent when getInputStream is called.
                urlConnection.connect();
// принимаем данные в ответ
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream != null) {
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() != 0) {
                        code = buffer.toString();
                    }

                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
            return code;
        }

        /**
         * Works on the raw reply text by substring search, not XML parsing. A null reply returns
         * early and leaves licenseState as it was. Any other reply first resets licenseState to 0,
         * so a license from an earlier reply counts only if this reply confirms it again. The
         * trial check at the end applies if nothing sets it to 1.
         */
        @Override
        public final void onPostExecute(final Object arg) {
            super.onPostExecute(arg);
            String result = (String)arg;
            if (result == null) {
                return;
            }
            MyApplication app = (MyApplication)getApplication();
            app.licenseState = 0;
            // ответ сервера: <license type="good" />, <acc key="status" value="active" />
            if (result.contains("type=\"good\"")) {
                if (result.contains("value=\"active\"")) {
                    app.putPref("keyAccountState", "active");
                    int beginIndex = result.indexOf("sync=");
                    if (beginIndex != -1) {
                        int firstIndex = -1;
                        int lastIndex = -1;
                        // Starts just after "sync=" and stops at the second double quote found.
                        // For example, sync="12" gives firstIndex at the first quote and lastIndex
                        // at the next one, so the value is "12".
                        for (int i = beginIndex + 5; i < result.length() && (firstIndex == -1 || lastIndex == -1); i++) {
                            char c = result.charAt(i);
                            if (c == '"') {
                                if (firstIndex == -1) {
                                    firstIndex = i;
                                } else {
                                    lastIndex = i;
                                }
                            }
                        }
                        // The need-sync flag is cleared whenever a sync attribute is present. It
                        // is set to 1 again below only on a mismatch.
                        app.putPref("keyNeedSync", "0");
                        if (firstIndex != -1 && lastIndex != -1) {
                            String sSyncCnt = result.substring(firstIndex + 1, lastIndex);
                            // A non-zero counter that differs from keyLastSyncCnt sets keyNeedSync
                            // to "1". That flag blocks the menu screens until the stored counter
                            // matches.
                            if (sSyncCnt.compareTo("0") != 0) {
                                // сохраним признак для синхронизации - если номер не совпадает с последним, то нужно попросить пользователя
                                String sLastSyncCnt = app.getPref("keyLastSyncCnt");
                                // keyLastSyncCnt is compared as text, so "12" and "012" count as
                                // different.
                                if (sLastSyncCnt.compareTo(sSyncCnt) != 0) {
                                    app.putPref("keyNeedSync", "1");
                                }
                            } else {
                                // признак принудительной синхридации
                                AppDatabase appDB = new AppDatabase(app.getApplicationContext());
                                // пометим текущие данные как измененные - для повторной синхронизации
                                appDB.markAllChanged();
                                // A counter of exactly "0" instead marks all local data as
                                // changed, so the next sync sends everything again.
                                appDB.close();
                            }
                        }


                    }

                    // выделим дату предельного использования
                    beginIndex = result.indexOf("expire");
                    // The first occurrence of "expire" anywhere in the reply is used. The scan
                    // starts six characters later, past the word, and takes the next quoted value.
                    if (beginIndex != -1) {
                        int firstIndex = -1;
                        int lastIndex = -1;
                        for (int i = beginIndex + 6; i < result.length() && (firstIndex == -1 || lastIndex == -1); i++) {
                            char c = result.charAt(i);
                            if (c == '"') {
                                if (firstIndex == -1) {
                                    firstIndex = i;
                                } else {
                                    lastIndex = i;
                                }
                            }
                        }
                        if (firstIndex != -1 && lastIndex != -1) {
                            String sExpire = result.substring(firstIndex + 1, lastIndex);
                            // The raw expiry text is saved even when it turns out to be in the
                            // past.
                            app.putPref("keyExpire", sExpire);

                            // проверим наличие дней остатка
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            Date currentDate = new Date();
                            String sToday = formatter.format(currentDate);
                            // сегодня в пределах периода действия лицензии
                            if (sToday.compareTo(sExpire) < 0) {
                                // A value of 1 means the license is valid. The trial check at the
                                // end is then skipped.
                                app.licenseState = 1;
                                // проверим, попадет ли дата в последние 5 суток
                                int diffDays = 0;
                                // Counts the days from today to the expiry date, up to 5. today
                                // plus k days is compared with the expiry for k from 1 to 5, and
                                // the first k that reaches it wins. Example: expiry three days
                                // ahead means +1 and +2 fall short and +3 equals it, so diffDays
                                // is 3. Six or more days ahead leaves 0.
                                try {
                                    Date today = formatter.parse(sToday);
                                    Date expire = formatter.parse(sExpire);
                                    // проверим условие пересечения
                                    long endTS = expire.getTime();
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(today);
                                    c.add(Calendar.DATE, 1);
                                    long ts1 = c.getTime().getTime();
                                    if (ts1 >= endTS) {
                                        diffDays = 1;
                                    } else {
                                        c.add(Calendar.DATE, 1);
                                        long ts2 = c.getTime().getTime();
                                        if (ts2 >= endTS) {
                                            diffDays = 2;
                                        } else {
                                            c.add(Calendar.DATE, 1);
                                            long ts3 = c.getTime().getTime();
                                            if (ts3 >= endTS) {
                                                diffDays = 3;
                                            } else {
                                                c.add(Calendar.DATE, 1);
                                                long ts4 = c.getTime().getTime();
                                                if (ts4 >= endTS) {
                                                    diffDays = 4;
                                                } else {
                                                    c.add(Calendar.DATE, 1);
                                                    long ts5 = c.getTime().getTime();
                                                    if (ts5 >= endTS) {
                                                        diffDays = 5;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A non-zero count shows ExpireActivity unless that count was
                                // already shown, and may also ask the server to email a notice.
                                if (diffDays != 0) {
                                    // сообщим о необходимости продления
                                    notifyExpireDays(diffDays);
                                }
                            }
                        }
                    }
                } else {
                    // status=inactive
                    app.putPref("keyAccountState", "inactive");
                    // An inactive account clears the stored expiry, and licenseState stays 0.
                    app.putPref("keyExpire", "");
                }
            }
            // проверим пробный период
            if (app.licenseState == 0) {
                checkTrialPeriod();
            }
        }
    }

    /**
     * Asynchronous task that asks the server to send a notice about the license expiry.
     */
    public final class ExpireNotifyTask extends AsyncTask {

        /**
         * Set by notifyExpireDays before execute. days is always between 1 and 5 there.
         */
        public String email = "";
        public int days = 0;

        /**
         * Sends a GET with the action, the day count and the percent-encoded email in the query
         * string. The reply text is read and returned, or null on an empty reply or an
         * IOException.
         */
        @Override
        public final Object doInBackground(Object[] p1) {
            String code = null;
            BufferedReader br = null;
            HttpURLConnection urlConnection = null;
            try {
                String sUrl = "https://data.vendor.example/swim/license.php?action=send_expire&days=" +
                        days + "&email=" + Uri.encode(email);
                URL url = new URL(sUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
// принимаем данные в ответ
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream != null) {
                    br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    if (buffer.length() != 0) {
                        code = buffer.toString();
                    }

                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
            return code;
        }

        /**
         * The server reply is not used; the request is only a trigger on the server side.
         */
        @Override
        public final void onPostExecute(final Object arg) {
            super.onPostExecute((String)arg);
        }
    }




}
