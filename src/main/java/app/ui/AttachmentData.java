/*
 * Holds one attachment's content type, file name and data source.
 */
package app.ui;

import javax.activation.DataSource;

public final class AttachmentData {
    public String contentType;
    public String fileName;
    public DataSource source;
}
