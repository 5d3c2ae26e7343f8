/*
 * Serves one file, sollenix.apk in the download folder under the app's files directory, to clients
 * that use this provider's URI. openFile opens that same file read-only for every URI and mode it
 * is given. The other operations return null or 0, so there are no queries or changes.
 */
package com.sollenix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the package installer read the downloaded update, which MainActivity keeps in this app's
 * private files, for as long as the install intent grants it.
 */
public class ApkProvider extends ContentProvider {

	/**
	 * The URI to place in the install intent; its authority must match the one under which the
	 * provider is declared.
	 */
	public static final Uri URI = Uri.parse("content://com.dorrolor.apk/sollenix.apk");

	@Override
	public boolean onCreate() {
		// No setup is needed, because each openFile call opens the file anew.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// If the file is absent this throws FileNotFoundException, and the client's open fails.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir() + "/download",
				"sollenix.apk"), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// This MIME type is what lets the package installer recognise the content as an app
		// package.
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
