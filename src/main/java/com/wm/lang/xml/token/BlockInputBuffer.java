package com.wm.lang.xml.token;

import com.wm.util.List;

import java.io.IOException;
import java.io.Reader;

/**
* InputBuffer implementation which uses blocks of fixed size.
*/

public abstract class BlockInputBuffer
    implements InputBuffer
{
    static final int BLOCK_SIZE_POW2 = 13;
    static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POW2;
    final static int INITIAL_CAPACITY = 32;

    Reader reader;
    List blockList = new List(INITIAL_CAPACITY);

    int lastBlockNumber = -1;
    int lastBlockSize;
    int totalSize = -1;

    char[] block;
    int blockNumber = -1;
    /**
     * The start position is seeded one block before zero, so the first block switch that adds
     * BLOCK_SIZE brings it to 0.
     */
    long blockStartPos = (long)(-1) << BLOCK_SIZE_POW2;
    int position = -1;

    char[] markBlock;
    int markBlockNumber;
    int markPosition;
    long markBlockStartPos;

    static char[] purgeBlock = null;
    final static String purgeText = "*PURGED*";
    int purgedBlockCount;


    /**
    * Returns character at specified position.
    */
    public char getChar(long pos)
    {
        // Positions split into a block index (high bits) and an offset within the block (low 13
        // bits); for example, 8200 is block 1, offset 8.
        int position = (int)(pos & (BLOCK_SIZE-1));
        int blockNumber = (int)(pos >> BLOCK_SIZE_POW2);
        char block[] = (char[])blockList.elementAt(blockNumber);
        return block[position];
    }


    /**
    * Returns substring specified by a start position (inclusive) and an end position (exclusive).
    */
    public String getString(long startPos, long endPos)
    {
        return getOrAppendString(null, startPos, endPos);
    }


    /**
    * Appends substring, specified by a start position (inclusive) and an end position (exclusive), to the StringBuffer.
    */
    public void appendString(StringBuffer sb, long startPos, long endPos)
    {
        getOrAppendString(sb, startPos, endPos);
    }


    /**
    * Removes all characters positioned before specified position.
    * Any implementation is free to ignore this method.
    */
    public void purge(long pos)
    {
        if (pos <= 0 || lastBlockNumber < 0)
            return;

        // Counts the whole blocks lying entirely before pos, and only those can be purged; pos
        // 8192 purges block 0 only.
        int purgingLimit = (int)(pos >> BLOCK_SIZE_POW2);

        if (purgingLimit > lastBlockNumber)
        {
            // Top block may be only partially full:
            purgingLimit = lastBlockNumber + 1;
            // A partly filled last block is still in use, so it is left out of the purge.
            if (lastBlockSize != BLOCK_SIZE)
                --purgingLimit;
        }

        if (purgingLimit <= purgedBlockCount)
            return;

        // One shared filler block replaces every purged block, so purging frees the old arrays
        // without leaving null entries in blockList.
        if (purgeBlock == null)
        {
            purgeBlock = new char[BLOCK_SIZE];

            int purgeTextPos = 0;
            int maxPurgeTextPos = purgeText.length();
            for (int i = 0; i < BLOCK_SIZE; ++i)
            {
                purgeBlock[i] = purgeText.charAt(purgeTextPos);
                if (++purgeTextPos == maxPurgeTextPos)
                    purgeTextPos = 0;
            }
        }

        // purgedBlockCount only grows, so blocks that are already purged are not replaced again.
        while (purgedBlockCount < purgingLimit)
            blockList.setElementAt(purgeBlock, purgedBlockCount++);
    }


    /**
    * Returns total number of characters in this input buffer.
    */
    public int size()
    {
        // The size is computed once, after the last block is known, and then cached; before any
        // input it stays -1.
        if (totalSize < 0 && lastBlockNumber >= 0)
            totalSize = (lastBlockNumber << BLOCK_SIZE_POW2) + lastBlockSize;
        return totalSize;
    }


    /**
    * Returns offset of the current position (absolute position pointed to by input buffer).
    */
    public long getPosition() { return blockStartPos + position; }


    /**
    * Returns the character preceding the current position.
    */
    public int getLast()
    {
        if (position > 0)
        {
            return block[position - 1];
        }
        // At offset 0 the preceding character is the last slot of the previous block.
        if (blockNumber > 0)
        {
            char block[] = (char[])blockList.elementAt(blockNumber - 1);
            return block[BLOCK_SIZE - 1];
        }
        return -1;
    }


    /**
    * Returns last character read from this input buffer.
    */
    public int getCurrent() { return position >= 0 ? (int)block[position] : -1; }


    /**
    * Sets the input buffer position to specified value.
    */
    public void gotoPosition(long pos)
    {
        blockNumber = (int)(pos >> BLOCK_SIZE_POW2);
        position = (int)(pos & (BLOCK_SIZE-1));
        block = (char[])blockList.elementAt(blockNumber);
        // blockNumber is an int, so this shift is done in int arithmetic before it widens to long.
        blockStartPos = blockNumber << BLOCK_SIZE_POW2;
    }


    /**
    * Reads input until the specified character occurs.
    */
    public boolean readUntil(int pattern)
        throws java.io.IOException
    {
        int chr;
        while ((chr = getNext()) != pattern && chr != -1)
            ;
        return chr != -1;
    }


    /**
    * Reads input until the specified character sequence occurs.
    */
    public boolean readUntil(String pattern)
        throws java.io.IOException
    {
        if (pattern == null)
            return false;

        if (pattern.length() == 1)
            return readUntil(pattern.charAt(0));

        int patternLength = pattern.length();
        int chr;
        int i = 0;
        int currChar = pattern.charAt(0);

        char[] backoffBlock = null;
        int backoffBlockNumber = 0;
        int backoffPosition = 0;
        long backoffBlockStartPos = 0;

        // A partial match rewinds to its first character, and the next getNext resumes one past
        // it, so overlapping candidates such as "aab" in "aaab" are still found.
        while ((chr = getNext()) != -1)
        {
            if (chr == currChar)
            {
                if (i == 0)
                {
                    backoffBlock = block;
                    backoffBlockNumber = blockNumber;
                    backoffPosition = position;
                    backoffBlockStartPos = blockStartPos;
                }
                if (++i == patternLength)
                    return true;
                currChar = pattern.charAt(i);
            }
            else if (i > 0)
            {
                i = 0;
                currChar = pattern.charAt(i);
                // and rewind
                block = backoffBlock;
                blockNumber = backoffBlockNumber;
                position = backoffPosition;
                blockStartPos = backoffBlockStartPos;
            }
        }

        return false;
    }


    /**
    * Moves pointer one character back.
    */
    public void pushBack() { pushBack(1); }


    /**
    * Moves pointer back by the specified number of characters.
    */
    public void pushBack(int offset)
    {
        position -= offset;
        if (position < 0)
        {
            // A step back of at most one block can only land in the previous block; anything
            // further recomputes the position from the absolute offset.
            if (position >= -BLOCK_SIZE)
            {
                // Switch to previous block.
                // Check if we are at the beginning of the buffer;
                // in this case we still have to return last character scanned.
                if (blockNumber == 0)
                {
                    // At the start of the buffer the pointer stops at 0, so the first character
                    // scanned can still be returned.
                    position = 0; // going back short
                }
                else
                {
                    block = (char[])blockList.elementAt(--blockNumber);
                    position += BLOCK_SIZE;
                    blockStartPos -= BLOCK_SIZE;
                }
            } else
            {
               // goto arbitrary non-positive offset
               gotoPosition(blockStartPos + position);
            }
        }
    }


    /**
    * Marks position in a buffer.
    */
    public void mark()
    {
        markBlock = block;
        markBlockNumber = blockNumber;
        markPosition = position;
        markBlockStartPos = blockStartPos;
    }


    /**
    * Sets position to last marked position.
    */
    public void reset()
    {
        block = markBlock;
        blockNumber = markBlockNumber;
        position = markPosition;
        blockStartPos = markBlockStartPos;
    }


    /**
    * Returns substring from marked position to current position plus specified offset.
    */
    public String getSelection(int offset)
    {
        if (offset == 0)
        {
            // Both the mark and the end position are inclusive offsets in their blocks.
            return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, position);
        }

        long offsetPosition = (long)position + (long)offset;

        // Fast path when the end stays inside the current block; otherwise the end is converted to
        // an absolute position and split again.
        if (offsetPosition >= 0 && offsetPosition < (long)BLOCK_SIZE)
        {
            return getOrAppendString(null, markBlockNumber, markPosition, blockNumber, (int)offsetPosition);
        }

        offsetPosition += blockStartPos;
        int endBlockNumber = (int)(offsetPosition >> BLOCK_SIZE_POW2);
        int endPosition = (int)(offsetPosition & (BLOCK_SIZE-1));
        return getOrAppendString(null, markBlockNumber, markPosition, endBlockNumber, endPosition);
    }


    /**
    * Return the Url of the base stream (if available).
    */
    public String getBaseStreamUrl()
    {
           
        if (reader instanceof WmDocReader)
        {
              return ((WmDocReader) reader).getBaseStreamUrl();
        }
        return null;
    }

    
    String getOrAppendString(StringBuffer sb, long startPos, long endPos) 
    {
        int startBlockNumber = (int)(startPos >> BLOCK_SIZE_POW2);
        int startPosition = (int)startPos & (BLOCK_SIZE-1);

        // Converts the exclusive end into an inclusive last position; when endPos equals startPos,
        // the check below gives "".
        int endBlockNumber = (int)((endPos-1) >> BLOCK_SIZE_POW2);
        int endPosition = (int)((endPos-1) & (BLOCK_SIZE-1));
        return getOrAppendString(sb, startBlockNumber, startPosition, endBlockNumber,
                                 endPosition);
    }


    String getOrAppendString(StringBuffer sb, int startBlockNumber, int startPosition,
                             int endBlockNumber, int endPosition)
    {
        // Check the entire string is contained in the one block
        if (startBlockNumber == endBlockNumber)
        {
            if (endPosition < startPosition)
                return "";
            if (sb == null)
            {
                return new String((char[])blockList.elementAt(startBlockNumber),
                                  startPosition, endPosition + 1 - startPosition);
            }
            sb.append((char[])blockList.elementAt(startBlockNumber),
                      startPosition, endPosition + 1 - startPosition);
            return null;
        }

        if (endBlockNumber < startBlockNumber)
            return "";

        if (sb == null)
        {
            // Create string combining multiple blocks.
            char[] stringChars = new char[((endBlockNumber - startBlockNumber) << BLOCK_SIZE_POW2) + endPosition - startPosition + 1];
            System.arraycopy((char[])blockList.elementAt(startBlockNumber), startPosition, stringChars, 0,
                             BLOCK_SIZE - startPosition);
            // From here on, startPosition holds the write offset into stringChars, not a block
            // offset.
            startPosition = BLOCK_SIZE - startPosition;
            while (++startBlockNumber < endBlockNumber)
            {
                System.arraycopy((char[])blockList.elementAt(startBlockNumber), 0, stringChars, startPosition, BLOCK_SIZE);
                startPosition += BLOCK_SIZE;
            }
            System.arraycopy((char[])blockList.elementAt(endBlockNumber), 0, stringChars, startPosition, endPosition + 1);
            
            return new String(stringChars);
        }
        
        // Create string from the multiple blocks.
        sb.append((char[])blockList.elementAt(startBlockNumber), startPosition, BLOCK_SIZE - startPosition);
        while (++startBlockNumber < endBlockNumber)
        {
            sb.append((char[])blockList.elementAt(startBlockNumber), 0, BLOCK_SIZE);
        }
        sb.append((char[])blockList.elementAt(endBlockNumber), 0, endPosition + 1);
        
        return null;
    }
    
    
    abstract InputBuffer createLikeInstance(Reader reader);
    
    
    static void readToEnd(final InputBuffer testBuf) throws java.io.IOException
    {
        while (testBuf.getNext() != -1)
        {
        }
    }


    /**
     * Formats a position as "block:offset"; for example, 8200 gives "1:8".
     */
    static String getPositionString(final int pos)
    {
        final int block = pos >> BLOCK_SIZE_POW2;
        final int offset = pos & (BLOCK_SIZE-1);
        return new String(block + ":" + offset);
    }
    
}
