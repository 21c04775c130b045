/*
 * Holds a client's editable record as public fields. Every string starts empty and every Integer
 * flag starts at 0, so a fresh instance has no null fields. copy() builds a new instance and
 * assigns all 24 fields one by one. Strings and Integers are immutable, so sharing them between
 * the copy and the original is harmless.
 */
package biz.telderia.swim.model;

public class ClientData {
    public String family = "";
    public String fName = "";
    public String name2 = "";
    public String email = "";
    public String phone1 = "";
    public String phone2 = "";
    public String address = "";
    public String notes = "";
    public String birth1 = "";
    public String spravka = "";
    //  пн-время
    public String timeMon = "";
    public String timeTue = "";
    public String timeWed = "";
    public String timeThr = "";
    public String timeFri = "";
    public String timeSat = "";
    public String timeSun = "";
    /**
     * These are boxed Integers, so == between two of them compares references; compare with equals
     * or unbox them first.
     */
    public Integer type = 0;
    public Integer hidden = 0;
    public Integer alertMask = 0;
    public Integer deleted = 0;
    public Integer needContact = 0;
    public String stopEndDate = "";
    public String stopNotes = "";

    /**
     * Assigning a field on the returned copy later leaves this instance unchanged.
     */
    public ClientData copy() {
        ClientData cd = new ClientData();

        cd.family = family;
        cd.fName = fName;
        cd.name2 = name2;
        cd.email = email;
        cd.phone1 = phone1;
        cd.phone2 = phone2;
        cd.address = address;
        cd.notes = notes;
        cd.birth1 = birth1;
        cd.timeMon = timeMon;
        cd.timeTue = timeTue;
        cd.timeWed = timeWed;
        cd.timeThr = timeThr;
        cd.timeFri = timeFri;
        cd.timeSat = timeSat;
        cd.timeSun = timeSun;
        cd.spravka = spravka;
        cd.alertMask = alertMask;
        cd.stopEndDate = stopEndDate;
        cd.stopNotes = stopNotes;
        cd.needContact = needContact;
        cd.type = type;
        cd.deleted = deleted;
        cd.hidden = hidden;

        return  cd;
    }
}
