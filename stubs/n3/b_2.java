// Stand-in for ML Kit's DownloadConditions (n3.b_2): whether a model download needs Wi-Fi.
package n3;

public final class b_2 {
    public final boolean requireWifi;

    public b_2(boolean requireWifi) {
        this.requireWifi = requireWifi;
    }
}
