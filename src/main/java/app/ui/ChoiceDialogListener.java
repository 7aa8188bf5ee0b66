/*
 * A multi-choice dialog listener whose kind decides how a tap is recorded. Kinds 0 and 3 treat row
 * 0 as a select-all row over a boolean array. Kinds 1 and 2 store each tap in a boolean array. Any
 * other kind adds or removes DEFAULT_FOLDERS names in a HashSet.
 */
package app.ui;

public final class ChoiceDialogListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
    public final int kind;
    public final Object target;

    /**
     * For kinds 0 to 3, target must be a boolean[] with one slot per dialog row; for any other
     * kind it must be a HashSet<String>. A wrong type throws ClassCastException on the first tap.
     */
    public ChoiceDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
        switch (kind) {
            case 0: {
                boolean[] state = (boolean[]) target;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                state[which] = isChecked;
                // Tapping row 0 copies its state to every other row, both in the array and in the
                // dialog's list view, so the visible checks match the stored state.
                if (which == 0) {
                    for (int i = 1; i < state.length; i++) {
                        state[i] = isChecked;
                        ((android.app.AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
                    }
                } else {
                    boolean allChecked = true;
                    for (int i = 1; i < state.length; i++) {
                        allChecked &= state[i];
                    }
                    // Row 0 becomes the AND of rows 1 onward: [?, true, true, false] gives false,
                    // and checking row 3 then gives true.
                    state[0] = allChecked;
                    ((android.app.AlertDialog) dialog).getListView().setItemChecked(0, allChecked);
                }
                break;
            }
            case 1: {
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                ((boolean[]) target)[which] = isChecked;
                break;
            }
            case 2: {
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                ((boolean[]) target)[which] = isChecked;
                break;
            }
            case 3: {
                boolean[] state = (boolean[]) target;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                state[which] = isChecked;
                if (which == 0) {
                    for (int i = 1; i < state.length; i++) {
                        state[i] = isChecked;
                        ((android.app.AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
                    }
                } else {
                    boolean allChecked = true;
                    for (int i = 1; i < state.length; i++) {
                        allChecked &= state[i];
                    }
                    state[0] = allChecked;
                    ((android.app.AlertDialog) dialog).getListView().setItemChecked(0, allChecked);
                }
                break;
            }
            default: {
                java.util.HashSet<String> selected = (java.util.HashSet<String>) target;
                String[] folders = com.rallavia.gurumail.MainActivity.DEFAULT_FOLDERS;
                if (isChecked) {
                    // which indexes DEFAULT_FOLDERS, so the dialog rows must follow that array's
                    // order.
                    selected.add(folders[which]);
                } else {
                    selected.remove(folders[which]);
                }
                break;
            }
        }
    }
}
