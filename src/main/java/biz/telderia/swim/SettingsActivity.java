/*
 * Serves the settings screen. It keeps the account email and missed-lesson prices in preferences,
 * sends licence activation and purchase requests, and replaces the local database with the
 * server's copy. A full sync is a chain of AsyncTasks: each one posts a form-encoded request on a
 * worker thread, and its onPostExecute parses the XML reply on the main thread, writes rows
 * through AppDatabase and, half a second later, starts the next task. The order is users,
 * trainers, trainer salary, clients, group membership, paged payments, pay types, paged lessons
 * and lesson templates, and then a stop request to the server. A disabled sync button and a
 * non-empty MyApplication.syncToken mark a sync in progress; finishSync clears both when a step
 * fails, and loadedCount and totalCount drive the two paged downloads.
 */
package biz.telderia.swim;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.PaytypeData;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

public class SettingsActivity extends BaseActivity  {

    /**
     * Created once in onCreate and shared by every reply parser below. Each onPostExecute asks it
     * for a fresh DocumentBuilder, so it must be set before any task can finish. onCreate also
     * asks it to refuse documents that declare a DOCTYPE.
     */
    public DocumentBuilderFactory mDocumentBuilderFactory;

    /**
     * Purchase options from the licence list, kept in the order the server sends them.
     * LicenseListTask appends to the list and shows a button for each of the first three entries.
     * onClickBtnBuy maps btnBuy1, btnBuy2 and btnBuy3 back to indexes 0, 1 and 2, so a button is
     * only usable once the matching index exists.
     */
    public final ArrayList<BuyOption> products = new ArrayList<>();

    /**
     * One purchase option read from the licence list. id is the value onClickBtnBuy sends back as
     * the buy code, and name becomes the button label; either one stays an empty string when the
     * server leaves out that attribute.
     */
    public final class BuyOption {
        public String id = "";
        public String name = "";
    }

