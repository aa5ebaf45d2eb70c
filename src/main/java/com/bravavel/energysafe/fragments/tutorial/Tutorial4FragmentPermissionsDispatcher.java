/*
 * Runs Tutorial4Fragment's initWifiManager and initWifi only once five wifi and location
 * permissions are granted, and asks for them first when needed. Request codes 2 and 3 tell the two
 * requests apart in onRequestPermissionsResult, so the fragment must forward its permission
 * results there. Because initWifi needs scan results, a pending request keeps them, together with
 * a weak reference to the fragment, until the answer arrives.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.net.wifi.ScanResult;

import java.lang.ref.WeakReference;
import java.util.List;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class Tutorial4FragmentPermissionsDispatcher {
  private static final int REQUEST_INITWIFIMANAGER = 2;

  private static final String[] PERMISSION_INITWIFIMANAGER = new String[]{"android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE"};

  private static final int REQUEST_INITWIFI = 3;

  private static final String[] PERMISSION_INITWIFI = new String[]{"android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE"};

  /**
   * Holds initWifi's scan results while its permissions are asked for.
   */
  private static GrantableRequest PENDING_INITWIFI;

  private Tutorial4FragmentPermissionsDispatcher() {
  }

  static void initWifiManagerWithPermissionCheck(Tutorial4Fragment target) {
    // When every permission is already held, the method runs at once and no dialog appears.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITWIFIMANAGER)) {
      target.initWifiManager();
    } else {
      target.requestPermissions(PERMISSION_INITWIFIMANAGER, REQUEST_INITWIFIMANAGER);
    }
  }

  static void initWifiWithPermissionCheck(Tutorial4Fragment target, List<ScanResult> scanResults) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITWIFI)) {
      target.initWifi(scanResults);
    } else {
      PENDING_INITWIFI = new Tutorial4FragmentInitWifiPermissionRequest(target, scanResults);
      target.requestPermissions(PERMISSION_INITWIFI, REQUEST_INITWIFI);
    }
  }

  static void onRequestPermissionsResult(Tutorial4Fragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITWIFIMANAGER:
      // verifyPermissions needs a non-empty array with every result granted, so a single denial or
      // a cancelled request runs nothing.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initWifiManager();
      }
      break;
      case REQUEST_INITWIFI:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_INITWIFI != null) {
          PENDING_INITWIFI.grant();
        }
      }
      // Cleared whether the permissions were granted or not, so a later result with this code
      // cannot replay old scan results.
      PENDING_INITWIFI = null;
      break;
      default:
      break;
    }
  }

  private static final class Tutorial4FragmentInitWifiPermissionRequest implements GrantableRequest {
    private final WeakReference<Tutorial4Fragment> weakTarget;

    private final List<ScanResult> scanResults;

    private Tutorial4FragmentInitWifiPermissionRequest(Tutorial4Fragment target,
        List<ScanResult> scanResults) {
      // The weak reference lets the fragment be collected while the dialog is open; grant and
      // proceed then do nothing.
      this.weakTarget = new WeakReference<Tutorial4Fragment>(target);
      this.scanResults = scanResults;
    }

    @Override
    public void proceed() {
      Tutorial4Fragment target = weakTarget.get();
      if (target == null) return;
      // Asks again with the same code, so the answer comes back through
      // onRequestPermissionsResult.
      target.requestPermissions(PERMISSION_INITWIFI, REQUEST_INITWIFI);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      Tutorial4Fragment target = weakTarget.get();
      if (target == null) return;
      target.initWifi(scanResults);
    }
  }
}
