package com.wm.control;

/**
 * A controlled resource that also reports and takes its bounds, its step size
 * and its state.
 */
public interface IControlObject extends IControl
{
	public int getActive() throws ControlException;

	public int getMax() throws ControlException;

	public int getMin() throws ControlException;

	/**
	 * Returns the units that stepUp() and stepDown() move by.
	 */
	public int getStepSize() throws ControlException;

	public boolean isActive() throws ControlException;

	/**
	 * True after suspend and until resume.
	 */
	public boolean isSuspended() throws ControlException;

	public void setMax(int max) throws ControlException;

	public void setMin(int min) throws ControlException;

	public void setPriority(int priority) throws ControlException;

	/**
	 * Sets the units that stepUp() and stepDown() move by.
	 */
	public void setStepSize(int size) throws ControlException;

	/**
	 * Sets the capacity to the given value.
	 */
	public void stepTo(int value) throws ControlException;
}
