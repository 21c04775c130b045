/*
 * Shows a saved report file in a WebView and sends its contents to a web server, which mails it to
 * an address entered by the user. onCreate takes the path from the extra "keyRepportPath" and
 * prefills the address. It uses the last used address, then the first user's email, then the
 * account email. Editing is allowed only for the current user. onClickBtnSend checks, in order,
 * for a path, a nonzero license state, a valid address and internet access. It then saves the
 * address, reads the file and starts SendReportTask. That task POSTs form fields off the UI thread
 * and shows a success or failure toast depending on whether a non-empty reply arrived.
 */
package biz.telderia.swim;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportPreviewActivity extends BaseActivity {
    /**
     * An empty path hides the WebView in onCreate and makes the send button do nothing.
     */
    public String reportPath = "";

    /**
     * readLine strips line endings and nothing is put back, so a file holding "a\nb" yields "ab".
     * A missing file throws FileNotFoundException, which is an IOException, to the caller.
     */
    public static String readFile(String path) throws IOException {
        File file = new File (path);
        FileInputStream stream = new FileInputStream(file);
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder out = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        reader.close();
        String str = out.toString();
        stream.close();
        return str;
    }

    public void onClickBtnSend(View view) {
        String payload = "";
        if (reportPath ==  null || reportPath.length() == 0) {
            return;
        }
        MyApplication ma = (MyApplication) getApplication();
        // A licenseState of 0 blocks sending and shows a toast asking the user to pay for the
        // license.
        if (ma.licenseState == 0) {
            Toast.makeText(ReportPreviewActivity.this, "Пожалуйста, " +
                    "оплатите Лицензию на пользование программой.", Toast.LENGTH_LONG).show();
            return;
        }
        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        String email = editEmail.getText().toString();
        // An empty field fails this pattern as well, so an empty address never reaches the server.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())  {
            Toast.makeText(ReportPreviewActivity.this, "Неверный Адрес эл. почты",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!ma.internetAvailable) {
            Toast.makeText(ReportPreviewActivity.this, "Требуется соединение с интернетом.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The address is saved before the file is read, so it is remembered even if reading or
        // sending fails afterwards.
        ma.putPref("keyLastReportEmail", email);
        try {
            payload = readFile(reportPath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ReportPreviewActivity.this, "Не удалось прочитать отчет.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // An empty payload from an empty file sends nothing and shows no message. The toast
        // appears once the task has finished and depends on the server reply.
        if (payload.length() > 0) {
            // The fields must be set before execute, because doInBackground reads them on a worker
            // thread.
            SendReportTask t = new SendReportTask();
            t.email = email;
            t.message = payload;
            t.execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_preview_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle b = getIntent().getExtras();
        // The key is used exactly as spelled here; without it reportPath stays empty.
        if (b != null && b.containsKey("keyRepportPath")) {
            reportPath = b.getString("keyRepportPath");
        }

        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        // The field starts disabled and is enabled further down only when the current-user check
        // passes.
        editEmail.setEnabled(false);
        AppDatabase db = new AppDatabase(this);
        MyApplication ma = (MyApplication) getApplication();
        String lastEmail = ma.getPref("keyLastReportEmail");
        int minUserId = db.getMinUserId();
        String email;
        // getMinUserId returns -1 when there is no user, which leaves the address empty so the
        // account preference is used.
        if (minUserId == -1) {
            email = "";
        } else {
            email = db.getUserEmail(minUserId);
        }
        if (email.length() == 0) {
            email = ma.getPref("keyAccountEmail");
        }
        // Prefer the last used address over the user's or account e-mail
        if (lastEmail.length() > 0) {
            editEmail.setText(lastEmail);
        } else {
            editEmail.setText(email);
        }
        // A userId of 0 or less skips the database check, so the address field stays read-only.
        if (ma.userId > 0) {
            if (db.isCurrentUser(ma.userId)) {
                editEmail.setEnabled(true);
            }
        }

        WebView webView = (WebView) findViewById(R.id.webReport);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        if (reportPath.length() == 0) {
            webView.setVisibility(View.INVISIBLE);
        } else {
            String url = "file://" + reportPath;
            webView.loadUrl(url);
        }
        db.close();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_ok) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Send message to webserver
     */
    public final class SendReportTask extends AsyncTask<Void, Void, String> {
        public String email = "";
        public String message = "";

        @Override
        public final String doInBackground(Void... params) {
            // The response stays null after an IOException, a null stream or an empty body, and
            // onPostExecute then shows the failure toast.
            String response = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL("https://data.vendor.example/swim/report.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);

                // Write data
                urlConnection.setDoOutput(true);
                // Your http fields
                String strVer = String.valueOf(5);
                // getEncodedQuery returns the URL-encoded pairs joined by '&' with no leading '?',
                // and they are sent as the POST body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("app", "myswim")
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("message", message)
                        .appendQueryParameter("ver", strVer);
                String query = builder.build().getEncodedQuery();
                // Send data
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // The request has already gone out through getOutputStream, so this call does
                // nothing more.
                urlConnection.connect();
                // Read answer
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    urlConnection.disconnect();
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets "\n" back, so even a reply of one blank line is "\n", length
                    // 1, and counts as success.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    urlConnection.disconnect();
                    return null;
                }
                response = buffer.toString();
                inputStream.close();
            } catch (IOException e) {
                Log.e("PlaceholderFragment", "Error ", e);
            } finally {
                // This runs after the early returns too, so disconnect can be called twice; a
                // second call has no further effect.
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
            return response;
        }

        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any non-null reply counts as sent, whatever its content.
            if (s != null) {
                Toast.makeText(ReportPreviewActivity.this, "Отчет отправлен на эл. почту!",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ReportPreviewActivity.this, "Не удалось отправить отчет.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
