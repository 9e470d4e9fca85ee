/*
 * Converts a File to a Uri: a FileProvider content URI when rg.b is set, otherwise a plain file
 * URI. A null file gives null.
 */
package com.evtelix.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.umzid.pro.ig;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.rg;

import java.io.File;

public class BaseFileProvider extends FileProvider {

	/**
	 *	{@link FileProvider#getUriForFile(android.content.Context, String, File)}
	 */
	public static Uri toContentUri(File file) {
		if (file == null) {
			return null;
		}
		if (rg.b) {
			// The authority is ig.e() with ".base.fileProvider" appended.
			return getUriForFile(jg.c(), ig.e() + ".base.fileProvider", file);
		} else {
			return Uri.fromFile(file);
		}
	}

}
