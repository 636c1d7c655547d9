package com.wm.util.tar;

import com.wm.util.LocalizedIOException;
import com.wm.util.tar.resources.TarExceptionBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A simple <tt>TAR</tt> reader/writer program.
 * 
 * The Tar class provides the capability to create, list and extract files using
 * the TAR standard file creation formats.
 *
 */

public class Tar { 

	static String sep = File.separator;

	final static char CREATE = 'c';
	final static char EXTRACT = 'x';
	final static char TEST = 't';

	/**
	 * This function provides all the necessary tar like
	 * functionality using a simple command line.
	 * <ul>
	 *   <li>-c to indicate creation (default) </li>
	 *   <li>-x to indicate extraction </li>
	 *   <li>-t to list the entries </li>
	 *   <li>-p prefix for input </li>
	 *   <li>-v verbose printing of files </li>
	 *   <li>-z gzip compression </li>
	 *   <li>tar file name in </li>
	 *   <li>source destination directory </li>
	 * </ul>
	 */
	public static void main(String[] args) 
		throws IOException
	{
		char mode = CREATE;
		String dir = ".";
		String tar = "default.tar";
		String prefix = null;
		boolean compress = false;
		boolean verbose = false;
		int index = 0;

		for (int i = 0; i < args.length; i++) {
			// Flags may appear in any order; the first bare argument is the tar file and any later
			// one sets the directory.
			if (args[i].equals("-x"))
				mode = EXTRACT;
			else if (args[i].equals("-c"))
				mode = CREATE;
			else if (args[i].equals("-t"))
				mode = TEST;
			else if (args[i].equals("-p")
				 && i < (args.length-2))
				prefix = args[++i];
			else if (args[i].equals("-v"))
				verbose = true;
            else if (args[i].equals("-z"))
                compress = true;
			else {
				if (index == 0)
					tar = args[i];
				else
					dir = args[i];
				index += 1;
			}
		}

		switch(mode) {
		  case CREATE:
		  case EXTRACT:
			if (mode == CREATE)
				create(tar,dir,prefix,verbose,compress);
			else
				extract(tar,dir,verbose,compress,true);
			break;
		  case TEST:
		  default:
			// Listing reads the archive but writes nothing; unknown modes also fall here.
			extract(tar,dir,verbose,compress,false);
			break;
		}
	}

	/**
     * Create tar.
	 */
	private static void create(String tar, String dir, String prefix, boolean verbose, boolean compress) throws IOException {
		File d = new File(dir);

		// Creation requires an existing directory; its entries, not the directory itself, become
		// the top-level members.
		if (!d.exists()) throw new LocalizedIOException(TarExceptionBundle.class,TarExceptionBundle.TARGET_1,"");
		if (!d.isDirectory()) throw new LocalizedIOException(TarExceptionBundle.class,TarExceptionBundle.TARGET_2,"");

		TarOutputStream to;
        if (compress)
            to = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(tar)));
        else
            to = new TarOutputStream(new FileOutputStream(tar));

		String[] list = d.list();
		for (int i = 0; i < list.length; i++)
			addFile(new File(d.getAbsolutePath(),list[i]),prefix,to,verbose);
		to.close();
	}

	/**
     * Add a File to Tar to be processed.
	 */
	private static void addFile(File f, String base, TarOutputStream to, boolean verbose) throws IOException
	{
		// Backslashes are turned into '/' so entry names use the tar path separator on every
		// platform.
		String name = f.getName().replace('\\','/');
		String bname = (base != null ? base+"/"+name : name);
		if (verbose) System.out.println(bname);
		if (f.isDirectory()) {
			String[] list = f.list();
			TarEntry te = new TarEntry(bname+"/");
			te.setTypeFlag(TarEntry.DIRECTORY);
			te.setMTime(f.lastModified());
			to.putNextEntry(te);
			to.closeEntry();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					File nf = new File(f.getAbsolutePath(),list[i]);
					addFile(nf,bname,to,verbose);
				}
			}
		} else {
			TarEntry te = new TarEntry(bname);
			te.setSize(f.length());
			te.setMTime(f.lastModified());

			FileInputStream fi = new FileInputStream(f);
			// The whole file is read into memory, so this form only holds files smaller than
			// Integer.MAX_VALUE bytes.
			int toRead = (int)f.length();
			byte[] data = new byte[toRead];
			while (toRead > 0)
				toRead -= fi.read(data,data.length-toRead,toRead);
			fi.close();

			to.putNextEntry(te);
			to.write(data);
			to.closeEntry();
		}
	}
	
	/**
	 * Extract/List body of function for creation, listing and extraction
	 * of files using the TAR standard.
	 */
	private static void extract(String tar, String target, boolean verbose, boolean decompress, boolean extract) throws IOException {
		File d = new File(target);
		if (!d.exists()) {
			d.mkdirs();
		}
		if (!d.isDirectory()) throw new LocalizedIOException(TarExceptionBundle.class,TarExceptionBundle.TARGET_3,"");

		TarInputStream ti;
        if (decompress)
            ti = new TarInputStream(new GZIPInputStream(new FileInputStream(tar)));
        else
            ti = new TarInputStream(new FileInputStream(tar));

		TarEntry te;
		while ((te = ti.nextEntry()) != null) {
			if (verbose) System.out.println(te.getFullName());
			if (extract) {
				String p = te.getPrefix();
				File f;
				if (p != null && p.length() > 0)
					f = new File(target+sep+p+sep+te.getName());
				else
					f = new File(target,te.getName());
				// Each entry name is resolved against the target before writing, so names with
				// ".." or absolute paths cannot land outside it.
				checkInside(d, f, te.getFullName());

				if (te.getTypeFlag() == TarEntry.DIRECTORY) {
					f.mkdirs();
				} else {
					FileOutputStream fo = new FileOutputStream(f);
					int ch;
					// The stream yields -1 at the end of the current entry, so only this entry's
					// bytes are copied.
					while ((ch = ti.read()) != -1)
						fo.write(ch);
					fo.close();
				}
			}
		}

		ti.close();
	}

	/**
	 * Verify that a file resolves to a location within the base directory.
	 */
	private static void checkInside(File base, File f, String name) throws IOException {
		String b = base.getCanonicalPath();
		String c = f.getCanonicalPath();
		// A trailing separator keeps a sibling such as "/out2" from passing as inside "/out".
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		if (!c.equals(b) && !c.startsWith(prefix))
			throw new IOException("Entry is outside of the target directory: " + name);
	}
}
