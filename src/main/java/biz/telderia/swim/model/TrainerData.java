/*
 * Holds a trainer's editable record as public fields: name parts, contacts, birth text, one
 * lessons string per weekday, and working, pay, bonus, position, hidden and deleted values.
 * Strings start empty and numbers start at zero, so a fresh instance has no null fields. copy()
 * assigns all 26 fields into a new instance. Any change to the fields has to be repeated there, or
 * the copy silently keeps the default.
 */
package biz.telderia.swim.model;

public class TrainerData {
    public String family = "";
    public String fName = "";
    public String sName = "";
    public String email = "";
    public String phone = "";
    public String address = "";
    public String notes = "";
    public String birth = "";
    /**
     * One string per weekday, Monday to Sunday. Nothing here parses their content.
     */
    public String lessonsMon = "";
    public String lessonsTue = "";
    public String lessonsWed = "";
    public String lessonsThr = "";
    public String lessonsFri = "";
    public String lessonsSat = "";
    public String lessonsSun = "";
    public int working = 0;
    /**
     * The pay and bonus values are doubles, and the two bonus counts below are ints.
     */
    public double salaryVal = 0.0;
    public double salaryPersonal = 0.0;
    public double salaryGroup = 0.0;
    public double bonusPersonal = 0.0;
    public double bonusGroup = 0.0;
    public int bonusCntPersonal = 0;
    public int bonusCntGroup = 0;
    public String position = "";
    public int hidden = 0;
    public int deleted = 0;

    /**
     * Strings are immutable, so the copy shares them safely, and later assignments on either
     * instance stay separate.
     */
    public TrainerData copy() {
        TrainerData r = new TrainerData();

        r.family = family;
        r.fName = fName;
        r.sName = sName;
        r.email = email;
        r.phone = phone;
        r.address = address;
        r.notes = notes;
        r.birth = birth;
        r.lessonsMon = lessonsMon;
        r.lessonsTue = lessonsTue;
        r.lessonsWed = lessonsWed;
        r.lessonsThr = lessonsThr;
        r.lessonsFri = lessonsFri;
        r.lessonsSat = lessonsSat;
        r.lessonsSun = lessonsSun;
        r.working = working;
        r.salaryVal = salaryVal;
        r.salaryPersonal = salaryPersonal;
        r.salaryGroup = salaryGroup;
        r.bonusPersonal = bonusPersonal;
        r.bonusGroup = bonusGroup;
        r.bonusCntPersonal = bonusCntPersonal;
        r.bonusCntGroup = bonusCntGroup;
        r.position = position;
        r.hidden = hidden;
        r.deleted = deleted;

        return r;
    }
}
