// Stand-in for the sign-in service (the customer's phone login with a texted code, which can't be
// had here): a plain dialog takes the phone and hands back a session token naming it. The session
// is kept in the app's preferences, as the service's SDK keeps its own.
package signin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class SignIn {

    private SignIn() {
    }

    /** The session token, or null while nobody is signed in. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    /** Asks for the phone; on OK with a phone the session starts and {@code onSignedIn} runs. */
    public static void show(Activity activity, Runnable onSignedIn) {
        EditText phone = new EditText(activity);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint("Phone");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(phone)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // an empty phone is refused and the dialog stays open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (phone.getText().toString().trim().isEmpty()) {
                phone.setError("Enter your phone");
                return;
            }
            prefs(activity).edit().putString("token", "signin:" + phone.getText()).apply();
            dialog.dismiss();
            onSignedIn.run();
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("signin", Context.MODE_PRIVATE);
    }
}
