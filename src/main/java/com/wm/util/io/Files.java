package com.wm.util.io;

import com.wm.util.BasisIOException;
import com.wm.util.ZipManifest;
import com.wm.util.ZipManifestEntry;
import com.wm.util.text.Strings;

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
 *	Utility file and directory operations
 */

public final class Files {
	// fields:
	private static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
	/**
	 * Read once at class load, so later changes to the wm.fileEncoding property are not seen.
	 */
	static String fileEncoding = Strings.getJavaEncodingName(System.getProperty("wm.fileEncoding"));

	// methods:
	public static boolean isChildOf(File root, File child) {
		// Both sides are made canonical so ".." and links are resolved before the prefix test. A
		// path counts as a child of itself, and any failure to resolve either path gives false.
		return com.wm.util.Files.isChildOf(root, child);
	}
	public static byte[] readFully(final File file) throws IOException {
		// The stream is always closed, and a failure on close is dropped so it cannot hide an
		// error from the read.
		FileInputStream fis = new FileInputStream(file);
		byte[] img = null;
		try { img = Streams.readFully(fis); }
		finally {try {fis.close();} catch (Throwable t) {}}
		return img;
	}
	public static void write(File file, byte[] data) throws IOException {
		// Null data leaves the file alone: it is neither created nor truncated. Otherwise any
		// existing content is replaced.
		if (data != null) {
			OutputStream w = new FileOutputStream(file);
			w.write(data);
			w.flush();
			w.close();
		}
	}
	public static void append(File file, byte[] data) throws IOException {
		if (data != null) {
			// Append mode creates the file if it is absent and keeps existing bytes.
			OutputStream w = new FileOutputStream(file.getAbsolutePath(), true);
			w.write(data);
			w.flush();
			w.close();
		}
	}

	/**
	 * Keeps every older backup one ".bak" deeper. With "a" and "a.bak" present, "a.bak" is first
	 * copied to "a.bak.bak", then "a" to "a.bak". Recursing before the copy is what stops the old
	 * backup from being overwritten.
	 */
	public static void backup(File trg) throws IOException {
		// sanity
		if (trg == null) return;
		// if no target, done
		if (!trg.exists()) return;
		// get path to backup
		String parent = trg.getParent();
		String oldname = trg.getName();
		String newname = oldname+".bak";
		File bak = new File(parent,newname);
		// create previous backup if need be
		backup(bak);
		// copy target to backup
		copy(trg,bak);
	}

	/**
	 * Returns false only when dst already exists as the other kind (file vs directory). Results
	 * for nested entries are not checked. A directory copy merges into an existing dst.
	 */
	public static boolean copy(File src, File dst) throws IOException {
		boolean dirs = src.isDirectory();
		if (dst.exists()) {
			if (dirs != dst.isDirectory()) return false;
		}
		if (dirs) {
			// manage directories:
			if (!dst.exists()) dst.mkdirs();
			// copy contents from src to dst:
			String[] files = src.list();
			for (int i=0; i < files.length; i++) {
				File src1 = new File(src, files[i]);
				File dst1 = new File(dst, files[i]);
				copy(src1, dst1);
			}
		} else {
			// manage file:
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			// A max of -1 turns off the size cap in pipe.
			Streams.pipe(in, out, 8192, -1, false);
			in.close();out.close();
		}
		return true;
	}
	/**
	 * Children go first because a directory must be empty before it can be deleted. Stops at the
	 * first failure, so part of the tree may already be gone. Returns false when root does not
	 * exist.
	 */
	public static boolean rmrf(File root) {
		if (!root.exists()) return false;
		// manage files
		if (root.isDirectory()) {
			String[] f = root.list();
			if (f != null && f.length > 0) {
				for (int i=0; i < f.length; i++) {
					if (!rmrf(new File(root,f[i]))) return false;
				}
			}
		}
		// delete root
		return root.delete();
	}

	/**
	 * Checks run in order: null, illegal character, leading dot or trailing space, reserved device
	 * name. Each failure throws IllegalArgumentException.
	 */
	public static void validateFileName(String name) {
		if (name == null) {
			//String name is null
			String msg = "name is null.";
			throw new IllegalArgumentException(msg);
		}

		String illegals = "\\?|\\[|\\]|/|\\\\|=|\\+|\\<|\\>|:|;|\"|,|\\*|\\||\\^|@";
		// The pattern matches any single listed character, so one replacement changing the string
		// is enough to prove a match.
		String tester = name.replaceFirst(illegals, " ");
		if(!name.equals(tester) || name.endsWith("@")) { // replace operation occurred -> illegal character
			// name contains invalid character
			String msg = "name contains one or more of the following illegal characters : ? [ ] / \\ = + < > : ; \" , * | ^ @";
			throw new IllegalArgumentException(msg);
		}
		if(name.startsWith(".") || name.endsWith(" ")) {
			String msg = "name cannot start with a '.' or end with a space";
			throw new IllegalArgumentException(msg);
		}

		// The match is on the whole name, ignoring case. "CON" is rejected, but "con.txt" and
		// "com10" pass.
		if(name.equalsIgnoreCase("com1") || name.equalsIgnoreCase("com2") || name.equalsIgnoreCase("com3") ||
				name.equalsIgnoreCase("com4") || name.equalsIgnoreCase("com5") ||
				name.equalsIgnoreCase("com6") || name.equalsIgnoreCase("com7") ||
				name.equalsIgnoreCase("com8") || name.equalsIgnoreCase("com9") ||
				name.equalsIgnoreCase("lpt1") || name.equalsIgnoreCase("lpt2") || name.equalsIgnoreCase("lpt3") ||
				name.equalsIgnoreCase("lpt4") || name.equalsIgnoreCase("lpt5") || name.equalsIgnoreCase("lpt6") ||
				name.equalsIgnoreCase("lpt7") || name.equalsIgnoreCase("lpt8") || name.equalsIgnoreCase("lpt9") ||
				name.equalsIgnoreCase("con") || name.equalsIgnoreCase("nul") || name.equalsIgnoreCase("aux") ||
				name.equalsIgnoreCase("$clock") || name.equalsIgnoreCase("prn")) { 
			// reserved device name
			String msg = "name cannot be an operating system device name";
			throw new IllegalArgumentException(msg);
		}
	}

