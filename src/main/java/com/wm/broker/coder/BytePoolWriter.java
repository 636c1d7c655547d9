/*
 * Writes primitives and byte runs into a BytePool at a moving position. Each startField, startTag
 * or startStringValue reserves a length header and pushes a State. The matching end call pops that
 * State, pads to a 4-byte boundary and writes the length back into the header, so starts and ends
 * must nest like brackets. startOffset and endOffset move the origin that getOffset, setOffset and
 * reset measure from, and restore it afterwards.
 */
package com.wm.broker.coder;

import java.util.Stack;

public class BytePoolWriter{
  protected BytePool pool;
  private int pos;
  private int start;
  private Stack state;

  private static final int TYPE_FIELD = 0;
  private static final int TYPE_TAG = 1;
  private static final int TYPE_STRING_VALUE = 2;

  public BytePoolWriter(BytePool pool, int pos){
    this.pool = pool;
    this.pos = pos;
    this.start = pos;
    this.state = new Stack();
  }

 private class State{
    private int loc;
    private int delta;
    private int type;

    /**
     * Saves the current origin in loc and makes the current position the new origin until
     * endOffset puts loc back.
     */
    State(){
      loc = start;
      start = pos;
    }

   /**
    * delta decides whether the header counts in the length: with inc true it does, otherwise head
    * is subtracted. A tag started at 100 with 5 payload bytes ends at 107 and records 107-100-2 =
    * 5 before padding to 108.
    */
   State(int loc, int head, boolean inc, int type){
      this.type = type;
      this.loc = loc;
      delta = inc ? 0 : -head;
      skip(head);
    }

    void padOut(){
      switch(type){
        // A field's length includes its header and padding: started at 100 with 5 payload bytes,
        // it pads from 109 to 112 and records 12.
        case TYPE_FIELD:
          pad4();
          pool.writeInt(loc,pos - loc + delta);
          break;
        case TYPE_TAG:
          pool.writeShort(loc,pos - loc + delta);
          pad4();
          break;
        // The length is taken before padding, unlike a field: a value started at 100 and ending at
        // 109 records 9, then pads to 112.
        case TYPE_STRING_VALUE:
          int len = pos - loc + delta;
          pad4();
          pool.writeInt(loc,len);
          break;
      }
      // make sure the pool covers everything written up to the current position
      pool.ensureCapacity(pos,0);
    }

    void endOffset(){
      start = loc;
    }

    /**
     * Pads on the absolute position, not the offset from start.
     */
    void pad4(){
      int diff;
      if((diff = (pos%4)) > 0)
        skip(4 - diff);
    }
  }

  public BytePool getPool(){
    return pool;
  }

  public void startField(){
    state.push(new State(pos, 4, true, TYPE_FIELD));
  }

  public void startTag(){
    state.push(new State(pos, 2, false, TYPE_TAG));
  }

  public void startStringValue(){
    state.push(new State(pos, 4, true, TYPE_STRING_VALUE));
  }

  public void startOffset(){
    state.push(new State());
  }

  public void endField(){
    ((State)state.pop()).padOut();
  }

  public void endTag(){
    ((State)state.pop()).padOut();
  }

  public void endStringValue(){
    ((State)state.pop()).padOut();
  }

  public void endOffset(){
    ((State)state.pop()).endOffset();
  }

  public int close(){
    return pos;
  }

  public void reset(){
    pos = start;
  }

  public int getPosition(){
    return pos;
  }

  public void setPosition(int pos){
    this.pos = pos;
  }

  public int getOffset(){
    return pos - start;
  }

  public void setOffset(int off){
    pos = start + off;
  }

  public void skip(int b){
    pos += b;
  }

  public void write(byte[] b){
    pool.write(pos,b,0,b.length);
    pos += b.length;
  }

  public void write(byte[] b, int off, int len){
    pool.write(pos,b,off,len);
    pos += len;
  }

  public void writeByte(int b){
    pool.writeByte(pos,b);
    pos++;
  }

  public void writeShort(int b){
    pool.writeShort(pos,b);
    pos += 2;
  }

  public void writeInt(int b){
    pool.writeInt(pos,b);
    pos += 4;
  }

  public void writeLong(long b){
    pool.writeLong(pos,b);
    pos += 8;
  }

}
