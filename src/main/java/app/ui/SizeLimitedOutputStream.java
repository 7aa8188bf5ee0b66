/*
 * Wraps a stream and throws an IOException once more than 2097152 bytes (2 MiB) in total would
 * pass through it. The single-byte write counts the byte before checking, while the array write
 * checks first and leaves the count unchanged when it rejects.
 */
package app.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SizeLimitedOutputStream extends FilterOutputStream {

	public int written;

	@Override
	public void write(int i) throws IOException {
		int count = this.written + 1;
		this.written = count;
		if (count > 2097152) {
			throw new IOException("Attachment preview too large");
		}
		this.out.write(i);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		int current = this.written;
		// Compared as remaining space, so current + length is never computed when the write would
		// not fit. For example, 2097000 written leaves 152, and a 200-byte write throws.
		if (length <= 2097152 - current) {
			this.written = current + length;
			this.out.write(buffer, offset, length);
			return;
		}
		throw new IOException("Attachment preview too large");
	}

	public SizeLimitedOutputStream(OutputStream outputStream) {
		super(outputStream);
	}
}
