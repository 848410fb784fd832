/*
 * Exercises MiKlicActivity after a real sign-in. miKlic opens it from the side menu and waits for
 * the profile header, and row taps a list row by its string resource. One test edits the profile
 * and polls the locally stored user until the new last name lands there. Another registers fake
 * storage figures with ShadowStatFs before reaching the download settings, then checks the space
 * shown and the Wi-Fi-only box. The last walks the payment dialogs in order: add a card, list it,
 * edit its expiry, delete it, and see the add entry again.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.CheckDeletePaymentMethodDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentEditCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentMethodSuccessDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** MiKlicActivity, from the side menu: the profile, the download settings and the payment methods. */
public class MiKlicScreenTest extends ScreenTest {

    private MiKlicActivity miKlic(String email) {
        HomeActivity home = signIn(email);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.mi_klic, 0);
        MiKlicActivity miKlic = reach(MiKlicActivity.class);
        // Waiting for the account's full name means the profile request has answered before any
        // row is tapped.
        until(() -> text(miKlic.getWindow().getDecorView(), R.id.text_user_name, "Ana Ruiz"));
        return miKlic;
    }

    /**
     * Rows are matched by their visible text, so the same helper works through the nested lists,
     * configuration and then downloads or payment methods.
     */
    private static void row(MiKlicActivity miKlic, int title) {
        click(until(() -> text(miKlic.getWindow().getDecorView(), R.id.name, app().getString(title))));
    }

    @Test
    public void theProfileShowsTheUserAndSavesANewLastName() {
        MiKlicActivity miKlic = miKlic("perfil@example.com");
        row(miKlic, R.string.mi_klic_text_perfil);
        // The last-name field is found by its "Ruiz" text, so until also waits for the form to be
        // filled from the profile.
        EditText lastName = until(() -> (EditText) text(miKlic.getWindow().getDecorView(), R.id.apellidos, "Ruiz"));
        assertEquals("Ana", ((EditText) miKlic.findViewById(R.id.nombres)).getText().toString());

        lastName.setText("Soto");
        miKlic.findViewById(R.id.btn_guardar_cambios).performClick();
        // Saving goes through a request, so the test polls the local store until it holds "Soto"
        // instead of reading it once.
        until(() -> "Soto".equals(local().getUserLastName()) ? true : null);
    }

    @Test
    public void downloadSettingsShowTheStorageAndKeepTheWifiChoice() {
        // the host's storage: 1000 blocks of 4096 bytes, 250 free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // The storage figures have to be registered before the settings screen reads them, which
        // is why they come before miKlic.
        MiKlicActivity miKlic = miKlic("ajustes@example.com");
        row(miKlic, R.string.mi_klic_text_configuracion);
        row(miKlic, R.string.mi_klic_text_descargas);

        TextView available = until(() -> text(miKlic.getWindow().getDecorView(), R.id.txtAvailable, null));
        // 250 free blocks of 4096 bytes are 1,024,000 bytes, which divided by 1024 is 1000 KB,
        // shown with a grouping comma.
        assertEquals("Disponible: 1,000 KB", available.getText().toString());
        CheckBox wifiOnly = miKlic.findViewById(R.id.chkSoloWifi);
        // Wi-Fi only is checked by default. One click clears it, and the assertion without until
        // shows the choice is stored at once.
        assertTrue(wifiOnly.isChecked());
        wifiOnly.performClick();
        assertFalse(local().getWifi());
    }

    @Test
    public void aCardAddedInPaymentMethodsIsEditedAndDeletedThere() {
        MiKlicActivity miKlic = miKlic("metodos@example.com");
        row(miKlic, R.string.mi_klic_text_configuracion);
        row(miKlic, R.string.mi_klic_text_metodos_de_pago);
        // The payment methods row opens a PayRentDialog, whose list holds the add-card entry.
        View methods = dialog(miKlic, PayRentDialog.class).getDialog().getWindow().getDecorView();
        click(until(() -> text(methods, R.id.name, app().getString(R.string.payment_method_agregar_tarjeta_credito))));

        // the number is grouped by fours
        EditText number = dialog(miKlic, PaymentAddCardCreditDialog.class).getDialog().findViewById(R.id.numero_tarjeta);
        addCard(miKlic);
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        // Confirming the success dialog leads back to the methods list, which is looked up again
        // below.
        dialog(miKlic, PaymentMethodSuccessDialog.class).getDialog().findViewById(R.id.btn_confirmar_pago).performClick();

        View again = dialog(miKlic, PayRentDialog.class).getDialog().getWindow().getDecorView();
        click(until(() -> text(again, R.id.name, app().getString(R.string.payment_method_tarjeta_credito))));
        View cards = dialog(miKlic, PaymentGetCardCreditDialog.class).getDialog().getWindow().getDecorView();
        // The card list shows the card's digits, so only their ending is checked.
        String digits = until(() -> text(cards, R.id.digtos, null)).getText().toString();
        assertTrue(digits, digits.endsWith("1111"));
        // The edit button changes the expiry by picking index 3 in both the month and year
        // spinners.
        cards.findViewById(R.id.edit).performClick();
        View edit = dialog(miKlic, PaymentEditCardCreditDialog.class).getDialog().getWindow().getDecorView();
        ((Spinner) edit.findViewById(R.id.sp_mes)).setSelection(3);
        ((Spinner) edit.findViewById(R.id.sp_ano)).setSelection(3);
        edit.findViewById(R.id.btn_continuar).performClick();
        // The progress view is checked right after the click, before the edit's answer arrives,
        // and is then replaced by the success message.
        assertTrue(edit.findViewById(R.id.loading_progress).isShown());
        until(() -> text(edit, R.id.message, app().getString(R.string.payment_method_edit_card_credit_success)));
        edit.findViewById(R.id.btn_aceptar).performClick();
        // Deleting asks for confirmation in a MaterialDialog, and its positive button carries out
        // the removal.
        cards.findViewById(R.id.delete).performClick();
        ((MaterialDialog) dialog(miKlic, CheckDeletePaymentMethodDialog.class).getDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();

        View after = dialog(miKlic, PayRentDialog.class).getDialog().getWindow().getDecorView();
        // With the only card gone, the methods list again offers to add a credit card.
        until(() -> text(after, R.id.name, app().getString(R.string.payment_method_agregar_tarjeta_credito)));
    }
}
