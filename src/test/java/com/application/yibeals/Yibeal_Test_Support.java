package com.application.yibeals;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.application.yibeals.Activities.Yibeal_main_nav_screen;

import com.application.yibeals.Connections.DatabaseHandler;
import com.application.yibeals.Connections.JSONParser;
import com.application.yibeals.Connections.UserFunctions;
import com.appolysus.yibeals.R;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import yibeal_stub.Yibeal_Service;

/**
 * What the tests share: the service stand-in, waiting for the app's AsyncTasks, and a user.
 */
public class Yibeal_Test_Support {

    public static void startService() throws Exception {
        Yibeal_Service.start();
    }

    /** Runs the main looper until the condition holds, while the AsyncTasks' threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /**
     * Shows a screen from the main navigation menu once the screen before it has loaded, as a user
     * can only while no progress dialog covers the screen, and waits for it to load.
     */
    public static Fragment showScreen(Yibeal_main_nav_screen nav, int menu_item) {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(nav).clickMenuItem(menu_item);
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return nav.getSupportFragmentManager().findFragmentById(R.id.main_nav_screen_content);
    }

    /**
     * Runs the steps while the app's connection class sends its requests (its address is the static
     * field url_field) to the given path of the service: "/" answers with no JSON, so the app gets
     * no reply, and an unknown method of the service answers without the keys the app reads.
     */
    public static void whileServiceFails(Class<?> connection, String url_field, String path, Runnable steps) throws Exception {
        Field url = connection.getDeclaredField(url_field);
        url.setAccessible(true);
        Object own = url.get(null);
        url.set(null, JSONParser.SERVER_URL + path);
        try {
            steps.run();
        } finally {
            url.set(null, own);
        }
    }

    /** Picks a date and then a time in the app's date and time dialogs, once they show, as a user does. */
    public static void pickDateAndTime(FragmentManager fragments, int year, int month, int day, int hour, int minute) {
        waitFor(() -> fragments.findFragmentByTag("DatePicker") != null);
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("DatePicker")).getDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragments.findFragmentByTag("TimePicker") != null);
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) fragments.findFragmentByTag("TimePicker")).getDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The class name of the next activity that the given one starts, once it has started one. */
    public static String nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    public static String newMobile() {
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** Registers a user with the service; its password is secret123 and its email mobile@example.com. */
    public static JSONObject registeredUser() {
        String mobile = newMobile();
        return new UserFunctions().registerUser("Test User", mobile, "secret123", mobile + "@example.com", "");
    }

    /** Registers a user and stores it as the app does after a login; returns the service's answer. */
    public static JSONObject loggedInUser(Context context) throws Exception {
        JSONObject json = registeredUser();
        JSONObject user = json.getJSONObject("responseData");
        new DatabaseHandler(context).addUser(json.getString("uid"), user.getString("mobile"), user.getString("name"),
                user.getString("password"), user.getString("email"));
        return json;
    }
}
