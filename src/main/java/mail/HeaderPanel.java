package mail;

import android.content.Context;
import android.widget.LinearLayout;

// Type of MainActivity.headerPanel (a header view; wallpaper changes repaint its background).
public final class HeaderPanel extends LinearLayout {
    public HeaderPanel(Context context) {
        super(context);
    }
}
