/*
 * Wraps an output stream to count the bytes written and report transfer progress to MainActivity
 * at a throttled rate. Each write goes to the wrapped stream first, then adds its length to
 * bytesWritten and calls reportProgress. reportProgress uses lastReportedBytes and lastReportTime
 * to decide whether enough has changed to call showDownloadProgress. Mode 0 counts from zero,
 * while other modes offset the reported count by expectedSize. When cancelled is set, the throttle
 * state still advances but nothing is shown.
 */
package app.ui;

import android.os.SystemClock;

import com.rallavia.gurumail.MainActivity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ProgressOutputStream extends FilterOutputStream {

    public final int mode;
    public final MainActivity activity;
    /**
     * These counters are held by reference and updated on each report, so every holder of the same
     * objects sees one throttle state.
     */
    public final AtomicLong lastReportedBytes;
    public final AtomicLong lastReportTime;
    public final long expectedSize;
    public final AtomicBoolean cancelled;
    public final String transferId;
    public final long totalBytes;
    /**
     * A plain counter of the bytes passed through this stream; unlike the atomic fields, it is not
     * shared.
     */
    public long bytesWritten;

    public ProgressOutputStream(MainActivity activity, OutputStream out, AtomicLong lastReportedBytes, AtomicLong lastReportTime, long expectedSize, AtomicBoolean cancelled, String transferId, long totalBytes, int mode) {
        super(out);
        this.mode = mode;
        this.activity = activity;
        this.lastReportedBytes = lastReportedBytes;
        this.lastReportTime = lastReportTime;
        this.expectedSize = expectedSize;
        this.cancelled = cancelled;
        this.transferId = transferId;
        this.totalBytes = totalBytes;
    }

    @Override
    public void write(int value) throws IOException {
        switch (mode) {
            case 0:
                out.write(value);
                bytesWritten += 1L;
                reportProgress();
                return;
            default:
                out.write(value);
                bytesWritten += 1L;
                reportProgress();
                return;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        switch (mode) {
            case 0:
                out.write(buffer, offset, length);
                // A write that throws fails before counting, so bytesWritten includes only bytes
                // the wrapped stream accepted.
                bytesWritten += (long) length;
                reportProgress();
                return;
            default:
                out.write(buffer, offset, length);
                bytesWritten += (long) length;
                reportProgress();
                return;
        }
    }

    public void reportProgress() {
        switch (mode) {
            case 0:
                long now = SystemClock.elapsedRealtime();
                long lastReported = lastReportedBytes.get();
                long lastTime = lastReportTime.get();
                // A report is due when the count first reaches a positive expectedSize, when 65536
                // bytes have built up since the last report, or when 300 ms have passed. Because
                // && binds tighter than ||, the three expectedSize tests form one group. For
                // example, with lastReported at 0 and a 70000-byte write within 100 ms, 70000 - 0
                // >= 65536 triggers a report.
                if (expectedSize > 0L && lastReported < expectedSize && bytesWritten >= expectedSize || bytesWritten - lastReported >= 65536L || now - lastTime >= 300L) {
                    lastReportedBytes.set(bytesWritten);
                    lastReportTime.set(now);
                    // Cancellation only suppresses the UI call; the throttle fields above are
                    // updated either way.
                    if (!cancelled.get()) {
                        long written = bytesWritten;
                        activity.showDownloadProgress(transferId, totalBytes, written);
                    }
                }
                return;
            default:
                // In this mode the stream copies a finished download of expectedSize bytes, counted as done before the copy.
                long now2 = SystemClock.elapsedRealtime();
                long lastReported2 = lastReportedBytes.get();
                long lastTime2 = lastReportTime.get();
                // Differences are taken against expectedSize plus the copy count, matching what is
                // stored below. For example, expectedSize 500000 and bytesWritten 70000 report
                // 570000.
                if (bytesWritten >= expectedSize || expectedSize + bytesWritten - lastReported2 >= 65536L || now2 - lastTime2 >= 300L) {
                    lastReportedBytes.set(bytesWritten + expectedSize);
                    lastReportTime.set(now2);
                    if (!cancelled.get()) {
                        long written = expectedSize + bytesWritten;
                        activity.showDownloadProgress(transferId, totalBytes, written);
                    }
                }
        }
    }
}
