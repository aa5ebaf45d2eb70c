package com.bravavel.energysafe.utils;

import static com.bravavel.energysafe.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.DeviceAction;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /** Takes the server's place to see every POST, including ones the server stand-in refuses. */
    private HttpServer recorder;
    /**
     * The handler adds entries on the HttpServer's threads while the test reads them, so a
     * copy-on-write list is used.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        recorder.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        recorder.start();
    }

    @After
    public void tearDown() {
        recorder.stop(0);
    }

    private static Device device(String type, int tempO, String ton, String toff) {
        // An empty type string leaves deviceType out of the JSON, and state and pow are fixed at
        // 1.
        return new Gson().fromJson("{\"id\":\"a1b2c3\"," + type + "\"action\":{\"state\":1,\"pow\":1,\"tempO\":"
                + tempO + ",\"ton\":\"" + ton + "\",\"toff\":\"" + toff + "\"}}", Device.class);
    }

    /** The desired temperature after one step up or down from tempO. */
    private static int stepped(String type, int tempO, boolean up) {
        // The timers are fixed at 0000 because only tempO is read back.
        Device device = device(type, tempO, "0000", "0000");
        if (up) new DeviceControl(device).tempUp(); else new DeviceControl(device).tempDown();
        return device.getAction().getTempO();
    }

    @Test
    public void temperatureIsClampedToTheTypesLimitsOr18To40() {
        String type = "\"deviceType\":{\"tempMin\":16,\"tempMax\":30},";
        // With limits 16 and 30, stepping past either end keeps the value. Without a deviceType,
        // 38 up gives 39, a one-degree step, and 40 and 18 hold as the bounds.
        assertEquals(30, stepped(type, 30, true));
        assertEquals(16, stepped(type, 16, false));
        assertEquals(40, stepped("", 40, true));
        assertEquals(39, stepped("", 38, true));
        assertEquals(18, stepped("", 18, false));
    }

    @Test
    public void timersWrapAtMidnightBothWays() {
        // timerOnUp on 2350 passes midnight to 0005, a 15-minute step, and timerOffDown on 0005
        // goes back to 2350.
        Device device = device("", 20, "2350", "0005");
        DeviceControl control = new DeviceControl(device);
        control.timerOnUp();
        control.timerOffDown();

        DeviceAction action = device.getAction();
        assertEquals("0005", action.getTon());
        assertEquals("2350", action.getToff());
    }

    @Test
    public void unparsableTimeIsSentUnchanged() {
        // 07:30 has a colon, so stepping leaves it unchanged. The post still carries it
        // URL-encoded as 07%3A30, together with toff.
        Device device = device("", 20, "07:30", "2300");
        new DeviceControl(device).timerOnUp();

        assertEquals("07:30", device.getAction().getTon());
        waitFor(() -> posts.stream().anyMatch(p -> p.contains("ton=07%3A30") && p.contains("toff=2300")));
    }

    @Test
    public void controlsShareOneJobManager() {
        new DeviceControl(device("", 20, "0000", "0000")).turnOn();
        // The count is taken after one control has run, so the second DeviceControl must not add a
        // thread.
        long running = jobManagers();
        new DeviceControl(device("", 20, "0000", "0000")).turnOff();
        assertEquals(running, jobManagers());
    }

    private static long jobManagers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("job-manager")).count();
    }
}
