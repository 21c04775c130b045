/*
 * LessonDetailsListener that holds no state and declares no members of its own.
 */
package app.data;

import app.adapter.LessonDetailsAdapter;

public final class NoOpCallback implements LessonDetailsAdapter.LessonDetailsListener {
    public NoOpCallback() {}
}
