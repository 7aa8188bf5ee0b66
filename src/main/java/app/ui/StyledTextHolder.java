/*
 * Mutable holder for a title and subtitle with styled forms, a level and a hidden flag.
 */
package app.ui;

import android.text.SpannableString;

public final class StyledTextHolder {
    public String title;
    public String subtitle;
    public SpannableString styledTitle;
    public int level;
    public SpannableString styledSubtitle;
    public boolean hidden;
}
