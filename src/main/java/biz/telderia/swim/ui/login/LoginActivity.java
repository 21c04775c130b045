package biz.telderia.swim.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.MyApplication;
import biz.telderia.swim.R;

/**
 * Logs a manager in: the name and password are checked against USERS, where ManagerDetails stores
 * the password as the text of String.hashCode(); a deleted user (deleted=1) is refused. On success
 * MyApplication.userId is set.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void onClickBtnLogin(View view) {
        EditText editName = (EditText) findViewById(R.id.editName);
        EditText editPwd = (EditText) findViewById(R.id.editPwd);
        String editPwdStr = editPwd.getText().toString();

        AppDatabase dbHelper = new AppDatabase(this);
        int foundUserId = dbHelper.findUserIdByName(editName.getText().toString());
        // удалённый пользователь не входит
        String s_hash = dbHelper.listActiveUserIds().contains(foundUserId) ? dbHelper.getUserHash(foundUserId) : "";
        dbHelper.close();

        if (s_hash.equals(String.valueOf(editPwdStr.hashCode()))) {
            MyApplication app = (MyApplication) getApplication();
            app.userId = foundUserId;
            finish();
            return;
        }
        editPwd.requestFocus();
        Toast.makeText(LoginActivity.this, "Неверное Имя или Пароль", Toast.LENGTH_LONG).show();
    }
}
