/*
 * Formats an EditText as the user types into an hours-and-minutes value of the form HH:MM,
 * registering itself as the field's TextWatcher in the constructor. The watcher work is in
 * onTextChanged, which strips spaces, parses hours and optional minutes, clamps them to 23 and 59,
 * writes the result back and moves the cursor to its end. The field current holds the last text
 * written back, so the callback triggered by that setText sees equal text and returns, and
 * unparsable input is replaced by that last good value. formatTimeText is a separate digit-only
 * formatter sharing current and the field; the watcher callbacks do not call it.
 */
package biz.telderia.swim;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

public class TimeInputMask implements TextWatcher {
    private EditText input;
    /**
     * Last text this class put into the field; checked first in both formatters to stop the
     * setText feedback loop, and used to restore the field after unparsable input.
     */
    private String current = "";
    /**
     * Placeholder letters that formatTimeText appends for digits not yet typed.
     */
    private String hhmm = "HHMM";

    private Calendar cal = Calendar.getInstance();

    public TimeInputMask(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
        // A text input type lets the field hold the colon that the watcher inserts; suggestions
        // are turned off.
        this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * True only when Integer.parseInt accepts the whole string, so "1:" or a value beyond the int
     * range gives false.
     */
    public static boolean isParsable(String val) {
        try {
            Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int lengthAfter) {
        // Text equal to current is the echo of this class's own setText, so returning here
        // prevents endless recursion.
        if (text.toString().equals(current)) {
            return;
        }
        // Ignore single character deletion
        if (before == 1) {
            return;
        }
        String workStr = text.toString();
        String formatted ="";
        workStr = workStr.replace(" ", "");
        // One digit: 3 to 9 cannot start a two-digit hour, so it becomes "0N:" at once, e.g. "7"
        // becomes "07:"; 0, 1 and 2 are left as typed to wait for a second digit.
        if (workStr.length() == 1){
            if(isParsable(workStr)) {
                int workInt = Integer.parseInt(workStr);
                // workStr is not formatted yet
                if (workInt > 2) {
                    current = String.format("%02d:", workInt);
                    formatted = current;
                    input.setText(formatted);
                    input.setSelection(formatted.length());
                }
                return;
            } else { //parse error, restore previous input
                input.setText(current);
                return;
            }
        }  else if (workStr.length() == 2){
            if(isParsable(workStr)) {
                int workInt = Integer.parseInt(workStr);
                if (workInt > 23) { //looks like intermediate entered hours.. Fix it
                    workInt = 23;
                }
                formatted = String.format("%02d:", workInt);
                current = formatted;
                input.setText(formatted);
                input.setSelection(formatted.length());
                return;
            } else if (workStr.endsWith(":") && isParsable(workStr.substring(0, 1))) {
                formatted = String.format("%02d:", Integer.parseInt(workStr.substring(0, 1)));
                current = formatted;
                input.setText(formatted);
                input.setSelection(formatted.length());
                return;
            } else {
                input.setText(current); // restore input
                return;
            }
        } else if (workStr.length() > 2){
            // split drops trailing empty strings, so "12:" yields one part and is handled as hours
            // only.
            String[] parts = workStr.split(":");
            // Text made only of colons, e.g. ":::", splits to an empty array and the field is left
            // unchanged.
            if (parts.length == 0){
                return; //something wrong .. ignore it
            } else if (parts.length == 1){ // Only hours entered
                if(isParsable(parts[0])) {
                    int workInt = Integer.parseInt(parts[0]);
                    formatted = String.format("%02d:", (workInt > 23) ? 23 : workInt); //sanitize hours
                    current = formatted;
                    input.setText(formatted);
                    input.setSelection(formatted.length());
                } else {
                    input.setText(current);
                }
                return;
            } else if (parts.length >= 2) { // Hours and minutes entered
                String hh = parts[0];
                String mm = parts[1];
                if(isParsable(hh) && isParsable(mm)){
                    int workInt1 = Integer.parseInt(hh);
                    int workInt2 = Integer.parseInt(mm);
                    int aHours = (workInt1 > 23) ? 23 : workInt1; // adjusted hours
                    // E.g. "12:5" is written back as "12:05"; typing 7 then gives "12:057", whose
                    // minutes parse as 57, so the result is "12:57".
                    int aMinutes = (workInt2 > 59) ? 59 : workInt2; // adjusted minutes
                    // minutes below 10 get a leading zero
                    if (aMinutes < 10){
                        formatted = String.format("%02d:%02d", aHours ,aMinutes);
                    } else {
                        formatted = String.format("%02d:%d", aHours ,aMinutes);
                    }

                    current = formatted;
                    input.setText(formatted);
                    input.setSelection(formatted.length());
                } else {
                    input.setText(current);
                }
                return;
            }
        }
    }

    /**
     * Removes every non-digit (dots included), pads short input with the HHMM placeholders and,
     * once four digits exist, clamps hours to 1..24 and minutes to 0..59; e.g. "0975" gives
     * "09:59".
     */
    public void formatTimeText (CharSequence text, int start, int count,int beforeC) {
        if (text.toString().equals(current)) {
            return;
        }
        String clean = text.toString()
                .replaceAll("[^\\d.]|\\.", "");
        String cleanC = current
                .replaceAll("[^\\d.]|\\.", "");

        // sel is a cursor index: the digit count plus one for each of positions 2 and 4 reached,
        // minus one below when the digits did not change.
        int cl = clean.length();
        int sel = cl;
        for (int i = 2; i <= cl && i < 6; i += 2) {
            sel++;
        }

        if (clean.equals(cleanC)) sel--;

        // Fewer than four digits keep placeholders, e.g. "1" becomes "1HMM" and is shown as
        // "1H:MM".
        if (clean.length() < 4) {
            clean = clean + hhmm.substring(clean.length());
        } else {
            // Only the first four digits count; any more are cut off by the fixed substrings.
            int hours = Integer.parseInt(clean.substring(0, 2));
            int minutes = Integer.parseInt(clean.substring(2, 4));
            if (hours < 1) {
                hours = 1;
            } else if (hours > 24) {
                hours = 24;
            }
            if (minutes < 0) {
                minutes = 0;
            } else if (minutes > 59) {
                minutes = 59;
            }

            cal.set(Calendar.HOUR, hours - 1);
            cal.set(Calendar.MINUTE, minutes);

            clean = String.format("%02d%02d",  hours, minutes);
        }

        clean = String.format("%s:%s", clean.substring(0, 2),
                clean.substring(2, 4));

        current = clean;
        input.setText(current);
    }

    @Override
    public void afterTextChanged(Editable variant) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }
}
