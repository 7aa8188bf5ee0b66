// Stand-in for AndroidX WorkManager's NetworkRequestCompat (R8 name l1.e_2): the network request of a Constraints; DEFAULT (also named networkType) is the empty one.
package network;

import android.net.NetworkRequest;

public class NetworkRequestHolder {
    public static final NetworkRequestHolder DEFAULT = new NetworkRequestHolder(null);
    public static final NetworkRequestHolder networkType = DEFAULT;
    public final NetworkRequest request;

    public NetworkRequestHolder(NetworkRequest request) {
        this.request = request;
    }
}
