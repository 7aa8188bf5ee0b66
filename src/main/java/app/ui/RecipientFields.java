/*
 * Holds a recipient's name and address, their two views, and a primary flag.
 */
package app.ui;

import android.widget.TextView;

public final class RecipientFields {
    public boolean primary;
    public TextView nameView;
    public TextView addressView;
    public String name;
    public String address;
}
