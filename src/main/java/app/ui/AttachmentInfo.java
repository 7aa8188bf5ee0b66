package app.ui;

import javax.activation.DataSource;

/** One attachment: file name, content type and data source. */
public final class AttachmentInfo {
    /**
     * Fields are public and mutable, with no checks on assignment.
     */
    public String fileName;
    public String contentType;
    public DataSource source;
}
