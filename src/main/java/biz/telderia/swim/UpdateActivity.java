/*
 * Shows the offered version and its download link, both read from app preferences. Update opens
 * the link in a viewer activity, and Ignore records a per-version flag. Both buttons then finish
 * the screen, so it never stays open after a choice.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

/**
 * Offers the new version found by MenuActivity.VersionCheckTask (prefs keyAppNewVersion, keyAppLink).
 * "Пропустить" stores keyAppIgnore<version> = "1", so the prompt does not open again for it.
 */
public class UpdateActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MyApplication app = (MyApplication) getApplication();
        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        // The link goes under the version on a new line, so the user can see it even without
        // pressing Update.
        textInfo.setText("Доступна новая версия приложения: " + app.getPref("keyAppNewVersion")
                + "\n" + app.getPref("keyAppLink"));
    }

    public void onClickBtnUpdate(View view) {
        MyApplication app = (MyApplication) getApplication();
        String link = app.getPref("keyAppLink");
        // If the link is empty, no ACTION_VIEW intent is started, but the screen still finishes.
        if (link.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            startActivity(i);
        }
        finish();
    }

    public void onClickBtnIgnore(View view) {
        MyApplication app = (MyApplication) getApplication();
        // The key is the prefix followed by the version text. For example, version "2.1" gives
        // "keyAppIgnore2.1", so each skipped version gets its own flag.
        app.putPref("keyAppIgnore" + app.getPref("keyAppNewVersion"), "1");
        finish();
    }
}
