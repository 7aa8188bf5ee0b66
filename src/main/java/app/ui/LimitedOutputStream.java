/*
 * Wraps a ByteArrayOutputStream and counts the bytes passed through it, throwing an IOException
 * with the localized attachment-too-large message when a write would cross the cap.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

// Rejects writes once the total would exceed 12 MiB.
public final class LimitedOutputStream extends FilterOutputStream {
    public int count;
    public final MainActivity activity;

    public LimitedOutputStream(MainActivity activity, ByteArrayOutputStream outputStream) {
        super(outputStream);
        this.activity = activity;
    }

    @Override
    public final void write(int b) throws IOException {
        // The counter grows before the check, so exactly 12582912 bytes pass and the next single
        // byte is rejected.
        int actualCount = ++this.count;
        if (actualCount > 12582912) {
            throw new IOException(this.activity.getString(R.string.attachment_preview_too_large));
        }
        this.out.write(b);
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        int actualCount = this.count;
        // Comparing the chunk length with the remaining room, instead of adding to count, cannot
        // overflow. For example, with count 12582900 a 20-byte chunk exceeds the 12 bytes left and
        // is refused, and count stays unchanged.
        if (i2 > 12582912 - actualCount) {
            throw new IOException(this.activity.getString(R.string.attachment_preview_too_large));
        } else {
            this.count = actualCount + i2;
            this.out.write(bArr, i, i2);
        }
    }
}
