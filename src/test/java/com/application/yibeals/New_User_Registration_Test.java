/*
 * Fills the five registration fields and the terms box, presses sign up, and checks the outcome: a
 * new mobile registers and leads through login to the main screen, a mobile already taken is
 * refused with a toast, and each bad field or unticked box shows its own message.
 */
package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;

import com.application.yibeals.Activities.Login_Activity;
import com.application.yibeals.Activities.New_User_Registration;
import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.appolysus.yibeals.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class New_User_Registration_Test {

    @Before
    public void setUp() throws Exception {
        startService();
    }

    /**
     * Builds a new screen on every call, so values and errors from an earlier call cannot carry
     * into the next.
     */
    New_User_Registration signUp(String name, String mobile, String password, String email, boolean terms) {
        New_User_Registration registration = Robolectric.buildActivity(New_User_Registration.class).setup().get();
        ((EditText) registration.findViewById(R.id.new_user_regis_name)).setText(name);
        ((EditText) registration.findViewById(R.id.new_user_regis_phone)).setText(mobile);
        ((EditText) registration.findViewById(R.id.new_user_regis_password)).setText(password);
        ((EditText) registration.findViewById(R.id.new_user_regis_email)).setText(email);
        ((CheckBox) registration.findViewById(R.id.new_user_regis_accept_terms)).setChecked(terms);
        registration.findViewById(R.id.new_user_regis_sign_up_button).performClick();
        return registration;
    }

    /**
     * Returns a field's error as plain text, or null when the field has none, so assertions
     * compare strings directly.
     */
    static String error(New_User_Registration registration, int field) {
        CharSequence error = ((EditText) registration.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationStoresTheUserAndGoesOnThroughLoginToTheMainScreen() {
        New_User_Registration registration = signUp("Ravi", newMobile(), "password1", "ravi@example.com", true);
        assertEquals(Login_Activity.class.getName(), nextStarted(registration));
        assertEquals("Successfully Registered", ShadowToast.getTextOfLatestToast());

        // A login screen built right after registering goes straight to the main screen, so
        // registration must also store the user locally, since a stored user is what makes login
        // skip its form.
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertEquals(Yibeal_main_nav_screen.class.getName(), nextStarted(login));
    }

    @Test
    public void registrationWithATakenMobileIsRefused() throws Exception {
        // The registered user's mobile is reused, so the service already holds it and the sign-up
        // is refused.
        String mobile = registeredUser().getJSONObject("responseData").getString("mobile");
        signUp("Ravi", mobile, "password1", "ravi@example.com", true);
        waitFor(() -> "Error in Registration. Please Contact Yibeal HelpDesk".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachWrongFieldShowsItsError() {
        // Four faults at once: an empty name, a 5-digit mobile where 10 are needed, a 6-character
        // password (refused, as the message asks for more than 6) and a malformed email; all four
        // errors show together.
        New_User_Registration registration = signUp("", "98765", "123456", "not-an-email", true);
        assertEquals("User Name Should be Provided", error(registration, R.id.new_user_regis_name));
        assertEquals("Mobile Should be 10 Digit Only", error(registration, R.id.new_user_regis_phone));
        assertEquals("Password is Too Short. Password Should be > 6", error(registration, R.id.new_user_regis_password));
        assertEquals("Email Address in Not Valid", error(registration, R.id.new_user_regis_email));

        // Empty mobile and password give the "provided" messages instead of the length ones, while
        // the valid name and email stay clear.
        registration = signUp("Ravi", "", "", "ravi@example.com", true);
        assertNull(error(registration, R.id.new_user_regis_name));
        assertEquals("Mobile No Should be Provided", error(registration, R.id.new_user_regis_phone));
        assertEquals("Password should be provided", error(registration, R.id.new_user_regis_password));
        assertNull(error(registration, R.id.new_user_regis_email));
    }

    @Test
    public void anUntickedTermsBoxShowsItsToast() {
        New_User_Registration registration = signUp("Ravi", newMobile(), "password1", "ravi@example.com", false);
        assertEquals("Please Accept Terms & Condition", ShadowToast.getTextOfLatestToast());
        // An unticked box only shows a toast; the valid name gets no field error.
        assertNull(error(registration, R.id.new_user_regis_name));
    }
}
