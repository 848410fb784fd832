package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.ForgottenPasswordActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;

import org.junit.Test;

/** The login screen's forgotten-password link, up to the page that says where the mail went. */
public class ForgottenPasswordScreenTest extends ScreenTest {

    @Test
    public void aRegisteredEmailGetsTheCheckYourMailPage() {
        register("olvido@example.com");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.olvidaste_tu_contraseña).performClick();

        ForgottenPasswordActivity forgotten = follow(ForgottenPasswordActivity.class);
        ((EditText) forgotten.findViewById(R.id.email)).setText("olvido@example.com");
        forgotten.findViewById(R.id.btn_siguiente).performClick();

        waitFor(() -> forgotten.findViewById(R.id.text_check_email) != null);
        String shown = ((TextView) forgotten.findViewById(R.id.text_check_email)).getText().toString();
        assertTrue(shown, shown.contains("olvido@example.com"));
    }
}
