/*
 * Chooser shown by ClientListActivity under request 31 that reports the user's pick as the result
 * code: 0 to add a client, 1 to add a group.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ClientOptions extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Default result RESULT_OK covers back and OK, and the caller does nothing on it.
        setResult(RESULT_OK);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_ok) {
            setResult(RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Result 0 makes the caller open a new client screen.
     */
    public void onClickBtnClient(View v){
        setResult(0);
        finish();
    }

    /**
     * Result 1 makes the caller open the group screen.
     */
    public void onClickBtnGroup(View v){
        setResult(1);
        finish();
    }
}
