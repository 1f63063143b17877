package pitb.lnd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import pitb.lnd.network.ServerConfig;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.stub.LndServer;
import pitb.lnd.util.SharedPrefs;

/**
 * Each test: the server replacement on a free port with the sample data, ServerConfig.baseUrl
 * pointed at it, and a phone whose IMEI the data knows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String KNOWN_IMEI = "356938035643809";
    protected LndServer server;

    @Before
    public void startServerAndDevice() throws Exception {
        // SharedPrefs keeps the first preferences file it opens; each test has a new one.
        Field prefs = SharedPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        server = new LndServer(0, "stubs/lnd-data.json", new File("target/stub-submissions")).start();
        ServerConfig.baseUrl = server.baseUrl();
        AndroidHost.prepareDevice(KNOWN_IMEI);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void await(BooleanSupplier condition) {
        if (!AndroidHost.idleUntil(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }
}
