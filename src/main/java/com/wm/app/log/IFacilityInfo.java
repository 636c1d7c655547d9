package com.wm.app.log;

import java.util.ArrayList;

/**
 * What a log producer needs to know of a logging facility and of the product ids.
 */
public interface IFacilityInfo
{
	public int getFacilityCode();

	public String getLoggerId();

	/**
	 * Takes the facility code as an argument instead of using getFacilityCode().
	 */
	public String getLoggerId(int facility);

	public ArrayList<String> getISProductIDs();

	public ArrayList<String> getBasisComponentProductIDs();
}
