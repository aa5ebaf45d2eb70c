/*
 * Checks what starting the control screen does: devices from the server are cached in
 * StorageUtils, and with location granted a fence is registered per device geofence. Crossing
 * d4e5f6's fence then fires an enter and an exit. Without the permission the devices are still
 * cached, but crossing fires nothing.
 */
package com.bravavel.energysafe.utils;

import static com.bravavel.energysafe.TestSupport.moveTo;
import static com.bravavel.energysafe.TestSupport.startControl;
import static com.bravavel.energysafe.TestSupport.transitionsFired;
import static org.junit.Assert.assertEquals;

import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.model.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeofencingUtilsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Walks into the fence of d4e5f6 (geofence 1) and out again. */
    private void crossFenceOfD4e5f6() {
        // The outside point comes first so that the next move counts as entering.
        moveTo(-34.62, -58.38);
        moveTo(-34.6037, -58.3816);
        moveTo(-34.62, -58.38);
    }

    @Test
    public void startCachesTheDevicesAndRegistersAnEnterExitFencePerGeofence() {
        TestSupport.grantLocation();
        startControl();

        List<Device> cached = new StorageUtils().getDevices();
        assertEquals(List.of("a1b2c3", "d4e5f6"), cached.stream().map(Device::getId).collect(Collectors.toList()));
        // The second cached device, d4e5f6, carries geofence 1.
        assertEquals(1, cached.get(1).getGeofence().getId());
        crossFenceOfD4e5f6();
        // Two transitions fire: one on entering and one on leaving.
        assertEquals(2, transitionsFired());
    }

    @Test
    public void withoutLocationPermissionNoFenceIsRegistered() {
        startControl();

        assertEquals(2, new StorageUtils().getDevices().size());
        crossFenceOfD4e5f6();
        // Both devices are still cached, yet crossing fires nothing when no fence was registered.
        assertEquals(0, transitionsFired());
    }
}
