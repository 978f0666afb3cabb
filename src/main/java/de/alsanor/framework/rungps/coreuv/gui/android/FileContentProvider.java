/*
 * Read-only content provider for local files: openFile cuts a fixed 46-character prefix off the
 * URI string and opens the rest as a file path, and getType returns the URI query as the MIME
 * type. Every insert, update, delete or query throws UnsupportedOperationException.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// HTMLViewerActivity appends the intent type as the query for non-file URIs, so that type
		// comes back here; a URI with no query yields an empty string.
		String query = uri.getQuery();
		return query == null ? "" : query;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Any mode other than exactly r, including rw, is refused as not found.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
		}
		return ParcelFileDescriptor.open(
				new File(uri.toString().substring(46)),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
