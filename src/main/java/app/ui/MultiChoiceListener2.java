/*
 * Checkbox-click listener for multi-choice dialogs, working with two kinds of state. Modes 0 and 1
 * keep a boolean array whose item 0 is a select-all entry. Each change is written both to the
 * array and to the dialog's ListView, so the two stay in step. Any other mode adds the clicked
 * folder name to a HashSet or removes it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;

public final class MultiChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
    public final int mode;
    /**
     * State is either a boolean[] of checked states (modes 0 and 1) or a HashSet of folder names
     * (other modes). It is changed in place, so the code that built the dialog reads the result
     * from the same object.
     */
    public final Object state;

    public MultiChoiceListener2(Object state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Object state = this.state;
        switch (mode) {
            case 0:
                {
                    boolean[] checkedItems = (boolean[]) state;
                    // which indexes the array directly, so the array needs one entry per list row.
                    checkedItems[which] = isChecked;
                    // Item 0 toggles all other items; it stays checked only while all of them are.
                    if (which == 0) {
                        for (int i = 1; i < checkedItems.length; i++) {
                            checkedItems[i] = isChecked;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
                        }
                    } else {
                        // With rows [all, a, b], unchecking b leaves a true and b false, so
                        // allChecked becomes false and row 0 is cleared. Checking b again sets row
                        // 0 back on.
                        boolean allChecked = true;
                        for (int i = 1; i < checkedItems.length; i++) {
                            allChecked &= checkedItems[i];
                        }
                        checkedItems[0] = allChecked;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, allChecked);
                    }
                }
                break;
            case 1:
                {
                    boolean[] checkedItems = (boolean[]) state;
                    checkedItems[which] = isChecked;
                    if (which == 0) {
                        for (int i = 1; i < checkedItems.length; i++) {
                            checkedItems[i] = isChecked;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
                        }
                    } else {
                        boolean allChecked = true;
                        for (int i = 1; i < checkedItems.length; i++) {
                            allChecked &= checkedItems[i];
                        }
                        checkedItems[0] = allChecked;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, allChecked);
                    }
                }
                break;
            default:
                String[] folderNames = MainActivity.DEFAULT_FOLDERS;
                HashSet selectedFolders = (HashSet) state;
                // which indexes DEFAULT_FOLDERS, so the dialog rows must follow that array's
                // order. Adding a name already present or removing an absent one leaves the set
                // unchanged.
                if (isChecked) selectedFolders.add(folderNames[which]);
                else selectedFolders.remove(folderNames[which]);
                break;
        }
    }

}
