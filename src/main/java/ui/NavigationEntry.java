package ui;

// One step of the folder history (account and folder shown before), popped by MainActivity.navigateBack().
public final class NavigationEntry {
    public final String accountKey;
    public final String folder;

    public NavigationEntry(String accountKey, String folder) {
        this.accountKey = accountKey;
        this.folder = folder;
    }
}
