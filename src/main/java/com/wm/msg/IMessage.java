package com.wm.msg;

import com.wm.util.Values;

/**
 * A typed message that carries headers, a payload and an identifier, and is evaluated by
 * ICondition implementations through getType.
 */
public interface IMessage {

	/**
	 * <P>
	 * <code>getHeader</code> returns the identified <code>Header</code> from the <code>Message</code>.
	 * </P>
	 * 
	 * @param attribute
	 *            The key for the message.
	 * @return The first <code>Header</code> with a matching key.
	 */
	public abstract Header getHeader(String attribute);

	/**
	 * <P>
	 * <code>getHeaders</code> returns all the <code>Header</code>s from the <code>Message</code>.
	 * </P>
	 * 
	 * @return Array containing all the headers on the message.
	 */
	public abstract Header[] getHeaders();

	/**
	 * <P>
	 * <code>getType</code> returns the type of the <code>Message</code>.
	 * </P>
	 * 
	 * @return The <code>Message</code> Type.
	 */
	public abstract String getType();

	/**
	 * <P>
	 * <code>getData</code> returns the payload <code>IData</code> object within the <code>Message</code> wrapper.
	 * </P>
	 * 
	 * @return The enclosed <code>IData</code> <code>java.lang.Object</code>.
	 */
	public abstract Object getData();

	/**
	 * <P>
	 * <code>setData</code> sets the payload <code>IData</code> object within the <code>Message</code> wrapper.
	 * </P>
	 * 
	 * @param data
	 *            The enclosed <code>IData</code> <code>java.lang.Object</code>.
	 */
	public abstract void setData(Object data);

	/**
	 * <P>
	 * <code>getMsgID</code> returns the unique identifier for the <code>Message</code>.
	 * </P>
	 * 
	 * @return The unique <code>Message</code> Identifier.
	 */
	public abstract String getMsgID();

	/**
	 * <P>
	 * <code>getValues</code> returns the wrapped payload <code>values</code> object.
	 * </P>
	 * 
	 * @return The <code>values</code> object.
	 */
	public abstract Values getValues();
}
