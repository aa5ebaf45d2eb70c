/*
 * Runs ProfileActivity.call only once CALL_PHONE is held. callWithPermissionCheck calls it at once
 * if the permission is already granted; otherwise it requests the permission under REQUEST_CALL.
 * onRequestPermissionsResult then calls it when that request's results show it was granted.
 */
package com.bravavel.energysafe.activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ProfileActivityPermissionsDispatcher {
  private static final int REQUEST_CALL = 1;

  private static final String[] PERMISSION_CALL = new String[]{"android.permission.CALL_PHONE"};

  private ProfileActivityPermissionsDispatcher() {
  }

  static void callWithPermissionCheck(ProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALL)) {
      target.call();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALL, REQUEST_CALL);
    }
  }

  static void onRequestPermissionsResult(ProfileActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALL:
      // If the permission is denied, nothing happens and no message is shown.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.call();
      }
      break;
      default:
      break;
    }
  }
}
