/*
 * Runs GeofencingActivity.initLocation only when both location permissions are granted. It runs at
 * once if they are already held, or else after the system permission dialog answers request code
 * REQUEST_INITLOCATION.
 */
package com.bravavel.energysafe.activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class GeofencingActivityPermissionsDispatcher {
  private static final int REQUEST_INITLOCATION = 0;

  private static final String[] PERMISSION_INITLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private GeofencingActivityPermissionsDispatcher() {
  }

  static void initLocationWithPermissionCheck(GeofencingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITLOCATION)) {
      target.initLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITLOCATION, REQUEST_INITLOCATION);
    }
  }

  static void onRequestPermissionsResult(GeofencingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITLOCATION:
      // Any other request code, or a denial of either permission, is ignored, so initLocation is
      // skipped.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initLocation();
      }
      break;
      default:
      break;
    }
  }
}
