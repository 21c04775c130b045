package biz.telderia.swim;

import static org.junit.Assert.assertEquals;

import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.SalaryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDbOpenHelperTest {

  @Test
  public void paymentsTakeTheNextIdAndRefundsAreStoredNegative() {
    MyDbOpenHelper db = new MyDbOpenHelper(RuntimeEnvironment.getApplication());
    PaymentData pay = new PaymentData();
    pay.clientID = 2;
    pay.date = "05.03.2026";
    pay.sum = "1200";
    pay.cntSessions = 4;
    int payId = db.setPayment(0, pay, 1);
    PaymentData refund = new PaymentData();
    refund.clientID = 2;
    refund.date = "06.03.2026";
    refund.sum = "300";
    refund.typeID = -1;
    refund.refundPayID = payId;
    assertEquals(payId + 1, db.setPayment(0, refund, 1));

    ItemPayment p = db.getPaymentItem(payId);
    assertEquals("Оплата", p.getInfo());
    assertEquals(1200.0, p.getSumValue(), 0);
    assertEquals("0/4", p.getSessions());
    ItemPayment r = db.getPaymentItem(payId + 1);
    assertEquals("Возврат", r.getInfo());
    assertEquals(-300.0, r.getSumValue(), 0);

    SalaryData salary = new SalaryData();
    salary.personID = 1;
    salary.sum = 5000.5;
    int salaryId = db.setSalary(0, salary, 1);
    assertEquals("5000.5", db.getSalaryField(salaryId, "salarySum"));
    assertEquals("1", db.getSalaryField(salaryId, "changeVer"));
  }
}
