package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenCharConversionExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCharConversionException;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Reads the whole block of characters at once and keeps every block in blockList, so earlier
 * positions can be revisited until they are purged.
 */
public final class BurstBlockInputBuffer extends BlockInputBuffer
{
    static final int XML0001 = 1;
    static final int XMLPARSER002 = 2;

    public BurstBlockInputBuffer()
    {
    }


    public BurstBlockInputBuffer(Reader reader)
    {
        super.reader = reader;
    }


    public BurstBlockInputBuffer(InputStream in)
    {
        this(in, EncUtil.getFileEncoding());
    }


    public BurstBlockInputBuffer(InputStream in, String enc)
    {
        try
        {
            // The BufferedInputStream is used only here; the fallback below wraps the raw stream
            // in the platform default charset.
            super.reader = new InputStreamReader(new BufferedInputStream(in), enc);
        }
        catch (UnsupportedEncodingException uee)
        {
            JournalLogger.logError(XMLPARSER002, JournalLogger.FAC_XMLPARSER, enc);
            super.reader = new InputStreamReader(in);
        }
    }


    /**
    * Not supported by this buffer.
    */
    public void write(String str)
    {
    }


    /**
    * Writes specified array of characters to buffer.
    */
    public void write(char[] chars, int start, int len)
    {

        if (len == 0)
            return;

        // The first write sets up block 0 and marks it full, so getNext treats written data as
        // available input.
        if( lastBlockNumber == -1 )
        {
            block = new char[BLOCK_SIZE];
            blockList.addElement( block );
            blockNumber = 0;
            blockStartPos = 0;
            position = 0;
            lastBlockNumber = 0;
            lastBlockSize = BLOCK_SIZE;
            blockStartPos = 0;
        }

        // Check if all characters fit in one block:
        if (position + len <= BLOCK_SIZE)
        {
            // Writes that stay within the current block take this path; writes that cross a block
            // boundary fall back to copying one character at a time.
            if (len == 1)
                block[position++] = chars[start]; // don't use System.arraycopy for one character
            else
            {
                System.arraycopy(chars, start, block, position, len);
                position += len;
            }
            return;
        }

        // Several blocks needed.
        // Note that this code may be rarely called - e.g. only when appending a single
        // string or character with length > BLOCK_SIZE
        for (int i = 0; i < len; ++i)
        {
            if (position == BLOCK_SIZE)
            {
                block = new char[BLOCK_SIZE];
                blockList.addElement(block);
                position = 0;
                // Each new block becomes both the current block and the last one.
                blockNumber = ++lastBlockNumber;
                blockStartPos += BLOCK_SIZE;
            }

            block[position++] = chars[start++];
        }
    }


    /**
    * Not supported by this buffer.
    */
    public void pushReader(Reader reader)
    {
    }


    /**
    * Not supported by this buffer.
    */
    public void overwrite(char ch)
    {
    }


    /**
    * Gets next character with block handling and relocation of text block.
    */
    public int getNext()
        throws IOException
    {

        // While earlier blocks are being re-read, every block except the last one is full.
        if (blockNumber < lastBlockNumber)
        {
            if (++position < BLOCK_SIZE)
                return block[position];

            // move on to the next block already read:
            block = (char[])blockList.elementAt(++blockNumber);
            position = 0;
            blockStartPos += BLOCK_SIZE;
            return block[0];
        }

        // see if we can just return the next char in the current block
        // (within the logged boundaries):
        if (++position < lastBlockSize)
            return block[position];

        // No more input available:
        if (reader == null)
        {
            // At end of input the position is stepped back, so repeated calls keep returning -1
            // without moving the pointer.
            --position; // back up over EOF
            return -1;
        }

        // allocate new block
        block = new char[BLOCK_SIZE];

        // Read a block full(or what data is left)
        try
        {
            lastBlockSize = reader.read(block);
            // Reader.read may return fewer characters than asked for, so reading continues until
            // the block is full or input ends; getNext relies on non-final blocks being full.
            if (lastBlockSize != BLOCK_SIZE && lastBlockSize != -1)
            {
                do
                {
                    int bytesRead = reader.read(block, lastBlockSize, BLOCK_SIZE - lastBlockSize);
                    if (bytesRead == -1)
                        break;
                    lastBlockSize += bytesRead;
                }
                // Keep reading until we fill up the current block.
                while (lastBlockSize != BLOCK_SIZE);
            }
        }
        catch (CharConversionException ce)
        {
            // Restores the current block, because block was already replaced by the new, unfilled
            // array.
            if (blockNumber != -1)
            {
                block = (char[])blockList.elementAt(blockNumber);
                --position; // back up over EOF
            }
            close();
            LocalizedCharConversionException lcce =
              new LocalizedCharConversionException(TokenCharConversionExceptionBundle.class,
                                                   TokenCharConversionExceptionBundle.INCORRECT_CHAR_ENCODING,
                                                   "", ce.getMessage());
            throw lcce;
        }
        catch (IOException io)
        {
            if (JournalLogger.isLogEnabledDebug(XML0001, JournalLogger.FAC_XMLPARSER))
                JournalLogger.logDebug(XML0001, JournalLogger.FAC_XMLPARSER, io.getMessage());
            if (blockNumber != -1)
            {
                block = (char[])blockList.elementAt(blockNumber);
                --position; // back up over EOF
            }
            close();
            return -1;
        }

        // Check to see if nothing else was read
        if (lastBlockSize <= 0)
        {
            if (blockNumber >= 0)
            {
                block = (char[])blockList.elementAt(blockNumber);
            }
            // Nothing more was read, so the previous block becomes the final one; it is treated as
            // full, which means its size is BLOCK_SIZE.
            lastBlockNumber = blockNumber;
            lastBlockSize = BLOCK_SIZE;
            close();
            --position; // back up over EOF
            return -1;
        }

        blockList.addElement(block);
        ++blockNumber;
        ++lastBlockNumber;
        position = 0;
        blockStartPos += BLOCK_SIZE;

        // A short read means input has ended, so the reader is closed early; later calls then
        // return -1 without reading.
        if (lastBlockSize != BLOCK_SIZE)
            close();

        return block[0];
    }


    /**
    * Removes all characters after current position.
    */
    public void truncate()
    {
        // This operation is not supported.
    }


    public void close()
    {
        try
        {
            if (reader != null)
                reader.close();
        }
        catch (IOException ignore)
        {
        }
        // A null reader marks end of input for getNext.
        reader = null;
    }


    InputBuffer createLikeInstance(Reader r)
    {
        return new BurstBlockInputBuffer(r);

    }
}
