package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Support class to manipulate real files.
 */
public class Files {

	/**
	 * Tests whether a potentially existing file, or directory is
	 * the child of a specified parent file.
	 *
	 * <p>A file <b>X</b> is considered a child of another file <b>Y</b>
	 * within the file system, if the canonical path name of <b>X</b> is
	 * that of <b>Y</b> or lies below it.</p>
	 *
	 * @param root The root file that must be the parent
	 * @param child  The file to be tested whether it is the child of the root file
	 * @return true if the child is the child of the root file
	 */
	public static boolean isChildOf(File root, File child) {
		try {
			String rootPath = root.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			// Canonical paths resolve "..", "." and symbolic links. The separator suffix keeps a
			// sibling such as "/a/bc" from counting as a child of "/a/b", while "/a/b" itself and
			// "/a/b/c" do count.
			return childPath.equals(rootPath) || childPath.startsWith(rootPrefix);
		}
		catch (Exception e) {
			// Any failure, including a null argument, gives false rather than an exception.
			return false;
		}
	}

	/**
	 * Read all the bytes from a file.
	 * @param file the file to read
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFully (File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		byte[] img = null;
		try {
			img = Streams.readFully(fis);
		} finally {
			// The stream is closed even when reading fails. An error from close is dropped so it
			// cannot replace the read's own outcome.
			try { fis.close(); } catch (Throwable t) {}
		}
		return (img);
	}

	/**
	 * Write the content in byte[] format to file
	 * @param file A fully qualified file path
	 * @param data A byte array containing data to write to file
	 * @throws IOException
	 */
	public static void write(File file, byte[] data) throws IOException {
	  // Null data leaves the file untouched: it is neither created nor truncated.
	  if (data != null) {
		  OutputStream w = new FileOutputStream(file);
		  w.write(data);
		  w.flush();
		  w.close();
	  }
	}

	/**
	 * Append the content in byte[] format at the end of  file.
	 * @param file A fully qualified file path
	 * @param data A byte array containing data to append to file
	 * @throws IOException
	 */
	public static void append(File file, byte[] data) throws IOException {
	  if (data != null) {
		  // Opened in append mode; a missing file is created.
		  OutputStream w = new FileOutputStream(file.getAbsolutePath(),true);
		  w.write(data);
		  w.flush();
		  w.close();
	  }
	}

	/**
	 * Backup @param trg and return the backup file handle.
	 * A file <tt>foo</tt> is backed up to a new file call <tt>foo.bak</tt>
	 * in the same directory as the original <tt>foo</tt>. If the backup file
	 * already exists it is itself backed up first, then overwritten.
	 * @param trg the file to backup
	 * @return {@link File} handle on the backup file, <tt>trg</tt> itself if it
	 * does not exist, or <tt>null</tt> if <tt>trg</tt> is null.
	 * @throws IOException if anything goes wrong.
	 */
	public static File backup(File trg) throws IOException {
		if (trg == null){
			return null;
		}else if(!trg.exists()){
			//do not backup non existant file
			return (trg);
		}
		String parent  = trg.getParent();
		String oldname = trg.getName();

		String newname = oldname + ".bak";
		File bak = new File(parent, newname);

		//back up any existing backup first
		backup(bak);

		//ok now copy 'trg' to archive
		copy(trg, bak);

		return (bak);
	}

	/**
	 * Copy files or directories. If copying dir's then dest should have same
	 * dir name as in src. Also any nested contents under src would be copied
	 * including any sub-directories.
	 *
	 * @param src
	 * @param dst
	 * @return true if copied ok, else false
	 * @throws IOException on file io error (dst becomes undefined).
	 */
	public static boolean copy(File src, File dst) throws IOException {

		boolean dirs = src.isDirectory();
		// Only a file/directory mismatch at the top level returns false; results of the nested
		// copies are not checked.
		if (dst.exists() && dirs != dst.isDirectory()){
			//one is a dir and other is not
			return (false);
		}

		if(dirs){
			if(!dst.exists()){
				dst.mkdirs();
			}
	        String[] files = src.list();
	        for (int i=0; i<files.length; i++) {
	            File src1 = new File(src, files[i]);
	            File dst1 = new File(dst, files[i]);
	            copy(src1, dst1);
	        }
	    }else {
	    	//Copy one file to another
			InputStream in = new FileInputStream(src);
		    // An existing destination file is overwritten.
		    OutputStream out = new FileOutputStream(dst);
		    Streams.pipe(in, out, 8192, -1, false);
		    in.close();
		    out.close();
	    }
		return (true);
	}
	
