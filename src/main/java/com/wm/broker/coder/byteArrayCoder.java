package com.wm.broker.coder;

import java.io.ByteArrayOutputStream;

/**
 * Converts the byte array contained in the document node into the
 * wire format
 */
class byteArrayCoder extends BrokerBaseTypeCoder
    implements IBrokerSimpleTypeCoder
{
    private static final byte[] DEFAULT = new byte[0];

    /**
     * Number of bytes taken from the reader at a time
     */
    private static final int READ_CHUNK = 8192;

    public
    byteArrayCoder()
    {
        super(DEFAULT, 12);
    }

    /**
     * Returns the brokerType attribute of the byteArrayCoder object
     *
     * @return The brokerType value
     */
    @Override
	public int getBrokerType()
    {
        return 129;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }

    /**
     * Writes the array size, the array tag, the array format and the bytes
     *
     * @param writer The writer to encode into
     * @param data The byte array to encode
     */
    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        writer.startField();
        // Position of the size field, saved so the length can be written back once the bytes are
        // in.
        int pos = writer.getPosition();
        // Room for the array size, written once the bytes are in
        writer.skip(4);
        writer.skip(2);
        writer.writeShort(1);
        byte[] bytes = (byte[]) data;
        writer.write(bytes);
        if (_verbose)
        {
            log("arraySize=" + bytes.length);
        }

        // Back-fills the four bytes reserved at pos with the byte count, so the size sits at the
        // front of the field even though it is written last.
        writer.getPool().writeInt(pos, bytes.length);
        writer.endField();
    }

    /**
     * Reads a byte array from the wire format
     *
     * @param reader The reader to decode from
     * @return The decoded byte array
     */
    @Override
	public Object decode(BytePoolReader reader)
    {
        // The first int is read and dropped; the second is the array size.
        reader.readInt();
        int arraySize = reader.readInt();
        if (_verbose)
        {
            log("arraySize=" + arraySize);
        }
        // A negative size cannot size an array, so it is refused before any allocation.
        if (arraySize < 0)
        {
            throw new IllegalStateException("Invalid array size: " + arraySize);
        }
        // The two fields ahead of the data are read and discarded.
        reader.skip(2);
        reader.readShort();
        return readBytes(reader, arraySize);
    }

    /**
     * Reads the given number of bytes, growing the result only as the
     * bytes are actually taken from the reader
     */
    private static byte[] readBytes(BytePoolReader reader, int size)
    {
        // Sizes up to READ_CHUNK are read in one go. Larger ones are read in chunks, so a large
        // declared size grows memory only as bytes arrive; for example, 20000 bytes come as 8192,
        // 8192 and 3616.
        if (size <= READ_CHUNK)
        {
            byte[] b = new byte[size];
            reader.read(b);
            return b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK);
        byte[] chunk = new byte[READ_CHUNK];
        int remaining = size;
        while (remaining > 0)
        {
            int n = Math.min(remaining, READ_CHUNK);
            // The last chunk is shrunk so that read takes exactly the remaining bytes and no more.
            if (n < chunk.length)
            {
                chunk = new byte[n];
            }
            reader.read(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Returns the javaClassName attribute of the byteArrayCoder object
     *
     * @return The javaClassName value
     */
    @Override
	public String getJavaClassName()
    {
        return byte[].class.getName();
    }
}
