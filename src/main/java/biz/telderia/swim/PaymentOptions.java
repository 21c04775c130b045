/*
 * Lets the user choose payment or refund and reports the choice as result code 0 or 1, which
 * PaymentListActivity turns into -1 or -2. Closing with the OK item, or any other way, leaves
 * RESULT_OK, which the caller ignores.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

public class PaymentOptions extends BaseActivity  {

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_options_pay);
setupToolbar((Toolbar)findViewById(R.id.toolbar));
    // Makes the default result RESULT_OK, which matches neither choice code.
    setResult(android.app.Activity.RESULT_OK);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == R.id.action_ok) {
      setResult(android.app.Activity.RESULT_OK);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("UnusedParameters")
public void onClickBtnPayment(View view) {
    // 0 tells PaymentListActivity to open a new payment.
    setResult(0);
    finish();
  }

  @SuppressWarnings("UnusedParameters")
public void onClickBtnRefund(View view) {
    // 1 tells PaymentListActivity to open a new refund.
    setResult(1);
    finish();
  }
}
