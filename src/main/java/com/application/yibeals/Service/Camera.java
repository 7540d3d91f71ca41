/*
 * Reports whether the device declares a camera feature, asking the package manager of the
 * application context.
 */
package com.application.yibeals.Service;

import android.content.Context;
import android.content.pm.PackageManager;

public class Camera {
    private Context _contex;
    public Camera(Context ctx) {
        this._contex = ctx;
    }

    public boolean checkDeviceSupportCamera() {
        if (_contex.getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }
}
