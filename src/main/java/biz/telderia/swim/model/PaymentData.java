/*
 * Holds a payment's editable record as public fields. copy() assigns all 13 fields into a new
 * instance.
 */
package biz.telderia.swim.model;

public class PaymentData {

    public int clientID = 0;
    public String date = "";
    public int typeID = 0;
    public int userID = 0;
    public int refundPayID = 0;
    public String sum = "";
    public int cntSessions = 0;
    public int allowTransfer = 0;
    public String info = "";
    public String notes = "";
    /**
     * These two start at -1 while the other ints start at 0, so a fresh instance can be told apart
     * from one set to 0.
     */
    public int cntDoneSessions = -1;
    public int flagDone = -1;
    public int deleted = 0;

    public PaymentData copy() {
        PaymentData r = new PaymentData();

        r.clientID = clientID;
        r.date = date;
        r.typeID = typeID;
        r.sum = sum;
        r.refundPayID = refundPayID;
        r.cntSessions = cntSessions;
        r.allowTransfer = allowTransfer;
        r.userID = userID;
        r.info = info;
        r.notes = notes;
        r.cntDoneSessions = cntDoneSessions;
        r.flagDone = flagDone;
        r.deleted = deleted;

        return r;
    }
}
