package com.application.yibeals;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yibeal_stub.Yibeal_Service;

/**
 * Starts the app as a user does, not a test: the service stand-in, then the manifest's launcher
 * activity under Robolectric, and prints what its first screen shows.
 * Run it with: mvn -q test -Dtest=Yibeal_Start
 */
@RunWith(RobolectricTestRunner.class)
public class Yibeal_Start {

    @Test
    public void start() throws Exception {
        Yibeal_Service.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first activity that matches; if the manifest declares no launcher
        // activity, the empty list throws here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the launch intent name the resolved activity explicitly, and setup()
        // takes it through create, start and resume before the screen is read.
        Activity screen = Robolectric.buildActivity(activity, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        System.out.println("Started " + info.activityInfo.name + "; its screen shows:");
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // Returning here also skips every child, so nothing inside an INVISIBLE or GONE group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint in brackets instead, so an empty field whose hint is
            // "Mobile" prints as "EditText: [Mobile]", and one with no hint as "[null]".
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Only view groups have children to visit, so a TextView ends the recursion on its branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
