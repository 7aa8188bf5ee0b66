/*
 * Plain mutable holder grouping two TextViews with a name, a value and a flag; it has no behaviour
 * of its own.
 */
package app.ui;

import android.widget.TextView;

public final class ChatViewHolder {
    public TextView subtitleView;
    public String name;
    public boolean flag;
    public String value;
    public TextView titleView;
}
