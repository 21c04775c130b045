/*
 * Row of kind TYPE_LESSON holding a lesson's client, trainer, counts, time, invite and alert
 * flags, phone and payment. The constructor sets all 14 fields to 0, 0f or an empty string, so a
 * fresh row has no nulls to unbox.
 */
package biz.telderia.swim.model;

public class LessonItemLesson extends LessonItem {

    public Integer lessonID;
    public Integer clientID;
    public String nameClient;
    public Integer trainerID;
    public String nameTrainer;
    public Integer flagDone;
    public Integer lessonNum;
    public Integer lessonPaid;
    public String time;
    public Integer inviteSent;
    public Integer alertMask;
    public String phone;
    public Integer paymentID;
    /**
     * A boxed Float, so assigning null is allowed and unboxing it would then throw.
     */
    public Float paySum;

    public LessonItemLesson() {
        lessonID = 0;
        clientID = 0;
        trainerID = 0;
        flagDone = 0;
        lessonNum = 0;
        lessonPaid = 0;
        nameClient = "";
        nameTrainer = "";
        time = "";
        inviteSent = 0;
        alertMask = 0;
        phone = "";
        paymentID = 0;
        paySum = 0f;
    }

    @Override
    public int getType() {
        return TYPE_LESSON;
    }
}
