package com.wm.util.tspace;

import com.wm.util.resources.UtilExceptionBundle;

import java.util.ResourceBundle;

/**
 * The temp space has not room enough for the reservation, or a reservation for the data
 * written to it.
 */
public class InsufficientSpaceException extends ReservationException {

	/**
	 * The message comes from the same bundle key that ReservationOutputStream uses when a write
	 * passes the reserved size.
	 */
	public InsufficientSpaceException() {
		super(ResourceBundle.getBundle(UtilExceptionBundle.class.getName())
				.getString(UtilExceptionBundle.RESV_DATAINUSE_GT_DATARESERVED));
	}
}