	/**
	 * Copy files or directories. If copying dir's then dest should have same
	 * dir name as in src.
	 *
	 * @param src
	 * @param dst
	 * @param recursive 
	 * 			true - recursive copy, false - non recursive copy 
	 * @return true if copied ok, else false
	 * @throws IOException on file io error (dst becomes undefined).
	 */
	public static boolean copy(File src, File dst, boolean recursive) throws IOException {

		boolean dirs = src.isDirectory();
		if (dst.exists() && dirs != dst.isDirectory()){
			//one is a dir and other is not
			return (false);
		}

		if(dirs){
			if(!dst.exists()){
				dst.mkdirs();
			}
	        String[] files = src.list();
	        for (int i=0; i<files.length; i++) {
	            File src1 = new File(src, files[i]);
	            File dst1 = new File(dst, files[i]);
	            // Non-recursive mode copies only the files directly in src and skips its
	            // subdirectories.
	            if(src1.isDirectory() && recursive == false)
	            	continue;
	            copy(src1, dst1, recursive);
	        }
	    }else {
	    	//Copy one file to another
			InputStream in = new FileInputStream(src);
		    OutputStream out = new FileOutputStream(dst);
		    Streams.pipe(in, out, 8192, -1, false);
		    in.close();
		    out.close();
	    }
		return (true);
	}

	/**
	 * Recursive remove on a file or dir.
	 * @param root Remove everything from this location. If it is a file then
	 * just remove, if it is a dir then remove contents recursively.
	 * @return true if all elements from <tt>root</tt> deleted, else false.
	 */
	public static boolean rmrf(File root) {
		return rmrf(root, false);
	}

	/**
	 * Recursive remove on a file or dir.
	 * @param root Remove everything from this location. If it is a file then
	 * just remove, if it is a dir then remove contents recursively.
	 * @param ignoreErrors continue to try to remove other files after first failure if true.
	 * @return true if all elements from <tt>root</tt> deleted, else false.
	 */
	public static boolean rmrf(File root, boolean ignoreErrors) {
		if(!root.exists()) {
			// A missing root counts as failure, so removing an already absent path returns false.
			return false;
		}
		
		if(root.isDirectory()) {
			String[] f = root.list();

			if( f != null && f.length >0 ) {
				for(int i=0; i<f.length; i++) {
					// Children go first because a directory must be empty before delete()
					// succeeds. With ignoreErrors the loop continues, but the result still
					// reflects only whether root itself was deleted.
					if(!rmrf(new File(root, f[i]), ignoreErrors)) {
						if (!ignoreErrors) {
							return false;
						}
					}
				}
			}
		}
		
		return( root.delete());
	}

	/**
	 * Inflate a zip stream. If the zip stream contains any child
	 * directories then they are also inflated.
	 *
	 * @param zipStream not null; if unzipping a file for top level
	 * this can simply be a new FileInputStream(File).
	 * @param destDir dir to expand contents into; created if it does not exist.
	 * @throws IOException if anything goes badly wrong.
	 */
	public static void unzip(InputStream zipStream, File destDir) throws IOException {
		//create destDir if it does not exist
		destDir.mkdirs();
		String destPath = destDir.getCanonicalPath();
		String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
		ZipInputStream zi = new ZipInputStream(zipStream);
		ZipEntry e;
		File f;
		FileOutputStream dest;
		String p;
		File pf;
		byte bytes[] = new byte[1024];
		int read = 0;
		while((e=zi.getNextEntry()) != null) {
			f = new File(destDir, e.getName().replace('/', File.separatorChar));
			String fPath = f.getCanonicalPath();
			// Rejects any entry whose canonical path escapes destDir, such as "../x". The
			// separator-terminated prefix stops "/dest2/x" from passing for "/dest". An entry
			// resolving to destDir itself is allowed.
			if(!fPath.equals(destPath) && !fPath.startsWith(destPrefix)) {
				// Closes the zip stream, and with it zipStream, before throwing.
				zi.close();
				throw new IOException("Zip entry is outside of the target directory: " + e.getName());
			}
			if(e.isDirectory()){
			    f.mkdirs();
			}else {
				//If this entry is a part of a tree
				//make sure it exists before making the
				//call to make file
				p = f.getParent();
				if(p != null) {
					pf = new File(p);
					// Archives need not carry directory entries, so parent folders are created on
					// demand.
					if(!pf.exists()) {
						pf.mkdirs();
					}
				}
				//Stream in the file from the Archive
				//and write it back out on the file system.
				dest = new FileOutputStream(f);
				while((read = zi.read(bytes, 0, bytes.length)) > 0) {
					dest.write(bytes, 0, read);
				}
				dest.flush();
				dest.close();
			}
		}
	    zi.close();
	}

