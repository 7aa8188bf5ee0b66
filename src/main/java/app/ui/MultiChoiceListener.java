/*
 * Tracks checkbox changes in a multi-choice dialog by adding or removing the item at the clicked
 * index in a second list. The two kinds use the lists the opposite way round: kind 0 reads the
 * item from selectedItems and updates choices, while any other kind reads it from choices and
 * updates selectedItems.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class MultiChoiceListener
        implements DialogInterface.OnMultiChoiceClickListener {

    public final int kind;

    public final java.util.ArrayList selectedItems;
    public final java.util.ArrayList choices;

    public MultiChoiceListener(
            final java.util.ArrayList selectedItems,
            final java.util.ArrayList choices,
            final int kind) {

        this.kind = kind;
        this.selectedItems = selectedItems;
        this.choices = choices;
    }

    @Override
    public void onClick(
            final DialogInterface dialog,
            final int which,
            final boolean isChecked) {

        switch (kind) {
            case 0: {
                final java.util.List<String> selected = selectedItems;
                final java.util.List<String> destinations = choices;

                String folder = selected.get(which);
                if (isChecked) {
                    // The contains check keeps each folder in the list at most once, however often
                    // it is checked.
                    if (!destinations.contains(folder)) {
                        destinations.add(folder);
                    }
                } else {
                    destinations.remove(folder);
                }
                break;
            }
            default: {
                final java.util.List<String> selected = selectedItems;
                final java.util.List visible = choices;

                Object message = visible.get(which);
                if (isChecked) {
                    // No duplicate check here, and remove gets an Object, so it deletes the first
                    // equal entry rather than the entry at an index.
                    selected.add((String) message);
                } else {
                    selected.remove(message);
                }
            }
        }
    }
}
