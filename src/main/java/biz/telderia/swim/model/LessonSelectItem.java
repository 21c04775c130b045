/*
 * Selectable row of kind TYPE_ITEM carrying time, date, trainer, lesson id, a done flag and a list
 * of times. The constructor sets every own field to a default, but the inherited strInfo stays
 * null. The selection value is private and reached through its getter and setter.
 */
package biz.telderia.swim.model;

import java.util.ArrayList;
import java.util.List;

public class LessonSelectItem extends LessonSelect {

    public String strTime;
    public String strDate;
    public String strTrainerName;
    public Integer lessonID;
    /**
     * Private, unlike the other fields, and starts at 0.
     */
    private Integer selected;
    public int trainerID;
    public boolean isDone;
    public List<String> arrTimes;

    public LessonSelectItem() {
        strTime = "";
        strDate = "";
        strTrainerName = "";
        lessonID = 0;
        selected = 0;
        trainerID = 0;
        isDone = false;
        // Each item gets its own empty list, so adding times to one item never changes another.
        arrTimes = new ArrayList<>();
    }

    public void setSelected(Integer v) {
        selected = v;
    }

    public Integer getSelected() {
        return selected;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
