package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenCharConversionExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedCharConversionException;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

/**
 * Implementation of an input buffer that reads one character at a time from 
 * the underlying reader and accumulates the characters in a list of blocks of
 * characters. The reader is read and accumulated on demand.
 *
 */
public final class TrickleBlockInputBuffer extends BlockInputBuffer {
    //message "XMLPARSER002" is in a resource bundle. 
    //DO NOT CHANGE NUMBER FOR THIS MESSAGE
    static final int XMLPARSER002 = 2;

	// readers suspended by pushReader(), resumed when the nested reader ends
	List		readerStack;

	/**
	 * Constructor.
	 */
	public TrickleBlockInputBuffer() {
		// -1 means no block has been filled yet; getNext() then allocates the first block on the
		// first read.
		lastBlockSize = -1;
	}


	/** 
	 * Constructs an input buffer by wrapping the given reader.
	 *
	 * @param reader  Reader to wrap.
	 */
	public TrickleBlockInputBuffer(
		Reader     reader)
	{
		this.reader	= reader;
		lastBlockSize = -1;
	}

	/**
	 * Constructs an input buffer by wrapping the given stream in a reader using
	 * the default file encoding.
	 *
	 * @param stream The input stream to use.
	 */
	public TrickleBlockInputBuffer(InputStream stream) {
		this(stream, EncUtil.getFileEncoding());
	}

	public TrickleBlockInputBuffer(
		InputStream	stream,
		String		encoding)
	{
		try {
			reader = new InputStreamReader(
				toBufferedStream(stream), encoding);
		} catch (UnsupportedEncodingException e) {
			JournalLogger.log(XMLPARSER002, JournalLogger.FAC_XMLPARSER, encoding);
			// An unknown encoding is logged and the platform default charset is used instead of
			// failing.
			reader = new InputStreamReader(toBufferedStream(stream));
		}
		lastBlockSize = -1;
	}

	/**
	 * Overrides superclass to store previous reader in a stack.
	 */
	public void pushReader(
		Reader	nestedReader)
	{
		// The current reader is suspended, not closed; getNext() resumes it when the nested reader
		// reaches end of input.
		if (reader != null) {
			if (readerStack == null)
				readerStack = new List();
			readerStack.addElement(reader);
		}
		reader = nestedReader;
	}

	/**
	 * Overridden to optimize conversion and transfer from a string. 
	 */
	public void write(String source) { 
		write(source.toCharArray(), 0, source.length());
	}
	
	/**
	 * Appends the given characters to the buffer.
	 */
	public void write(char[] source, int startOffset, int length) {
		if (length != 0) {
			// The first block is set up with positions at zero before copying. Blocks hold 8192
			// chars, the same size the read path assumes.
			if (lastBlockNumber == -1) {  // first block
				block = new char[8192];
				blockList.addElement(block); //all blocks are layed out in here
				blockNumber   = 0;
				blockStartPos = 0;
				position      = 0;
				lastBlockNumber = 0;
				lastBlockSize   = 0;
				blockStartPos   = 0;
			}

			//if this write does not spill over into another block, then do a quick 
			//transfer
			if (position+length <= BLOCK_SIZE) {
				//if only one bytes want to avoid loop
				if (length == 1) {
					block[position++] = source[startOffset];
				} else {
					System.arraycopy(source, startOffset, block, position, length);
					position += length;
				}
			} else {
				// A write that crosses a block boundary copies one char at a time and moves to the
				// next block at 8192; e.g. position 8190 plus 5 chars leaves 2 in this block and 3
				// in the next.
				for (int i=0; i<length; i++) {
					if (position == BLOCK_SIZE) {
						advanceBlock();
					}
					block[position++] = source[startOffset++];
				}
			}
		}
		// A write of zero length still moves the logical end to the current position.
		lastBlockNumber = blockNumber;
		lastBlockSize   = position;
	}
	
	public void close() { 
		closeReader(reader);
		if (readerStack != null) {
			while (readerStack.size() > 0) {
				closeReader((Reader)readerStack.removeLastElement());
			}
		}
		reader = null;
	}
	 
