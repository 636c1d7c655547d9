package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Instance helpers that list directory trees and zip them; copying, backup and removal delegate to
 * Files.
 */
public class FileUtil {
	
	/**
	 * Stays false unless the static probe below runs to completion. It is also left false when the
	 * probe name is already taken or any error occurs.
	 */
	public static boolean isFileSystemCaseSensitive = false;
	public static final String WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN="watt.server.createPackage.ignorePattern";
	
	static {
		RandomAccessFile raf = null;
		String time;
		String testFile;
		File temp;
		File caseTest;
		try {			
			time = String.valueOf(System.currentTimeMillis());
			// The probe name uses the last three digits of the clock, so a time ending in 427
			// gives "btwob427.tst" in the current working directory.
			testFile = "btwob" + time.substring(time.length()-3) + ".tst";
			temp = new File(testFile);
			if(!temp.exists()) {
			  raf = new RandomAccessFile(testFile, "rw");
			  caseTest = new File(testFile.toUpperCase());
			  // If the upper-cased name finds the file just created, the file system folds case
			  // and the flag becomes false; otherwise it becomes true.
			  isFileSystemCaseSensitive = !caseTest.exists();
			  raf.close();
			  temp.delete();
			  raf = null;
			  temp = null;
			  caseTest = null;
			}
			testFile = null;
			time = null;
		} catch(Exception e) {			
		} finally {
			// Only reached with an open file when an exception came between opening it and the
			// normal close above.
			if(raf != null) {
				try {
					raf.close();
				} catch(IOException iox) {
				}
				raf = null;
			}
		}
	}
	
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo, FilenameFilter dirFilter, File dir) {
		return ( getDirectoryContents(h, pathinfo,dirFilter, dir, false ));
	}
	
	public Hashtable getDirectoryContents(File dir, FilenameFilter filter) {
		return getDirectoryContents(null,null, filter, dir); 
	}
	
	public Hashtable getDirectoryContents(File dir) {
		return getDirectoryContents(null, null, dir);
	}
	
	/**
	 * Builds a map from a "/"-joined relative directory path to that directory's entries. The top
	 * call, with h null, files the root's entries under "", or under pathinfo if one was given. A
	 * child "a" goes under "a", and its child "b" under "a/b".
	 */
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo, FilenameFilter dirFilter,File dir, boolean useFilterForChild) {
		
		if(h == null)
			h = new Hashtable( 11);
		else if(pathinfo == null)
			pathinfo = dir.getName();
		else
			pathinfo = Strings.cat(pathinfo, "/", dir.getName());

		String[] files;
		List wrklst = new List();
		
		File infile;
		int i;
		
		if(dirFilter == null)
			files = dir.list();
		else
			files = dir.list(dirFilter);
		
		// A directory that is empty or cannot be listed adds no key, so it shows up only as an
		// entry in its parent's array.
		if(files == null || files.length <= 0) return h;
		for(i=0; i<files.length; i++) {
			infile = new File(dir, files[i]);
			wrklst.addElement(infile);
			
			// Anything that is not a regular file is treated as a directory and descended into.
			if(!infile.isFile()) {
				// Without useFilterForChild the filter applies only to the top directory, and
				// everything below it is listed unfiltered.
				if(useFilterForChild) getDirectoryContents(h, pathinfo, dirFilter, infile, useFilterForChild);
				else getDirectoryContents(h, pathinfo, infile);
			} 
		}
		
		if(!wrklst.isEmpty()) {
			File[] items = new File[wrklst.size()];
			wrklst.copyInto(items);
			if(pathinfo == null) pathinfo = "";
			h.put(pathinfo, items);
		}
		
		return h;
	}
	
	public Hashtable getDirectoryContents(Hashtable h, String pathinfo, File dir) {
		return getDirectoryContents( h, pathinfo, null, dir);
	}
	
	public byte[] createZipByteArray( File dir) throws IOException {
		return createZipByteArray( dir, null, null);
	}
	
	/**
	 * Patterns come from the config property when it is non-blank, otherwise from defaultPattern.
	 * They are split on ";", and each is a regular expression that must match the whole name. A
	 * null default with no property yields no patterns, so every name is accepted.
	 */
	private FilenameFilter getCommonIgnorePatternFilter(String defaultPattern) {
	  
	  String ignoreFilePattern = Config.getProperty(WATT_SERVER_CREATEPACKAGE_IGNOREPATTERN);
	  if(ignoreFilePattern == null || ignoreFilePattern.trim().length()==0) {
	  	ignoreFilePattern = (defaultPattern!=null) ? defaultPattern:"";
	  }
	  
	  StringTokenizer tokensList = new StringTokenizer(ignoreFilePattern,";");
	  final ArrayList tokens = new ArrayList();
	  while(tokensList.hasMoreTokens()) {
	  	tokens.add(tokensList.nextToken());
	  }
	  
	  FilenameFilter ignoreFilter = new FilenameFilter(){
		  public boolean accept(File dir, String name) {
		  	  int i;
			  String thisPattern;
		  	  boolean accept = true;
			  for(i=0;i<tokens.size();i++) {
			  	  thisPattern = (String)tokens.get(i);
			  	  // As a regex, ".svn" also matches names such as "xsvn", since "." stands for any
			  	  // character.
			  	  if (name.matches(thisPattern)) {
			  	  	accept = false; 
			  	  	break;
			  	  }
			  }
			  return accept;
		  }
	  };
	  return ignoreFilter;
	}
	
	
	// the file list specified in String[] filter should be in this format
	// search.srt
	public byte[] createZipByteArray( File dir, String filteropt, String[] filter) throws IOException {		
		
		int i, j;
		boolean include = false;
		boolean includeall = true;
		File[] files;
		String zeid;
		
		if ( filteropt != null && filteropt.equalsIgnoreCase("include") ) {
			include = true;
			includeall = false;
		}
		else if ( filteropt != null && filteropt.equalsIgnoreCase("exclude") ) {
			includeall = false;
		}

		FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);
		Hashtable ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
		
		// An empty or unlistable dir gives null rather than an empty archive.
		if(ziplist == null || ziplist.isEmpty()) return null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();		
		ZipOutputStream zos = new ZipOutputStream(bos);
		ZipEntry ze;
		byte[] filedata;
		boolean addFile;
		
		// Entries follow the Hashtable's key order, so a directory's entry and its contents are
		// not guaranteed to be written in tree order.
		for(Enumeration en = ziplist.keys(); en.hasMoreElements(); ) {
			String pathinfo = (String)en.nextElement();
			files = (File[])ziplist.get(pathinfo);
			for(i=0; i<files.length; i++) {
				addFile = true;
				if(pathinfo.equals("")) {
					if( !files[i].isDirectory() ) { /* it is file */
						zeid = files[i].getName();
					} else { /* it is dir */
						zeid = files[i].getName()+"/";
					}
				}
				else {
					if(!files[i].isDirectory()) {
						zeid = pathinfo + "/" + files[i].getName();
					} 
					else {
						zeid = pathinfo + "/" + files[i].getName() + "/";
					}
				}
				if ( !includeall && filter != null ) {
					boolean hit = false;

					for( j=0; j<filter.length; j++ ) {
						if ( zeid.equalsIgnoreCase(filter[j]) ) {
							hit = true;
							break;
						}
					}

					if ( hit && include ) addFile = true;
					else if ( hit && !include ) addFile = false;
					else if ( !hit && include ) addFile = false;
					else if ( !hit && !include ) addFile = true;
				}
				if ( addFile ) {
						ze = new ZipEntry(zeid);
						zos.putNextEntry(ze);
	
						if(!files[i].isDirectory()) {
							filedata = readFile(files[i]);
							zos.write(filedata, 0, filedata.length);
						}
	
						zos.closeEntry();
				}
			}
		}
		
		zos.close();
		bos.close();
		
		// Taken only after zos.close(), which writes the central directory; bytes taken earlier
		// would not form a complete archive.
		return bos.toByteArray();
	}

	public void createZip( File dir, String filteropt, String[] filter, File dest) throws IOException {
	  	  createZip(dir,filteropt,filter,dest,null);
	}
	
	// the file list specified in String[] filter should be in this format
	// search.srt
	public void createZip( File dir, String filteropt, String[] filter, File dest, java.util.List<String> includeDirs) throws IOException {
			
		int i, j;
		boolean include = false;
		boolean includeall = true;
		File[] files;
		String zeid;

		if ( filteropt != null && filteropt.equalsIgnoreCase("include") ) {
			include = true;
			includeall = false;
		}
		else if ( filteropt != null && filteropt.equalsIgnoreCase("exclude") ) {
			includeall = false;
		}else if(filteropt != null && filteropt.equalsIgnoreCase("includeall")){
			includeall = true;
		}
		
		
		Hashtable ziplist =null;
		if(includeDirs == null){
			FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(null);
			ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
		}else{
		  	  final java.util.List<String> finalIncludeDirs = includeDirs;
		  	  FilenameFilter dirFilter = new FilenameFilter(){

				  public boolean accept(File d, String name) {
				  	  File dir = new File(d,name);
					  if(dir.isDirectory()){
					  	return finalIncludeDirs.contains(name);
					  }else{
					    //file we want to accept all
					  	return true;
					  }
				  }
				  
			  };
			  ziplist = getDirectoryContents(dir, dirFilter);
		}
		
		// Nothing to zip means dest is neither created nor truncated.
		if(ziplist == null || ziplist.isEmpty()) return ;
		
		FileOutputStream fos = new FileOutputStream(dest);
		ZipOutputStream zos = new ZipOutputStream(fos);
		ZipEntry ze;
		FileInputStream fis;
		boolean addFile;
		
		for(Enumeration en = ziplist.keys(); en.hasMoreElements(); ) {
			String pathinfo = (String)en.nextElement();
			files = (File[])ziplist.get(pathinfo);
			for(i=0; i<files.length; i++) {
				addFile = true;

				if(pathinfo.equals("")) {
					if( !files[i].isDirectory() ) { /* it is file */
						zeid = files[i].getName();
					} else { /* it is dir */
						zeid = files[i].getName()+"/";
					}
				}
				else {
					if( !files[i].isDirectory() ) {
						zeid = pathinfo + "/" + files[i].getName();
					} else {
						zeid = pathinfo + "/" + files[i].getName() + "/";
					}
				}
				if ( !includeall && filter != null ) {
					boolean hit = false;

					for( j=0; j<filter.length; j++ ) {
						if ( zeid.equalsIgnoreCase(filter[j]) ) {
							hit = true;
							break;
						}
					}

					if ( hit && include ) addFile = true;
					else if ( hit && !include ) addFile = false;
					else if ( !hit && include ) addFile = false;
					else if ( !hit && !include ) addFile = true;
				}
				if ( addFile ) {
					ze = new ZipEntry(zeid);
					zos.putNextEntry(ze);

					if( !files[i].isDirectory() ) { /* it is not a directory */
						fis = new FileInputStream(files[i]);

						int read = 0;
						byte[] b = new byte[4096];
						while((read = fis.read(b, 0, b.length)) > 0) {
							zos.write(b, 0, read);
						}
						fis.close();
					}
					zos.closeEntry();
				}
			}
		}

		fos.flush();
        // Closing the zip stream writes the central directory and closes fos as well.
        zos.close();
		fos.close();

	}

	/** Create a temporary zip under the specified location. It's up to the client 
	 * to take an appropriate action to remove the temporary file.
	 * 
	 * @param dir a directory to zip
	 * @param filteropt
	 * @param filter
	 * @param includeDirs
	 * @param temporaryFolderForStoringZipFile indicates where to store a temporary zip file. 
	 * Passing null forces the use of system's temporary folder
	 * @return the closed TemporaryOutputStream whose file, located under java.io.tmpdir
	 * or the specified location, holds the zip
	 * 
	 * @throws IOException
	 */
	public TemporaryOutputStream createZipStream( File dir, String filteropt, String[] filter, java.util.List<String> includeDirs, File temporaryFolderForStoringZipFile) throws IOException {
		int i, j;
		boolean include = false;
		boolean includeall = true;
		File[] files;
		String zeid;
		ZipEntry ze;
		FileInputStream fis;
		boolean addFile;
		
		ZipOutputStream zos = null;
		// The temporary file is created before any listing, so it exists even when nothing gets
		// zipped.
		TemporaryOutputStream tos = TemporaryOutputStream.create(temporaryFolderForStoringZipFile);
		try {
			if ( filteropt != null && filteropt.equalsIgnoreCase("include") ) {
				include = true;
				includeall = false;
			}
			else if ( filteropt != null && filteropt.equalsIgnoreCase("exclude") ) {
				includeall = false;
			}else if(filteropt != null && filteropt.equalsIgnoreCase("includeall")){
				includeall = true;
			}
			
			Hashtable ziplist =null;
			if(includeDirs == null){
				// Here a missing config property falls back to ignoring ".svn", unlike createZip.
				FilenameFilter ignoreFilter = getCommonIgnorePatternFilter(".svn");
				ziplist = getDirectoryContents(null, null, ignoreFilter, dir, true);
			}else{
			  	  final java.util.List<String> finalIncludeDirs = includeDirs;
			  	  FilenameFilter dirFilter = new FilenameFilter(){
	
					  public boolean accept(File d, String name) {
					  	  File dir = new File(d,name);
						  if(dir.isDirectory()){
						  	return finalIncludeDirs.contains(name);
						  }else{
						    //file we want to accept all
						  	return true;
						  }
					  }
					  
				  };
				  ziplist = getDirectoryContents(dir, dirFilter);
			}
			
			
			// With nothing to zip, the caller gets a closed stream over an empty file, which is
			// not a zip archive.
			if(ziplist == null || ziplist.isEmpty()) return tos;
	
			zos = new ZipOutputStream(tos);
			for(Enumeration en = ziplist.keys(); en.hasMoreElements(); ) {
				String pathinfo = (String)en.nextElement();
				files = (File[])ziplist.get(pathinfo);
				for(i=0; i<files.length; i++) {
					addFile = true;
	
					if(pathinfo.equals("")) {
						if( !files[i].isDirectory() ) { /* it is file */
							zeid = files[i].getName();
						} else { /* it is dir */
							zeid = files[i].getName()+"/";
						}
					}
					else {
						if( !files[i].isDirectory() ) {
							zeid = pathinfo + "/" + files[i].getName();
						} else {
							zeid = pathinfo + "/" + files[i].getName() + "/";
						}
					}
					if ( !includeall && filter != null ) {
						boolean hit = false;
	
						for( j=0; j<filter.length; j++ ) {
							if ( zeid.equalsIgnoreCase(filter[j]) ) {
								hit = true;
								break;
							}
						}
	
						if ( hit && include ) addFile = true;
						else if ( hit && !include ) addFile = false;
						else if ( !hit && include ) addFile = false;
						else if ( !hit && !include ) addFile = true;
					}
					if ( addFile ) {
						ze = new ZipEntry(zeid);
						zos.putNextEntry(ze);
	
						if( !files[i].isDirectory() ) { /* it is not a directory */
							fis = new FileInputStream(files[i]);
	
							int read = 0;
							byte[] b = new byte[4096];
							while((read = fis.read(b, 0, b.length)) > 0) {
								zos.write(b, 0, read);
							}
							fis.close();
						}
						zos.closeEntry();
					}
				}
			}
		} finally {
			// Runs on success and failure alike. Closing zos also closes tos, and the second close
			// has no further effect. On failure the exception propagates and the file remains
			// until JVM exit through deleteOnExit.
			if (zos!=null) {
				zos.flush();
				zos.close();
			}
			if (tos!=null) {
				tos.close();
			}
		}
		return tos;
	}
	
	
	public byte[] readBytes(InputStream is, long size) throws IOException {
		return ( Streams.readBytes(is, size));
	}

	public byte[] readFile(File f) throws IOException {
		return ( Files.readFully (f));
	}

	public void writeFile(File f, byte[] data) throws IOException {
		Files.write(f, data);
	}
	
	/**
	 * Copy files or dir. If copying dir then dest should have same
	 * dir name as in src. Also any contents under src would be copied
	 * including any sub-directories.
	 *
	 * @param src
	 * @param dst
	 * @return true if copied ok, else false
	 * @throws IOException
	 */
	public static boolean copyTo(File src, File dst) throws IOException {
		return Files.copy(src, dst);
	}
	
	/**
	 * Backup file at destination
	 * 
	 * @param trg the file to backup
	 * @throws IOException
	 */
	public static void backup(File trg) throws IOException {
		Files.backup(trg);
	}

	/**
	 * Recursive dir remover
	 * 
	 * @param d
	 * @return true if all dirs/files deleted, else false
	 * @throws IOException
	 */
	public static boolean rmDir(File d) throws IOException {
		return Files.rmrf(d);
	}

	/**
	 * Recursive dir remover
	 *
	 * @param d dir to start remove
	 * @param deldirs if true then remove the contents of d recursively
	 * before d itself, else only try to delete d.
	 * @return true if d was deleted, else false
	 * @throws IOException
	 */
	public static boolean rmDir(File d, boolean deldirs) throws IOException {
		// Returns only whether d itself was deleted; failures on its contents are not reported.
		if(d == null) return (false);
		if(!deldirs) return (d.delete());		
		String[] l = d.list();
		if(l != null) {
			for(int i=0; i<l.length; i++) {
				// Recurses on every child. For a plain file list() gives null, so the call just
				// deletes it.
				rmDir(new File(d, l[i]), deldirs);
			}
		}
		return (d.delete());
	}

	/**
	 * FileOutputStream backed by a temporary file that is removed as soon as
	 * the InputStream obtained from it is closed
	 */
	public static class TemporaryOutputStream extends FileOutputStream {
		private File temporaryFile = null;
		
		/**
		 * A null folder puts the file under java.io.tmpdir. The name starts with "_IS_" and, with
		 * a null suffix, ends in ".tmp".
		 */
		public static final TemporaryOutputStream create(File temporaryFolder) throws IOException {
			//temporaryFolder may not exist so
			if (temporaryFolder!=null && !temporaryFolder.exists()) {
				 //create an entire directory tree 
				 //as "createTempFile" does not do that 
				temporaryFolder.mkdirs();
			}
			//create a temporary file
			File tempFile = File.createTempFile("_IS_", null, temporaryFolder);
			//delete it on exit in case it is never collected
			tempFile.deleteOnExit();
			return new TemporaryOutputStream(tempFile);
		}
			
		/**
	 	 * Create a FileOutputStream whose file is removed as soon as
	 	 * the stream returned by getInputStream() is closed.
	 	 * @throws FileNotFoundException 
	 	 */
		public TemporaryOutputStream(File temporaryFile) throws FileNotFoundException  {
			super(temporaryFile);
			this.temporaryFile = temporaryFile;
		}

		/**
		 * Flush and close this outputStream and get an inputStream on the temporary file. Upon close of the
		 * inputStream, the temporary file is deleted, as well as its containing folder if it is left empty.
		 *  
		 */
		public InputStream getInputStream() throws IOException {
			// Closing first puts every written byte on disk before reading, and nothing more can
			// be written through this stream.
			super.flush();
			super.close();
			return new FileInputStream(this.temporaryFile) {
				public void close() throws IOException {
					super.close();
					// The exists check makes a repeated close do nothing beyond closing the
					// stream.
					if (temporaryFile.exists()) {
						//If for any reason the file has not yet been deleted, do it here.
						temporaryFile.delete();
						//delete the containing folder if necessary
						File parentFile = temporaryFile.getParentFile();
						String[] children = parentFile.list();
						if (children==null || children.length ==0) {
							// Only the immediate parent is removed when left empty; higher folders
							// made by mkdirs in create() remain.
							parentFile.delete();
						}
					}
				}
			};
		}
	}
}
