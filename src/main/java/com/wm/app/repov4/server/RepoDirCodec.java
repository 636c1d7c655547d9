/*
 * Encodes repository directories, queues and data objects into the binary codec stream, and
 * decodes them back into a target directory. Encoding enters through unknownEncodeType. For a
 * directory it first makes sure a transaction exists. Then encodeRepoObject writes a type header,
 * the attribute IData and the object's key/value pairs ending in a null, recursing for nested
 * repository objects. Decoding needs setDecodeParms first: decode opens the transaction, seeds a
 * stack of parent cursors with the base directory and lets the superclass read the stream, which
 * calls back into unknownDecodeType and decodeRepoObject for each repository object. The fields
 * carry this per-call state, so an instance serves one encode or decode at a time.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.client.LocalRepoDirectory;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectReferer;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.data.MemData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

/*
 *  A class to provide encoding/decoding for repository
 *  directories.
 *   
 */
public class RepoDirCodec extends BinaryCodec {

	// -----------------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------------

	private static final int DT_REPODIR = 100;
	/**
	 * Like DT_REPODIR, these are the type tags written by writeHeader when encoding and matched by
	 * unknownDecodeType when reading.
	 */
	private static final int DT_REPOQUEUE = 101;
	private static final int DT_REPODATA = 102;
	private static final int DT_REPOOBJECT = 103;

	/**
	 * Internal codes returned by getRepoObjType; NOTREPO means none of the three attribute keys
	 * was found.
	 */
	private static final int NOTREPO = 0;
	private static final int REPODIR = 1;
	private static final int REPOQUEUE = 2;
	private static final int REPODATA = 3;

	/**
	 * Message key and bundle for the BasisRuntimeException thrown by setDecodeParms.
	 */
	private static final String MSG1602 = "BAR.0005.1602";
	private static final String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

	// -----------------------------------------------------------------------------
	// Instance data
	// -----------------------------------------------------------------------------

	private RepoServerDirectory _decodeBaseDir = null;
	/**
	 * Name under which decodeRepoObject inserts the next decoded object; an empty string makes it
	 * empty the parent and decode into it instead. It is reset to each child's key as pairs are
	 * read.
	 */
	private String _decodeObjectName = null;
	private RepoServerSession _decodeSession;

	/**
	 * Stack of IDataSharedCursor whose top is the parent the next decoded object goes under.
	 */
	private Stack _decodeParentCursor = null;
	/**
	 * Transaction that cursors opened during encode or decode are joined to.
	 */
	private ITransaction _txn = null;

	// -----------------------------------------------------------------------------
	// MemData subclass whose new instances are RepoMemData as well
	// -----------------------------------------------------------------------------

	class RepoMemData extends MemData {
		public RepoMemData() {
			super();
		}

		/**
		 * Overridden so that instances made through newInstance stay RepoMemData rather than plain
		 * MemData.
		 */
		public MemData newInstance() {
			return new RepoMemData();
		}
	};

	// -----------------------------------------------------------------------------
	// Public Interface Methods
	// -----------------------------------------------------------------------------

	public void setDecodeParms(IRepoDirectory dir, String newname) {
		// Throws BasisRuntimeException when dir is not a LocalRepoDirectory backed by a
		// RepoServerDirectory.
		try {
			_decodeBaseDir =
				(RepoServerDirectory) (((LocalRepoDirectory) dir).getObject());
			_decodeObjectName = newname;
		} catch (ClassCastException e) {
			throw new BasisRuntimeException(MSG1602, BUNDLE, e);
		}
	}

	// -----------------------------------------------------------------------------
	// Methods that override BinaryCodec
	// -----------------------------------------------------------------------------