	/**
	 * Overridden implementation will allow the token source to overwrite a 
	 * previously read character.
	 */
	public void overwrite(
		char    c) 
	{
		// Writes at the current position without bounds checks, so the caller must be positioned
		// inside a block, below 8192.
		block[position++] = c;
		lastBlockNumber = blockNumber;
		lastBlockSize = position;
	}

	/**
	 * Overridden implementation that will lazily read as many characters from
	 * the reader as necessary.
	 * 
	 * @return the next character in the input buffer. End-of-input is 
	 *         indicated by the special character -1.
	 * @exception IOException - Signals an I/O error
	 */
	public int getNext() throws IOException {
		int	next;

		// Characters already buffered are replayed before the reader is touched, so reread
		// positions never read the stream again.
		if (blockNumber < lastBlockNumber) {
			if (++position < BLOCK_SIZE) {
				return block[position];
			} else {
				block = (char[])blockList.elementAt(++blockNumber);
				position = 0;
				blockStartPos += BLOCK_SIZE;
				return block[0];
			}
		} else if (++position < lastBlockSize) {
			return block[position];
		}
		if (reader == null) {
			// position is stepped back after the pre-increment so repeated calls keep returning -1
			// at the same spot.
			position--;
			return -1;	
		}
		try {
			next = reader.read();
			if (next == -1) {
				// End of a nested reader falls back to the previous reader rather than ending
				// input.
				if (readerStack != null && readerStack.size() > 0) {
					position--;
					closeReader(reader);
					reader = (Reader)readerStack.removeLastElement();
					return getNext();
				} else {
					position--;		// stay at EOF
					close();
					return -1;	
				}
			} else if (lastBlockSize == BLOCK_SIZE
					|| lastBlockSize == -1) {
				advanceBlock();
				lastBlockSize = 1;
			} else {
				lastBlockSize++;
			}
			block[position] = (char)next;
			return next;
		} catch (CharConversionException e) {
			position--;		// stay at EOF
			close();
			throw new LocalizedCharConversionException(
					TokenCharConversionExceptionBundle.class,
					TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING, 
					"", e.getMessage());
		} catch (UTFDataFormatException e) {
			position--;		// stay at EOF
			close();
			throw new LocalizedCharConversionException(
					TokenCharConversionExceptionBundle.class,
					TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING, 
					"", e.getMessage());
		} catch (IOException e) {
			position--;		// stay at EOF
			close();
			return -1;	
		}
	}

	/**
	 * Implemetation of truncate() that just truncates the current block at the
	 * specified position.
	 */
	public void truncate() {
		// Drops everything after the current position by making it the logical end.
		lastBlockNumber = blockNumber;
		lastBlockSize = position;
	}

	/**
	 * Returns a new instance of this class wrapping the given reader.
	 */
	InputBuffer createLikeInstance(
		Reader	reader) 
	{
		return new TrickleBlockInputBuffer(reader);
	}
	
	/**
	 * Helper method. Closes the given reader.
	 */
	void closeReader(Reader r) {
		try {
			if (r != null) {
				r.close();
			}
		} catch (IOException e) {
			
		}
	}

	/**
	 * Helper method. Get a buffered stream.
	 */
	InputStream toBufferedStream(
		InputStream	stream)
	{
		if (!(stream instanceof BufferedInputStream)) {
			stream = new BufferedInputStream(stream, 8192);
		}
		return stream;
	}
	
	
	/**
	 * Utility function that advances the current block number and takes care
	 * of the necessary maintenance of the lastBlockNumber and blockStartPos
	 * instance variables.
	 */
	void advanceBlock() {
		// Blocks left over from an earlier pass are reused before new ones are allocated.
		if (++blockNumber < blockList.size()) {
			block = (char[])blockList.elementAt(blockNumber);
		} else {
			block = new char[8192];
			blockList.addElement(block);
		}
		if (blockNumber > lastBlockNumber) {
			lastBlockNumber = blockNumber;
		}
		position = 0;
		blockStartPos += BLOCK_SIZE;
	}

}
