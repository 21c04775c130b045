/*
 * Shows how many licence days remain, taken from the "keyExpireDays" intent extra, and closes when
 * OK is pressed.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

/**
 * Tells that the licence ends in keyExpireDays days (opened by MenuActivity.notifyExpireDays).
 */
public class ExpireActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When the extra is missing, getIntExtra returns the default 0, so the text then reads
        // zero days.
        int days = getIntent().getIntExtra("keyExpireDays", 0);
        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        textInfo.setText("Срок действия лицензии заканчивается через " + days
                + " дн. Продлить лицензию можно в Настройках.");
    }

    /**
     * OK only closes the screen. Nothing is stored, so showing it again is up to whoever starts
     * it.
     */
    public void onClickBtnOk(View view) {
        finish();
    }
}