	public Object decode(InputStream is, IObjectReferer referer)
		throws IOException, CodecException {
		// setDecodeParms must have been called before decode.
		if (_decodeBaseDir == null) {
			String errmsg = "BAR.0005.1600";
			String bundle = "com.wm.app.repov4.resources.RepoExcpMsgs";

			throw new CodecException(errmsg, bundle);
		}

		try {
			_decodeSession = _decodeBaseDir.getSession();
			// Enlists the base directory only if it is not already in a transaction, so the
			// transaction fetched next covers it.
			if (!_decodeBaseDir.inTransaction())
				_decodeSession.addTransResource(_decodeBaseDir);
			_txn = _decodeBaseDir.getTransaction().getTXN();

			_decodeParentCursor = new Stack();
			// The base directory's object is the bottom of the stack, so top-level repository
			// objects are inserted under it.
			_decodeParentCursor.push(_decodeBaseDir.getObject());

			Object ret = super.decode(is, referer);
			IDataSharedCursor cur = (IDataSharedCursor)_decodeParentCursor.pop();
			cur.home();

			// Everything inserted during the decode is committed in one step; on any
			// exception from the decode the whole decode is rolled back instead.
			_decodeSession.commit();

			return ret;
		} catch (RepositoryException e) {
			// Rollback failures are swallowed so the original exception is the one reported.
			try {
				_decodeSession.rollback();
			} catch (RepositoryException ee) {
			};
			throw new CodecException(e);
		} catch (com.wm.data.DataException e) {
			try {
				_decodeSession.rollback();
			} catch (RepositoryException ee) {
			};
			throw new CodecException(e);
		} catch (CodecException | IOException e) {
			try {
				_decodeSession.rollback();
			} catch (RepositoryException ee) {
			};
			throw e;
		}
	};

	protected void unknownEncodeType(
		OutputStream os,
		Object value,
		IObjectReferer referer)
		throws IOException, CodecException {
		// Only directories and shared cursors get repository encoding; anything else goes to the
		// superclass.
		if (value instanceof LocalRepoDirectory)
			encodeRepoDir(os, (LocalRepoDirectory) value, referer);
		else if (value instanceof IDataSharedCursor)
			encodeRepoObject(os, (IDataSharedCursor) value, referer);
		else
			super.unknownEncodeType(os, value, referer);
	}

	protected void unknownDecodeType(
		InputStream is,
		int dtype,
		IDecodeContainer idc,
		IObjectReferer referer)
		throws IOException, CodecException {
		// Maps each wire tag to its internal code; other tags are left to the superclass.
		switch (dtype) {
			case DT_REPODIR :
				decodeRepoObject(REPODIR, is, idc, referer);
				break;
			case DT_REPOQUEUE :
				decodeRepoObject(REPOQUEUE, is, idc, referer);
				break;
			case DT_REPODATA :
				decodeRepoObject(REPODATA, is, idc, referer);
				break;
			default :
				super.unknownDecodeType(is, dtype, idc, referer);
		}
	}

	// -----------------------------------------------------------------------------
	// Private Methods
	// -----------------------------------------------------------------------------

	private void encodeRepoDir(
		OutputStream os,
		LocalRepoDirectory lrDir,
		IObjectReferer referer)
		throws IOException, CodecException {

		IDataSharedCursor cDir = null;

		try {
			RepoServerDirectory rsDir =
				(RepoServerDirectory) (lrDir.getObject());
			RepoServerTransaction rsTxn = rsDir.getTransaction();
			// A directory without a transaction gets a new one from its session, so the cursor
			// below can join it.
			if (rsTxn == null) {
				rsDir.getSession().startNewTransaction(rsDir);
				rsTxn = rsDir.getTransaction();
			};
			_txn = rsTxn.getTXN();

			cDir = rsDir.getData().getSharedCursor();
			_txn.joinTXN(cDir);
			encodeRepoObject(os, cDir, referer);
			cDir.destroy();
		} catch (Exception e) {
			throw new CodecException(e);
		};
	};

