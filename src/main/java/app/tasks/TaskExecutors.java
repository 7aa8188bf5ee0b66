/*
 * Creates both shared executor instances once, at class load; listeners in this package are
 * registered on them.
 */
package app.tasks;

public abstract class TaskExecutors {
    public static final AccountStore directExecutor;
    public static final AppUtils mainThreadExecutor;

    static {
        mainThreadExecutor = new AppUtils();
        directExecutor = new AccountStore(0);
    }
}
