package app.ui;

/**
 * Mutable holder with no validation, so any string field may be null.
 */
public final class AccountInfo {
    public String address;
    public String username;
    public String password;
    public String token;
    public long updatedAt;
}
