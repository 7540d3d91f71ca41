package com.application.yibeals;

import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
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

    Application app;

    @Before
    public void setUp() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startShowsLoginFormWithoutStoredUserAndMainScreenWithOne() throws Exception {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login_id));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        loggedInUser(app);
        Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertEquals(Yibeal_main_nav_screen.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
