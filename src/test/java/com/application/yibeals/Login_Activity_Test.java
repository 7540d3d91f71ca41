/*
 * Exercises the login screen against the running service: the start-up redirect when a user is
 * already stored, a sign-in that saves the user in the local database, a wrong password, field
 * validation, and the buttons linking the login, registration and forgot-password screens. Each
 * test builds its activities fresh, acts through their views and checks the next started activity,
 * a toast, a field error or the database.
 */
package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;

import com.application.yibeals.Activities.ForgetPassword_Activity;
import com.application.yibeals.Activities.Login_Activity;
import com.application.yibeals.Activities.New_User_Registration;
import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.application.yibeals.Connections.DatabaseHandler;
import com.appolysus.yibeals.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Login_Activity_Test {

    /**
     * Application context used to open the local DatabaseHandler that the login screen writes to.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new login screen, fills the mobile and password fields and presses sign in; it
     * returns straight away, so callers wait for any network result themselves.
     */
    Login_Activity login(String mobile, String password) {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button_sign_in).performClick();
        return login;
    }

    @Test
    public void startShowsLoginFormWithoutStoredUserAndMainScreenWithOne() throws Exception {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_id));
        assertFalse(login.isFinishing());

        // Once a user is stored, a new login screen skips the form, starts the main screen and
        // finishes itself.
        loggedInUser(app);
        Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertEquals(Yibeal_main_nav_screen.class.getName(), nextStarted(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
        String mobile = registeredUser().getJSONObject("responseData").getString("mobile");
        // Signing in succeeds with secret123 as the registered user's password; the saved row's
        // mobile_no must then match the mobile used.
        Login_Activity login = login(mobile, "secret123");
        assertEquals(Yibeal_main_nav_screen.class.getName(), nextStarted(login));
        assertEquals(mobile, new DatabaseHandler(app).getUserDetails().get("mobile_no").toString());
        // the password is stored only as a salted hash
        Cursor stored = new DatabaseHandler(app).getReadableDatabase().rawQuery("SELECT Password FROM UserInformation", null);
        stored.moveToFirst();
        // Only the first row is read, so the check assumes the table holds just the signed-in
        // user.
        assertFalse(stored.getString(0).contains("secret123"));
    }

    @Test
    public void loginWithWrongPasswordShowsTheError() throws Exception {
        String mobile = registeredUser().getJSONObject("responseData").getString("mobile");
        login(mobile, "wrong-password");
        waitFor(() -> "Error in Login. Please Contact Yibeal HelpDesk".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave no row behind in the local user table.
        assertEquals(0, new DatabaseHandler(app).getRowCount());
    }

    @Test
    public void loginFieldErrors() {
        Login_Activity login = login("", "");
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.login_id)).getError().toString());
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.login_password)).getError().toString());

        // A ten-digit mobile passes, but a two-character password is refused, and no toast may
        // follow the field error.
        login = login("9876543210", "ab");
        assertNull(((EditText) login.findViewById(R.id.login_id)).getError());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void buttonsMoveBetweenLoginRegistrationAndForgotPassword() {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        // Each screen is built on its own, and only the class name that its click starts is
        // compared.
        login.findViewById(R.id.button_New_User_Registration).performClick();
        assertEquals(New_User_Registration.class.getName(), nextStarted(login));

        New_User_Registration registration = Robolectric.buildActivity(New_User_Registration.class).setup().get();
        registration.findViewById(R.id.button_login_screen).performClick();
        assertEquals(Login_Activity.class.getName(), nextStarted(registration));

        login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        login.findViewById(R.id.forgot_login_id).performClick();
        assertEquals(ForgetPassword_Activity.class.getName(), nextStarted(login));

        ForgetPassword_Activity forget = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();
        forget.findViewById(R.id.button_Back_to_Login).performClick();
        assertEquals(Login_Activity.class.getName(), nextStarted(forget));
        // Going back to login also closes the forgot-password screen.
        assertTrue(forget.isFinishing());
    }
}
