/*
 * Creates, edits and deletes an application user. The user id comes from the "keyItemID" extra,
 * where 0 means a new user. onCreate opens the AppDatabase helper that both button handlers use,
 * and onDestroy closes it. Saving validates the form, checks that the name is not taken by another
 * user and stores a hash of the password. Deleting is refused for the signed-in user or for a user
 * that rows in other tables still refer to; otherwise the user row is marked deleted.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.AppDatabase;

public class ManagerDetails extends AppCompatActivity {

    public int userId;
    public AppDatabase dbHelper;

    public void onClickBtnDelete(View view) {
        if (dbHelper == null){return;}

        // With no stored user (id 0 or below) there is nothing to delete.
        if (this.userId <=0){
            return;
        }
        boolean isNotEmpty = true;
        MyApplication app = (MyApplication) getApplication();
        // app.userId is the user currently signed in, who cannot delete themselves.
        if (app.userId == this.userId) {
            Toast.makeText(ManagerDetails.this, "Нельзя удалить активного Пользователя", Toast.LENGTH_LONG).show();
            return;
        }

        // Пользователя можно удалить, только если на него не ссылается ни одна запись
        if (this.userId != 0) {
            String[] queries = {
                    "SELECT count(*) as cnt FROM TRAINERS WHERE userID=",
                    "SELECT count(*) as cnt FROM CLIENTS WHERE userID=",
                    "SELECT count(*) as cnt FROM OPLATA WHERE userID=",
                    "SELECT count(*) as cnt FROM PAY_TYPE WHERE userID=",
                    "SELECT count(*) as cnt FROM LESSONS WHERE userID="
            };
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int cnt = 0;
            // Counts the rows that refer to the user, table by table, and stops at the first table
            // with a non-zero count. cnt therefore ends non-zero if any of the five tables refers
            // to the user.
            for (String query : queries) {
                Cursor cursor = db.rawQuery(query + this.userId, null);
                try {
                    if (cursor.moveToNext()) {
                        cnt = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
                if (cnt > 0) {
                    break;
                }
            }
            db.close();
            isNotEmpty = cnt > 0;
        }

        String logEntry;

        if (!isNotEmpty) {
            logEntry = "Удаление Администратора "+dbHelper.getUserName(this.userId);
            dbHelper.logEvent(3, app.userId, 0, 0, logEntry);

            // помечаем пользователя удалённым
            dbHelper.execute("UPDATE USERS set deleted=1, changeVer=1 WHERE userID=" + this.userId);
            // The row is only flagged with deleted=1 and changeVer=1, not removed. The event is
            // logged with code 3 before the flag is set.
            finish();
            return;
        }

        Toast.makeText(ManagerDetails.this, "Нельзя удалить Пользователя", Toast.LENGTH_LONG).show();
    }

    public void onClickBtnSave(View view) {
        if (dbHelper == null){return;}

        EditText editName = (EditText) findViewById(R.id.editName);
        if (editName == null){return;}
        EditText editPwd = (EditText) findViewById(R.id.editPwd);
        if (editPwd == null){return;}
        EditText editEmail = (EditText) findViewById(R.id.editEmail);
        if (editEmail == null){return;}

        String editNameStr = editName.getText().toString();
        // Fields are checked in this order: name, password, the reserved name "admin", then email.
        // The first failing field gets focus and the save stops.
        if (editNameStr.length()==0){
            editName.requestFocus();
            return;
        }

        String editPwdStr = editPwd.getText().toString();
        if (editPwdStr.length()==0){
            editPwd.requestFocus();
            return;
        }

        if (editNameStr.equals("admin")) {
            editName.requestFocus();
            Toast.makeText(ManagerDetails.this, "Неверное Имя", Toast.LENGTH_LONG).show();
            return;
        }

        String editEMailStr = editEmail.getText().toString();
        // Check if the email address is valid
        if (!Patterns.EMAIL_ADDRESS.matcher(editEMailStr).matches()) {
            // The email must match Android's Patterns.EMAIL_ADDRESS, so an empty email is refused
            // as well.
            editEmail.requestFocus();
            Toast.makeText(ManagerDetails.this, "Неверный Адрес", Toast.LENGTH_LONG).show();
            return;
        }

        int foundUserId = dbHelper.findUserIdByName(editNameStr);
        // The name is accepted if no user has it (findUserIdByName gives 0 or less) or if it
        // belongs to the user being edited. Taking another user's name is refused.
        if (((this.userId != 0) && (this.userId == foundUserId)) || (foundUserId <= 0)) {

            int userHash = 0;
            // The password is stored as its String.hashCode(); for example, "abc" gives 96354.
            if (editPwdStr.length() > 0) userHash = editPwdStr.hashCode();

            // Пароль не менялся: оставляем сохранённый хэш
            if (this.userId > 0) {
                // onCreate fills the password field with the stored hash text. If that text comes
                // back unchanged, the stored hash is parsed and kept instead of hashing the hash
                // text again.
                String s_hash = dbHelper.getUserHash(this.userId);
                if (s_hash.equals(editPwdStr)) userHash = Integer.parseInt(s_hash);
            }

            MyApplication app = (MyApplication) getApplication();
            int event_id = 0;
            // Logged as event 1 for a new user and 2 for an edit, with the name as the text.
            if (this.userId == 0) {
                event_id = 1;
            } else {
                event_id = 2;
            }

            dbHelper.logEvent(event_id, app.userId, 0, 0, editNameStr);
            dbHelper.saveUser(this.userId, editNameStr, userHash, editEMailStr, 1);

            finish();
            return;
        }

        editName.requestFocus();
        Toast.makeText(ManagerDetails.this, "Пользователь уже зарегистрирован", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manager_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new AppDatabase(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        userId = 0;

        if (extras != null) {
            userId = extras.getInt("keyItemID", 0);
        }

        TextView textTitle = (TextView) findViewById(R.id.textTitle);

        // Если нет ни одного пользователя, меняем заголовок
        if (dbHelper.listActiveUserIds().size() == 0) {
            // This title applies when no active user exists. The edit branch below replaces it
            // when an existing user is opened.
            textTitle.setText("Добавление Руководителя");
        }

        // Only an existing user gets the visible delete button and prefilled fields.
        if (this.userId > 0) {
            EditText editName = (EditText) findViewById(R.id.editName);
            EditText editPwd = (EditText) findViewById(R.id.editPwd);
            EditText editEmail = (EditText) findViewById(R.id.editEmail);

            Button btnDelete = (Button) findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.VISIBLE);

            editName.setText(dbHelper.getUserName(this.userId));
            editEmail.setText(dbHelper.getUserEmail(this.userId));
            editPwd.setText(dbHelper.getUserHash(this.userId));
            textTitle.setText("Редактирование записи");
        }

    }

    @Override
    public final void onDestroy() {
        // The helper opened in onCreate is closed here, after the superclass call.
        super.onDestroy();
        // закрываем подключение
        if (dbHelper != null) dbHelper.close();
    }
}