	private void encodeRepoObject(
		OutputStream os,
		IDataSharedCursor cur,
		IObjectReferer referer)
		throws IOException, CodecException {
		try {
			// Works on a clone so the caller's cursor keeps its position.
			IDataSharedCursor sc = cur.getCursorClone();

			int objType = getRepoObjType(sc);

			switch (objType) {
				case REPODIR :
					writeHeader(os, 1, DT_REPODIR); 
					// getRepoObjType left sc on the attribute entry it found, so getValue here
					// returns the attributes; this depends on classifying first.
					_encode(os, sc.getValue(), referer);

					// Retrieve the directory data
					sc.home();
					while (sc.next()) {
						String k = sc.getKey();
						// The attribute entry was already written above.
						if (k.equals("$$$REPO_Directory_Attributes"))
							continue;
						Object o = sc.getValue();
						if (o instanceof IData) {
							// Nested repository objects are written as shared cursors, so _encode
							// comes back to encodeRepoObject for them.
							if (getRepoObjType((IData) o) != NOTREPO) {
								IDataSharedCursor sc1 =
									((IData) o).getSharedCursor();
								if (sc1.isTXNSupported())
									_txn.joinTXN(sc1);
								_encode(os, k, referer);
								_encode(os, sc1, referer);
								sc1.destroy();
							} else {
								_encode(os, k, referer);
								_encode(os, o, referer);
							};
						} else {
							// Values of this connections class are left out of the stream.
							if (o != null
								&& (o.getClass().getName()).equals(
									"com.wm.app.repov4.util.RepoServerConnections"))
								continue;
							else {
								_encode(os, k, referer);
								_encode(os, o, referer);
							};
						};
					};
					// A null key ends the pair list; decodeRepoObject stops reading when it sees
					// it.
					_encode(os, null, referer);
					break;
				case REPOQUEUE :
					writeHeader(os, 1, DT_REPOQUEUE); 
					_encode(os, sc.getValue(), referer);

					// Retrieve the queue data
					sc.home();
					while (sc.next()) {
						String k = sc.getKey();
						if (sc.getKey().equals("$$$REPO_Queue_Attributes"))
							continue;
						// Each queue entry is an IData container whose pairs are written flat. The
						// break below ends the outer loop after the first container, which fits
						// the single QUEUE child that decodeRepoObject creates.
						IData container = (IData) sc.getValue();
						IDataCursor c1 = container.getCursor();
						while (c1.next()) {
							_encode(os, c1.getKey(), referer);
							Object o = c1.getValue();
							if (o instanceof IData
								&& (getRepoObjType((IData) o) != NOTREPO)) {
								IDataSharedCursor sc1 =
									((IData) o).getSharedCursor();
								if (sc1.isTXNSupported())
									_txn.joinTXN(sc1);
								_encode(os, sc1, referer);
								sc1.destroy();
							} else {
								_encode(os, o, referer);
							};
						};
						c1.destroy();
						break;
					};
					_encode(os, null, referer);
					break;
				case REPODATA :
					writeHeader(os, 1, DT_REPODATA); 
					_encode(os, sc.getValue(), referer);

					sc.home();
					while (sc.next()) {
						String k = sc.getKey();
						if (k.equals("$$$REPO_IData_Attributes"))
							continue;
						Object o = sc.getValue();
						if (o instanceof IData) {
							if (getRepoObjType((IData) o) != NOTREPO) {
								IDataSharedCursor sc1 =
									((IData) o).getSharedCursor();
								if (sc1.isTXNSupported())
									_txn.joinTXN(sc1);
								_encode(os, k, referer);
								_encode(os, sc1, referer);
								sc1.destroy();
							} else {
								_encode(os, k, referer);
								_encode(os, o, referer);
							};
						} else {
							_encode(os, k, referer);
							_encode(os, o, referer);
						};
					};
					_encode(os, null, referer);
					break;
				// An object that has none of the three attribute keys cannot be encoded here.
				default :
					throw new CodecException(
						"BAR.0005.1601",
						"com.wm.app.repov4.resources.RepoExcpMsgs");
			};
			// sc is destroyed only on success; any exception, including the unknown-type one, is
			// passed on to the caller as a CodecException or IOException.
			sc.destroy();
		} catch (CodecException | IOException e) {
			throw e;
		} catch (Exception e) {
			throw new CodecException(e);
		};
	};

