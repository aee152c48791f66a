/*
 * Unpacks a zip archive stored as an Android raw resource into a directory, recreating directory
 * entries and copying each file entry's bytes through a 1024-byte buffer. Entry names are resolved
 * relative to the destination directory. Both streams are closed in finally blocks, so the
 * resource is released even when an entry fails.
 */
package uk.calnotra.android.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.Validate;

public final class Archives {

	private Archives() {}
	
	public static void extractZipTo(int zipResId, File destinationDir, Context context) throws IOException {
		Validate.notNull(destinationDir, "destinationDir was null");
   		Validate.notNull(context, "context was null");
		
  	    final int BUFFER = 1024;
	    ZipInputStream zipfile = null;
	    try {
	        zipfile = new ZipInputStream(context.getResources().openRawResource(zipResId));
	        ZipEntry entry = null;
	        byte data[] = new byte[BUFFER];
	        
	        // Each getNextEntry call positions the stream at that entry's data, so the inner read
	        // loop returns -1 at the end of the entry, not at the end of the archive.
	        for (entry = zipfile.getNextEntry(); entry != null; entry = zipfile.getNextEntry()) {
				File file = new File(destinationDir, entry.getName());

				if (entry.isDirectory()) {
	            	// mkdirs() also returns false when the directory already exists, which is no
	            	// failure: a repeated entry or a second extraction reuses it.
	            	if (!file.mkdirs() && !file.isDirectory()) {
	            		throw new IOException("Failed to create dir: " + file.getPath());
	            	}
	        	} else {
	        		BufferedOutputStream dest = null;
		            try {
		                int count;
		
		                // An existing file is overwritten. Parent directories are not created
		                // here, so they must already exist or come from earlier directory entries.
		                dest = new BufferedOutputStream(new FileOutputStream(file));
		                while ((count = zipfile.read(data)) != -1) {
		                    dest.write(data, 0, count);
		                }
		            }
		            finally {
		                if (dest != null) {
		                    dest.close();
		                }
		            }
	        	}
	        }
	    }
	    finally {
	        if (zipfile != null) {
		        zipfile.close();
	        }
		}
	}
}
