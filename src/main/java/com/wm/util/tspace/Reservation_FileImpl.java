/*
 * Stores a Reservation's content in one file under the agent's storage location, named from the
 * reservation id. The constructor creates the file and keeps an output stream open to it.
 * getOutputStream reuses or reopens that stream, and getInputStream reads the file afresh.
 * releaseResource closes the stream and deletes the file, and the static releaseAllResources
 * deletes every matching file in the directory. IDataCodable state is saved and restored through
 * BaseReservation's IData helpers.
 */
package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class Reservation_FileImpl 
		extends BaseReservation
		implements IDataCodable {

	/*
	* Reservation_FileImpl is a file-backed implementation of a
	* Reservation.  Reservations created by the ReservationAgent are of type
	* Reservation_FileImpl.  You cannot instantiate a Reservation_FileImpl
	* except by creating a reservation through the ReservationAgent
	* interface.
	*/
	
	
	static final String FILENAME_PREFIX = "DocRes";
	static final String FILENAME_SUFFIX = ".dat";
	
	protected String filename;
	protected OutputStream ostream = null;
	
	
	protected Reservation_FileImpl(
		long size, 
		Date expirationDate, 
		int startingRefCount) 
		
		throws ReservationInitException {
		
		super( size, expirationDate, startingRefCount );
		
		// Runs the agent's init so that storageLocation is set, with a trailing separator, before
		// it is read.
		ReservationAgent.current();
		String stloc = ReservationAgent.storageLocation;
		// For example, id "7" gives "<location>7DocRes.dat".
		this.filename =
			stloc + this.id + FILENAME_PREFIX + FILENAME_SUFFIX;
		
		try {
			File location = new File (this.filename);
			if( location.exists()) {
				throw new ReservationInitException("File already exists");
			}
			// Creating the stream here creates the file, and the stream is kept for
			// getOutputStream.
			this.ostream = new FileOutputStream (location);
		} catch (IOException ioe) {
			throw new ReservationInitException(ioe);
		}
	}
	
	
	public InputStream getInputStream () throws IOException {
		return new ReservationInputStream (new FileInputStream(this.filename), this);
	}
	
	
	public OutputStream getOutputStream () throws IOException {
		if (ostream == null) {
			File location = new File (this.filename);
			// When ostream is null, as after releaseResource or setIData, an existing file is
			// reopened in append mode so earlier content is kept.
			if (location.exists() == true) {
				ostream = new FileOutputStream (this.filename, true);
			} else {
				ostream = new FileOutputStream (location);
			}
		}
		return new ReservationOutputStream(ostream, this);
	}
	

	public URL getLocation () throws UnsupportedOperationException {
		URL loc = null;
		File location = new File (this.filename);

		// A missing file yields null, not an exception.
		if( location.exists()) {
			try {
				loc = location.toURL();
			} catch (MalformedURLException mue) {
				throw new UnsupportedOperationException(
					mue.getLocalizedMessage());
			}
		}
		
		return loc;
	}
	
	
	public boolean releaseResource() {

		if (this.ostream != null) {
			try {
				ostream.close();
				ostream = null;
			} catch (IOException ioe) { }
		}
			
		try {
			File location = new File (this.filename);
			
			// An already missing file counts as released.
			if( location.exists() == false) return true;
			
			boolean deletion = location.delete();
			if( deletion == true ) return deletion;
			
			// Streams that were not explicitly closed may keep the file
			// open until garbage-collected, so run GC and try again.
			System.gc();
			deletion = location.delete();
			return deletion;
		} catch (Throwable t) {
			return false;
		}
	}
	

	protected static void releaseAllResources() {
		String s = ReservationAgent.Singleton.getStorageLocation();
		if( s == null ) return;
		
		try {
			File parent = new File(s);
			File[] list = parent.listFiles();
			if (list == null || list.length == 0) return;
			
			for (int i=0; i<list.length; i++) {
				if (list[i].isFile()) {
					String name = list[i].getName();
					// The name uses contains rather than startsWith because the id comes before
					// the prefix.
					if (name.contains (FILENAME_PREFIX) &&
						name.endsWith (FILENAME_SUFFIX)) {
						
						list[i].delete();
					}
				}
			}
		} catch (Exception ioe) { 
			// ignore
		}
	}
	
			
	public String toString() {
		return this.id;
	}
	

	/**
	* IDataCodable interface methods.
	*/
    public void setIData (IData idata) {
		// This restores inUse and reserved, assigns a fresh id and resets refCount to zero. The
		// filename keeps its saved value.
		IData data = this.setIDataUtil (idata);
		
		this.filename = ValuesEmulator.getString (data, "filename");		
	}
	
	
    public IData getIData () {
		
		IData data = IDataFactory.create();
		
		ValuesEmulator.put (data, "filename", this.filename);
		
		// The helper adds inUse and reserved to this IData and nests it under "data".
		return this.getIDataUtil (data);
	}
	
}
