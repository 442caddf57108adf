// Stand-in for the sign-in service (phone or e-mail with a one-off code, which can't be had here): a
// screen with one button that signs in the stand-in server's customer and returns RESULT_OK.
package signin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.mirotra.customer.core.auth.AuthState;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            AuthState.signIn("customer");
            setResult(RESULT_OK);
            finish();
        });
        setContentView(signIn);
    }
}
