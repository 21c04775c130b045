/*
 * Edits the SMS text template: onCreate fills the field from the application's current template,
 * and save stores the edited text under the preference "keyTemplateSMS" and closes the screen. The
 * database helper opened in onCreate is closed in onDestroy, and save does nothing while the
 * helper is null.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;

public class SMSTemplate extends BaseActivity {
    public AppDatabase dbHelper = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_templ);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new AppDatabase(this);
        MyApplication ma = (MyApplication) getApplication();
        String template = ma.getSmsTemplate();
        EditText editSMS = (EditText) findViewById(R.id.editSMS);
        editSMS.setText(template);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public void onClickBtnSave(View view) {
        if (dbHelper ==  null) return;

        EditText editTextSMS = (EditText) findViewById(R.id.editSMS);
        if (editTextSMS == null) {
            return;
        }

        String template = editTextSMS.getText().toString();
        MyApplication ma = (MyApplication) getApplication();
        // The text is stored as typed, even when empty, and replaces any earlier template.
        ma.putPref("keyTemplateSMS", template);
        finish();
    }
}
