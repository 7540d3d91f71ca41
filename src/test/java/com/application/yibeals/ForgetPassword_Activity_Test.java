/*
 * Drives the forgot-password screen against the running service: a click opens a reset dialog, the
 * typed email is sent, and the status line is read once the reply has filled it. Known and unknown
 * emails, an invalid email, the decline button and the user-id link are each checked by what they
 * leave on screen.
 */
package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.application.yibeals.Activities.ForgetPassword_Activity;
import com.appolysus.yibeals.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassword_Activity_Test {

    /**
     * Screen under test; setUp builds it, and each statusAfterReset call builds it again.
     */
    ForgetPassword_Activity forget;

    @Before
    public void setUp() throws Exception {
        startService();
        forget = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
    }

    /**
     * Opens the reset dialog from the screen's link and types the email into it without pressing
     * accept, so callers choose which button to press.
     */
    Dialog resetDialog(String email) {
        forget.findViewById(R.id.forget_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reset_pwd_email_address)).setText(email);
        return dialog;
    }

    String statusAfterReset(String email) {
        // A fresh activity makes the status text start empty; without it the second call in a test
        // would find the first reply already there and return it at once.
        forget = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        resetDialog(email).findViewById(R.id.reset_pwd_Button_accpet).performClick();
        TextView status = (TextView) forget.findViewById(R.id.forgot_password_status_text);
        // The status is read only once it has some text, since it is filled after the click.
        waitFor(() -> status.getText().length() > 0);
        return status.getText().toString();
    }

    @Test
    public void aKnownEmailGetsARecoveryEmailAndAnUnknownOneIsNotInTheDatabase() throws Exception {
        String email = registeredUser().getJSONObject("responseData").getString("email");
        assertEquals("A recovery email is sent to you, see it for more details.", statusAfterReset(email));
        assertEquals("Your email does not exist in our database.", statusAfterReset("nobody." + email));
    }

    @Test
    public void anInvalidEmailShowsItsErrorAndDeclineClosesTheDialog() {
        Dialog dialog = resetDialog("not-an-email");
        EditText email = (EditText) dialog.findViewById(R.id.reset_pwd_email_address);
        dialog.findViewById(R.id.reset_pwd_Button_accpet).performClick();
        assertEquals("Email Address in Not Valid", email.getError().toString());
        waitFor(() -> true);
        assertEquals(0, ((TextView) forget.findViewById(R.id.forgot_password_status_text)).getText().length());

        // An empty address is typed but accept is never pressed; only decline is, and it must
        // dismiss the dialog.
        dialog = resetDialog("");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.reset_pwd_declineButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgetUserIdShowsItsToast() {
        forget.findViewById(R.id.forget_User_id).performClick();
        assertEquals("Forget User Id is not Implemented", ShadowToast.getTextOfLatestToast());
    }
}
