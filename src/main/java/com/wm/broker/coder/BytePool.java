package com.wm.broker.coder;

/**
 * A growable byte buffer written and read at absolute positions, in network (big endian) byte
 * order. Its size is the end of the furthest byte written or covered by ensureCapacity.
 */
public class BytePool{

  private byte[] buf;
  private int size;

  public BytePool(){
    buf = new byte[256];
  }

  /** A pool holding the given bytes, for reading. */
  public BytePool(byte[] data){
    // data is kept, not copied, so writes change the caller's array until the pool grows.
    buf = data;
    size = data.length;
  }

  /** Makes the pool cover len bytes from pos. */
  public void ensureCapacity(int pos, int len){
    int end = pos + len;
    if(end > buf.length){
      // Grows to at least double. For example, 256 bytes and a write ending at 300 give 512.
      byte[] nbuf = new byte[Math.max(end, buf.length * 2)];
      System.arraycopy(buf, 0, nbuf, 0, size);
      buf = nbuf;
    }
    if(end > size){
      size = end;
    }
  }

  public void write(int pos, byte[] b, int off, int len){
    ensureCapacity(pos, len);
    System.arraycopy(b, off, buf, pos, len);
  }

  public void writeByte(int pos, int b){
    ensureCapacity(pos, 1);
    buf[pos] = (byte)b;
  }

  public void writeShort(int pos, int v){
    ensureCapacity(pos, 2);
    // Only the low 16 bits of v are kept.
    buf[pos] = (byte)(v >>> 8);
    buf[pos + 1] = (byte)v;
  }

  public void writeInt(int pos, int v){
    ensureCapacity(pos, 4);
    buf[pos] = (byte)(v >>> 24);
    buf[pos + 1] = (byte)(v >>> 16);
    buf[pos + 2] = (byte)(v >>> 8);
    buf[pos + 3] = (byte)v;
  }

  public void writeLong(int pos, long v){
    writeInt(pos, (int)(v >>> 32));
    writeInt(pos + 4, (int)v);
  }

  /** Reading past the size throws ArrayIndexOutOfBoundsException. */
  public byte readByte(int pos){
    // Checked against size, not the array length, so capacity that was never written cannot be
    // read.
    if(pos < 0 || pos >= size){
      throw new ArrayIndexOutOfBoundsException(pos);
    }
    return buf[pos];
  }

  public short readShort(int pos){
    // Masking with 0xFF stops a negative byte from sign-extending over the other one. For example,
    // 0x80, 0x01 gives (short)0x8001.
    return (short)(((readByte(pos) & 0xFF) << 8) | (readByte(pos + 1) & 0xFF));
  }

  public int readInt(int pos){
    return ((readByte(pos) & 0xFF) << 24) | ((readByte(pos + 1) & 0xFF) << 16)
        | ((readByte(pos + 2) & 0xFF) << 8) | (readByte(pos + 3) & 0xFF);
  }

  public long readLong(int pos){
    // The low word is masked, or a negative one would set all 32 high bits.
    return ((long)readInt(pos) << 32) | (readInt(pos + 4) & 0xFFFFFFFFL);
  }

  public void read(int pos, byte[] b, int off, int len){
    if(pos < 0 || len < 0 || pos + len > size){
      throw new ArrayIndexOutOfBoundsException(pos + len);
    }
    System.arraycopy(buf, pos, b, off, len);
  }

  /** The bytes from 0 to the size. */
  public byte[] toByteArray(){
    // A copy, so later writes do not change it.
    byte[] b = new byte[size];
    System.arraycopy(buf, 0, b, 0, size);
    return b;
  }
}
