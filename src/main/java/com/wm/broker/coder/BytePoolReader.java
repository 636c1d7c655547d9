/*
 * Keeps a cursor into a shared BytePool: each read asks the pool for the value at the cursor, then
 * advances it by the value's width of 2, 4 or 8 bytes, or len. skip and setPosition move the
 * cursor without any bounds check.
 */
package com.wm.broker.coder;

/**
 * Reads a BytePool from a moving position, the counterpart of BytePoolWriter.
 */
public class BytePoolReader{

  protected BytePool pool;
  private int pos;

  public BytePoolReader(BytePool pool, int pos){
    this.pool = pool;
    this.pos = pos;
  }

  public int getPosition(){
    return pos;
  }

  public void setPosition(int pos){
    this.pos = pos;
  }

  public void skip(int b){
    pos += b;
  }

  /**
   * pos++ is evaluated before the pool checks the bounds, so a failed readByte still advances the
   * cursor. The wider reads move only after the pool returns.
   */
  public byte readByte(){
    return pool.readByte(pos++);
  }

  public short readShort(){
    short v = pool.readShort(pos);
    pos += 2;
    return v;
  }

  public int readInt(){
    int v = pool.readInt(pos);
    pos += 4;
    return v;
  }

  public long readLong(){
    long v = pool.readLong(pos);
    pos += 8;
    return v;
  }

  /** Fills b from the current position. */
  public void read(byte[] b){
    read(b, 0, b.length);
  }

  public void read(byte[] b, int off, int len){
    pool.read(pos, b, off, len);
    pos += len;
  }
}
