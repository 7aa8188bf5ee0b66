// Stand-in for AndroidX WorkManager's NetworkRequestCompat under its R8 name: = network.NetworkRequestHolder.
package l1;

import android.net.NetworkRequest;

import network.NetworkRequestHolder;

public final class e_2 extends NetworkRequestHolder {
    public e_2(NetworkRequest request) {
        super(request);
    }
}
