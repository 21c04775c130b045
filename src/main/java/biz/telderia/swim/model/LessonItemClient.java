/*
 * Row of kind TYPE_LESSON_CLIENT with public fields. Its object fields start null and date starts
 * at 0 until they are assigned.
 */
package biz.telderia.swim.model;

public class LessonItemClient extends LessonItem {

    public String time;
    public long date;
    public String nameTrainer;
    public Integer lessonID;
    public Integer lessonNum;
    public Integer lessonPaid;
    public Integer flagDone;
    public Integer trainerID;

    @Override
    public int getType() {
        return TYPE_LESSON_CLIENT;
    }
}
