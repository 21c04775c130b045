/*
 * Holds one lesson record as public fields: ids, date as both text and a long, time, weekday,
 * payment and trainer links, counts, notes and a deleted flag. copy() assigns all 15 fields into a
 * new instance. Nothing keeps the date text and dateLong in step.
 */
package biz.telderia.swim.model;

public class LessonData {

    public int lessonID = 0;
    public int clientID = 0;
    public String date = "";
    public String time = "";
    public long dateLong = 0;
    public int weekDay = 0;
    public int payID = 0;
    public int trainerID = 0;
    public int done = 0;
    public int lessonsNum = 0;
    public int lessonsPaid = 0;
    public int grpLessonID = 0;
    /**
     * A float, unlike the double sums used elsewhere in these models.
     */
    public float doneSum = 0;
    public int deleted = 0;
    public String notes = "";

    public LessonData copy() {
        LessonData r = new LessonData();

        r.lessonID = lessonID;
        r.clientID = clientID;
        r.date = date;
        r.dateLong = dateLong;
        r.time = time;
        r.weekDay = weekDay;
        r.payID = payID;
        r.trainerID = trainerID;
        r.done = done;
        r.lessonsNum = lessonsNum;
        r.lessonsPaid = lessonsPaid;
        r.notes = notes;
        r.grpLessonID = grpLessonID;
        r.doneSum = doneSum;
        r.deleted = deleted;

        return r;
    }
}
