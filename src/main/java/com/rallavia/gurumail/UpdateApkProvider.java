/*
 * Serves one file, a fixed name in an "updates" folder under the app's cache directory, read-only
 * at the single APK_URI. query returns a one-row cursor with the file's name and size, getType
 * reports the package-archive MIME type, and openFile returns a read-only descriptor. Any other
 * URI, or a missing file, gives FileNotFoundException; query turns that into null. Insert, delete
 * and update always throw.
 */
package com.rallavia.gurumail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class UpdateApkProvider extends ContentProvider {
	public static final Uri APK_URI = Uri.parse(
			"content://com.example.postbox.updateapk/Postbox.apk");

	/**
	 * Only builds the path; it neither creates the folder nor checks that the file exists, and
	 * whatever writes the update must use this same location.
	 */
	public static File getApkFile(Context context) {
		File directory = new File(context.getCacheDir(), "updates");
		return new File(directory, "Postbox.apk");
	}

	@Override public final boolean onCreate() { return true; }

	@Override public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			File file = resolveApkFile(uri);
			// A null projection means name and size. Any requested column other than those two
			// stays null; for example, {"_data"} yields a one-column row holding null.
			String[] columns = projection == null ? new String[] {
					OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE } : projection;
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
					row[i] = file.getName();
				if (OpenableColumns.SIZE.equals(columns[i]))
					row[i] = file.length();
			}
			cursor.addRow(row);
			return cursor;
		} catch (FileNotFoundException ignored) { return null; }
	}

	@Override public final String getType(Uri uri) {
		// Only the exact URI gets the archive type; any other URI gets null.
		return APK_URI.equals(uri) ? "application/vnd.android.package-archive" : null;
	}

	@Override public final Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override public final int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) { throw new UnsupportedOperationException(); }

	@Override public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only mode "r" is accepted, so "w" or "rw" fail before any file is touched.
		if (!"r".equals(mode)) throw new FileNotFoundException("Read only");
		return ParcelFileDescriptor.open(resolveApkFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	public final File resolveApkFile(Uri uri) throws FileNotFoundException {
		// The URI is checked before the file system; isFile is false for a directory as well as
		// for a missing path.
		if (!APK_URI.equals(uri)) throw new FileNotFoundException("Unknown update file");
		File file = getApkFile(getContext());
		if (!file.isFile()) throw new FileNotFoundException("Update is unavailable");
		return file;
	}
}
