/*
 * Walks the free lists and the directory tree of an FSData and records each structural anomaly it
 * finds. check first compares the empty and null list heads with the pointers cached in FSData,
 * then descends from the root directory through each node's key blocks and its data, which is a
 * block list or a nested directory. Messages are printed to standard error, and check returns true
 * only when none were recorded.
 */
package com.wm.driver.data.fs;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A validator that checks directory structures for anomalies.
 */
public final class Validator
{
	FSData fs;
	/**
	 * Holds every entry that any list walk accepted during the whole run, so an entry met again in
	 * a later list can be flagged.
	 */
	Map temp = new Hashtable(); 
	List errors = new Vector();
	/**
	 * This flag is cleared at the start of each checkNode and listCheck, while errors keeps every
	 * message.
	 */
	boolean error = false;
	boolean quick;

	private Validator(FSData fs, boolean quick)
	{
		this.fs = fs;
		this.quick = quick;
	}

	private void error(String str)
	{
		errors.add(str);
		error = true;
	}

	private boolean checkError()
	{
		return error;
	}

	private void resetError()
	{
		error = false;
	}

	public boolean check()
	{
		// The list is walked only when the entry found by index is the same object that FSData
		// caches as its head.
		FSDEntry FEE = fs.getEntry(fs.getFirstEmptyEntry());
		if(FEE != fs.FEE)
			error("First Empty Empty differs from Segment's pointer");
		else
			listCheck(FEE,"Empty",FSDEntry.TYPE_EMPTY,false);

		FSDEntry FNE = fs.getEntry(fs.getFirstNullEntry());
		if(FNE != fs.FNE)
			error("First Null Entry differs from Segment's pointer");
		else
			listCheck(FNE,"Null",FSDEntry.TYPE_NULL,false);

		checkDir(fs.getEntry(FSData.root_dir_entry));

		boolean ok = errors.isEmpty();
		for(Iterator itr=errors.iterator();itr.hasNext();)
			System.err.println("** "+(String)itr.next());

		return ok;
	}

	private void checkDir(FSDEntry ptr)
	{
		if(ptr == null) return;
		if(ptr.getType() != FSDEntry.TYPE_DIR_ROOT)
		{
			error("Dir Root entry "+print(ptr)+" has wrong type");
			return;
		}

		// The loop stops at the first node whose flag is still set after checkNode.
		for(FSDEntry node = ptr.getFirstDirNode();node != null;node = node.getNext())
		{
			checkNode(node);
			if (checkError()) break;
		}
	}

	private void checkNode(FSDEntry node)
	{
		resetError();
		if(node == null) return;
		if(node.getType() != FSDEntry.TYPE_DIR_NODE)
		{
			error("Node entry "+print(node)+" has wrong type");
			return;
		}

		listCheck(node.getKey(),"KeyBlocks",FSDEntry.TYPE_DATA,true);
		FSDEntry data = node.getData();
		switch(data.getType())
		{
		case FSDEntry.TYPE_DATA:
			listCheck(data,"DataBlocks",FSDEntry.TYPE_DATA,true);
			break;
		case FSDEntry.TYPE_DIR_ROOT:
			checkDir(data);
			break;
		default:
			error("Data node "+print(data)+" has wrong type");
		}
	}

	private void listCheck(FSDEntry ptr, String list, int type, boolean refs)
	{
		resetError();
		Map seen = new Hashtable();
		for(int loops=0;ptr != null;ptr = ptr.getNext(),loops++)
		{
			// Quick mode checks at most 100 entries per list, so a 250-entry chain stops after its
			// 100th entry.
			if((quick) && (loops >= 100)) break;
			// seen covers only this list, so A→B→A is reported as a loop at the second A.
			if(seen.put(ptr,ptr) != null)
			{
				error("Entry "+print(ptr)+" loops back in "+list+" List");
				break;
			}
			if(ptr.getType() != type)
				error("Entry "+print(ptr)+" has wrong type: != "+FSDEntry.t(type));
			// An entry already recorded in temp counts as a duplicate only when it holds no
			// references.
			if(temp.get(ptr) != null)
				if(ptr.getRefs() < 1)
					error("Duplicate entry "+print(ptr)+" in "+list+" List");
			// Key and data blocks need at least one reference, while empty and null entries must
			// have none.
			if(refs)
			{
				if (ptr.getRefs() < 1)
					error("Entry "+print(ptr)+" contains no references");
			} else {
				if (ptr.getRefs() > 0)
					error("Entry "+print(ptr)+"> contains references");
			}
			if(ptr.getRefs() < 0)
				error("Entry "+print(ptr)+" has negative references");

			// A flagged entry ends the walk and is not added to temp.
			if (checkError()) break;

			temp.put(ptr,ptr);
		}
	}

	private static String print(FSDEntry ptr)
	{
		return "<"+ptr.toString()+">";
	}
	
	/**
	 * Uses the quick check of at most 100 entries per list.
	 */
	public static boolean validate (FSData fs)
	{
		return validate(fs,true);
	}

	public static boolean validate(FSData fs, boolean quick)
	{
		return new Validator(fs,quick).check();
	}	
	
}
