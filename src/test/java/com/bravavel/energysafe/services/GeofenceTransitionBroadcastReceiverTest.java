/*
 * Checks that fence transitions produced through TestSupport.moveTo change device d4e5f6's action
 * state on the server, and that devices without an action are left alone. The test grants
 * location, starts the control screen, then moves outside, inside and outside again, polling the
 * server after each move. The last part clears the action of every cached device and moves inside
 * once more.
 */
package com.bravavel.energysafe.services;

import static com.bravavel.energysafe.TestSupport.moveTo;
import static com.bravavel.energysafe.TestSupport.serverDevice;
import static com.bravavel.energysafe.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.bravavel.energysafe.TestSupport;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionBroadcastReceiverTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int stateOfD4e5f6() {
        // Reads the server's copy, so it shows what the app posted, not the cached device.
        return serverDevice("d4e5f6").getAsJsonObject("action").get("state").getAsInt();
    }

    @Test
    public void enteringTheFenceTurnsTheDeviceOnAndLeavingTurnsItOff() throws Exception {
        TestSupport.grantLocation();
        TestSupport.startControl().get();

        // Starting outside and then stepping to the fence point gives an enter transition, which
        // sets state 1.
        moveTo(-34.62, -58.38);
        moveTo(-34.6037, -58.3816);
        waitFor(() -> stateOfD4e5f6() == 1);

        moveTo(-34.62, -58.38);
        waitFor(() -> stateOfD4e5f6() == 0);

        // A device with no action yet is left alone.
        List<Device> devices = new StorageUtils().getDevices();
        // Actions are cleared by reflection on the list from StorageUtils. Saving the list back
        // puts the cleared actions where getDevices returns them.
        Field action = Device.class.getDeclaredField("action");
        action.setAccessible(true);
        for (Device device : devices) {
            action.set(device, null);
        }
        new StorageUtils().setDevices(devices);
        moveTo(-34.6037, -58.3816);
        // After the new entry, the state stays 0 as left by the exit.
        assertEquals(0, stateOfD4e5f6());
    }
}
