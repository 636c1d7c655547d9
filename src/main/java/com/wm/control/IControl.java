package com.wm.control;

/**
 * A resource whose capacity can be stepped up and down, and that can be
 * suspended, resumed and reset to its starting state.
 */
public interface IControl
{
	/**
	 * Raises the capacity by one step.
	 */
	public void stepUp() throws ControlException;

	/**
	 * Raises the capacity by the given units.
	 */
	public void stepUp(int units) throws ControlException;

	/**
	 * Lowers the capacity by one step.
	 */
	public void stepDown() throws ControlException;

	/**
	 * Lowers the capacity by the given units.
	 */
	public void stepDown(int units) throws ControlException;

	/**
	 * Enters the suspended state that IControlObject.isSuspended reports.
	 */
	public void suspend() throws ControlException;

	/**
	 * Leaves the suspended state.
	 */
	public void resume() throws ControlException;

	/**
	 * Restores the capacity the resource started with.
	 */
	public void reset() throws ControlException;

	/**
	 * Returns the priority, as set by IControlObject.setPriority.
	 */
	public int getPriority() throws ControlException;

	/**
	 * Returns the name of the resource.
	 */
	public String getIdentity() throws ControlException;
}
