/*
 * Each check runs valEdit first, so an empty field gets "Please enter …" rather than the validity
 * message. Labels are lowercased in those messages, so a label "Email" gives "Please enter email".
 */
package comet.buster.com.other;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Form field checks. Each shows a Toast naming the field and returns false when the check fails.
 */
public class Validations {

    /**
     * Not empty after trim.
     */
    public static boolean valEdit(Context context, TextView tv, String label) {
        if (tv.getText().toString().trim().length() == 0) {
            show(context, "Please enter " + label.toLowerCase());
            return false;
        }
        return true;
    }

    public static boolean valEditEmail(Context context, EditText et, String label) {
        if (!valEdit(context, et, label)) {
            return false;
        }
        // Matched against the trimmed text, so surrounding spaces pass; "not-an-email" fails for
        // lack of an @.
        if (!Patterns.EMAIL_ADDRESS.matcher(et.getText().toString().trim()).matches()) {
            show(context, "Please enter a valid " + label.toLowerCase());
            return false;
        }
        return true;
    }

    /**
     * Ten digits.
     */
    public static boolean valEditMob(Context context, EditText et, String label) {
        if (!valEdit(context, et, label)) {
            return false;
        }
        // matches needs the whole trimmed string to be ten digits: "12345" and "+919876543210"
        // fail, "9876543210" passes.
        if (!et.getText().toString().trim().matches("[0-9]{10}")) {
            show(context, "Please enter a valid " + label.toLowerCase());
            return false;
        }
        return true;
    }

    /**
     * At least 6 characters.
     */
    public static boolean valEditPassword(Context context, EditText et, String label) {
        if (!valEdit(context, et, label)) {
            return false;
        }
        // Length is counted after trim, so "  abc12 " has 5 characters and is refused; this
        // message keeps the label's own case.
        if (et.getText().toString().trim().length() < 6) {
            show(context, label + " must have at least 6 characters");
            return false;
        }
        return true;
    }

    private static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
