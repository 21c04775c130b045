package app.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's screens: each installs its own Toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

  public void setToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
  }

  public void setupToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
  }
}
