package pitb.lnd;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Makes Retrofit post its callbacks to the main looper, as it does on a device: Retrofit picks
 * that platform when java.vm.name is "Dalvik", which is set only while it looks.
 */
public class RetrofitMainLooperPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