	private void decodeRepoObject(
		int type,
		InputStream is,
		IDecodeContainer idc,
		IObjectReferer referer)
		throws IOException, CodecException {
		IDataSharedCursor cPar = null;
		IDataSharedCursor cObj = null;
		IDataSharedCursor cObj1 = null;
		String attrKey = "";
		IData dObj = null;
		IData dObj1 = null;

		// An unknown type returns without reading anything from the stream.
		switch (type) {
			case REPODIR :
				attrKey = "$$$REPO_Directory_Attributes";
				break;
			case REPOQUEUE :
				attrKey = "$$$REPO_Queue_Attributes";
				break;
			case REPODATA :
				attrKey = "$$$REPO_IData_Attributes";
				break;
			default:
				return;
		};

		try {
			// Get a cursor on the parent object
			cPar = (IDataSharedCursor) (_decodeParentCursor.peek());

			// Insert new object or wipe out old one
			if (!_decodeObjectName.equals("")) {
				// With a name such as "orders", a new IData is inserted after the parent's
				// position. With "", the parent is emptied by deleting from its first item until
				// delete returns false, then reused; dObj stays null, so the container receives
				// null.
				dObj = cPar.insertDataAfter(_decodeObjectName);
				cObj = dObj.getSharedCursor();
				_txn.joinTXN(cObj);
			} else {
				cObj = cPar.getCursorClone();
				cObj.first();
				while (cObj.delete())
					{};
				cObj.home();
			};

			// Get attributes and insert them
			IData dAttr = (IData) _decode(is, referer);
			// Attributes come first in the stream, in the same order encodeRepoObject wrote them.
			cObj.insertAfter(attrKey, dAttr);

			// If Queue data, insert queue cell at next level
			if (type == REPOQUEUE) {
				// Queue pairs live one level down in a QUEUE child, so cObj is switched to it and
				// the pairs below land there.
				dObj1 = cObj.insertDataAfter("QUEUE");
				cObj1 = dObj1.getSharedCursor();
				_txn.joinTXN(cObj1);
				cObj.destroy();
				cObj = cObj1;
			};

			// Push cursor onto stack to indicate
			// parent position, and recursively call decode()
			_decodeParentCursor.push(cObj);
			// Reads key/value pairs until a null key. The key is stored in _decodeObjectName
			// before the value is decoded, so the recursive call inserts a nested repository
			// object under that key; it is skipped here so it is not inserted twice.
			while (true) {
				String s = (String) _decode(is, referer);
				if (s == null)
					break;
				_decodeObjectName = s;
				Object o1 = _decode(is, referer);
				if (o1 instanceof IData
					&& (getRepoObjType((IData) o1) != NOTREPO))
					continue;
				else
					cObj.insertAfter(s, o1);
			};

			// Get rid of cursor on current object,
			// pop cursor off and zap to home
			cObj.destroy();
			// Pops the entry pushed above, so the parent is again on top for the next sibling.
			cPar = (IDataSharedCursor) _decodeParentCursor.pop();
			cPar.home();

			// Write target IData into the IDecodeContainer
			idc.setDecodedValue(dObj);
		} catch (DataException e) {
			throw new CodecException(e);
		} catch (TransactionException e) {
			throw new CodecException(e);
		};
	};

	// Returns an integer indicating the type of
	// repository object (directory, queue, etc)
	// that this IData is. 
	private int getRepoObjType(IData d) throws TransactionException {
		// Joins the transaction only when one is set and the cursor supports it; the cursor is
		// destroyed after classification.
		IDataSharedCursor c = d.getSharedCursor();
		if (_txn != null && c.isTXNSupported())
			_txn.joinTXN(c);
		int ret = getRepoObjType(c);
		c.destroy();
		return ret;
	};

	/**
	 * Checks the three attribute keys in order and stops at the first found, leaving c positioned
	 * on it; a DataException yields NOTREPO.
	 */
	private int getRepoObjType(IDataSharedCursor c) {
		int ret = NOTREPO;
		try {
			if (c.first("$$$REPO_Directory_Attributes"))
				ret = REPODIR;
			else if (c.first("$$$REPO_Queue_Attributes"))
				ret = REPOQUEUE;
			else if (c.first("$$$REPO_IData_Attributes"))
				ret = REPODATA;
		} catch (DataException e) {
		};
		return ret;
	};
};
