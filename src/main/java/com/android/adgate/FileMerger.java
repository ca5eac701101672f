package com.android.adgate;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMerger {

	// Writes the named assets, in the given order, one after another into a new outFile.
	public static void mergeFile(Context context, String[] parts, String outFile, String outDir) throws IOException {
		File dir = new File(outDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(outFile);
		byte[] buffer = new byte[1024];
		for (int i = 0; i < parts.length; i++) {
			InputStream in = context.getAssets().open(parts[i]);
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
		}
		out.close();
	}
}
