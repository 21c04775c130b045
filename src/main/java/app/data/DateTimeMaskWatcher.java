/*
 * Formats an EditText as the user types and acts as its own TextWatcher: the constructor registers
 * it, and only onTextChanged does work. In date mode it keeps only digits, pads missing positions
 * from the placeholder pattern, clamps a full date to a real calendar day and inserts dots. In
 * time mode it pads and clamps hours and minutes around a colon. Each rewrite stores the new text
 * in lastText before calling setText. The re-entrant callback then sees identical text and returns
 * without rewriting again.
 */
package app.data;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Masks an EditText as a date (DD.MM.YYYY) or, in mode 1, as a time (HH:MM).
 */
public final class DateTimeMaskWatcher implements TextWatcher {
    /**
     * Scratch calendar, reused to find how many days the entered month has in the entered year.
     */
    public final Calendar calendar;
    /**
     * Text the watcher last wrote. It starts empty and is compared with incoming text so the
     * watcher skips its own updates.
     */
    public String lastText;
    /**
     * Placeholder letters shown after the typed digits; only the date branch reads it.
     */
    public final String pattern;
    public final EditText editText;
    /**
     * 1 selects time formatting; case 0 in onTextChanged handles dates.
     */
    public final int mode;

    public DateTimeMaskWatcher(EditText editText, int mode) {
        this.mode = mode;
        // Both branches register the watcher and set the same input type; they differ only in the
        // placeholder pattern.
        switch (mode) {
            case 1 -> {
                this.lastText = "";
                this.pattern = "HHMM";
                this.calendar = Calendar.getInstance();
                this.editText = editText;
                editText.addTextChangedListener(this);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            default -> {
                this.lastText = "";
                this.pattern = "DDMMYYYY";
                this.calendar = Calendar.getInstance();
                this.editText = editText;
                editText.addTextChangedListener(this);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText;
        switch (this.mode) {
            case 0:
                editText = this.editText;
                if (!s.toString().equals(this.lastText)) {
                    // The regex deletes every non-digit and every dot, so placeholder letters and
                    // separators vanish and only digits remain.
                    String ss = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cc = this.lastText.replaceAll("[^\\d.]|\\.", "");
                    int cl = ss.length();
                    // The cursor goes after the digits plus one for each dot already passed. For
                    // example, 5 digits gives 7, just after the first year digit of 12.05.2.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    // Unchanged digits mean only a separator or placeholder was touched, such as a
                    // deleted dot, so the cursor steps back one.
                    if (ss.equals(cc)) {
                        sel--;
                    }
                    // Removing all digits empties the field instead of leaving bare placeholders.
                    if (ss.length() == 0) {
                        this.lastText = ss;
                        editText.setText("");
                        break;
                    } else {
                        String d;
                        if (ss.length() < 8) {
                            // Partial input is padded with the matching tail of the pattern: 1205
                            // becomes 1205YYYY, then 12.05.YYYY.
                            d = ss + pattern.substring(ss.length());
                        } else {
                            // Only the first eight digits are read; any extra typed digits are
                            // dropped.
                            int day = Integer.parseInt(ss.substring(0, 2));
                            int mo = Integer.parseInt(ss.substring(2, 4));
                            int yr = Integer.parseInt(ss.substring(4, 8));
                            if (mo < 1) {
                                mo = 1;
                            } else if (mo > 12) {
                                mo = 12;
                            }
                            // Setting day 1 first keeps the calendar from rolling into the next
                            // month when its current day exceeds the target month's length.
                            calendar.set(Calendar.DATE, 1);
                            calendar.set(Calendar.MONTH, mo - 1);
                            if (yr < 1900)
                                yr = 1900;
                            else if (yr > 2100)
                                yr = 2100;
                            // The year is set before the month length is read, so February follows
                            // leap years: 31022023 gives 28.02.2023, while 29022024 stays
                            // 29.02.2024.
                            calendar.set(Calendar.YEAR, yr);
                            if (day > calendar.getActualMaximum(Calendar.DATE))
                                day = calendar.getActualMaximum(Calendar.DATE);

                            // After clamping, the year always has four digits, so this is eight
                            // characters like the padded case.
                            d = String.format("%02d%02d%02d", day, mo, yr);
                        }
                        d = String.format("%s.%s.%s", d.substring(0, 2), d.substring(2, 4), d.substring(4, 8));
                        // The cursor is kept between 0 and the length of the ten-character text.
                        sel = sel < 0 ? 0 : sel;
                        this.lastText = d;
                        editText.setText(d);
                        editText.setSelection(sel >= this.lastText.length() ? this.lastText.length() : sel);
                    }
                }
                return;
            default:
                editText = this.editText;
                boolean isNumber;
                // Deleting exactly one character is left alone so backspace is not undone; the
                // watcher's own writes are skipped too.
                if (!s.toString().equals(this.lastText) && before != 1) {
                    String ss = s.toString().replace(" ", "");
                    if (ss.length() == 1) {

                        isNumber = false;
                        try {
                            Integer.parseInt(ss);
                            isNumber = true;
                        } catch (NumberFormatException e) {
                        }

                        if (isNumber) {
                            int hours = Integer.parseInt(ss);
                            // A single 0, 1 or 2 may begin a two-digit hour and stays as typed; 3
                            // to 9 becomes 03: to 09: at once.
                            if (hours <= 2)
                                return;
                            this.lastText = String.format("%02d:", hours);
                            editText.setText(lastText);
                            editText.setSelection(lastText.length());
                            return;
                        }
                    } else if (ss.length() == 2) {

                        isNumber = false;
                        try {
                            Integer.parseInt(ss);
                            isNumber = true;
                        } catch (NumberFormatException e) {
                        }

                        if (isNumber) {
                            int hours = Integer.parseInt(ss);
                            // Two digits become the hour plus a colon, capped at 23: 25 gives 23:.
                            this.lastText = String.format("%02d:", hours <= 23 ? hours : 23);
                            editText.setText(lastText);
                            editText.setSelection(lastText.length());
                            return;
                        }
                    } else if (ss.length() > 2) {
                        // split drops trailing empty strings, so 07: yields one part, while a
                        // string of only colons yields none.
                        String[] split = ss.split(":");
                        if (split.length == 0) {
                            return;
                        }
                        String format;
                        // Digits without a colon, such as a pasted 123, are read as one hour
                        // capped at 23.
                        if (split.length == 1) {

                            isNumber = false;
                            try {
                                Integer.parseInt(split[0]);
                                isNumber = true;
                            } catch (NumberFormatException e) {
                            }

                            if (isNumber) {
                                int hours = Integer.parseInt(split[0]);
                                this.lastText = String.format("%02d:", hours <= 23 ? hours : 23);
                                editText.setText(lastText);
                                editText.setSelection(lastText.length());
                                return;
                            }
                        } else {
                            if (split.length < 2) {
                                return;
                            }

                            boolean isNumber0 = false;
                            try {
                                Integer.parseInt(split[0]);
                                isNumber0 = true;
                            } catch (NumberFormatException e) {
                            }
                            if (isNumber0) {

                                isNumber = false;
                                try {
                                    Integer.parseInt(split[1]);
                                    isNumber = true;
                                } catch (NumberFormatException e) {
                                }

                                if (isNumber) {

                                    // The hour is capped at 23 and the minute at 59, and a minute
                                    // below 10 gets a leading zero. Typing 07:5 gives 07:05, and a
                                    // further 7 makes 07:057, which reads as 57 and gives 07:57.
                                    int hours = Integer.parseInt(split[0]) <= 23 ? Integer.parseInt(split[0]) : 23;
                                    int minutes = Integer.parseInt(split[1]) <= 59 ? Integer.parseInt(split[1]) : 59;
                                    if (minutes < 10) {
                                        format = String.format("%02d:%02d", hours, minutes);
                                    } else {
                                        format = String.format("%02d:%d", hours, minutes);
                                    }
                                    this.lastText = format;
                                    editText.setText(lastText);
                                    editText.setSelection(lastText.length());
                                    return;
                                }
                            }
                            // A part that is not a number brings back the last accepted text.
                            editText.setText(this.lastText);
                            return;
                        }
                    } else {
                        // Empty input, or input made only of spaces, is left untouched.
                        return;
                    }
                    // Reached when a one- or two-character entry is not a number, so the previous
                    // text is put back.
                    editText.setText(this.lastText);
                    return;
                }
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

}
