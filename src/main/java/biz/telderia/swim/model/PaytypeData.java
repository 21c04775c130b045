/*
 * Holds a payment type's editable record as public fields. copy() assigns all seven fields into a
 * new instance.
 */
package biz.telderia.swim.model;

public class PaytypeData {

    public String name = "";
    public String notes = "";
    public String sum = "";
    public int cntSessions = 0;
    public int allowTransfer = 0;
    /**
     * Starts at -1 rather than 0, so a value of 0 means it was set explicitly.
     */
    public int hidden = -1;
    public int deleted = 0;

    public PaytypeData copy() {
        PaytypeData r = new PaytypeData();

        r.name = name;
        r.notes = notes;
        r.sum = sum;
        r.cntSessions = cntSessions;
        r.allowTransfer = allowTransfer;
        r.hidden = hidden;
        r.deleted = deleted;

        return r;
    }
}
