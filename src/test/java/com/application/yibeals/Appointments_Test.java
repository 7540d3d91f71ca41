/*
 * Robolectric tests of the Pending and Completed appointment screens against the running service.
 * Each test starts with a logged-in user, a new "Booked Phone" post priced 9000 and a navigation
 * screen, and book creates appointments for that post directly through Create_Appointment. The
 * tests then drive list rows, the date and time dialogs, pull-to-refresh, and runs where a service
 * fails.
 */
package com.application.yibeals;

import static com.application.yibeals.Around_Me_Fragment_Test.row;
import static com.application.yibeals.Around_Me_Fragment_Test.text;
import static com.application.yibeals.Yibeal_Test_Support.*;
import static org.junit.Assert.*;

import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.application.yibeals.Activities.Yibeal_main_nav_screen;
import com.application.yibeals.Connections.AddProduct_Function;
import com.application.yibeals.Connections.Create_Appointment;
import com.application.yibeals.Connections.Get_All_Appointments;
import com.application.yibeals.Connections.Process_Appointments;
import com.appolysus.yibeals.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Appointments_Test {

    int user_id;
    int post_id;
    Yibeal_main_nav_screen nav;

    @Before
    public void setUp() throws Exception {
        startService();
        user_id = loggedInUser(RuntimeEnvironment.getApplication()).getInt("uid");
        // The values are user id, mobile, latitude, longitude and price, then category, model,
        // purchase date, sale type, description and negotiable, then four empty picture slots, in
        // the order Sell_Product_Fragment passes them.
        post_id = new AddProduct_Function().add_products(user_id, 0, 12.97, 77.59, 9000, "Mobile", "Booked Phone",
                "2023-05-01", "Exchange", "", "NO", null, null, null, null).getInt("PostId");
        nav = Robolectric.buildActivity(Yibeal_main_nav_screen.class).setup().get();
    }

    void book(String date_time) {
        // The expected reply text is matched exactly as the service spells it.
        assertEquals("Registeration Succesful",
                new Create_Appointment().create_new_Appointment(user_id, 1, post_id, date_time).optString("responseText"));
    }


    static void pullToRefresh(ListFragment list, int swipe_refresh_layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so reflection reads mListener
        // and calls onRefresh, the call a real pull makes.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView().findViewById(swipe_refresh_layout))).onRefresh();
    }

    @Test
    public void pendingAppointmentsAreCancelledAndReScheduledToThePickedDateTime() {
        book("2030-01-01 09:00");
        book("2030-01-02 09:00");
        ListFragment pending = (ListFragment) showScreen(nav, R.id.nav_pending_appointments);
        View first = row(pending, R.id.appointment_timestamp, "2030-01-01 09:00");
        // Pending rows show the post's model, and its price with the "Rs." prefix.
        assertEquals("Booked Phone", text(first, R.id.appointment_device_name));
        assertEquals("Rs.9000", text(first, R.id.appointment_device_MSP_amount));

        first.findViewById(R.id.appointment_make_payment).performClick();
        assertEquals("Make Payment is not Activated now. Please Pay in Cash.", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.appointment_re_schedule).performClick();
        // The month is 0-based as the date picker reports it, so month 1 becomes "02" and the row
        // must read "2031-02-03 11:45".
        pickDateAndTime(nav.getSupportFragmentManager(), 2031, 1, 3, 11, 45);
        waitFor(() -> "Appointment Updated Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        row(pending, R.id.appointment_timestamp, "2031-02-03 11:45");

        row(pending, R.id.appointment_timestamp, "2030-01-02 09:00").findViewById(R.id.appointment_cancel).performClick();
        waitFor(() -> "Appointment Cancelled Succesfully".equals(ShadowToast.getTextOfLatestToast()));
        // The count is awaited rather than asserted, since the list updates after the reply; the
        // re-scheduled appointment is then the only row.
        waitFor(() -> pending.getListAdapter().getCount() == 1);
        assertEquals("2031-02-03 11:45", text(pending.getListAdapter().getView(0, null, pending.getListView()), R.id.appointment_timestamp));
    }

    @Test
    public void completedAppointmentsArePastOnesAndPullToRefreshReloadsThem() throws Exception {
        book("2020-01-01 09:00");
        book("2030-01-01 09:00");
        ListFragment completed = (ListFragment) showScreen(nav, R.id.nav_completed_appointments);
        // The 2020 booking is in the past and the 2030 one in the future, so Completed must show
        // exactly one row.
        row(completed, R.id.appointment_timestamp, "2020-01-01 09:00");
        assertEquals(1, completed.getListAdapter().getCount());

        book("2021-03-04 10:00");
        // The 2021 booking is made after the list loaded; the refresh must bring the count to two.
        pullToRefresh(completed, R.id.completed_appointments_swipe_refresh_layout);
        row(completed, R.id.appointment_timestamp, "2021-03-04 10:00");
        assertEquals(2, completed.getListAdapter().getCount());

        // The future booking appears on Pending instead, again alone.
        ListFragment pending = (ListFragment) showScreen(nav, R.id.nav_pending_appointments);
        row(pending, R.id.appointment_timestamp, "2030-01-01 09:00");
        assertEquals(1, pending.getListAdapter().getCount());
    }

    @Test
    public void failedAppointmentRepliesCloseTheDialogAndShowTheError() throws Exception {
        book("2030-01-01 09:00");
        ListFragment pending = (ListFragment) showScreen(nav, R.id.nav_pending_appointments);
        View row = row(pending, R.id.appointment_timestamp, "2030-01-01 09:00");
        // Cancel is clicked while the appointment service fails; the expected toast is the one the
        // screen shows for that failure, re-schedule wording included.
        whileServiceFails(Process_Appointments.class, "process_Appointment_URL", "/", () -> {
            row.findViewById(R.id.appointment_cancel).performClick();
            waitFor(() -> "Cannot Contact Server. Re-Schedule Appointment Cannot be Done".equals(ShadowToast.getTextOfLatestToast()));
        });
        // With the list service failing, each screen must show its load error as soon as it is
        // shown.
        whileServiceFails(Get_All_Appointments.class, "get_All_Appointments_url", "/", () -> {
            showScreen(nav, R.id.nav_pending_appointments);
            assertEquals("Error Cannot Load Pending Appointments", ShadowToast.getTextOfLatestToast());
            showScreen(nav, R.id.nav_completed_appointments);
            assertEquals("Error Cannot Load Completed Appointments", ShadowToast.getTextOfLatestToast());
        });
    }
}
