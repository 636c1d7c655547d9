package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;
import com.wm.util.BasisIOException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base class for image device groups.
 * <code>BlockDeviceGroup</code> provides accessors to the IBlockDevices 
 * underlying an extent zero file-system.  These methods abstract the 
 * underlying media (such as memory, file, etc) in order to provide access 
 * to database extents.
 */
public abstract class BlockDeviceGroup {
	private static final String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";
	protected Properties _prop;		/* configuration properties */
	protected FSData fs;

	private String _baseName;
	private DeviceEntry[] _devices;
	private Hashtable _devicesHt = new Hashtable();
	private IBlockDevice[] _iBlockDevices;
	private String[] _sortedExtents = new String[0];
	private int _nextDeviceIndex;
	private String _formatPattern = "0000000";
	private DecimalFormat _extentFormatter = new DecimalFormat(_formatPattern);
	
	/**
	 * Empty constructor for subclasses.
	 */
	public BlockDeviceGroup() {}

	/**
	 * Constructs a new <code>BlockDeviceGroup</code> instance.
	 * @param devGroup The device list on which the database will reside.
	 * @param baseName The database name for this group of file devices.
	 * @param readonly The flag to indicate read only access.
	 * @param prop The configuration properties.
	 * @exception IOException error occurs if one of the following conditions is encountered.
	 * <ul>
	 * <li>Cannot open one of the devices specified in the device list.
	 * <li>Cannot discover the extent list for one of the devices specified 
	 * in the device list.
	 * </ul>
	 */
	public BlockDeviceGroup(FSData fs, String devGroup, String baseName, boolean readonly, Properties prop) throws IOException {
		// The read-only flag becomes the "r" or "rw" mode string passed to every openExtent call
		// below.
		String mode = readonly ? "r" : "rw";
		this.fs = fs;

		// save configuration properties
		_prop = prop;
		_baseName = baseName;
		// discover the device extents
		StringTokenizer st = new StringTokenizer(devGroup, ";");
		_devices = new DeviceEntry[st.countTokens()];
		int i = 0;
		int numExtents = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			_devices[i] = new DeviceEntry(s);
			// numExtents sizes _sortedExtents, so it must count exactly the names getExtents
			// returns afterwards.
			numExtents += _devices[i].discoverExtents(_baseName, _prop);
			i++;
		}
		_sortedExtents = new String[numExtents];
		int seIndex = 0;
		for (i=0; i<_devices.length; i++) {
			String[] devExtents = _devices[i].getExtents();
			for (int j=0; j<devExtents.length; j++) {
				_sortedExtents[seIndex] = devExtents[j];
				seIndex++;
				// fill the devices hash table while we're at it
				_devicesHt.put(devExtents[j], _devices[i]);
			}
		}
		// Extent names end in a zero-padded seven-digit number, so a string sort gives numeric
		// order, e.g. base0000002 before base0000010.
		Arrays.sort(_sortedExtents);
		// open all extents of this database (in sequential order)
		_iBlockDevices = new IBlockDevice[_sortedExtents.length];
		DeviceEntry de = null;
		for (i=0; i<_iBlockDevices.length; i++) {
			// de ends up as the device holding the highest-numbered extent, which sets where
			// round-robin placement resumes.
			de = (DeviceEntry)_devicesHt.get(_sortedExtents[i]);
			_iBlockDevices[i] = openExtent(de.getDeviceName(), _sortedExtents[i], mode, 0, 0, _prop);
		}
		// With no extents de stays null and _nextDeviceIndex stays 0, so the first new extent goes
		// to the first device.
		if (de != null) {
			for (i=0; i<_devices.length; i++) {
				if (de == _devices[i]) {
					_nextDeviceIndex = i;
					break;
				}
			}
			// Advance past the device of the last extent, so the next created extent lands on the
			// following device.
			nextDevice();
		}
	}
	
	/**
	 * Returns the array of extent <code>IBlockDevice</code> instances.
	 * @return The array of extent <code>IBlockDevice</code> instances.
	 */
	public IBlockDevice[] getIBlockDevices() {
		return _iBlockDevices;
	}
	
	/**
	 * Returns the name of extent zero.
	 * @return The name of extent zero.<br>
	 * Null if the extent list is empty.
	 */
	public String getFirstExtent() {
		// Index 0 is the lowest-numbered extent because the list is kept sorted.
		return (_sortedExtents == null || _sortedExtents.length == 0) ? null : _sortedExtents[0];
	}
	
	/**
	 * Formats the extent name given the extent number.
	 * @param number The extent number for which to format a name.
	 * @return The name of the extent.
	 */
	public String formatExtentName(int number) {
		// For example, base "db" and number 12 give "db0000012"; numbers above seven digits give a
		// longer name that isExtent rejects.
		return _baseName + _extentFormatter.format(number);
	}

	/**
	 * Deletes all database extents.
	 * @exception IOException
	 */
	public void deleteExtents() throws IOException {
		// close all extents of this database
		for (int i=0; i<_iBlockDevices.length; i++) {
			try { _iBlockDevices[i].close(); } catch (Exception ex) {/*ignore*/}
		}		
		// remove all extents from each of the devices
		for (int i=0; i<_devices.length; i++) {
			String[] extents = _devices[i].getExtents();
			for (int j=0; j<extents.length; j++) {
				removeExtent(_devices[i].getDeviceName(), extents[j], _prop);
			}
			// Extents are cleared per device so a later createIBlockDevice starts numbering from
			// zero.
			_devices[i].resetExtents();
		}
		// reset the extents and device vectors
		_devicesHt = new Hashtable();
		_iBlockDevices = new IBlockDevice[0];
		_sortedExtents = new String[0];
	}

	/**
	 * Renames all database extents.
	 * @param dbName The original database name.
	 * @param newDbName The new database name.
	 * @exception IOException
	 */
	public void renameExtents(String dbName, String newDbName) throws IOException {
		String newExtentName;
		// Each new name swaps only the leading dbName characters, so every extent name must begin
		// with dbName.
		int oldDbNameLen = dbName.length();
		// close all extents of this database
		for (int i=0; i<_iBlockDevices.length; i++) {
			try { _iBlockDevices[i].close(); } catch (Exception ex) {/*ignore*/}
		}		
		// rename all extents from each of the devices
		for (int i=0; i<_devices.length; i++) {
			String[] extents = _devices[i].getExtents();
			for (int j=0; j<extents.length; j++) {
				newExtentName = new String(newDbName + extents[j].substring(oldDbNameLen));
				renameExtent(_devices[i].getDeviceName(), extents[j], newExtentName, _prop);
			}
		}
		// reset the extents and device vectors
		_devicesHt = new Hashtable();
		_iBlockDevices = new IBlockDevice[0];
		_sortedExtents = new String[0];
	}

	/**
	 * Splits the specified extent into the given number of parts.
	 * @param extentName The extent name of the database.
	 * @param regions The number of regions into which to split the extent.
	 * @return The array of <code>IBlockDevice</code> instances representing the split extent.
	 * @exception IOException
	 */
	public IBlockDevice[] splitExtent(String extentName, int regions) throws IOException {
		IBlockDevice[] splitIbd = new IBlockDevice[regions];
		long len, roff, rlen;
		// extentName must be known to this group; an unknown name gives a null de and a
		// NullPointerException before the lookup below.
		DeviceEntry de = (DeviceEntry)_devicesHt.get(extentName);
		String devName = de.getDeviceName();

		IBlockDevice ibd = null;
		for (int i=0; i<_sortedExtents.length; i++) {
			if (_sortedExtents[i].equals(extentName)) {
				ibd = _iBlockDevices[i];
				break;
			}
		}
		if (ibd == null) {
			throw new BasisIOException("BAF.0005.0092", BUNDLE, new String[] {extentName} );
		}
		len = ibd.getLength();
		// Integer division drops the remainder; a length of 10 split into 3 regions gives regions
		// of 3 bytes at offsets 0, 3 and 6.
		roff = 0; rlen = len / regions;
		for (int i=0; i<regions; i++) {
			splitIbd[i] = openExtent(devName, extentName, "rw", roff, rlen, _prop);
			roff += rlen;
		}
		// The whole-extent device is closed, but its slot in _iBlockDevices still holds the closed
		// instance.
		ibd.close();
		return splitIbd;
	}

	/**
	 * Creates the <code>IBlockDevice</code> instance for the next database extent.
	 * @param extentLength The length of the extent.
	 * @return The created <code>IBlockDevice</code> instance.
	 * @exception IOException
	 */
	public IBlockDevice createIBlockDevice(long extentLength) throws IOException {
		IBlockDevice ibd = null;
		// The new extent number equals the current count, so extents stay numbered 0..n-1 only
		// when none are missing.
		String extentName = formatExtentName(_sortedExtents.length);
		// Each device gets at most one try per call; a device that fails creation stays inactive
		// from then on.
		for (int i=0; i<_devices.length; i++) {
			if (!_devices[_nextDeviceIndex].isDeviceActive()) {
				nextDevice();
				continue;
			}
			try {
				ibd = createExtent(_devices[_nextDeviceIndex].getDeviceName(), extentName, extentLength, _prop);
				break;
			} catch (IOException ex) {
				_devices[_nextDeviceIndex].setDeviceActive(false);
				nextDevice();
			}
		}
		if (ibd == null) {
			// Thrown when every device is inactive or failed creation.
			throw new BasisIOException("BAF.0005.0093", BUNDLE);
		}
		IBlockDevice[] newIbd = new IBlockDevice[_iBlockDevices.length + 1];
		System.arraycopy(_iBlockDevices, 0, newIbd, 0, _iBlockDevices.length);
		newIbd[_iBlockDevices.length] = ibd;
		_iBlockDevices = newIbd;

		String[] newSortedExtents = new String[_sortedExtents.length + 1];
		System.arraycopy(_sortedExtents, 0, newSortedExtents, 0, _sortedExtents.length);
		newSortedExtents[_sortedExtents.length] = extentName;
		_sortedExtents = newSortedExtents;

		// The name is appended last, so _sortedExtents stays sorted as long as the new number is
		// the highest.
		_devicesHt.put(extentName, _devices[_nextDeviceIndex]);
		String[] devExtents = _devices[_nextDeviceIndex].getExtents();
		String [] newDeviceExtents = new String[devExtents.length+1];
		System.arraycopy(devExtents, 0, newDeviceExtents, 0, devExtents.length);
		newDeviceExtents[newDeviceExtents.length - 1] = extentName;
		_devices[_nextDeviceIndex].setExtents(newDeviceExtents);
		// Round-robin: the next extent goes to the next device in the list.
		nextDevice();
		return ibd;
	}

	/**
	 * Moves _nextDeviceIndex to the next device, wrapping to 0 after the last one.
	 */
	private void nextDevice() {
		if (++_nextDeviceIndex == _devices.length) {
			_nextDeviceIndex = 0;
		}
	}

	/*
	* If the provided extent name is a valid extent of this 
	* database then true is returned; otherwise false is returned.
	* @param extentName The name of the extent to validate.
	* @return True or false depending on whether the extent name is valid for this database.
	*/
	protected boolean isExtent(String extentName) {
		boolean match = false;
		if ((extentName != null) && extentName.startsWith(_baseName) &&
				(extentName.length() == (_baseName.length() + _formatPattern.length()))) {
			String extent = extentName.substring(_baseName.length());
			try {
				// DecimalFormat.parse may accept a leading numeric prefix, so this checks that a
				// number begins there, not that all seven characters are digits.
				_extentFormatter.parse(extent);
				match = true;
			} catch (ParseException ex) {
				// not a valid extent
			}
		}
		return match;
	}	

	/*
	* Return an array of extent names for the database whose 
	* extents are in the same paths as the provided extent.
	*/
	public abstract String[] locateExtents(String deviceName, String baseName, Properties prop);

	/*
	* Opens the provided extent name with the provided mode flag.
	*/
	public abstract IBlockDevice openExtent(String deviceName, String extentName, String mode,
		long offset, long length, Properties prop) throws IOException;

	/*
	* Creates the provided extent name.
	*/
	public abstract IBlockDevice createExtent(String deviceName, String extentName, long extentLength, Properties prop) 
	throws IOException;

	/*
	* Delete the provided extent name.
	*/
	public abstract void removeExtent(String deviceName, String extentName, Properties prop) throws IOException;

	/*
	* Rename the provided extent name.
	*/
	public abstract void renameExtent(String deviceName, String extentName, String newExtentName, Properties prop) 
	throws IOException;


	/**
	 * Records a device name, the extent names found or created on it, and whether new extents may
	 * be placed on it.
	 */
	public class DeviceEntry {
		private String _deviceName;
		private String[] _extents = new String[0];
		private boolean _deviceActive = true;
		public DeviceEntry(String deviceName) {
			_deviceName = deviceName;
		}
		protected String getDeviceName() {
			return _deviceName;
		}
		protected boolean isDeviceActive() {
			return _deviceActive;
		}
		protected void setDeviceActive(boolean act) {
			_deviceActive = act;
		}
		protected String[] getExtents() {
			return _extents;
		}
		protected void setExtents(String[] extents) {
			_extents = extents;
		}
		protected void resetExtents() {
			_extents = new String[0];
		}		
		protected int discoverExtents(String baseName, Properties prop) {
			_extents = locateExtents(_deviceName, baseName, prop);
			// A null result from locateExtents is stored as an empty list, so getExtents never
			// returns null after discovery.
			if (_extents == null) {
				_extents = new String[0];
			}
			return (_extents == null) ? 0 : _extents.length;
		}
	}
}
