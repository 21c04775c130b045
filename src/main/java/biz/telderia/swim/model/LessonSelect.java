/*
 * Base for rows in a lesson-selection list, either a header or an item by getType, with shared
 * info text.
 */
package biz.telderia.swim.model;

public abstract class LessonSelect {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public String strInfo;

    public abstract int getType();
}
