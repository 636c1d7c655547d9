package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

/**
 * Base for tracked temp-space reservations: size, bytes in use, reference count and expiry.
 */
abstract public class BaseReservation implements Reservation {
	
	protected String id;
	protected long reserved;
	protected long inUse;
	protected int refCount;
	protected Date expiration;
	
	
	protected BaseReservation( long size, Date expirationDate, int startingRefCount)
		throws ReservationInitException {
		
		this.refCount = startingRefCount;
		// The id comes from the agent's counter, so an agent must be registered before any
		// reservation is built.
		this.id = Integer.toString (ReservationAgent.current().getEntryID());
		this.reserved = size;	// space reserved in bytes.
		this.expiration = expirationDate;
			
	}
	
	
	// Get reference count for this reservation.
	public int getRefCount() {
		return this.refCount;
	}
	
	
	
	/**
	* Get the soft reference for the reservation.
	*
	* @return Soft reference for reservation.
	*/
	public String getSoftReference () {
		return this.id;
	}
	
	
	/**
	* Get the reservation size, in bytes.
	*/
	public long getReservationSize () {
		return this.reserved;
	}
	
	
	protected void setReservationSize( long size )
		throws ReservationException {
		this.reserved = size;
		// The new size is kept even when the check fails.
		if( inUse > reserved ) {
			throw new InsufficientSpaceException();
		}
	}
	
	
	/**
	* Get the used reservation size, in bytes.
	*/
	public long getUsed () {
		return this.inUse;
	}
	
	
	/**
	* Get an InputStream for reading content from the reserved
	* resource.
	*
	* @return InputStream for reading content.
	*/
	abstract public InputStream getInputStream () throws IOException;
	
	abstract public OutputStream getOutputStream () throws IOException;
	
	
	/**
	* Get a URL that represents the resource where the Reservation is
	* being used.  Not all Reservations can return a URL, if they
	* cannot, they should throw an UnsupportedOperationException.
	*
	* @return URL where Reservation is being used.
	*/
	abstract public URL getLocation () 
		throws UnsupportedOperationException;
	
	
	// Add a new reference
	protected void addReference() {
		this.refCount++;
	}
	
	
	// Remove a reference.
	protected void removeReference() {
		this.refCount--;
	}
	
	
	// Release the reservation's resource if its reference count is zero
	// and it is beyond its expiration date (or has none).
	protected boolean remove() {
		
		// Check reference count
		if (this.refCount > 0) return false;
		
		// Passed first check, check expiration...
		Date now = new Date();
		// A null expiration means it may be released as soon as the count hits zero.
		if( this.expiration != null  ) {
			if( this.expiration.before(now) == false) {
				// Not yet expired.
				return false;
			}
		} 

		// Passed both checks, remove the resource
		return releaseResource(); 
	}
	
	
	abstract protected boolean releaseResource() 
		throws UnsupportedOperationException;
		
	
	// Restore usage and size from an IData produced by getIDataUtil,
	// returning the nested "data" IData for the subclass to read.
	protected IData setIDataUtil (IData idata) {
		
		// Returns an empty IData when there is no "data" entry, leaving fields unchanged.
		IData data = (IData)ValuesEmulator.get (idata, "data");
		
		if (data == null) return IDataFactory.create();
		
		IDataCursor cursor = data.getCursor();
		
		if (cursor.first("inUse")) {
			// Values are stored as strings by getIDataUtil and parsed back here.
			this.inUse = Long.parseLong ((String)cursor.getValue());
		}
		
		try {
			if (cursor.first("reserved")) {
				setReservationSize (Long.parseLong ((String)cursor.getValue()));
			}
		} catch (ReservationException re) {
			throw new IllegalStateException (re.getLocalizedMessage());
		}
		
		// A restored reservation gets a new id and a zero reference count; it is not added to the
		// agent's table here.
		this.id = Integer.toString (ReservationAgent.current().getEntryID());

		refCount = 0;
		
		cursor.destroy();
		
		return data;
	}
	
	protected IData getIDataUtil (IData data) {

		// Setup the reservation IData
		IData idata = IDataFactory.create(1);
		IDataCursor cursor = data.getCursor();
		
		// Adds entries to the caller's IData, then wraps it under "data" in a new IData.
		cursor.insertAfter ("inUse", Long.toString(this.inUse));
		cursor.insertAfter ("reserved", Long.toString(this.reserved));
		
		ValuesEmulator.put (idata, "data", data);
		
		return idata;
	}
	
}
