/*
 * Supplies an attachment's bytes to JavaMail on demand by opening the content URI on each
 * getInputStream call; the name and content type come from the AttachmentInfo. The source is
 * read-only: getOutputStream always throws. The mode only changes how the content resolver is
 * reached and the wording of the errors.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/** Lazy JavaMail data source for content URI attachments. */
public final class AttachmentDataSource implements DataSource {
    /**
     * Mode 0 requires the context to be a MainActivity; any other value uses the context as given.
     */
    public final int mode;
    public final Context context;
    public final Uri uri;
    public final AttachmentInfo attachment;

    public AttachmentDataSource(Context context, Uri uri, AttachmentInfo attachment, int mode) {
        this.mode = mode;
        this.context = context;
        this.uri = uri;
        this.attachment = attachment;
    }

    @Override
    public final String getContentType() {
        switch (mode) {
            case 0:
                return this.attachment.contentType;
            default:
                return this.attachment.contentType;
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        // Every call opens a new stream, which the caller must close.
        switch (mode) {
            case 0: {
                InputStream stream = ((MainActivity) this.context).getContentResolver().openInputStream(this.uri);
                // openInputStream can return null, and that case becomes an IOException that names
                // the file.
                if (stream == null) {
                    throw new IOException("Allegato non disponibile: " + this.attachment.fileName);
                } else {
                    return stream;
                }
            }
            default: {
                InputStream stream = this.context.getContentResolver().openInputStream(this.uri);
                if (stream == null) {
                    throw new IOException("Missing attachment");
                } else {
                    return stream;
                }
            }
        }
    }

    @Override
    public final String getName() {
        switch (mode) {
            case 0:
                return this.attachment.fileName;
            default:
                return this.attachment.fileName;
        }
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        switch (mode) {
            case 0:
                throw new IOException("Sola lettura");
            default:
                throw new IOException("Read only");
        }
    }
}