	/**
	 * This method zips the directory content, including all sub
	 * directories and files.
	 * @param src The directory whose content is to be zipped
	 * @param base The pathname to prefix entry in the zip file
	 * @param compress Yes/no to compress zip file
	 * @param output A stream to receive the contents
	 * @param filter to limit the contents of the zip file.
	 * @throws IOException
	 */
	public static void zip(File src, String base, boolean compress, OutputStream output, FilenameFilter filter) throws IOException {
    	ZipManifest manifest = new ZipManifest();

    	if (!src.exists()) {
    		throw new LocalizedIOException(UtilExceptionBundle.class, UtilExceptionBundle.FILE_IO_DIR, "");
    	}

    	if (!src.isDirectory()) {
    		throw new LocalizedIOException(UtilExceptionBundle.class, UtilExceptionBundle.FILE_IO_FILE, "");
    	}

    	ZipOutputStream zo = new ZipOutputStream(output);
    	//Zip outstream method
    	if(compress) {
    		// STORED entries need size and CRC set before writing, which is why zipAdd computes
    		// both for every entry.
    		zo.setMethod(ZipOutputStream.DEFLATED);
    	}else {
    		zo.setMethod(ZipOutputStream.STORED);
    	}

    	//add each entry of the directory
    	String[] list = src.list();
    	if (list != null) {
    		for (int i = 0; i < list.length; i++) {
    			// base passes unchanged to top-level children. With base "pkg", a file "x.txt"
    			// becomes "pkg/x.txt", and a file under dir "a" becomes "pkg/a/x.txt"; with a null
    			// base it is "x.txt".
    			zipAdd(new File(src.getAbsolutePath() + File.separator + list[i]), base, manifest, filter);
    		}
    	}
    	//write the manifest content to the zip file
    	manifest.writeToZip(zo);
    	// Also closes output.
    	zo.close();
    }

	private static void zipAdd(File file, String base, ZipManifest manifest, FilenameFilter filter) throws IOException {
		ZipManifestEntry me = new ZipManifestEntry();
		ZipEntry ze;
		CRC32 crc = new CRC32();

		String name = file.getName();
		String parent = file.getParent();
		String bname = ((base != null) ? (base + File.separator) : "");

		//You cannot create a New File() with a null parameter ...
		//see javadocs. At this point though parent can be null.
		if (filter != null && !filter.accept((parent != null)?(new File(parent)):null,name)) {
			return;
		}

		if (file.isDirectory()) {
			bname = bname + name;
			String[] list = file.list();
			// Backslashes become "/" so names are the same on Windows. A directory entry ends in
			// "/" and has zero size and CRC, as STORED mode requires.
			ze = new ZipEntry(bname.replace('\\', '/') + "/");
			ze.setSize(0);
			ze.setCrc(0);
			if (list != null) {
			    for (int i = 0; i < list.length; i++) {
				    File nf = new File(file.getAbsolutePath() + File.separator + list[i]);
				    zipAdd(nf, bname, manifest, filter);
			    }
			}
		} else {
			ze = new ZipEntry(bname.replace('\\', '/') + name);
			ze.setSize(file.length());
			FileInputStream fi = new FileInputStream(file);
			DataInputStream da = new DataInputStream(fi);
			byte [] data = new byte[(int) file.length()];
			da.readFully(data);
			fi.close();
			//Enter data and update crc
			crc.update(data);
			ze.setCrc(crc.getValue());
			me.setData(data);
		}
		me.setEntry(ze);
		// The directory's own entry is added after those of its contents, since the recursion
		// above runs first.
		manifest.addEntry(me);
	}
	
}