    /**
     * Starts licence activation for the address typed in editEmail. It does nothing offline (a
     * toast says so), on an empty field, or on text that Patterns.EMAIL_ADDRESS does not match.
     * Otherwise it locks the controls, stores the email, resets the stored sync count, shows the
     * instructions and posts the request through LicenseActivateTask.
     */
    public void onClickBtnActivate(View v) {
        MyApplication appState = (MyApplication) getApplication();

        if( !appState.internetAvailable ) {
            Toast toast = Toast.makeText(this, "Требуется соединение с интернетом.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        EditText editEmail = findViewById(R.id.editEmail);
        String accountEmail = editEmail.getText().toString();

        // Invalid input returns silently, with no toast and the controls still enabled, so the
        // user can correct the address and press again.
        if( accountEmail.length() == 0 ) return;

        if( !Patterns.EMAIL_ADDRESS.matcher(accountEmail).matches() ) return;

        // заблокировать поля
        v.setEnabled(false);
        // Both controls stay locked for the rest of this screen's life. When the screen is created
        // again, onCreate locks them only for an account whose stored state is "active" while
        // internet is available.
        editEmail.setEnabled(false);

        // save email
        appState.putPref("keyAccountEmail", accountEmail);
        // Replaces any sync count stored earlier by SyncStopTask with "0", so the sync count
        // starts again from zero after activation.
        appState.putPref("keyLastSyncCnt", "0");

        // The instruction text is set before the request is sent, not after a reply, because
        // LicenseActivateTask's onPostExecute does nothing with the response.
        TextView txtViewInfo = findViewById(R.id.textInfo);

        txtViewInfo.setText("Ссылка для активации выслана на электронную почту.\nПосле активации ссылки, перезапустите программу!");

        LicenseActivateTask licenseActivateTask = new LicenseActivateTask();
        // The device identifier sent as "dev" is appState.lastMessage, the same value that
        // onCreate shows after "device: ".
        licenseActivateTask.deviceId = appState.lastMessage;
        licenseActivateTask.email = accountEmail;
        licenseActivateTask.execute();
    }

    /**
     * Requests payment instructions for the purchase option whose button was pressed. The press is
     * ignored while a sync runs and refused with a toast when offline. The email sent is the one
     * stored in preferences, not the current text of the field, so it is whatever activation or
     * the OK menu item saved last.
     */
    public void onClickBtnBuy(View v) {
        // кнопка синхронизации заблокирована - идёт синхронизация
        Button btnSync = findViewById(R.id.btnSyncDB);
        // A disabled sync button is the in-progress marker set by onClickBtnSyncDB; finishSync and
        // SyncStopTask enable it again.
        if( btnSync != null && !btnSync.isEnabled() ) return;

        MyApplication appState = (MyApplication) getApplication();

        if( !appState.internetAvailable ) {
            Toast toast = Toast.makeText(this, "Требуется соединение с интернетом.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        String accountEmail = appState.getPref("keyAccountEmail");

        Button button = findViewById(R.id.btnBuy1);
        Button button2 = findViewById(R.id.btnBuy2);
        Button button3 = findViewById(R.id.btnBuy3);

        // v is compared by identity with each buy button, and a view that matches none leaves id
        // empty, which is still sent as the buy code. LicenseListTask makes a button visible only
        // when products holds its index, so products.get stays inside the list for any visible
        // button.
        String id = "";
        if( v == button ) id = products.get(0).id;
        if( v == button2 ) id = products.get(1).id;
        if( v == button3 ) id = products.get(2).id;

        // All three buy buttons are disabled together so that only one purchase request goes out
        // from this screen; nothing in this class enables them again.
        button.setEnabled(false);
        button2.setEnabled(false);
        button3.setEnabled(false);

        LicenseBuyTask licenseBuyTask = new LicenseBuyTask();
        licenseBuyTask.email = accountEmail;
        licenseBuyTask.buyCode = id;
        licenseBuyTask.execute();

        // The confirmation is set as soon as the task is started, not when the server answers;
        // LicenseBuyTask only writes the reply to the log.
        TextView textLicense = findViewById(R.id.textLicense);
        textLicense.setText("Инструкции по оплате отправлены на адрес эл.почты.");

    }

    /**
     * Posts a "buy" request to the licence endpoint carrying the device id from MyApplication, the
     * account email and the chosen buy code. The caller sets email and buyCode before execute().
     * The reply is only logged.
     */
    public final class LicenseBuyTask extends AsyncTask {

        public String email = "";
        public String buyCode = "";

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // The request is a POST whose body is the form-encoded parameter string, so
                // doOutput must be enabled before the body is written.
                URL url = new URL("https://server.example/swim/license.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                MyApplication appState = (MyApplication) getApplication();

                // Each request sends "ver" as the text "5", produced by String.valueOf(5).
                String appVer = String.valueOf(5);

                // Uri.Builder percent-encodes each value, and getEncodedQuery gives the "a=b&c=d"
                // text used as the body. For example, the "@" in an email goes out as %40, and a
                // space as %20.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "buy").
                        appendQueryParameter("dev", appState.lastMessage).
                        appendQueryParameter("email", email).
                        appendQueryParameter("buy", buyCode).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                // Opening the output stream already connects, so the later connect() call is
                // ignored. The body has to be fully written and closed before getInputStream,
                // which sends the request and waits for the reply.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                // For an error status getInputStream throws an IOException; the catch below turns
                // that into a null result.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Each line is given back its "\n", so a reply read as the lines "<r>" and "</r>"
                // becomes "<r>\n</r>\n". The line breaks only reach the parser as whitespace text.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                // An empty body returns null, the same as an I/O failure, so onPostExecute cannot
                // tell the two apart.
                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            // AsyncTask.onPostExecute does nothing. The cast only requires the result to be a
            // String or null, which is all that doInBackground returns.
            super.onPostExecute((String) resultXML);

            if (resultXML == null) return;

            Log.i("xml", (String) resultXML);
        }
    }

    /**
     * First step of a full sync. It asks the server to open a sync for this account and device
     * and, on an "OK" reply that carries a token, stores the token and queues UserLoader. Unlike
     * the loaders, its doInBackground reports network failures itself through finishSync.
     */
    public final class SyncStartTask extends AsyncTask {

        /**
         * Set by onClickBtnSyncDB from the stored preference before execute(); sent as "acc".
         */
        public String accountEmail = "";

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Caching is turned off for this connection and as the default for connections
                // opened later, so the sync request is not answered from a cache.
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // получить статус синхр с сервера
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "start").
                        appendQueryParameter("acc", accountEmail).
                        appendQueryParameter("dev", appState.lastMessage).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream;
                StringBuffer buffer;
                // This inner try catches any exception from getInputStream, such as one caused by
                // an error status, and reports it to the user. finishSync changes views, which
                // must happen on the main thread, so it goes through runOnUiThread instead of
                // being called from this worker thread.
                try {
                    inputStream = urlConnection.getInputStream();
                    buffer = new StringBuffer();
                }
                catch(Exception ex) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            finishSync("Ошибка повторите попытку позже.");

                        }
                    });

                    // Returning null makes onPostExecute skip parsing, since finishSync has
                    // already been queued.
                    return null;
                }

                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                // Any other I/O failure ends the sync the same way but with a different message;
                // this includes a failure while writing the body or reading the lines.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishSync("Ошибка синронизации.");
                    }
                });
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) return;

            // The reply must be a single XML element whose "type" attribute selects the outcome. A
            // DOCTYPE is rejected by the factory feature set in onCreate, and the resulting
            // SAXException ends the sync through finishSync.
            try {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                // normalize merges adjacent text nodes. Only attributes are read afterwards, so it
                // does not change which values are seen.
                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {

                    String value = root_elem.getAttribute("type");

                    // An "error" reply passes the server's "info" text to finishSync, which clears
                    // local data and the token and shows that text as a toast.
                    if( value.compareTo("error") == 0 ) {

                        if( root_elem.hasAttribute("info") ) {
                            String message = root_elem.getAttribute("info");

                            finishSync(message);
                        }

                    }
                    else if( value.compareTo("OK") == 0 && root_elem.hasAttribute("token") ) {

                        String token = root_elem.getAttribute("token");
                        // save token
                        MyApplication appState = (MyApplication) getApplication();
                        // From here until the sync ends, syncToken holds the server's sync token.
                        // Every loader sends it as "token", and onClickBtnSyncDB treats a
                        // non-empty value as a sync already running.
                        appState.syncToken = token;

                        // first of all read Users
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // UserLoader reads syncToken from MyApplication in its own doInBackground,
                        // so the token must be stored before the task is queued. postDelayed on
                        // the main looper starts the task 500 ms after this callback.
                        handler.postDelayed(new Runnable() { @Override public void run() { new UserLoader().execute(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Last step of a full sync. It tells the server that the account's sync is over and, once the
     * reply parses, returns the sync button and token to their idle state. It sends only the
     * account email and version, not the token or the device id.
     */
    public final class SyncStopTask extends AsyncTask {

        public String accountEmail = "";

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // Same sync endpoint and no-cache settings as the start request; only the action
                // and the parameters differ.
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                String appVer = String.valueOf(5);

                // Only "action", "acc" and "ver" are posted, with acc set by LessonTemplateLoader
                // from the stored email.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "stop").
                        appendQueryParameter("acc", accountEmail).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            // A null result returns here, before any of the idle-state resets below.
            if (resultXML == null) return;

            // Parse failures in this method are only printed and finishSync is not called, so the
            // data already imported stays in the database.
            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //remove progress
                Button button = findViewById(R.id.btnSyncDB);
                // The button is re-enabled and relabelled, and the token released, as soon as the
                // reply parses, whatever its type.
                button.setEnabled(true);
                button.setText("Синхронизировать");
                ((MyApplication) getApplication()).syncToken = "";

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    // Only an "OK" reply changes preferences. "syncCnt" is stored as
                    // keyLastSyncCnt and keyNeedSync is set to "0". An OK reply without syncCnt
                    // still shows the completion toast but keeps both preferences unchanged.
                    if( value.compareTo("OK") == 0 ) {

                        if( root_elem.hasAttribute("syncCnt") ) {

                            String syncCnt = root_elem.getAttribute("syncCnt");

                            MyApplication appState = (MyApplication) getApplication();
                            appState.putPref("keyLastSyncCnt", syncCnt);
                            appState.putPref("keyNeedSync", "0");
                        }

                        Toast.makeText(getApplicationContext(), "Синхронизация закончена!", Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); }
            catch( IOException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Second step of the sync. It downloads the user list with the sync token, stores each user
     * through AppDatabase.saveUser and then queues TrainerLoader.
     */
    public final class UserLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // From here on every request identifies the run only by the token stored by
                // SyncStartTask, read here on the worker thread.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getUsers").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            // From this step on, a null result aborts the whole sync through finishSync, whether
            // it came from a network error or from an empty body.
            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            // Parser and I/O failures in this block all end the sync through finishSync, which
            // also runs clearLocalData.
            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                // Loader replies use "good" for success, while the start and stop replies use
                // "OK". "error" aborts the sync, and "good" imports the rows and queues the next
                // step.
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        // The children include the whitespace text between elements, which the
                        // TEXT_NODE branch skips. Every element child is imported whatever its tag
                        // name.
                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if( node.getNodeType() == Node.TEXT_NODE ) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node name = attrMap.getNamedItem("name");
                                Node email = attrMap.getNamedItem("email");
                                Node hash = attrMap.getNamedItem("hash");

                                // "id" and "hash" are required integers, and "name" and "email"
                                // default to empty strings. For an element with id "3", hash "17"
                                // and name "A" and no email, the call is saveUser(3, "A", 17, "",
                                // 0).
                                int nID = Integer.parseInt(id.getTextContent());
                                int nHash = Integer.parseInt(hash.getTextContent());

                                String strName = "", strEmail = "";
                                if( email != null ) strEmail = email.getTextContent();
                                if( name != null ) strName = name.getTextContent();

                                appDatabase.saveUser(nID, strName, nHash, strEmail, 0);

                            }
                        }
                        // The database is closed before the next step is queued; each step opens
                        // its own AppDatabase.
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() { new TrainerLoader().execute(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Third step of the sync. It imports the trainers with their contact data, weekday lesson
     * strings and salary and bonus settings, and then queues TrainerSalaryLoader.
     */
    public final class TrainerLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Same request as for users apart from the action "getTrainers".
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getTrainers").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            // Unlike the other loaders, this one writes the whole reply to the log under the tag
            // "xml" before parsing it.
            Log.i("xml", (String) resultXML);

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if(node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                // The weekday attributes mo to su are copied unchanged into
                                // lessonsMon to lessonsSun. "fam", "fname" and "sname" fill
                                // family, fName and sName, and "pos", "notes" and "addr" fill
                                // position, notes and address.
                                Node id = attrMap.getNamedItem("id");
                                Node family = attrMap.getNamedItem("fam");
                                Node first = attrMap.getNamedItem("fname");
                                Node second = attrMap.getNamedItem("sname");
                                Node pos = attrMap.getNamedItem("pos");
                                Node note = attrMap.getNamedItem("notes");
                                Node addr = attrMap.getNamedItem("addr");
                                Node phone = attrMap.getNamedItem("phone");
                                Node email = attrMap.getNamedItem("email");
                                Node mo = attrMap.getNamedItem("mo");
                                Node tu = attrMap.getNamedItem("tu");
                                Node we = attrMap.getNamedItem("we");
                                Node th = attrMap.getNamedItem("th");
                                Node fr = attrMap.getNamedItem("fr");
                                Node sa = attrMap.getNamedItem("sa");
                                Node su = attrMap.getNamedItem("su");
                                Node work = attrMap.getNamedItem("work");
                                Node salary = attrMap.getNamedItem("salary");
                                Node prs = attrMap.getNamedItem("pers");
                                Node grp = attrMap.getNamedItem("grp");
                                Node cntPers = attrMap.getNamedItem("bonusCntPers");
                                Node cntGrp = attrMap.getNamedItem("bonusCntGrp");
                                Node bonusPers = attrMap.getNamedItem("bonusPers");
                                Node bonusGrp = attrMap.getNamedItem("bonusGrp");
                                attrMap.getNamedItem("userID");

                                // "id" is required and numeric. "work" defaults to 0 hours. Any
                                // other attribute that is absent leaves the TrainerData field at
                                // its default.
                                int nID = Integer.parseInt(id.getTextContent());

                                int nWorkH = 0;
                                if (work != null) nWorkH = Integer.parseInt(work.getTextContent());

                                TrainerData trainer = new TrainerData();

                                if( family != null ) trainer.family = family.getTextContent();
                                if( first != null ) trainer.fName = first.getTextContent();
                                if( second != null ) trainer.sName = second.getTextContent();
                                if( pos != null ) trainer.position = pos.getTextContent();
                                if( note != null ) trainer.notes = note.getTextContent();
                                if( addr != null ) trainer.address = addr.getTextContent();
                                if( phone != null ) trainer.phone = phone.getTextContent();
                                if( email != null ) trainer.email = email.getTextContent();
                                if( mo != null ) trainer.lessonsMon = mo.getTextContent();
                                if( tu != null ) trainer.lessonsTue = tu.getTextContent();
                                if( we != null ) trainer.lessonsWed = we.getTextContent();
                                if( th != null ) trainer.lessonsThr = th.getTextContent();
                                if( fr != null ) trainer.lessonsFri = fr.getTextContent();
                                if( sa != null ) trainer.lessonsSat = sa.getTextContent();
                                if( su != null ) trainer.lessonsSun = su.getTextContent();
                                trainer.working = nWorkH;
                                // Salary and bonus amounts go through Double.parseDouble, so they
                                // need a dot as the decimal separator. "1500.5" parses, but
                                // "1500,5" throws NumberFormatException, which is not among the
                                // exceptions caught below. The bonus counts are parsed as int.
                                if( salary != null ) trainer.salaryVal = Double.parseDouble(salary.getTextContent());
                                if( prs != null ) trainer.salaryPersonal = Double.parseDouble(prs.getTextContent());
                                if( grp != null ) trainer.salaryGroup = Double.parseDouble(grp.getTextContent());
                                if( cntPers != null ) trainer.bonusCntPersonal = Integer.parseInt(cntPers.getTextContent());
                                if( cntGrp != null ) trainer.bonusCntGroup = Integer.parseInt(cntGrp.getTextContent());
                                if( bonusPers != null ) trainer.bonusPersonal = Double.parseDouble(bonusPers.getTextContent());
                                if( bonusGrp != null ) trainer.bonusGroup = Double.parseDouble(bonusGrp.getTextContent());

                                // The record is stored under the server's "id".
                                appDatabase.saveTrainer(nID, trainer, 0);

                            }
                        }
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() { new TrainerSalaryLoader().execute(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Fourth step of the sync. It imports the salary payments made to trainers, each keyed by its
     * own id, and then queues ClientLoader.
     */
    public final class TrainerSalaryLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Same request as the earlier loaders, with the action "getTrainerSalary".
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getTrainerSalary").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if(node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node trainer = attrMap.getNamedItem("trainer");
                                Node date = attrMap.getNamedItem("date");
                                Node sum = attrMap.getNamedItem("sum");
                                Node name = attrMap.getNamedItem("info");
                                Node notes = attrMap.getNamedItem("notes");

                                // "id" is required. Any other attribute that is absent leaves the
                                // SalaryData field at its default.
                                int nID = Integer.parseInt(id.getTextContent());

                                SalaryData record = new SalaryData();

                                // "trainer" holds the trainer's id, and "date" is stored as the
                                // raw long. PaymentLoader and LessonLoader, by contrast, turn
                                // their dates into text. The "info" attribute ends up in
                                // record.info.
                                if( trainer != null ) record.personID = Integer.parseInt(trainer.getTextContent());
                                if( date != null ) record.date = Long.parseLong(date.getTextContent());
                                if( sum != null ) record.sum = Double.parseDouble(sum.getTextContent());
                                if( notes != null ) record.notes = notes.getTextContent();
                                if( name != null ) record.info = name.getTextContent();

                                // The record is stored under its own "id", not under the trainer's
                                // id.
                                appDatabase.saveTrainerSalary(nID, record, 0);

                            }
                        }
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() { new ClientLoader().execute(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Fifth step of the sync. It imports the clients with their contact data, flags and weekday
     * times, and then queues GroupLoader.
     */
    public final class ClientLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Same request as the earlier loaders, with the action "getClients".
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getClients").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if (root_elem.hasAttribute("type")) {
                    String value = root_elem.getAttribute("type");
                    if (value.compareTo("error") == 0) {

                        finishSync("Ошибка синронизации.");

                    } else if (value.compareTo("good") == 0) {

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if (node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node t = attrMap.getNamedItem("type");
                                Node family = attrMap.getNamedItem("family");
                                Node first = attrMap.getNamedItem("fname");
                                Node n2 = attrMap.getNamedItem("name2");
                                Node phone = attrMap.getNamedItem("phone");
                                Node note = attrMap.getNamedItem("notes");
                                Node dob = attrMap.getNamedItem("birth");
                                Node sprv = attrMap.getNamedItem("spravka");
                                Node addr = attrMap.getNamedItem("addr");
                                Node hidden = attrMap.getNamedItem("hidden");
                                Node trainerStop = attrMap.getNamedItem("stop");
                                Node alert = attrMap.getNamedItem("alert");
                                Node mo = attrMap.getNamedItem("mo");
                                Node tu = attrMap.getNamedItem("tu");
                                Node we = attrMap.getNamedItem("we");
                                Node th = attrMap.getNamedItem("th");
                                Node fr = attrMap.getNamedItem("fr");
                                Node sa = attrMap.getNamedItem("sa");
                                Node su = attrMap.getNamedItem("su");

                                // Only "id" is required. "type", "hidden" and "alert" must be
                                // integers when present. The other attributes are copied as text,
                                // so "birth" and "stop" keep whatever format the server sends.
                                int nID = Integer.parseInt(id.getTextContent());

                                ClientData client = new ClientData();

                                // Attribute names differ from field names: "phone" fills phone1,
                                // "birth" fills birth1, "spravka" fills spravka, "stop" fills
                                // stopEndDate, "alert" fills alertMask, and mo to su fill timeMon
                                // to timeSun.
                                if (family != null) client.family = family.getTextContent();
                                if (first != null) client.fName = first.getTextContent();
                                if (phone != null) client.phone1 = phone.getTextContent();
                                if (note != null) client.notes = note.getTextContent();
                                if (addr != null) client.address = addr.getTextContent();
                                if (dob != null) client.birth1 = dob.getTextContent();
                                if (sprv != null) client.spravka = sprv.getTextContent();
                                if (n2 != null) client.name2 = n2.getTextContent();
                                if (hidden != null) client.hidden = Integer.parseInt(hidden.getTextContent());
                                if (t != null) client.type = Integer.parseInt(t.getTextContent());
                                if (trainerStop != null) client.stopEndDate = trainerStop.getTextContent();
                                if (alert != null) client.alertMask = Integer.parseInt(alert.getTextContent());
                                if (mo != null) client.timeMon = mo.getTextContent();
                                if (tu != null) client.timeTue = tu.getTextContent();
                                if (we != null) client.timeWed = we.getTextContent();
                                if (th != null) client.timeThr = th.getTextContent();
                                if (fr != null) client.timeFri = fr.getTextContent();
                                if (sa != null) client.timeSat = sa.getTextContent();
                                if (su != null) client.timeSun = su.getTextContent();

                                appDatabase.saveClient(nID, client, 0);

                            }
                        }
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() { new GroupLoader().execute(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Sixth step of the sync. It imports group membership as group and client id pairs, resets the
     * paging counters and starts the paged payment download.
     */
    public final class GroupLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getGroups").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if(node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                // Both "group" and "client" must be present and numeric. Each
                                // element adds one client to one group, so a group of three
                                // clients arrives as three elements.
                                Node group = attrMap.getNamedItem("group");
                                Node client = attrMap.getNamedItem("client");

                                int nGrpID = Integer.parseInt(group.getTextContent());
                                int nCliID = Integer.parseInt(client.getTextContent());

                                appDatabase.addClientToGroup(nGrpID, nCliID);

                            }
                        }
                        appDatabase.close();

                        // The counters are reset before loadPayments so that paging starts at
                        // offset 0. A totalCount of -1 marks a fresh download, and loadPayments
                        // turns it into 0, meaning the total is not known yet.
                        totalCount = -1;
                        loadedCount = 0;

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override  public void run() { loadPayments(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Downloads one page of payments, at most pageSize rows from offset loadedCount, and then asks
     * for the next page or moves on to PayTypeLoader. It shares loadedCount and totalCount with
     * loadPayments, which creates each instance.
     */
    public final class PaymentLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // "count" and "offset" are read when the body is built on the worker thread.
                // loadedCount only changes in onPostExecute, before the next page is queued, so
                // each request carries the total reached by the previous pages.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getOplata").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("count", "" + pageSize).
                        appendQueryParameter("offset", "" + loadedCount).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        // Only the first good page, while totalCount is still 0, sets the total
                        // from the root "count" attribute; later pages ignore it. If that page has
                        // no "count", totalCount stays 0 and the paging check below ends the
                        // download after this page.
                        if( totalCount == 0 ) {

                            // read count
                            if ( root_elem.hasAttribute("count") ) {
                                value = root_elem.getAttribute("count");

                                totalCount = Integer.parseInt(value);
                            }
                        }

                        // SimpleDateFormat uses the device's default time zone, so the same stored
                        // instant can fall on different calendar days on devices in different
                        // zones.
                        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            // Only element children advance loadedCount, once each, and the
                            // running total becomes the "offset" of the next request.
                            Node node = items.item(i);

                            if(node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                loadedCount++;

                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node date = attrMap.getNamedItem("date");
                                Node ret = attrMap.getNamedItem("return");
                                Node type = attrMap.getNamedItem("type");
                                Node user = attrMap.getNamedItem("user");
                                Node client = attrMap.getNamedItem("client");
                                Node sum = attrMap.getNamedItem("sum");
                                Node cnt = attrMap.getNamedItem("cnt");
                                Node done_s = attrMap.getNamedItem("doneS");
                                Node done_f = attrMap.getNamedItem("doneF");
                                Node allow = attrMap.getNamedItem("allow");
                                Node info = attrMap.getNamedItem("info");
                                Node notes = attrMap.getNamedItem("notes");

                                // "id" is the payment's server id and is required; every other
                                // numeric attribute must be an integer when present.
                                int nOplID = Integer.parseInt(id.getTextContent());

                                PaymentData payment = new PaymentData();

                                if( client != null ) payment.clientID = Integer.parseInt(client.getTextContent());

                                // "date" holds epoch milliseconds, a long that is stored as
                                // dd.MM.yyyy text. Non-numeric text throws NumberFormatException.
                                if( date != null ) {
                                    String textDate = date.getTextContent();
                                    Date dateNew = new Date();
                                    dateNew.setTime( Long.parseLong(textDate) );
                                    payment.date = df.format(dateNew);
                                }
                                if( user != null ) payment.userID = Integer.parseInt(user.getTextContent());
                                // "sum" is assigned as raw text, so the payment keeps the server's
                                // formatting of the amount, while "cnt", "doneS" and "doneF"
                                // become integers.
                                if( sum != null ) payment.sum = sum.getTextContent();
                                if( type != null ) payment.typeID = Integer.parseInt(type.getTextContent());
                                if( cnt != null ) payment.cntSessions = Integer.parseInt(cnt.getTextContent());

                                // "return" becomes refundPayID and "allow" becomes allowTransfer.
                                if( ret != null ) payment.refundPayID = Integer.parseInt(ret.getTextContent());
                                if( info != null ) payment.info = info.getTextContent();
                                if( allow != null ) payment.allowTransfer = Integer.parseInt(allow.getTextContent());
                                if( notes != null ) payment.notes = notes.getTextContent();

                                if( done_s != null ) payment.cntDoneSessions = Integer.parseInt(done_s.getTextContent());
                                if( done_f != null ) payment.flagDone = Integer.parseInt(done_f.getTextContent());

                                appDatabase.savePayment(nOplID, payment, 0);

                            }
                        }
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Paging example with pageSize 50 and a count of 120: the pages at offsets
                        // 0, 50 and 100 bring 50, 50 and 20 rows, so loadedCount reaches 50, 100
                        // and then 120. Only at 120 is the condition false, and PayTypeLoader
                        // starts.
                        handler.postDelayed(new Runnable() { @Override public void run() {
                            // следующая страница оплат или типы оплат
                            if( loadedCount < totalCount ) loadPayments();
                            else new PayTypeLoader().execute();
                        } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Imports all payment types in one request, then resets the paging counters and starts the
     * paged lesson download.
     */
    public final class PayTypeLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Same request as the earlier loaders, with the action "getPayType" and no paging
                // parameters.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getPayType").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        // This block reads "count" only while totalCount is 0. Whatever it sets is
                        // replaced by the reset after the loop, before lessons are loaded.
                        if( totalCount == 0 ) {

                            // read count
                            if ( root_elem.hasAttribute("count") ) {
                                value = root_elem.getAttribute("count");

                                totalCount = Integer.parseInt(value);
                            }
                        }

                        new SimpleDateFormat("dd.MM.yyyy");

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if(node.getNodeType() == Node.TEXT_NODE) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                loadedCount++;

                                // loadedCount is advanced here as well, but the reset after the
                                // loop sets it back to 0 before the lesson pages are requested.
                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node name = attrMap.getNamedItem("name");
                                Node sum = attrMap.getNamedItem("sum");
                                Node cnt = attrMap.getNamedItem("cnt");
                                attrMap.getNamedItem("user");
                                Node allow = attrMap.getNamedItem("allow");
                                Node notes = attrMap.getNamedItem("notes");
                                Node hidden = attrMap.getNamedItem("hidden");

                                // "id" is required. "allow", "cnt" and "hidden" must be integers
                                // when present, and "sum", "name" and "notes" are copied as text.
                                int nOplID = Integer.parseInt(id.getTextContent());

                                PaytypeData type = new PaytypeData();

                                if( name != null ) type.name = name.getTextContent();
                                if( notes != null ) type.notes = notes.getTextContent();
                                if( allow != null ) type.allowTransfer = Integer.parseInt(allow.getTextContent());
                                if( cnt != null ) type.cntSessions = Integer.parseInt(cnt.getTextContent());
                                if( sum != null ) type.sum = sum.getTextContent();
                                if( hidden != null ) type.hidden = Integer.parseInt(hidden.getTextContent());

                                appDatabase.savePayType(nOplID, type, 0);

                            }
                        }
                        appDatabase.close();

                        // The counters go back to -1 and 0, so loadLessons starts at offset 0 and
                        // the first lesson page reports a fresh total.
                        totalCount = -1;
                        loadedCount = 0;

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() { loadLessons(); } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Downloads one page of lessons at the current offset and then queues the next page through
     * loadLessons or moves on to LessonTemplateLoader.
     */
    public final class LessonLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Paged exactly like payments: "count" is pageSize and "offset" is the number of
                // lesson rows imported so far.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getLessons").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("count", "" + pageSize).
                        appendQueryParameter("offset", "" + loadedCount).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        // The first good page sets totalCount, and the value is kept for all the
                        // pages that follow.
                        if( totalCount == 0 ) {

                            // read count
                            if ( root_elem.hasAttribute("count") ) {
                                value = root_elem.getAttribute("count");

                                totalCount = Integer.parseInt(value);
                            }
                        }

                        // Lesson dates are epoch milliseconds formatted the same way as payment
                        // dates, while "time" is copied as text.
                        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if( node.getNodeType() == Node.TEXT_NODE ) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                loadedCount++;

                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node grp = attrMap.getNamedItem("grp");
                                Node date =  attrMap.getNamedItem("date");
                                Node time = attrMap.getNamedItem("time");
                                Node client = attrMap.getNamedItem("client");
                                Node trainer = attrMap.getNamedItem("trainer");
                                Node payType = attrMap.getNamedItem("pay");
                                Node done = attrMap.getNamedItem("done");
                                Node cnt = attrMap.getNamedItem("num");
                                Node paid = attrMap.getNamedItem("paid");
                                attrMap.getNamedItem("invite");
                                Node doneSum = attrMap.getNamedItem("doneSum");
                                Node notes = attrMap.getNamedItem("notes");

                                // "id" is required. Of the numeric attributes, "doneSum" is parsed
                                // as float and the others as int. "grp" becomes grpLessonID, "pay"
                                // becomes payID, "num" becomes lessonsNum and "paid" becomes
                                // lessonsPaid.
                                int nLessID = Integer.parseInt(id.getTextContent());

                                LessonData lesson = new LessonData();

                                if( client != null ) lesson.clientID = Integer.parseInt(client.getTextContent());
                                if( date != null ) {
                                    String textDate = date.getTextContent();
                                    Date dateNew = new Date();
                                    dateNew.setTime( Long.parseLong(textDate) );
                                    lesson.date = df.format(dateNew);
                                }
                                if( time != null ) lesson.time = time.getTextContent();

                                if( trainer != null ) lesson.trainerID = Integer.parseInt(trainer.getTextContent());
                                if( payType != null ) lesson.payID = Integer.parseInt(payType.getTextContent());

                                if( grp != null ) lesson.grpLessonID = Integer.parseInt(grp.getTextContent());
                                if( paid != null ) lesson.lessonsPaid = Integer.parseInt(paid.getTextContent());
                                if( cnt != null ) lesson.lessonsNum = Integer.parseInt(cnt.getTextContent());
                                if( doneSum != null ) lesson.doneSum = Float.parseFloat(doneSum.getTextContent());
                                if( done != null ) lesson.done = Integer.parseInt(done.getTextContent());

                                if( notes != null ) lesson.notes = notes.getTextContent();

                                appDatabase.saveLesson(nLessID, lesson, 0);

                            }
                        }
                        appDatabase.close();

                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Same paging rule as for payments. With a count of 75, the pages at
                        // offsets 0 and 50 bring 50 and 25 rows; once loadedCount reaches 75, the
                        // templates load next.
                        handler.postDelayed(new Runnable() { @Override public void run() {
                            // следующая страница занятий или шаблоны занятий
                            if( loadedCount < totalCount ) loadLessons();
                            else new LessonTemplateLoader().execute();
                        } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Last download step. It imports the lesson templates (id, day and time), resets the paging
     * counters and queues SyncStopTask to close the sync on the server.
     */
    public final class LessonTemplateLoader extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/sync.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setUseCaches(false);

                MyApplication appState = (MyApplication) getApplication();

                String appVer = String.valueOf(5);

                // Same request as the earlier loaders, with the action "getLessonTempl" and no
                // paging parameters.
                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "getLessonTempl").
                        appendQueryParameter("token", appState.syncToken).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML == null) { finishSync("Ошибка синронизации."); return; }

            try
            {
                DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                doc.normalize();

                //Get the root element
                Element root_elem = doc.getDocumentElement();
                if( root_elem.hasAttribute("type") ) {
                    String value = root_elem.getAttribute("type");
                    if( value.compareTo("error") == 0 ) {

                        finishSync("Ошибка синронизации.");

                    }
                    else if( value.compareTo("good") == 0 ) {

                        if( totalCount == 0 ) {

                            // read count
                            if ( root_elem.hasAttribute("count") ) {
                                value = root_elem.getAttribute("count");

                                totalCount = Integer.parseInt(value);
                            }
                        }

                        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

                        NodeList items = root_elem.getChildNodes();

                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if( node.getNodeType() == Node.TEXT_NODE ) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                loadedCount++;

                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node day = attrMap.getNamedItem("day");
                                Node time =  attrMap.getNamedItem("time");

                                // "id" and "day" are required integers, and "time" defaults to an
                                // empty string.
                                int nLessID = Integer.parseInt(id.getTextContent());
                                int nLessDay = Integer.parseInt(day.getTextContent());
                                String strLessTime = "";
                                if( time != null ) strLessTime = time.getTextContent();

                                appDatabase.saveLessonTemplate(nLessID, nLessDay, strLessTime, 0);

                            }
                        }
                        appDatabase.close();

                        // The counters are left reset, so no paged state carries over into a later
                        // sync.
                        totalCount = -1;
                        loadedCount = 0;

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() { @Override public void run() {
                            // завершить синхронизацию на сервере
                            SyncStopTask syncStopTask = new SyncStopTask();
                            // The email is read from preferences when the runnable fires, not
                            // captured when the templates were stored.
                            syncStopTask.accountEmail = ((MyApplication) getApplication()).getPref("keyAccountEmail");
                            syncStopTask.execute();
                        } }, 500);

                    }
                }
            }
            catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( SAXException e ) { e.toString(); e.printStackTrace(); finishSync("Ошибка синронизации."); }
            catch( IOException e ) { e.printStackTrace(); finishSync("Ошибка синронизации."); }
        }
    }

    /**
     * Fetches the purchase options with a plain GET and shows up to three of them as buy buttons.
     * onCreate starts it only for an account stored as "active" while internet is available.
     */
    public final class LicenseListTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                // Here "ver" travels in the URL because a GET request has no body, so the local
                // variable holds the path followed by "?ver=5".
                String appVer = "licenselist.php?ver=" + String.valueOf(5);
                URL url = new URL("https://server.example/swim/" + appVer);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);

            if (resultXML != null) {
                try
                {
                    DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader((String) resultXML)));

                    doc.normalize();

                    //Get the root element
                    Element root_elem = doc.getDocumentElement();
                    // The list is used only when the root "version" parses to 1. If the attribute
                    // is absent, the method returns at once; any other value, including
                    // non-numeric text that falls back to 0, also returns. In both cases it
                    // returns before the buttons are updated.
                    if( root_elem.hasAttribute("version") ) {
                        String value = root_elem.getAttribute("version");

                        int nVer = 0;
                        try { nVer = Integer.parseInt(value); }
                        catch( NumberFormatException e ) { }

                        if( nVer != 1 ) return;

                        NodeList items = root_elem.getChildNodes();

                        // Each element child becomes a BuyOption appended to products. Entries
                        // already in the list stay, so the buttons below show the first three
                        // entries of the whole list.
                        for (int i = 0; i < items.getLength(); ++i) {

                            Node node = items.item(i);

                            if( node.getNodeType() == Node.TEXT_NODE ) {
                                // Код обработки текстового содержимого в виде строки
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE) {
                                // Код обработки данного элемента
                                NamedNodeMap attrMap = node.getAttributes();

                                Node id = attrMap.getNamedItem("id");
                                Node name = attrMap.getNamedItem("name");
                                Node price = attrMap.getNamedItem("price");

                                BuyOption buyOp = new BuyOption();

                                if( id != null ) buyOp.id = id.getTextContent();
                                if( name != null ) buyOp.name = name.getTextContent();
                                if( price != null ) {
                                    price.getTextContent();
                                }

                                products.add(buyOp);

                            }
                        }
                    }
                    else return;
                }
                catch( ParserConfigurationException e ) { e.toString(); e.printStackTrace(); }
                catch( SAXException e ) { e.toString(); e.printStackTrace(); }
                catch( IOException e ) { e.printStackTrace(); }
            }

            // This part also runs after a null result or a parse exception, and shows whatever
            // products already holds. Buttons beyond the list size keep the visibility set in the
            // layout.
            if( products.size() > 0 ) {
                BuyOption buyOp = products.get(0);
                Button button = findViewById(R.id.btnBuy1);
                button.setVisibility(View.VISIBLE);
                button.setText(buyOp.name);
            }
            if( products.size() > 1 ) {
                BuyOption buyOp = products.get(1);
                Button button = findViewById(R.id.btnBuy2);
                button.setVisibility(View.VISIBLE);
                button.setText(buyOp.name);
            }
            if( products.size() > 2 ) {
                BuyOption buyOp = products.get(2);
                Button button = findViewById(R.id.btnBuy3);
                button.setVisibility(View.VISIBLE);
                button.setText(buyOp.name);
            }

        }
    }

    /**
     * Posts the activation request with the device id and email supplied by onClickBtnActivate.
     * onPostExecute only calls the superclass, so the reply has no effect on the screen.
     */
    public final class LicenseActivateTask extends AsyncTask {

        /**
         * Both fields are filled by onClickBtnActivate before execute(). Unlike LicenseBuyTask,
         * this task does not read the device id from MyApplication inside doInBackground.
         */
        public String deviceId = "";
        public String email = "";

        @Override
        public final Object doInBackground(Object[] params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://server.example/swim/license.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                String appVer = String.valueOf(5);

                Uri.Builder builderUritmp = new Uri.Builder().
                        appendQueryParameter("action", "activate").
                        appendQueryParameter("dev", deviceId).
                        appendQueryParameter("email", email).
                        appendQueryParameter("ver", appVer);

                String getQuery = builderUritmp.build().getEncodedQuery();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                String resultXML = buffer.toString();
                inputStream.close();

                return resultXML;
            }
            catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        public final void onPostExecute(final Object resultXML) {
            super.onPostExecute((String) resultXML);
        }
    }

    /**
     * Fills the screen from preferences and MyApplication state. The XML factory is created first,
     * so it exists before any task started here can parse a reply. The rest of the method sets the
     * version, email, account state, licence expiry, device id and missed-lesson prices.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);

        mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        // запретить DOCTYPE во входящем XML (внешние сущности)
        try {
            // With this feature on, a reply containing a DOCTYPE fails with SAXException instead
            // of being parsed. If the parser does not support the feature, the exception is
            // printed and the factory is used without it.
            mDocumentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Version
        try {
            // The version label has the form "ver: " followed by versionName, a colon and
            // versionCode. NameNotFoundException is only printed, and the label keeps its layout
            // text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pInfo.versionCode;
            String version = "ver: " + pInfo.versionName + ":" + verCode;
            TextView textVer = findViewById(R.id.textVersion);
            textVer.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MyApplication appState = (MyApplication) getApplication();

        String accountEmail = appState.getPref("keyAccountEmail");

        EditText editEmail = findViewById(R.id.editEmail);
        // The stored email fills the field only when it is not empty.
        if( accountEmail.length() > 0 ) editEmail.setText(accountEmail);

        // check connectivity
        if( !appState.internetAvailable ) appState.new InternetCheckTask().execute();

        CheckBox checkBoxHidden = findViewById(R.id.checkBoxHidden);
        if( appState.showHidden ) checkBoxHidden.setChecked(true);

        // show state
        String strState = appState.getPref("keyAccountState");
        // The activation controls are locked and the buy list requested only when the stored state
        // equals "active" and internetAvailable is true at this moment.
        if( strState != null && strState.equals("active") && appState.internetAvailable ) {

            // заблокировать поля
            Button btnActivate = findViewById(R.id.btnActivate);
            btnActivate.setEnabled(false);
            editEmail.setEnabled(false);

            // заполнить список покупки
            LicenseListTask licenseListTask = new LicenseListTask();
            licenseListTask.execute();
        }

        // Expire Date
        String expireDate = appState.getPref("keyExpire");
        TextView textLicense = findViewById(R.id.textLicense);
        // A stored expiry made of three dash-separated parts whose first part has four characters
        // is shown in reverse order, so yyyy-MM-dd becomes dd-MM-yyyy. Any other non-empty value
        // is shown as stored, and an empty or absent one shows the trial-mode text.
        if( expireDate != null && expireDate.length() != 0 )
        {
            String string = expireDate;
            String[] parts = string.split("-");
            if( parts.length == 3 && parts[0].length() == 4 ) {
                expireDate = parts[2] + "-" + parts[1] + "-" + parts[0];
            }
            textLicense.setText("Дата окончания лицензии: " + expireDate);
        }
        else textLicense.setText("Ознакомительный режим работы программы.");

        // Device
        TextView textDev = findViewById(R.id.textDevID);
        textDev.setText("device: " + appState.lastMessage);

        EditText editMissedPers = findViewById(R.id.editMissedPers);
        EditText editMissedGrp = findViewById(R.id.editMissedGrp);
        String fltMissedPers = appState.getPref("keyPriceMissedPersonal");
        String fltMissedGrp = appState.getPref("keyPriceMissedGroup");

        // Stored prices are parsed as double. Unparseable or non-positive values leave the field
        // blank, so a saved "0.0" shows nothing, while a saved "250.0" shows as "250.0".
        double prsMiss = 0.0f;
        double grpMiss = 0.0f;
        if( fltMissedPers != null && fltMissedPers.length() > 0 ) {
            try { prsMiss = Double.parseDouble(fltMissedPers); }
            catch (java.lang.NumberFormatException ex) { }
        }
        if( fltMissedGrp != null && fltMissedGrp.length() > 0 ) {
            try { grpMiss = Double.parseDouble(fltMissedGrp); }
            catch (java.lang.NumberFormatException ex) { }
        }
        if( prsMiss > 0.0f ) editMissedPers.setText(Double.toString(prsMiss));
        if( grpMiss > 0.0f ) editMissedGrp.setText(Double.toString(grpMiss));
    }

    /**
     * Inflates menu_ok_btn into the toolbar menu; returning true makes it visible.
     */
    @Override public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    /**
     * The OK item saves the trimmed email and both missed-lesson prices, then closes the screen.
     * It is ignored while the sync button is disabled, so the screen stays open during a sync.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_ok: {

                // кнопка синхронизации заблокирована - идёт синхронизация
                Button btnSync = findViewById(R.id.btnSyncDB);
                if( btnSync != null && !btnSync.isEnabled() ) return true;

                MyApplication appState = (MyApplication) getApplication();

                EditText editEmail = findViewById(R.id.editEmail);
                String textEmail = editEmail.getText().toString().trim();
                appState.putPref("keyAccountEmail", textEmail);

                EditText editMissedPers = findViewById(R.id.editMissedPers);
                EditText editMissedGrp = findViewById(R.id.editMissedGrp);
                String strPers = editMissedPers.getText().toString();
                String strGrp = editMissedGrp.getText().toString();
                // A blank field and text that is not a number both store "0.0" and overwrite any
                // earlier price. For example, "abc" and "" both store "0.0", while "350" stores
                // "350.0".
                double prsMiss = 0.0f;
                double grpMiss = 0.0f;
                if( strPers != null && strPers.length() > 0 ) {
                    try { prsMiss = Double.parseDouble(strPers); }
                    catch (java.lang.NumberFormatException ex) { /*  Not formatted properly */ }
                }
                if( strGrp != null && strGrp.length() > 0 ) {
                    try { grpMiss = Double.parseDouble(strGrp); }
                    catch (java.lang.NumberFormatException ex) { /*  Not formatted properly */ }
                }
                appState.putPref("keyPriceMissedPersonal", Double.toString(prsMiss));
                appState.putPref("keyPriceMissedGroup", Double.toString(grpMiss));

                finish();

                return true;
            }
            case R.id.action_delete_db: {

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a full download that replaces the local data with the server's. Four checks run
     * first: the sync button is enabled, internet is available, licenseState equals 1, and no sync
     * token is held. Each failed check returns, three of them with a toast.
     */
    public void onClickBtnSyncDB(View v) {

        // кнопка синхронизации заблокирована - идёт синхронизация
        Button btnSync = findViewById(R.id.btnSyncDB);
        if( btnSync != null && !btnSync.isEnabled() ) return;

        MyApplication appState = (MyApplication) getApplication();

        if( !appState.internetAvailable ) {
            Toast toast = Toast.makeText(this, "Требуется соединение с интернетом.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // если лицензия не активирована
        if( appState.licenseState != 1 ) {
            Toast toast = Toast.makeText(this, "Пожалуйста, активируйте учетную запись и оплатите лицензию!", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        appState.getPref("keyAccountState");
        // если синхронизация уже выполняется - то не пускать повторный запуск
        if( appState.syncToken.length() > 0 ) {

            // A non-empty syncToken is the token of a sync that has not yet been stopped, so a
            // second run is refused.
            Toast toast = Toast.makeText(this, "Синхронизация выполнеяется, подождите!", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        new AlertDialog.Builder(this)
            .setTitle("Загрузить все данные с сервера?")
            .setMessage("Все локальные данные на устройстве будут удалены.")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    MyApplication appState = (MyApplication) getApplication();

                    Button btnSync = findViewById(R.id.btnSyncDB);
                    // Disabling the button here is the signal the other handlers test to detect a
                    // running sync. It happens before the tables are emptied and the start task
                    // runs.
                    btnSync.setEnabled(false);

                    // The token is cleared before SyncStartTask runs; that task stores the new
                    // token on an "OK" reply.
                    appState.syncToken = "";

                    // clear DB
                    AppDatabase appDatabase = new AppDatabase(SettingsActivity.this);

                    // Rows are deleted table by table, which keeps the tables themselves for the
                    // loaders' saves. The same ten tables are filled again by the steps of the
                    // sync chain.
                    appDatabase.execute("DELETE FROM USERS");
                    appDatabase.execute("DELETE FROM TRAINERS");
                    appDatabase.execute("DELETE FROM TRAINER_SALARY");
                    appDatabase.execute("DELETE FROM CLIENTS");
                    appDatabase.execute("DELETE FROM CLIENT_GRP");
                    appDatabase.execute("DELETE FROM OPLATA");
                    appDatabase.execute("DELETE FROM PAY_TYPE");

                    appDatabase.execute("DELETE FROM LESSONS");
                    appDatabase.execute("DELETE FROM LESSONS_TEMPL");
                    appDatabase.execute("DELETE FROM LESSON_TRAINER_DONE");

                    // The sync start is logged through logEvent after the deletes and before the
                    // database is closed.
                    appDatabase.logEvent(0, 0, 0.0, 0, "Синхронизация с сервером.");

                    appDatabase.close();

                    // start connect to server
                    SyncStartTask syncStartTask = new SyncStartTask();
                    // The email comes from preferences, so an address typed into the field but not
                    // yet saved through OK or activation is not used.
                    syncStartTask.accountEmail = appState.getPref("keyAccountEmail");
                    syncStartTask.execute();

                    // The toast appears as soon as the task is queued; progress is shown
                    // afterwards on the sync button label by loadPayments and loadLessons.
                    Toast.makeText(SettingsActivity.this, "Начало синхронизации...", Toast.LENGTH_LONG).show();

                }
            })
            .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Mirrors the checkbox into appState.showHidden. onCreate restores the checkbox from that
     * field.
     */
    public void onClickBtnHidden(View v) {

        CheckBox checkBoxHidden = (CheckBox) v;

        MyApplication appState = (MyApplication) getApplication();
        appState.showHidden = checkBoxHidden.isChecked();
    }

    /**
     * Ends a failed or aborted sync. It runs clearLocalData, releases the token and enables the
     * sync button again. The loaders call it on the main thread, and SyncStartTask's worker
     * reaches it through runOnUiThread.
     */
    public final void finishSync(String message) {

        clearLocalData();

        ((MyApplication) getApplication()).syncToken = "";

        Button btnSync = findViewById(R.id.btnSyncDB);
        btnSync.setEnabled(true);

        // The toast and the label reset happen only for a non-empty message. A SyncStartTask error
        // whose "info" is empty therefore leaves the current label.
        if( message.length() > 0 ) {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            btnSync.setText("Синхронизировать");
        }
    }

    /**
     * Asks for confirmation and then runs clearLocalData, which decides whether the database file
     * is really removed. The press is ignored while a sync runs.
     */
    public void onClickBtnDeleteDB(View v) {

        // кнопка синхронизации заблокирована - идёт синхронизация
        Button btnSync = findViewById(R.id.btnSyncDB);
        if( btnSync != null && !btnSync.isEnabled() ) return;

        new AlertDialog.Builder(this)
                .setTitle(null).setMessage("Удалить Базу Данных?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        clearLocalData();

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Removes the database file for a user that AppDatabase recognises, or when no user is set. It
     * then stores a sync count of "-1" and, for an active account, asks for a new sync. Both
     * finishSync and the delete dialog use it.
     */
    public final void clearLocalData() {

        AppDatabase appDatabase = new AppDatabase(this);

        MyApplication appState = (MyApplication) getApplication();
        // The database is opened only to ask isCurrentUser, and it is closed again before the file
        // can be deleted.
        boolean dataChanged = appDatabase.isCurrentUser(appState.userId);

        appDatabase.close();

        // Returns without changes when userId is positive and isCurrentUser(userId) is false. A
        // userId of 0 always leads to deletion, while a userId of 5 leads to deletion only when
        // isCurrentUser(5) returns true.
        if (appState.userId > 0 && !dataChanged) return;

        // getDatabasePath resolves "db.swim_v3" inside the app's database directory. File.delete
        // returns false instead of throwing when the file is absent, and that result is ignored
        // here.
        File database=getDatabasePath("db.swim_v3");
        database.delete();

        // The value "-1" differs from the "0" written on activation and from the server count that
        // SyncStopTask stores.
        appState.putPref("keyLastSyncCnt", "-1");

        // если учетная запись активна - запросить синхронизацию
        if( appState.getPref("keyAccountState").compareTo("active") == 0 ) {
            // keyNeedSync becomes "1" only when keyAccountState equals "active"; SyncStopTask sets
            // it back to "0" after a successful run.
            appState.putPref("keyNeedSync", "1");
        }
    }

    /**
     * Queues one PaymentLoader page and updates the sync button label. The first call shows
     * "Загружаем Оплату...". With pageSize 50, the running count appears only at multiples of 100,
     * for example at 100 and 200 but not at 150.
     */
    public final void loadPayments() {

        // A totalCount of -1 from GroupLoader's reset becomes 0, meaning the first page still has
        // to report the total; a positive value set by an earlier page is kept.
        if( totalCount == -1 ) totalCount = 0;

        PaymentLoader paymentLoader = new PaymentLoader();
        paymentLoader.execute();

        Button btnSync = findViewById(R.id.btnSyncDB);
        if( totalCount == 0 ) btnSync.setText("Загружаем Оплату...");
        else {
            if( loadedCount > 0 && (loadedCount % 100) == 0 ) btnSync.setText("Загружаем Оплату " + loadedCount);
        }
    }

    /**
     * Rows imported so far in the current paged download. It is sent as "offset" and compared with
     * totalCount to decide whether another page is needed.
     */
    public int loadedCount = 0;
    /**
     * Total rows of the current paged download: -1 right after a reset, 0 until the first good
     * page reports "count", and that number afterwards.
     */
    public int totalCount = 0;
    /**
     * Rows requested per page as "count". When every page is full, N rows take N / 50 requests
     * rounded up, so 100 rows take 2 and 120 rows take 3.
     */
    public final int pageSize = 50;

    /**
     * Lesson version of loadPayments. It turns a reset totalCount into 0, queues one LessonLoader
     * page and updates the label the same way; for example, it shows "Загружаем Занятия 200" after
     * four full pages.
     */
    public final void loadLessons() {

        if( totalCount == -1 ) totalCount = 0;

        LessonLoader lessonLoader = new LessonLoader();
        lessonLoader.execute();

        Button btnSync = findViewById(R.id.btnSyncDB);
        if( totalCount == 0 ) btnSync.setText("Загружаем Занятия...");
        else {
            if( loadedCount > 0 && (loadedCount % 100) == 0 ) btnSync.setText("Загружаем Занятия " + loadedCount);
        }
    }

}
