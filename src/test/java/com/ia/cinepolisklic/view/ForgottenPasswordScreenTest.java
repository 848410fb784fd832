/*
 * Drives the forgotten-password path from the welcome screen: it registers an account, follows the
 * login screen's link, submits that same address and waits until the confirmation text names it.
 * The register, reach, until and text helpers come from ScreenTest, and until is fed null for "not
 * yet".
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.ForgottenPasswordActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;

/** The login screen's forgotten-password link, up to the page that says where the mail went. */
public class ForgottenPasswordScreenTest extends ScreenTest {

    @Test
    public void aRegisteredEmailGetsTheCheckYourMailPage() {
        register("olvido@example.com");
        reach(WelcomeActivity.class).findViewById(R.id.btn_sign_in).performClick();
        reach(LoginActivity.class).findViewById(R.id.olvidaste_tu_contraseña).performClick();

        ForgottenPasswordActivity forgotten = reach(ForgottenPasswordActivity.class);
        ((EditText) forgotten.findViewById(R.id.email)).setText("olvido@example.com");
        forgotten.findViewById(R.id.btn_siguiente).performClick();

        // The confirmation text can appear only after the reset request is answered, so until
        // keeps asking for the text_check_email view. A null wanted text takes whichever view of
        // that id is found first.
        String shown = until(() -> text(forgotten.getWindow().getDecorView(), R.id.text_check_email, null)).getText().toString();
        assertTrue(shown, shown.contains("olvido@example.com"));
    }
}
