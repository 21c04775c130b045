/*
 * Base for rows in a lesson list; getType returns one of the three constants to tell the row kinds
 * apart.
 */
package biz.telderia.swim.model;

public abstract class LessonItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_LESSON = 1;
    public static final int TYPE_LESSON_CLIENT = 2;

    public abstract int getType();
}
