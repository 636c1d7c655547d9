package com.wm.util.coder;

/**
 * The entry that RPCBinCoder2 reads from the stream; it holds a key and a
 * value as IDataEntry does.
 */
final class IDataEntryRPC extends IDataEntry
{
	/**
	 * Declares no members of its own; it only gives the entries RPCBinCoder2 reads a type of their
	 * own.
	 */
	IDataEntryRPC()
	{
	}
}