	public static void unzip(InputStream zipStream, File destDir) throws IOException {
		// The directory is created before canonicalising. The trailing separator stops "/out2/x"
		// from passing a prefix test against "/out".
		destDir.mkdirs();
		String destPath = destDir.getCanonicalPath();
		if (!destPath.endsWith(File.separator)) destPath += File.separator;
		ZipInputStream zi = new ZipInputStream(zipStream);
		ZipEntry e;
		File f, pf;
		String p;
		byte[] b;
		int read;
		ByteOutputBuffer bob;
		// iterate through the entries in the input stream
		while ((e = zi.getNextEntry()) != null) {
			// create file for the entry
			f = new File(destDir, e.getName().replace('/', File.separatorChar));
			// reject entries that resolve outside the destination directory
			String entryPath = f.getCanonicalPath();
			// Entries that resolve outside destDir throw. Files already written by earlier entries
			// stay. An entry naming destDir itself is allowed.
			if (!entryPath.startsWith(destPath) && !(entryPath + File.separator).equals(destPath)) {
				throw new IOException("zip entry is outside of the target directory: " + e.getName());
			}
			// make corresponding directory and continue if entry is a directory
			if (e.isDirectory()) {
				// Only the last level is created here. Missing parents are made later, when a file
				// entry needs them.
				f.mkdir();
				continue;
			}
			// make parent directory
			p = f.getParent();
			if (p != null) {
				pf = new File(p);
				if (!pf.exists()) pf.mkdirs();
			}
			// write the data to the file
			bob = new ByteOutputBuffer();
			// Each entry is held entirely in memory and then written with write(), which replaces
			// any existing file.
			b = new byte[1024];
			read = 0;
			while ((read = zi.read(b, 0, b.length)) > 0) bob.write(b, 0, read);
			write(f,bob.toByteArray());
		}
		zi.close();
	}


	/** 
	 * zip up a directory and all child directories/files within 
	 * to the OutputStream
	 *
	 * @param src The directory to zip up
	 * @param base The path to prepend to the file name(s) during the zipping process
	 * @param compress true if the zip file should be compressed, false if STORED
	 * @param output The OutputStream to which to write the zipped bytes
	 * @param filter [OPTIONAL] a FilenameFilter to restrict files and directories requested
	 */
	public static void zip(File src, String base, boolean compress, OutputStream output, FilenameFilter filter) throws IOException {
		// Entries are collected in the manifest and written together at the end. src itself gets
		// no entry; its children are named under base.
		ZipManifest manifest = new ZipManifest();
		// make sure src is a valid directory
		if (!src.exists()) throw new BasisIOException("BAC.0010.0057", BUNDLE);
		if (!src.isDirectory()) throw new BasisIOException("BAC.0010.0058", BUNDLE);
		// set up output file
		ZipOutputStream zo = new ZipOutputStream(output);
		// STORED entries must carry their size and CRC before writing, which is why zipAdd
		// computes both.
		if (compress) zo.setMethod(ZipOutputStream.DEFLATED);
		else zo.setMethod(ZipOutputStream.STORED);
		// zip up all children files and directories of src directory
		String[] list = src.list();
		if (list != null) for (int i=0; i<list.length; i++) zipAdd(new File(src.getAbsolutePath()+File.separator+list[i]), base, manifest, filter);
		// compress the bytes requested
		manifest.writeToZip(zo);
		// clean up
		zo.close();
	}

	/**
	 * The filter is given the parent directory and the name. Rejecting a directory skips its whole
	 * subtree. Example with base "pkg" on Windows: dir\a.txt becomes "pkg/dir/" and
	 * "pkg/dir/a.txt". With base null there is no prefix.
	 */
	private static void zipAdd(File file, String base, ZipManifest manifest, FilenameFilter filter) throws IOException {
		ZipManifestEntry me = new ZipManifestEntry();
		CRC32 crc = new CRC32();
		String name = file.getName();
		String parent = file.getParent();
		String bname = (base != null ? base + File.separator : "");
		if (filter != null && !filter.accept((parent != null ? new File(parent) : null), name)) return;
		ZipEntry ze;
		byte[] data;
		if (file.isDirectory()) {
			bname += name;
			String[] list = file.list();
			ze = new ZipEntry(bname.replace('\\', '/')+'/');
			ze.setSize(0);
			ze.setCrc(0);
			if (list != null) for (int i=0; i<list.length; i++) zipAdd(new File(file.getAbsolutePath()+File.separator+list[i]), bname, manifest, filter);
		} else {
			ze = new ZipEntry(bname.replace('\\', '/')+name);
			ze.setSize(file.length());
			FileInputStream fi = new FileInputStream(file);
			DataInputStream da = new DataInputStream(fi);
			// The whole file is read into memory and kept there until the manifest is written.
			data = new byte[(int)file.length()];
			da.readFully(data);
			fi.close();
			crc.update(data);
			ze.setCrc(crc.getValue());
			me.setData(data);
		}
		me.setEntry(ze);
		manifest.addEntry(me);
	}

}
