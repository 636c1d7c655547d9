package com.wm.util.tspace;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReservationAgent {

	static final String STORAGE_MAX_PROP = "watt.server.tspace.max";
	static final String STORAGE_LOCATION_PROP = "watt.server.tspace.location";
	static final String STORAGE_TIMETOLIVE_PROP = "watt.server.tspace.timeToLive";
	/**
	 * 52428800 = 50 * 1024 * 1024 bytes.
	 */
	static final long STORAGE_MAX_DEFAULT = 52428800L; // 50MB

	protected long storageMax = 0;
	protected long storageInUse = 0;
	protected int timeToLive = 0;
	/**
	 * Static, so shared by every agent instance and read directly by Reservation_FileImpl.
	 */
	protected static String storageLocation = null;
	
	
	public Hashtable reservationById = null;
	protected Object reservationLock = new Object();
	
	protected int entryId = 0;
	
	protected static boolean initialized = false;
	protected static ReservationAgent Singleton = null;

	// The JVM's agent; nothing else registers one.
	static { register(new ReservationAgent()); }
	
	
	/**
	 * Returns the agent registered when this class loads; null once its init has failed.
	 */
	public static synchronized ReservationAgent current() {
		if(Singleton == null) return null;
		try{
			Singleton.init();
		}catch(ReservationException e){
			Singleton = null;
		}
		return Singleton;
	}
	
	protected static boolean register(ReservationAgent agent) {
		if (Singleton == null) {
			Singleton = agent;
			try{
				Singleton.init();  // throws
			}catch(ReservationException e){
				Singleton = null;
				e.printStackTrace();
				return false;      // initialization failed
			}
			return true;
		}
		return false; 
	}
	
	
	protected ReservationAgent() {
		
		this.reservationById = new Hashtable();
		entryId = 1;
		
	}
	
	
	// JVM level initialization (on demand)
	protected synchronized void init() 
		throws ReservationException {
		
		// The flag is static, so only the first agent in the JVM runs this setup.
		if( initialized == true) return;
		
		storageLocation = System.getProperty (STORAGE_LOCATION_PROP);
		if( storageLocation == null || storageLocation.length() == 0 ) {
			// Default storage location is java.io.tmpdir
			storageLocation = System.getProperty ("java.io.tmpdir");
		}
		// NOTE: The path may contain escaped colons, e.g. "D\\:\\tmp\\"
		// instead of "D:\tmp\".  Fix that here...
		storageLocation = storageLocation.replaceAll("\\\\:",":");
		// Also replace \ with File.separatorChar if user used that instead.
		storageLocation = storageLocation.replace('\\', File.separatorChar);
		// After this step all separators are the platform one. Example: "D\\:\\tmp\\" becomes
		// "D:\tmp\" on Windows.
		storageLocation = storageLocation.replace('/', File.separatorChar);
		
		// Ensure trailing slash...
		if( File.separatorChar != 
		storageLocation.charAt (storageLocation.length()-1)) {
			// File names are appended straight onto this path, so it must end with a separator.
			storageLocation = storageLocation+File.separatorChar;
		}
		
		// Ensure that the parent directory exists...
		try {
			File parent = new File (storageLocation);
			if (parent.exists() == false) {
				// Create the directory...
				parent.mkdirs();
			}
		}
		catch( Exception e ) {
			throw new ReservationException(e);
		}
		
		// Maximum storage size in bytes.
		// Nulls are allowed, if no max is set in system props, we impose one anyway.
		String s = System.getProperty(STORAGE_MAX_PROP);
		if (s != null) {
			// Properties are always Strings, but will represent 'long' numbers
			// The string may have commas for readability
			try {
				// Parsed with the default locale, which allows grouping, so "52,428,800" reads as
				// 52428800.
				Number num = NumberFormat.getInstance().parse(s);
				this.storageMax = num.longValue();
			} catch (ParseException pe) {
				// Only possible exception
				this.storageMax = STORAGE_MAX_DEFAULT;
			}
		} else {
			this.storageMax = STORAGE_MAX_DEFAULT;
		}
		
		// Recover from a crash by releasing any left over reservations...
		Reservation_FileImpl.releaseAllResources();
		
		// time to live in milliseconds
		// Nulls are allowed, if no time to live is set in system props it stays 0
		s = System.getProperty(STORAGE_TIMETOLIVE_PROP);
		if (s != null) {
			// Properties are always Strings
			// The string may have commas for readability
			try {
				Number num = NumberFormat.getInstance().parse(s);
				// Milliseconds added to creation time for the expiry; 0 means expiry at creation.
				this.timeToLive = num.intValue();
			} catch (ParseException pe) {
				// Only possible exception
			}
		} 
		
		initialized = true;
		
	}
	
	
	/**
	* Create a new reservation.
	*
	* @param size Size of reservation, in bytes.
	*
	* @return Reservation object for using the reserved space.
	*
	* @exception InsufficientSpaceException if not enough space is
	*   available for the reservation.
	*/
	public Reservation createReservation (long size)
		throws ReservationException {
		
		// New reservations start with one reference.
		return createReservation( size, 1 );
	}
	
	
	// version that lets you control the reference count on initial creation
	protected Reservation createReservation (long size, int refCount)
		throws ReservationException {
		
		Reservation_FileImpl reservation = null;
		
		synchronized (reservationLock) {
			
			// Cleanup the hashtable a bit...
			removeObsolete();
			
			// If the reservation size requested can't fit in
			// the temp space...
			if (this.storageMax < (this.storageInUse + size)) {
				throw new InsufficientSpaceException();
			}
			
			reservation = new Reservation_FileImpl(
				size, 
				new Date(new Date().getTime() + this.timeToLive), 
				refCount);
				
			// Booked only after the reservation and its file are created, so a failed create
			// reserves nothing.
			this.storageInUse += size;
			this.reservationById.put (reservation.id, reservation);
			
		}
		
		return reservation;
	}
	
	
	/**
	* Get the Reservation object for the specified soft reference.
	*/
	public Reservation getReservation (String reservationId) {
		
		return
			(Reservation)reservationById.get(reservationId);
	}
	
	
	/** Get the reference count for a soft reference */
	public int getReservationRefCount ( String reservationId ) {
		try {
			BaseReservation res = (BaseReservation)reservationById.get( reservationId );
			// A missing id or a non-BaseReservation value yields 0.
			return res.getRefCount();
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 * Resize an existing reservation.
	 * 
	 * If the new size cannot fit into the allowed ReservationAgent.getStorageMax() total,
	 * the ReservationAgent removes the reservation and releases all its resources. A caller
	 * must be prepared for this (InsufficientSpaceException).
	 * 
	 * @param reservation Reservation to resize
	 * @param newSize New size (in bytes) that the reservation will need to accept.
	 * @throws ReservationException if there is not enough space available or other problem.
	 */
	public void resizeReservation( Reservation reservation, long newSize )
		throws ReservationException {
			
			if( reservation == null ) {
				throw new NullPointerException( "reservation" );
			}
			
			if( newSize <= 0 ) {
				throw new IllegalArgumentException( "size" );
			}
			
			synchronized (reservationLock) {
				String reservationId = ((BaseReservation)reservation).id;
				long originalSize = reservation.getReservationSize();
				
				// Make sure a new resize size can work with the current storage capacity.
				long required = (storageInUse - originalSize) + newSize;
				if (this.storageMax < required) {
					// remove all evidence of this reservation
					this.storageInUse -= originalSize;
					((Reservation_FileImpl)reservation).releaseResource();
					this.reservationById.remove( reservationId );
					
					throw new InsufficientSpaceException();
				}
				
				((BaseReservation)reservation).setReservationSize( newSize );
				this.storageInUse = (this.storageInUse - originalSize) + newSize;
			}
			
	}
	
	
	/** Explicit call to increment the reference count on a specific soft reference */
	public void addReference ( String reservationId  ) {
		
		synchronized( reservationLock ) {
			BaseReservation res = (BaseReservation)reservationById.get( reservationId );
			if ( res != null ) res.addReference();
		}
		
	}
	
	
	/** 
	 * Explicit call to decrement the reference count on a specific soft reference 
	 * 
	 * @return true if this soft reference's resources were fully released.
	 */
	public boolean removeReference ( String reservationId  ) {
		
		synchronized( reservationLock ) {
			BaseReservation res = (BaseReservation)reservationById.get( reservationId );
			if( res != null ) {
				
				res.removeReference();
				
				// If no more references remain, it could be removed from this
				// instance...
				boolean result = res.remove();
				if( result == true ) {
					this.reservationById.remove( reservationId );
					this.storageInUse -= res.reserved;
					return true;
				}
			}
			return false;  // not removed.
		}
		
	}
	
	
	
	/**
	* Remove any Reservations that are obsolete.
	* A Reservation is obsolete if it has reached its
	* expiration date and it has an empty reference count.
	*/
	public void removeObsolete () {
		
		synchronized (reservationLock) {
			
			// Hashtable enumerations do not fail fast, so removing entries while iterating is
			// allowed here.
			Enumeration e = this.reservationById.elements();
			
			while (e.hasMoreElements() == true) {
				BaseReservation res = (BaseReservation)e.nextElement();
				
				if (res.remove() == true) {
					this.reservationById.remove (res.id);
					this.storageInUse -= res.reserved;
				}
			}
		}
		
	}
	
	
	/**
	* Get the total used reservation size in bytes.
	*/
	public long getStorageInUse () {
		return this.storageInUse;
	}
	
	
	/**
	* Get the total reservation size in bytes.
	*/
	public long getStorageMax () {
		return this.storageMax;
	}
	
	/**
	* Get the current storage location.
	*/
	public String getStorageLocation () {
		return storageLocation;
	}
	
	
	/**
	* Get number of Reservation objects currently managed,
	* whether they are active or not.  A Reservation
	* becomes inactive after it has expired and its reference
	* count has decreased to zero.
	*/
	public int getReservationCount () {
		return this.reservationById.size();
	}
	
	
	
	/**
	* Whether the agent has been initialized.
	*/
	public boolean isInitialized () {
		return initialized;			
	}
	
	
	/**
	* Used to create identifiers for reservation base class.
	*/
	
	protected int getEntryID () {
		// Post-increment: the first id is 1, since the constructor sets entryId to 1.
		return this.entryId++;
	}	
}
