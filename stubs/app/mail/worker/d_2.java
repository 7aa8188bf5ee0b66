// Stand-in for AndroidX WorkManager's Constraints under its R8 name: = Constraints.
package app.mail.worker;

import java.util.Set;

import network.NetworkRequestHolder;

public final class d_2 extends Constraints {
    public d_2(NetworkRequestHolder networkRequest, int requiredNetworkType, boolean requiresCharging, boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelay, long contentTriggerMaxDelay, Set contentUriTriggers) {
        super(networkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, contentTriggerUpdateDelay, contentTriggerMaxDelay, contentUriTriggers);
    }
}
