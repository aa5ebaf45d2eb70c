package com.bravavel.energysafe.services;

import static com.bravavel.energysafe.TestSupport.moveTo;
import static com.bravavel.energysafe.TestSupport.serverDevice;
import static com.bravavel.energysafe.TestSupport.waitFor;

import com.bravavel.energysafe.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return serverDevice("d4e5f6").getAsJsonObject("action").get("state").getAsInt();
    }

    @Test
    public void enteringTheFenceTurnsTheDeviceOnAndLeavingTurnsItOff() {
        TestSupport.grantLocation();
        TestSupport.startControl().get();

        moveTo(-34.62, -58.38);
        moveTo(-34.6037, -58.3816);
        waitFor(() -> stateOfD4e5f6() == 1);

        moveTo(-34.62, -58.38);
        waitFor(() -> stateOfD4e5f6() == 0);
    }
}
