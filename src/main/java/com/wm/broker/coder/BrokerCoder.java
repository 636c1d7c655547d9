/*
 * Converts an IData document to a broker byte layout and back, guided by an NSRecord schema that
 * supplies the event type name, the field declarations and the "_env" envelope record. Encoding
 * writes a header, then the body fields, then the envelope, and afterwards patches the header
 * length and body field count into the header. Decoding reads the header, jumps to the envelope
 * first to learn the wire format version and the wire tags, then returns to decode the body and
 * appends the envelope last. Values the schema cannot express, such as undeclared or invalid
 * names, nulls, repeated objects, zoned dates and untyped values, are recorded in wire tags keyed
 * by a per-value sequence number (SID). A Context created for each call holds the byte pool, the
 * type and value stacks and the SID counter, so encoder and decoder must visit values in the same
 * order.
 */
package com.wm.broker.coder;

import com.wm.broker.coder.resources.BrokerCoderExceptionBundle;
import com.wm.broker.coder.resources.BrokerCoderRuntimeExceptionBundle;
import com.wm.broker.encoding.StringValueCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.SimpleType;
import com.wm.util.BrokerUtil;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.IntegerList;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

class BrokerCoder extends IDataCoder implements IBrokerCoder, BrokerConstants {

  /**
   * Shared coder for the event type name in the header and for every field name in a field header;
   * decodeHeader and BrokerField.readHeader read names back with it.
   */
  private static IBrokerSimpleTypeCoder nameCoder = new StringValueCoder(true);

  /**
   * Compared by exact class in computeValueInformation, so only a Table itself, not a subclass, is
   * encoded as the array of its items.
   */
  private static final Class TABLE = com.wm.util.Table.class;

  /**
   * Byte offset of the body field count short: a 4-byte data length sits at 0, then the cookie at
   * 4, broker version at 8, a zero int at 12, header length at 16, flag at 20 and the count at 24,
   * matching the read order in decodeHeader.
   */
  private static int HEADER_NUM_OF_FIELDS_POS = 24;

  /**
   * Highest wire format version accepted from the system property, from setWireFormatVersion and
   * from the envelope of decoded bytes.
   */
  private static int LATEST_SUPPORTED_WIRE_FORMAT_VERSION = 3;

  /**
   * When false, computeValueInformation tracks no values, so repeated objects are written in full
   * each time and no "ref" wire tags are produced.
   */
  private boolean _useMultiReferences = true;

  /**
   * Version used for the body fields when encoding; the envelope itself is always encoded and
   * decoded as version 0.
   */
  private int _wireFormatVersion = 3;

  /**
   * Read once per instance from a system property; when true, every step logs to standard output.
   */
  private boolean _verbose = Boolean.getBoolean( "watt.core.brokerCoder.verbose" );

  /**
   * Classifies a value in GivenValueInformation and WireValueInformation; anything other than
   * VALUE_NORMAL causes a wire capsule for that value when encoding at version 1 or above.
   */
  static final int VALUE_NORMAL = 0;
  static final int VALUE_MULTI_REFERENCE = 1;
  static final int VALUE_NULL = 2;
  static final int VALUE_HAS_SOURCE_TIME_ZONE = 3;

  /**
   * Classifies a field name: TAG_WITHOUT_DECLARATION when the schema has no field for it or a
   * record reference recurses, TAG_INVALID when the name is null or fails
   * BrokerUtil.validateFieldName.
   */
  static final int TAG_NORMAL = 0;
  static final int TAG_INVALID = 1;
  static final int TAG_WITHOUT_DECLARATION = 2;

  /**
   * Shape of a value as held in TagInformation; a TYPE_ARRAY entry carries the information for its
   * items in additionalInformation.
   */
  static final int TYPE_SIMPLE = 0;
  static final int TYPE_COMPLEX = 1;
  static final int TYPE_ARRAY = 2;

  /**
   * A numeric system property overrides the default version 3; a value above
   * LATEST_SUPPORTED_WIRE_FORMAT_VERSION, or one that is not a number, leaves the default in
   * place.
   */
  BrokerCoder() {
    String strWireFormat = System.getProperty( "watt.core.brokerCoder.wireFormat" );
    if( null != strWireFormat ) {
      try {
        int wireFormatVersion = Integer.parseInt( strWireFormat );
        if( wireFormatVersion <= LATEST_SUPPORTED_WIRE_FORMAT_VERSION ) {
          _wireFormatVersion = wireFormatVersion;
        }
      } catch( java.lang.NumberFormatException nfe ) {
        // Ignore silently
      }
    }
  }

  // {{{ IDataCoder Methods

  public void encode( OutputStream os, IData data )
                              throws BrokerCoderRuntimeException
  {
    // Stream coding is not offered; encodeToBytes and decodeFromBytes are the entry points, since
    // both need an NSRecord schema.
    throw new java.lang.UnsupportedOperationException();
  }

  public IData decode( InputStream is )
                              throws BrokerCoderRuntimeException
  {
    throw new java.lang.UnsupportedOperationException();
  }

  public String getContentType() {
    throw new java.lang.UnsupportedOperationException();
  }

  // }}} (IDataCoder Methods)

  public void setUseMultiReferences( boolean use ) {
    _useMultiReferences = use;
  }

  /**
   * Unlike the constructor, a version above the latest supported one is rejected with an exception
   * rather than ignored; any lower value is accepted as given.
   */
  public void setWireFormatVersion( int version )
                               throws BrokerCoderException
  {
    if( version > LATEST_SUPPORTED_WIRE_FORMAT_VERSION ) {
      Object[] args = {Integer.toString( version ),
                       Integer.toString( LATEST_SUPPORTED_WIRE_FORMAT_VERSION )};
      throw new BrokerCoderException( BrokerCoderExceptionBundle.class,
                                      BrokerCoderExceptionBundle.UNSUPPORTED_VERSION,
                                      "",
                                      args );
    }
    _wireFormatVersion = version;
  }

  public int getLatestSupportedWireFormatVersion() {
    return LATEST_SUPPORTED_WIRE_FORMAT_VERSION;
  }

  // == IBrokerCoder Implementation

  public byte[] encodeToBytes( IData data, NSRecord record )
                              throws BrokerCoderRuntimeException,
                                     IOException
  {
    // Both the document and its schema are required; the schema supplies the event type name and
    // the field declarations.
    if( (null == data) || (null == record) ) {
      JournalLogger.log( 26, JournalLogger.FAC_CODER, JournalLogger.ERROR );
      throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
                                             BrokerCoderRuntimeExceptionBundle.NULL_ARGUMENTS,
                                             "" );
    }

    if( _verbose ) {
      log( this.toString() );
      log( "------ Received ------" );
      print( data );
    }

    // The context belongs to this call alone; it owns the byte pool the writer fills and the type
    // and value stacks used for recursion and multi-reference checks.
    Context context = Context.create( Context.FOR_ENCODING, null );
    context.setSchema( record );

    NSName id = record.getNSName();
    // The top-level type goes onto the context's type stack before any field, the same stack that
    // record references push onto and isRecursiveType consults.
    if( id != null ) {
      context.pushType( id );
    }

    BytePool pool = context.getPool();

    // Opened at offset 0 and closed after the body fields, so it spans header and body;
    // decodeHeader treats the first int of the bytes as the data length and decodes the envelope
    // from that offset.
    BytePoolWriter writer = new BytePoolWriter( pool, 0 );
    writer.startField();

    // The event type name comes from the schema set on the context; without one the header cannot
    // be written, so encoding stops here.
    String brokerEventTypeName = context.getBrokerEventTypeName();
    if( brokerEventTypeName == null ) {
      JournalLogger.log( 27, JournalLogger.FAC_CODER, JournalLogger.ERROR );
      throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
              BrokerCoderRuntimeExceptionBundle.MISSING_EVENT_TYPE_NAME,
              "" );
    }
    encodeHeader( writer, brokerEventTypeName );

    // Body fields are encoded before the envelope because they fill the context's wire tags, which
    // the envelope must carry; the returned count excludes dropped fields and the top-level "_env"
    // entry.
    int noOfBodyFields = encodeFields( context,
                                       data,
                                       record,
                                       _wireFormatVersion,
                                       true,
                                       writer );
    writer.endField();

    // Grab envelope portions to be put on the wire
    IDataCursor dataCursor = data.getCursor();
    IData envelope = null;
    // The "_env" entry, wherever it is stored, counts as the envelope; it is skipped as a body
    // field and encoded here.
    if( dataCursor.first( "_env" ) ) {
      envelope = (IData) dataCursor.getValue();
    }
    dataCursor.destroy();
    // A document without "_env" still gets an envelope, because the decoder always reads one for
    // the version and the wire tags.
    if( envelope == null ) {
      envelope = IDataFactory.create();
    }

    IDataCursor envCursor = envelope.getCursor();
    // decodeFromBytes reads the version from this entry; without it the decoder falls back to
    // version 0.
    envCursor.insertAfter( "is_WireFormatVersion", _wireFormatVersion );

    // Wire tags are binary-encoded with IDataBinCoder and stored as a byte array, which the
    // decoder reads back with the byte[] coder when it meets "is_WireTags" at version 0.
    IData wireTags = context.getWireTags();
    if( wireTags != null ) {
      ByteOutputBuffer bob = new ByteOutputBuffer();
      new IDataBinCoder().encode( bob, wireTags );
      envCursor.insertAfter( "is_WireTags", bob.toByteArray() );
    }
    // The envelope is encoded at version 0 so it takes no SIDs and creates no capsules, and can be
    // decoded before the wire tags are known; with no "_env" declaration its fields are
    // undeclared, which version 0 still writes under their own names.
    encodeStructure( context,
                     envelope,
                     (NSRecord) record.getFieldByName( "_env" ),
                     0,
                     writer );

    // Must run after the envelope: it writes the body count into the header and appends the end
    // marker after the envelope's bytes.
    applyFinishingTouch( writer, noOfBodyFields );

    // Remove the entries added to the envelope above
    if( wireTags != null ) {
      envCursor.delete();
    }
    envCursor.delete();
    envCursor.destroy();

    byte[] bytes = pool.toByteArray();

    if( _verbose ) {
      log( "------ Produced ------" );
      printBytes( bytes );
    }

    return bytes;
  }

  public IData decodeFromBytes( byte[] bytes, NSRecord record )
                                throws BrokerCoderRuntimeException,
                                       IOException
  {
    // Both the bytes and the schema are required; the schema's declarations drive how each field
    // is read.
    if( (null == bytes) || (null == record) ) {
      JournalLogger.log( 32, JournalLogger.FAC_CODER, JournalLogger.ERROR );
      throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
                                             BrokerCoderRuntimeExceptionBundle.NULL_ARGUMENTS2,
                                             "" );
    }

    if( _verbose ) {
      log( this.toString() );
      log( "------ Received ------" );
      printBytes( bytes );
    }

    // The context's SID counter must advance in the same order as during encoding for capsules and
    // references to line up with their values.
    Context context = Context.create( Context.FOR_DECODING, bytes );
    context.setSchema( record );

    BytePool pool = context.getPool();
    BytePoolReader reader = new BytePoolReader( pool, 0 );

    HeaderInformation headerInfo = decodeHeader( reader );

    // Remember where the body fields start, which decodeHeader left at the header length, then
    // jump to the envelope at the data length offset.
    int dataPosition = reader.getPosition();
    reader.setPosition( headerInfo.dataLength );

    int wireFormatVersion = 0; // Used when the envelope carries no wire format version
    // The envelope is read first and at version 0, mirroring how it was encoded, so its fields
    // consume no SIDs and the body's SIDs start from the same point as when encoding.
    IData envelope = decodeStructure( context,
                                      (NSRecord) record.getFieldByName( "_env" ),
                                      0,
                                      reader );
    IData wireTags = null;

    IDataCursor envCursor = envelope.getCursor();
    // The version and wire tags entries are removed so the returned "_env" holds only what the
    // sender's envelope held.
    if( envCursor.first( "is_WireFormatVersion" ) ) {
      wireFormatVersion = ((Integer) envCursor.getValue()).intValue();
      envCursor.delete();
    }
    if( _verbose ) {
      log( "#### wireFormatVersion, from byte[] is=" +
              wireFormatVersion +
              " ####" );
    }
    // Bytes from a newer version are rejected before the body is touched.
    if( wireFormatVersion > LATEST_SUPPORTED_WIRE_FORMAT_VERSION ) {
      Object[] args = {Integer.toString( wireFormatVersion ),
                       Integer.toString( LATEST_SUPPORTED_WIRE_FORMAT_VERSION )};
      JournalLogger.log( 28, JournalLogger.FAC_CODER, args );
      throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
                                             BrokerCoderRuntimeExceptionBundle.UNSUPPORTED_VERSION,
                                             "",
                                             args );
    }
    if( envCursor.first( "is_WireTags" ) ) {
      byte[] rawWireTags = (byte[]) envCursor.getValue();
      wireTags = new IDataBinCoder().decode( new ByteArrayInputStream( rawWireTags ) );
      envCursor.delete();
    }
    // Installing the wire tags lets computeValueInformation(Context) find the capsule for each SID
    // while the body is decoded.
    if( wireTags != null ) {
      if( _verbose ) {
        log( this.toString() );
        log( "------ Wire Tags ------" );
        print( wireTags );
      }
      context.setWireTags( wireTags );
    }

    // Return to the body fields, now that version and wire tags are known.
    reader.setPosition( dataPosition );

    // noOfFields is the count patched in by applyFinishingTouch, so exactly the body fields are
    // read and the envelope after them is not read again.
    IData data = decodeFields( context,
                               headerInfo.noOfFields,
                               record,
                               wireFormatVersion,
                               reader );

    // Now put the envelope back
    IDataCursor dataCursor = data.getCursor();
    // The envelope goes last under "_env", whatever its position in the sending document.
    dataCursor.last();
    dataCursor.insertAfter( "_env", envelope );
    envCursor.destroy();
    dataCursor.destroy();

    if( _verbose ) {
      log( "------ Produced ------" );
      print( data );
    }

    return data;
  }

  // }}} (IBrokerCoder Implementation)

  // == Encode Methods

  private void encodeHeader( BytePoolWriter writer, String brokerEventTypeName )
                             throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeHeader: (eventTypeName=" + brokerEventTypeName + ")" );
    }

    // Fixed cookie and broker version follow the leading data length; decodeHeader reads both but
    // does not check them.
    writer.writeInt( 15786192 ); // Cookie
    writer.writeInt( 65537 ); // Broker VERSION  (=65537)
    // This is not the wire format version!
    // The wire format version
    // is stored in the envelope
    writer.writeInt( 0 );
    // The header length is filled in at the end of this method with the absolute position where
    // the header ends; decodeHeader jumps there to reach the first body field.
    int pos = writer.getPosition(); // <buffer position> marker to write the value

    writer.skip( 4 ); // Actual header length
    writer.writeInt( 0 ); // FLAG
    // Placeholder for the body field count at offset 24, patched by applyFinishingTouch once the
    // fields are encoded.
    writer.skip( 2 ); // Number of fields in the document
    writer.writeShort( 1 ); // Field type of the event type name
    nameCoder.encode( writer, brokerEventTypeName ); // EventTypeName
    writer.writeLong( 0L ); // Unused Part 1
    writer.getPool().writeInt( pos, writer.getPosition() );
  }

  /**
   * Writes the body field count into the header slot at HEADER_NUM_OF_FIELDS_POS, then appends an
   * end marker of two ints, 8 and 0, after the envelope.
   */
  private void applyFinishingTouch( BytePoolWriter writer, int noOfBodyFields ) {
    if( _verbose ) {
      log( "applyFinishingTouch: (noOfBodyFields=" + noOfBodyFields + ")" );
    }
    writer.getPool().writeShort( HEADER_NUM_OF_FIELDS_POS, noOfBodyFields );
    // {{{ Fields for mysterious marker - 0008 0000
    if( _verbose ) {
      log( "#### Adding Mysterious End Marker - 0008 0000 ####" );
    }
    writer.writeInt( 0x0008 );
    writer.writeInt( 0x0000 );
    // }}}
  }

  // == Encode Fields Methods

  private int encodeFields( Context context,
                            IData data,
                            NSRecord record,
                            int wireFormatVersion,
                            boolean isTopLevel,
                            BytePoolWriter writer )
                            throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeFields: data=(" + data + ") record=(" + record + ") @ " + writer.getPosition() );
    }
    // Walks every entry of data in order, looks up its declaration by key, and returns how many
    // entries were actually written, which callers store as the field count of the header or
    // structure.
    IDataCursor cursor = data.getCursor();

    int count = 0;
    boolean success = false;
    while( cursor.next() ) {

      String key = cursor.getKey();
      Object val = cursor.getValue();

      // At the top level "_env" is left to encodeToBytes, which encodes it as the envelope after
      // the body; a nested "_env" is an ordinary field.
      if (isTopLevel && key.equals("_env"))
         continue;

      //For header fields such as _errors the record may return
      //a null NSField.  Don't fail here.   If not found, the
      //encodeField code will treat it as an undeclared field.
      
      NSField field = null;
      if (record != null && key != null)
      {
          field = record.getFieldByName( key );
      }

      success = encodeField( context,
                             key,
                             val,
                             field,
                             wireFormatVersion,
                             writer );
      // Dropped fields are not counted, so the count on the wire matches the fields that follow
      // it.
      if( success ) {
        ++count;
      }
    }
    cursor.destroy();
    return count;
  }

  /**
   * Returns false when the field is dropped, in which case nothing is written; a record type
   * pushed by computeTagInformation is popped before either return.
   */
  private boolean encodeField( Context context,
                               String key,
                               Object value,
                               NSField field,
                               int wireFormatVersion,
                               BytePoolWriter writer )
                               throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeField: (" + key + "=" + value + ") field=(" + field + ") @ " + writer.getPosition() );
    }

    TagInformation tagInfo = computeTagInformation( context,
                                                    key,
                                                    value,
                                                    field,
                                                    wireFormatVersion );

    if( _verbose ) {
      log( tagInfo.toString() );
    }

    int brokerType = 0;
    String computedKey = key;
    boolean useSurrogate = false;

    // Undeclared or invalid names: version 1 drops the field; versions 2 and 3 write it under the
    // surrogate name with the real name in wire tags; version 0 and any other version drop only
    // invalid names and write undeclared ones under their own name.
    if( tagInfo.nature != TAG_NORMAL ) {
      switch( wireFormatVersion ) {
        case 1:
          if( _verbose ) {
            log( "#### Dropping off ... ####" );
          }
          if( tagInfo.isTypeReference ) {
            context.popType();
          }
          return false;
        case 2:
        case 3:
          useSurrogate = true;
          if( _verbose ) {
            log( "#### Using Surrogate ... ####" );
          }
          break;
        default:
          if( tagInfo.nature == TAG_INVALID ) {
            if( _verbose ) {
              log( "#### Dropping off ... ####" );
            }
            if( tagInfo.isTypeReference ) {
              context.popType();
            }
            return false;
          }
          break;
      }
    }
    if( useSurrogate ) {
      // Surrogate fields use broker type 4, the same type whose coder computeTagInformation
      // assigns to non-normal names at version 1 and above.
      computedKey = "is_Surrogate";
      brokerType = 4;
    } else {
      // Broker types 130 and 129 mark structures and arrays; the decoder uses the same numbers to
      // pick complex and array handling when no declaration exists.
      switch( tagInfo.type ) {
        case TYPE_SIMPLE:
          brokerType = tagInfo.coder.getBrokerType();
          break;
        case TYPE_COMPLEX:
          brokerType = 130;
          break;
        case TYPE_ARRAY:
          brokerType = 129;
          break;
        default:
          break;
      }
    }
    // Each field is framed on its own, so the decoder can jump past it by its length in
    // BrokerField.nextField even when its value was taken from a capsule.
    writer.startField();
    writeFieldHeader( brokerType, computedKey, writer );
    encodeValue( context,
                 key,
                 value,
                 field,
                 tagInfo,
                 wireFormatVersion,
                 writer );
    writer.endField();

    if( tagInfo.isTypeReference ) {
      context.popType();
    }

    return true;
  }

  /**
   * A field header is the broker type as a short followed by the encoded name;
   * BrokerField.readHeader reads these after the field's length.
   */
  private void writeFieldHeader( int brokerType, String name, BytePoolWriter writer ) {
    if( _verbose ) {
      log( "writeFieldHeader: (type=" + hex( brokerType ) + ") (name=" + name + ") @ " + writer.getPosition() );
    }
    writer.writeShort( brokerType );
    nameCoder.encode( writer, name );
  }

  /**
   * Writes one value, a field's or an array item's, choosing between the real value and the
   * coder's default; at version 1 and above it first allocates the value's SID and records the
   * wire tags the decoder needs to restore what a default stands for.
   */
  private void encodeValue( Context context,
                            String key,
                            Object value,
                            NSField field,
                            TagInformation tagInfo,
                            int wireFormatVersion,
                            BytePoolWriter writer )
                            throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeValue: (" + value + ") @ " + writer.getPosition() );
    }

    boolean useDefaultValue = false;
    boolean isTable = false;
    GivenValueInformation valueInfo = null;

    // computeValueInformation takes the next SID for every value, normal or not, keeping SIDs in
    // step with the decoder, which takes one per value in the same order.
    if( wireFormatVersion >= 1 ) {
      valueInfo = computeValueInformation( context,
                                           value,
                                           tagInfo,
                                           wireFormatVersion );
      if( _verbose ) {
        log( valueInfo.toString() );
      }

      // A capsule is keyed by this value's SID; the addWireTag calls below fill it.
      if( (tagInfo.nature != TAG_NORMAL) ||
              tagInfo.isUnknownType ||
              (valueInfo.nature != VALUE_NORMAL) )
      {
        if( _verbose ) {
          log( "#### Creating a wire capsule ... ####" );
        }
        context.addWireCapsule( valueInfo.SID );
      }

      // The real name and value go into the capsule and the coder's default is written in place of
      // the value; decodeValue restores both from the capsule.
      if( tagInfo.nature != TAG_NORMAL ) {
        context.addWireTag( "tag", key );
        context.addWireTag( "value", value );
        useDefaultValue = true;
      }

      // A value of unknown Java type travels only in the capsule; the wire gets the default of the
      // byte[] coder chosen for it.
      if( tagInfo.isUnknownType ) {
        context.addWireTag( "value", value );
        useDefaultValue = true;
      }

      if( valueInfo.nature != VALUE_NORMAL ) {
        switch( valueInfo.nature ) {
          // A null becomes a capsule "value" of null and a default on the wire; the decoder skips
          // that default and returns null.
          case VALUE_NULL:
            context.addWireTag( "value", null );
            useDefaultValue = true;
            break;
          // A repeated object replaces any "value" entry with "ref", the SID where it was first
          // seen. Below version 3, or when the context reports it as recursive, only a default is
          // written; at version 3 a non-recursive repeat is written in full again.
          case VALUE_MULTI_REFERENCE:
            context.deleteWireTag( "value" );
            context.addWireTag( "ref", valueInfo.ref );
            if( (wireFormatVersion < 3) || (valueInfo.isRecursive) ) {
              useDefaultValue = true;
            }
            break;
          // The zone key must match the one computeValueInformation(Context) reads; the date is
          // written by the date coder together with that zone rather than as a default.
          case VALUE_HAS_SOURCE_TIME_ZONE:
            // Note Date/timezone in the fieldsdata
            context.addWireTag( "soureTimeZone",
                                valueInfo.sourceTimeZone );
                                // Encode the date as a UTC date
            IBrokerDateTypeCoder coder = (IBrokerDateTypeCoder) tagInfo.coder;
            if( _verbose ) {
              log( "#### Converting this date value to UTC ... ####" );
            }

            // A date with a time zone is written by the date coder with the zone and returns
            // early, so this path pops a tracked value itself.
            coder.encode( writer, value, valueInfo.sourceTimeZone );
            if( valueInfo.tracked ) {
              context.popValue();
            }
            return;
          case VALUE_NORMAL:
          default:
            break;
        }
      }
      isTable = valueInfo.isTable;
    } else {
      // Version 0 keeps no capsules, so a null is simply written as the coder's default and
      // decodes as that default.
      if( value == null ) {
        useDefaultValue = true;
      }
    }

    if( _verbose && useDefaultValue ) {
      log( "#### Using Default Value ... ####" );
    }

    // useDefaultValue now decides whether the real value or the coder's placeholder is written;
    // each type has the same layout either way except arrays.
    switch( tagInfo.type ) {
      case TYPE_SIMPLE:
        IBrokerSimpleTypeCoder coder = (IBrokerSimpleTypeCoder) tagInfo.coder;
        coder.encode( writer,
                      useDefaultValue ? coder.getDefaultValue() : value );
        break;

      case TYPE_COMPLEX:
        encodeStructure( context,
                         useDefaultValue
                                 ? STRUCTURE_DEFAULT_VALUE
                                 : (IData) value,
                         (NSRecord) field,
                         wireFormatVersion,
                         writer );
        break;

      case TYPE_ARRAY:
        TagInformation itemInfo = tagInfo.additionalInformation;
        // A default array is written by hand with size 0 and an item type, 129 when the field is
        // declared with more than one dimension, so the decoder still finds a complete array
        // header.
        if( useDefaultValue ) {
          writer.startField();
          writer.writeInt( 0 ); // Array size
          writer.writeShort( 0 );

          if( field.getDimensions() > 1 ) {
            writer.writeShort( 129 );
          } else {
            if( itemInfo.nature == TAG_NORMAL ) {
              writer.writeShort( itemInfo.coder.getBrokerType() );
            } else {
              writer.writeShort( 130 );
            }
          }

          writer.endField();
        } else {
          encodeArray( context,
                       isTable ? ((Table) value).getItems() : (Object[]) value,
                       field,
                       itemInfo,
                       wireFormatVersion,
                       writer );
        }
        break;

      default:
        break;
    }
    // Pops the value pushed by computeValueInformation only after its nested contents are written,
    // so the value stack holds the values enclosing the one being encoded.
    if( wireFormatVersion >= 1 ) {
      if( valueInfo.tracked ) {
        context.popValue();
      }
    }
  }

  /**
   * Writes a nested record as a framed field: four bytes are reserved for the field count, known
   * only after encodeFields returns, and the count is patched into their first two as a short;
   * decodeStructure reads the length, the count and skips the other two bytes.
   */
  private void encodeStructure( Context context,
                                IData data,
                                NSRecord record,
                                int wireFormatVersion,
                                BytePoolWriter writer )
                                throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeStructure: data=(" + data + ") record=(" + record + ") @ " + writer.getPosition() );
    }

    writer.startField();
    int numpos = writer.getPosition();
    writer.skip( 4 );
    int count = encodeFields( context,
                              data,
                              record,
                              wireFormatVersion,
                              false,
                              writer );
    writer.endField();
    writer.getPool().writeShort( numpos, count );
  }

  /**
   * Writes an array as a framed field: item count, a zero short, the item type as a short written
   * just before the first item, then the items. Because the type directly precedes the first item,
   * computeArrayType can descend through first items to find every dimension.
   */
  private void encodeArray( Context context,
                            Object[] array,
                            NSField field,
                            TagInformation tagInfo,
                            int wireFormatVersion,
                            BytePoolWriter writer )
                            throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "encodeArray: (array=" + array.getClass().toString() + ", size=" + array.length + ") @ " + writer.getPosition() );
    }

    writer.startField();
    writer.writeInt( array.length );
    writer.writeShort( 0 );

    for( int i = 0; i < array.length; ++i ) {
      if( (array[i] != null) && (array[i].getClass().isArray()) ) {
        if( i == 0 ) {
          writer.writeShort( 129 );
        }
        encodeArray( context,
                     (Object[]) array[i],
                     field,
                     tagInfo,
                     wireFormatVersion,
                     writer );
      } else {
        if( i == 0 ) {
          if( tagInfo.type == TYPE_SIMPLE ) {
            writer.writeShort( tagInfo.coder.getBrokerType() );
          } else {
            writer.writeShort( 130 );
          }
        }
        encodeValue( context,
                     null,
                     array[i],
                     field,
                     tagInfo,
                     wireFormatVersion,
                     writer );
      }
    }
    writer.endField();
  }

  // }}} (Encode Fields Methods)

  // == Compute Information Methods

  private TagInformation computeTagInformation( Context context,
                                                String key,
                                                NSField field )
  {
    // Derives a field's shape and coder from its declaration alone, then grades its name; the two
    // overloads below add the version-dependent coder choice for encoding and decoding.
    QName schemaType = null;
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();
    TagInformation tagInfo = new TagInformation();

    // With no declaration the coder stays unset and only the name checks below apply.
    if( field != null ) {
      switch( field.getType() ) {
        case NSField.FIELD_STRING:
          schemaType = field.getSchemaTypeName();

          // A declared schema type is kept only when the registry has a coder for it; otherwise
          // the primitive type is derived from the field's simple content type, then from the
          // default.
          if( (schemaType != null) && (er.getTypeCoder( schemaType ) == null) ) {
            schemaType = null;
          }

          if( schemaType == null ) {
            SimpleType simpleType = (SimpleType) field.getContentType();
            if( simpleType != null ) {
              schemaType = SchemaUtil.computeCoderPrimitiveType( simpleType, er );
            }
          }

          if( schemaType == null ) {
            schemaType = DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
          }

          // This coder primitive type is useful later on when we
          // compute the value information
          // Note that every field has a coder primitive type
          tagInfo.coderPrimitiveType = schemaType;
          tagInfo.coder = er.getTypeCoder( schemaType );

          break;

        case NSField.FIELD_RECORDREF:
          // The target type is pushed here and popped by the caller once the whole field is done,
          // which is why isTypeReference is recorded.
          tagInfo.isTypeReference = true;
          NSName id = ((NSRecordRef) field).getTargetName();
          context.pushType( id );
          // A recursive reference is treated as undeclared and returns before array wrapping and
          // the name checks; at versions 2 and 3 it becomes a surrogate, at version 1 it is
          // dropped.
          if( context.isRecursiveType( id ) ) {
            if( _verbose ) {
              log( "#### Oh NO! type recursion and is the point of recursion ####" );
            }
            tagInfo.nature = TAG_WITHOUT_DECLARATION;
            return tagInfo;
          }
        // Fall through ... it is imperative
        case NSField.FIELD_RECORD:
          tagInfo.type = TYPE_COMPLEX;
          tagInfo.coder = er.getTypeCoder( DEFAULT_COMPLEX_WRAPPER_TYPE );
          break;
        default:
          // Other fields take the coder for their Java wrapper class; wrapper type 0 falls back to
          // the byte[] coder and marks the type unknown, which makes encodeValue carry the real
          // value in the capsule.
          int javaWrapperType = field.getJavaWrapperType();
          if( javaWrapperType == 0 ) {
            tagInfo.coder = er.getTypeCoder( byte[].class );
            tagInfo.isUnknownType = true;
          } else {
            tagInfo.coder = er.getTypeCoder( JavaWrapperType.getClazz( javaWrapperType ) );
          }
          break;
      }
      // Note how isTypeReference is factored in
      if( !tagInfo.isUnknownType && (field.getDimensions() > 0) ) {
        // Example: a declared String[] field yields an outer TYPE_ARRAY holding the string item
        // information; the pushed-type flag moves to the outer object so the type is popped once
        // per field, not per item.
        TagInformation temp = new TagInformation();
        temp.isTypeReference = tagInfo.isTypeReference;
        tagInfo.isTypeReference = false;
        temp.additionalInformation = tagInfo;
        tagInfo = temp;
        tagInfo.type = TYPE_ARRAY;
      }
    }

    // Name checks run last and override: no declaration gives TAG_WITHOUT_DECLARATION, a name
    // failing validation gives TAG_INVALID even when declared, and a null key is always invalid.
    if( key != null ) {
      if( field == null ) {
        tagInfo.nature = TAG_WITHOUT_DECLARATION;
      }
      if( !BrokerUtil.validateFieldName( key ) ) {
        tagInfo.nature = TAG_INVALID;
      }
    } else {
      tagInfo.nature = TAG_INVALID;
    }

    return tagInfo;
  }

  /**
   * Encoding variant: at version 1 and above any non-normal name takes the coder for broker type
   * 4, matching the surrogate field type written by encodeField.
   */
  private TagInformation computeTagInformation( Context context,
                                                String key,
                                                Object value,
                                                NSField field,
                                                int wireFormatVersion )
  {
    TagInformation tagInfo = computeTagInformation( context, key, field );
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();

    if( wireFormatVersion >= 1 ) {
      if( tagInfo.nature != TAG_NORMAL ) {
        tagInfo.coder = er.getTypeCoder( 4 );
      }
    } else {
      if( tagInfo.coder == null ) {
        // In version 0 an undeclared value takes its coder from its runtime class; a null value
        // takes the string coder and is written as its default value by encodeValue.
        tagInfo.coder = er.getTypeCoder( (value == null) ? String.class : value.getClass() );
      }
    }

    return tagInfo;
  }

  /**
   * Decoding variant: with no usable declaration the coder must come from the broker type in the
   * field header; at version 1 and above this applies to any non-normal name, at version 0 also to
   * unknown types, where the wire type chooses array, structure or simple value.
   */
  private TagInformation computeTagInformation( Context context,
                                                String key,
                                                int brokerType,
                                                NSField field,
                                                int wireFormatVersion )
  {
    TagInformation tagInfo = computeTagInformation( context, key, field );
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();

    if( wireFormatVersion >= 1 ) {
      if( tagInfo.nature != TAG_NORMAL ) {
        tagInfo.coder = er.getTypeCoder( brokerType );
      }
      if( tagInfo.isUnknownType ) {
        // Effectively there is no type information on the wire
      }
    } else {
      if( (tagInfo.nature != TAG_NORMAL)
              || tagInfo.isUnknownType )
      {
        // At version 0 this is the envelope's wire tags entry, which encodeToBytes stored as
        // bytes.
        if( key.equals( "is_WireTags" ) ) {
          tagInfo.coder = er.getTypeCoder( byte[].class );
        } else {
          switch( brokerType ) {
            // For an undeclared array the item coder stays null here; decodeArray fills it in from
            // the item type found in the array header.
            case 129:
              // NOTE how the type is set
              tagInfo.isUnknownType = true;
              tagInfo.coder = null;
              // Effectively there is no type information on the wire
              // So wrap with another

              TagInformation temp = new TagInformation();
              temp.additionalInformation = tagInfo;
              tagInfo = temp;
              tagInfo.type = TYPE_ARRAY;
              break;
            case 130:
              tagInfo.type = TYPE_COMPLEX;
              tagInfo.coder = er.getTypeCoder( DEFAULT_COMPLEX_WRAPPER_TYPE );
              break;
            default:
              tagInfo.coder = er.getTypeCoder( brokerType );
              break;
          }
        }
      }
    }

    return tagInfo;
  }

  /**
   * Allocates the value's SID and classifies it as null, a repeat of an earlier tracked object, a
   * date carrying a time zone, or normal; a tracked value is pushed onto the context's value stack
   * and must be popped by encodeValue.
   */
  private GivenValueInformation computeValueInformation( Context context,
          Object value,
          TagInformation tagInfo,
          int wireFormatVersion )
  {
    GivenValueInformation valueInfo = new GivenValueInformation();
    valueInfo.SID = context.getNextSID();

    if( value == null ) {
      valueInfo.nature = VALUE_NULL;
    } else {
      Class clazz = value.getClass();
      // Track non-simple values, dates and byte arrays for multi-references
      if( _useMultiReferences &&
              ((tagInfo.type != TYPE_SIMPLE) ||
                      (clazz == Date.class) ||
                      (clazz == GregorianCalendar.class) ||
                      (clazz == byte[].class)) ) {
        context.pushValue( value );
        valueInfo.tracked = true;

        // The first sighting registers the object under its own SID; a later sighting points at
        // that earlier SID instead.
        Integer ref = context.getSID( value );
        if( ref == null ) {
          context.putSID( valueInfo.SID, value );
        } else {
          valueInfo.nature = VALUE_MULTI_REFERENCE;
          valueInfo.ref = ref;
          valueInfo.isRecursive = context.isRecursiveValue( value );
        }
      }

      // A repeat takes precedence over the zone check, so a repeated zoned date goes out as a ref;
      // the check applies only to string-declared fields, the only ones given a coder primitive
      // type.
      if( valueInfo.nature != VALUE_MULTI_REFERENCE ) {
        // Date/time coder
        if( (tagInfo.coderPrimitiveType != null) &&
                (tagInfo.coder.getCoderType() == 2) )
        {
          IBrokerDateTypeCoder coder = (IBrokerDateTypeCoder) tagInfo.coder;
          if( coder.hasTimeZone( value ) ) {
            valueInfo.nature = VALUE_HAS_SOURCE_TIME_ZONE;
            valueInfo.sourceTimeZone = coder.retrieveTimeZone( value );
          }
        }
      }

      if( (valueInfo.nature == VALUE_NORMAL) &&
              (clazz == TABLE) )
      {
        valueInfo.isTable = true;
      }
    }

    return valueInfo;
  }

  /**
   * Decoding counterpart: takes the next SID and reads that SID's capsule, if any; a non-null
   * "value" keeps the nature normal and is used as the decoded value, while a null "value", a
   * "ref" or a zone sets the nature. With no capsule the value is normal.
   */
  private WireValueInformation computeValueInformation( Context context ) {

    WireValueInformation valueInfo = new WireValueInformation();
    valueInfo.SID = context.getNextSID();

    IData wireCapsule = context.getWireCapsule( valueInfo.SID );
    if( wireCapsule != null ) {
      IDataCursor cursor = wireCapsule.getCursor();
      while( cursor.next() ) {
        String key = cursor.getKey();
        if( key.equals( "tag" ) ) {
          valueInfo.tag = (String) cursor.getValue();
        } else if( key.equals( "value" ) ) {
          valueInfo.value = cursor.getValue();
          if( valueInfo.value == null ) {
            valueInfo.nature = VALUE_NULL;
          }
        } else if( key.equals( "ref" ) ) {
          valueInfo.nature = VALUE_MULTI_REFERENCE;
          valueInfo.ref = (Integer) cursor.getValue();
        } else if( key.equals( "soureTimeZone" ) ) {
          valueInfo.nature = VALUE_HAS_SOURCE_TIME_ZONE;
          valueInfo.sourceTimeZone = ((Integer) cursor.getValue()).intValue();
        }
      }
      cursor.destroy();
    }
    return valueInfo;
  }

  // }}} (Compute Information Methods)

  // == Decode Methods

  private HeaderInformation decodeHeader( BytePoolReader reader )
                                          throws BrokerCoderRuntimeException
  {
    // Reads the header in the order encodeHeader writes it, after the leading data length, and
    // leaves the reader at the header length offset where the body fields begin.
    int dataLength = reader.readInt(); // Data length
    int cookie = reader.readInt(); // Cookie
    int version = reader.readInt(); // Broker VERSION
    reader.readInt(); // Unused
    int headerLength = reader.readInt(); // Header length
    reader.readInt(); // FLAG
    int noOfFields = reader.readShort(); // Number of fields in the document
    reader.readShort(); // Field type of the event type name, of no use to us
    String eventType = (String) nameCoder.decode( reader ); // EventTypeName

    if( _verbose ) {
      log( "decodeHeader: eventType=" + eventType +
              " cookie=" + hex( cookie ) +
              " brokerWireVersion=" + hex( version ) +
              " dataLength=" + dataLength +
              " headerLength=" + headerLength +
              " noOfFields=" + noOfFields );
    }

    reader.setPosition( headerLength );

    HeaderInformation headerInfo = new HeaderInformation();
    headerInfo.dataLength = dataLength;
    headerInfo.noOfFields = noOfFields;

    return headerInfo;
  }

  /**
   * Reads a structure written by encodeStructure, then that many fields against record, which may
   * be null; the length read first is only logged.
   */
  private IData decodeStructure( Context context,
                                 NSRecord record,
                                 int wireFormatVersion,
                                 BytePoolReader reader )
                                 throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "decodeStructure: record=(" + record + ") @ " + reader.getPosition() );
    }
    int len = reader.readInt();
    int count = reader.readShort();
    // Skip the marker following the field count
    reader.skip( 2 );

    if( _verbose ) {
      log( " ** length=(" + hex( len ) + ") noOfFields=(" + count + ")" );
    }

    return decodeFields( context, count, record, wireFormatVersion, reader );
  }

  /**
   * Reads count fields, each through its header, tag information and value, and inserts them in
   * wire order; after each value the reader moves to the field's end by its length, so the next
   * header is found even when a value came from a capsule.
   */
  private IData decodeFields( Context context,
                              int count,
                              NSRecord record,
                              int wireFormatVersion,
                              BytePoolReader reader )
                              throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "decodeFields: noOfFields=[" + count + "]"
              + " record=(" + record + ")"
              + " @ " + reader.getPosition() );
    }

    IData data = IDataFactory.create();
    IDataCursor cursor = data.getCursor();

    BrokerField brokerField = new BrokerField();

    for( int i = 0; i < count; i++ ) {
      brokerField.readHeader( reader );
      // The wire name is kept for logging, since reading the value replaces brokerField.name with
      // the capsule's tag for a non-normal name.
      String tagFromWire = brokerField.name;

      //For header fields such as _errors the record may return
      //a null NSField.  Don't fail here.   If not found, the
      //decodeField code will treat it as an undeclared field.
      
      NSField field = null;
      if (record != null && brokerField.name != null)
      {
          field = record.getFieldByName( brokerField.name );
      }

      TagInformation tagInfo = computeTagInformation( context,
                                                      brokerField.name,
                                                      brokerField.type,
                                                      field,
                                                      wireFormatVersion );
      if( _verbose ) {
        log( tagInfo.toString() );
      }

      brokerField.readValue( context,
                             tagInfo,
                             field,
                             wireFormatVersion,
                             reader );

      // A name still null after reading the value, such as a surrogate whose capsule held no tag,
      // cannot be placed in the document, so the whole document is rejected.
      if( brokerField.name == null ) {
        // Type definition is not available
        if( _verbose ) {
          log( "Unable to locate a declaration for tag - " + tagFromWire );
          log( "Unable to decode, SORRY" );
        }

        Object[] args = {
                         context.getSchema().getNSName().toString()};
        JournalLogger.log( 33, JournalLogger.FAC_CODER, JournalLogger.ERROR, args );
        throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
                                               BrokerCoderRuntimeExceptionBundle.INVALID_DOCUMENT,
                                               "",
                                               args );
      }

      cursor.insertAfter( brokerField.name, brokerField.value );
      if( _verbose ) {
        log( " ** insert (" + brokerField.name + "=" + brokerField.value + ")" );
      }

      brokerField.nextField( reader );

      if( tagInfo.isTypeReference ) {
        context.popType();
      }
    }
    cursor.destroy();
    return data;
  }

  /**
   * Decodes a top-level field's value, applying its capsule first: a non-normal name is replaced
   * with the stored tag, and a non-null stored value is used as is without reading the bytes on
   * the wire.
   */
  private void decodeValue( Context context,
                            BrokerField brokerField,
                            TagInformation tagInfo,
                            NSField field,
                            int wireFormatVersion,
                            BytePoolReader reader )
                            throws BrokerCoderRuntimeException
  {
    if( _verbose ) {
      log( "decodeValue: field=(" + field + ") brokerType=(" + hex( brokerField.type ) + ") @ " + reader.getPosition() );
    }

    WireValueInformation valueInfo = null;
    if( wireFormatVersion >= 1 ) {
      valueInfo = computeValueInformation( context );
      if( _verbose ) {
        log( valueInfo.toString() );
      }

      if( tagInfo.nature != TAG_NORMAL ) {
        brokerField.name = valueInfo.tag;
      }

      if( valueInfo.value != null ) {
        brokerField.value = valueInfo.value;
        return;
      }
    }

    brokerField.value = decodeValue( context,
                                     tagInfo,
                                     valueInfo,
                                     field,
                                     wireFormatVersion,
                                     reader );

  }

  /**
   * Decodes an array item, taking its SID and capsule before delegating, as encodeValue does for
   * each item when encoding.
   */
  private Object decodeValue( Context context,
                              TagInformation tagInfo,
                              NSField field,
                              int wireFormatVersion,
                              BytePoolReader reader )
                              throws BrokerCoderRuntimeException
  {
    WireValueInformation valueInfo = null;
    if( wireFormatVersion >= 1 ) {
      valueInfo = computeValueInformation( context );
      if( _verbose ) {
        log( valueInfo.toString() );
      }
    }
    return decodeValue( context,
                        tagInfo,
                        valueInfo,
                        field,
                        wireFormatVersion,
                        reader );
  }

  /**
   * Shared decoding core: a null, repeated or zoned value is settled from its capsule and any
   * placeholder bytes are skipped; otherwise the bytes are read by type, and the result is
   * registered under its SID so later refs resolve to it.
   */
  private Object decodeValue( Context context,
                              TagInformation tagInfo,
                              WireValueInformation valueInfo,
                              NSField field,
                              int wireFormatVersion,
                              BytePoolReader reader )
                              throws BrokerCoderRuntimeException
  {
    Object value = null;
    Object reference = null;
    boolean bearWithIt = false;

    // Without a capsule, or below version 1, the value is read straight from the wire by type.
    if( (valueInfo != null) && (valueInfo.nature != VALUE_NORMAL) ) {
      boolean skipDefaultValue = false;
      switch( valueInfo.nature ) {
        case VALUE_NULL:
          skipDefaultValue = true;
          break;
        case VALUE_MULTI_REFERENCE:
          if( _verbose ) {
            log( "#### Processing multi-ref ... ####" );
          }
          value = context.getObject( valueInfo.ref );

          // Below version 3 a repeat was written as a default, which is skipped; at version 3 the
          // repeated copy is decoded to move the reader and keep the SIDs of its nested values in
          // step, and the earlier object is returned in its place.
          if( wireFormatVersion < 3 ) {
            skipDefaultValue = true;
          } else {
            if( _verbose ) {
              log( "#### Walking thru a copy (grin and bear it) of multi-ref ... ####" );
            }
            bearWithIt = true;
            reference = value;
          }
          // A ref whose SID has no decoded object is logged, and the result is null.
          if( value == null ) {
            JournalLogger.log( 29, JournalLogger.FAC_CODER, JournalLogger.WARNING, valueInfo.ref );
          }
          break;
        case VALUE_HAS_SOURCE_TIME_ZONE:
          if( _verbose ) {
            log( "#### Applying time zone ... ####" );
          }
          IBrokerDateTypeCoder dateCoder = (IBrokerDateTypeCoder) tagInfo.coder;
          value = dateCoder.decode( reader,
                                    valueInfo.sourceTimeZone );
          context.putSID( valueInfo.SID, value );
          break;

        default:
          break;
      }

      if( skipDefaultValue ) {

        if( tagInfo.type == TYPE_ARRAY ) {
          // NOTE: This will be of help when you are skipping past an entire
          // array of multi-references
          int position = reader.getPosition();
          // An array's first int is its length counted from its start, so one jump skips the whole
          // placeholder array.
          int sequenceLength = reader.readInt();
          reader.setPosition( position + sequenceLength );
        } else {
          tagInfo.coder.skipDefaultValue( reader );
        }

        if( _verbose ) {
          log( "#### Skipping default value ... ####" );
        }
      }

      if( !bearWithIt ) {
        // A little cleaner than using a label with a conditional execution
        // to the "end"
        return value;
      }
    }

    switch( tagInfo.type ) {
      case TYPE_SIMPLE:
        IBrokerSimpleTypeCoder coder = (IBrokerSimpleTypeCoder) tagInfo.coder;
        value = coder.decode( reader );
        //NOTE: In some datetime cases, a given calendar value can be
        //converted to 2 possible java types, hence the approach of assigning
        //the result to value and logging the value rather than
        //in this case, the value of field.getJavaWrapperType().
        if( _verbose ) {
          log( "decodeValue: (simple value=" + value + ")" );
        }
        break;
      case TYPE_COMPLEX:
        value = decodeStructure( context,
                                 (NSRecord) field,
                                 wireFormatVersion,
                                 reader );
        break;
      case TYPE_ARRAY:
        value = decodeArray( context,
                             tagInfo.additionalInformation,
                             field,
                             wireFormatVersion,
                             reader );
        break;
      default:
        break;
    }

    // Registering each decoded value under its SID mirrors putSID on first sighting during
    // encoding, so a later ref finds it.
    if( valueInfo != null ) {
      context.putSID( valueInfo.SID, value );
    }

    if( bearWithIt ) {
      return reference;
    } else {
      return value;
    }
  }

  /**
   * Entry point for an array field: measures the dimensions from the wire, fills in the item coder
   * from the wire item type when the declaration gave none, and decodes starting at the first
   * dimension.
   */
  private Object decodeArray( Context context,
                              TagInformation tagInfo,
                              NSField field,
                              int wireFormatVersion,
                              BytePoolReader reader )
                              throws BrokerCoderRuntimeException
  {
    NSField fld = field;
    ArrayType arrayType = computeArrayType( reader, field );
    if( _verbose ) {
      log( "decodeArray: (" + arrayType.toString() + ")" );
    }

    if( tagInfo.coder == null ) {
      BrokerEncodingRegistry er = BrokerEncodingRegistry.current();
      // The tag information carries no coder, so take the item type from the wire
      tagInfo.coder = er.getTypeCoder( arrayType.getBrokerType() );

      // An undeclared array of structures is decoded as structures without a schema, so the field
      // is dropped for its items.
      if( tagInfo.isUnknownType &&
              (arrayType.getBrokerType() == 130) )
      {
        tagInfo.type = TYPE_COMPLEX;
        fld = null;
      }

      if( _verbose ) {
        log( "#### Updated tag information (using bits from the wire) " +
                tagInfo.toString() + " ####" );
      }
    }

    return decodeArray( context,
                                tagInfo,
                                arrayType,
                                1,
                                fld,
                                wireFormatVersion,
                                reader );
  }

  /**
   * Peeks at nested array headers to find each dimension's size without moving the reader,
   * following the first item down while the item type is 129. Example: a 2 x 3 String array has an
   * outer header of size 2 and type 129, then the first row's header of size 3 and the string
   * type, giving [2, 3].
   */
  private ArrayType computeArrayType( BytePoolReader reader, NSField field ) {
    int arrayPosition = reader.getPosition();
    IntegerList dimensions = new IntegerList();

    int arrayType = 129;
    int arraySize = 0;
    while( arrayType == 129 ) {
      reader.skip( 4 );
      arraySize = reader.readInt();
      dimensions.addInteger( arraySize );
      reader.skip( 2 );
      arrayType = reader.readShort();
    }
    reader.setPosition( arrayPosition );

    // Pad with empty dimensions up to the declared depth
    if( field != null ) {
      // Example: if the wire shows one level of size n for a field declared with two dimensions,
      // the result is [n, 0].
      int fieldDimensions = field.getDimensions();
      while( dimensions.size() < fieldDimensions ) {
        dimensions.addInteger( 0 );
      }
    }

    int[] dims = new int[dimensions.size()];
    dimensions.copyInto( dims );
    return new ArrayType( arrayType, dims );
  }

  /**
   * Reads one array level: length, item count, a skipped short and the item type, then each item
   * as a nested level when the type is 129 or as a value otherwise; the reader ends at start plus
   * length whatever the items consumed.
   */
  private Object[] decodeArray( Context context,
                                TagInformation tagInfo,
                                ArrayType computedArrayType,
                                int currentDimension,
                                NSField field,
                                int wireFormatVersion,
                                BytePoolReader reader )
                                throws BrokerCoderRuntimeException
  {
    int startPosition = reader.getPosition();
    int sequenceLength = reader.readInt();
    int arraySizePosition = reader.getPosition();
    int arraySize = reader.readInt();
    reader.skip( 2 );
    int arrayType = reader.readShort();

    if( _verbose ) {
      log( "decodeArray: length=(" + hex( sequenceLength ) + ") size=[" + hex( arraySize ) + "] brokerType=(" +
              hex( arrayType ) + ") @ " + reader.getPosition() );
    }

    // Every item occupies at least one byte of the sequence
    if( (arraySize < 0) || (sequenceLength < 0) || (arraySize > sequenceLength) ) {
      Object[] args = {
                       context.getSchema().getNSName().toString()};
      throw new BrokerCoderRuntimeException( BrokerCoderRuntimeExceptionBundle.class,
                                             BrokerCoderRuntimeExceptionBundle.INVALID_DOCUMENT,
                                             "",
                                             args );
    }

    // The depth passed to createArray falls by one per level: for dimensions [2, 3] it is 1 at the
    // outer level and 0 for the rows.
    Object[] array = (Object[]) tagInfo.coder.createArray( computedArrayType.getDimensions().length - currentDimension,
            arraySize );

    for( int i = 0; i < arraySize; ++i ) {
      try {
        if( arrayType == 129 ) {
          array[i] = decodeArray( context,
                                  tagInfo,
                                  computedArrayType,
                                  currentDimension + 1,
                                  field,
                                  wireFormatVersion,
                                  reader );
        } else {
          array[i] = decodeValue( context,
                                  tagInfo,
                                  field,
                                  wireFormatVersion,
                                  reader );
        }
      } catch( RuntimeException ex ) {
        // Logs where the array's size was read before passing the exception on unchanged.
        if( _verbose ) {
          log( "Postion(arraySize)=" + arraySizePosition +
                  ", arraySize=" + arraySize +
                  ", i=" + i +
                  ", array.length=" + array.length );
        }
        throw ex;
      }
    }

    // NOTE: There are fundamental reasons in the way we have written our
    // this::decodeValue() methods that they leave the reader in the
    // right position.

    reader.setPosition( startPosition + sequenceLength );
    return array;

  }
  // }}} (Decode Methods)

  // == Helper Methods

  private String hex( int val ) {
    return Integer.toHexString( val );
  }

  // }}} (Helper Methods)

  // == Utility Methods

  private static void printBytes( byte[] b ) {
    // Dumps bytes 12 per line as hex on the left, padded to 65 columns, and printable characters
    // on the right, with a bar after every fourth byte and the offset of the line's first byte in
    // front.
    StringBuilder lt = new StringBuilder( Strings.lpad( "0", ' ', 5 ) + " .. " );
    StringBuilder rt = new StringBuilder();
    for( int i = 0; i < b.length; i++ ) {
      lt.append( " " + Strings.lpad( Integer.toHexString( b[i] & 0xFF ), ' ', 3 ) );
      rt.append( " " + printChar( b[i] ) );
      if( ((i + 1) % 12) == 0 ) {
        System.out.println( Strings.rpad( lt.toString(), ' ', 65 ) + " .. " + rt );
        lt = new StringBuilder( Strings.lpad( Integer.toString( (i + 1) ), ' ', 5 ) + " .. " );
        rt = new StringBuilder();
      } else if( ((i + 1) % 4) == 0 ) {
        lt.append( " | " );
        rt.append( " | " );
      }
    }
    System.out.println( Strings.rpad( lt.toString(), ' ', 65 ) + " .. " + rt );
  }

  private static char printChar( byte b ) {
    // Anything outside printable ASCII, 32 to 126, shows as a space.
    if( (b < 32) || (b > 126) ) {
      return ' ';
    }
    return (char) b;
  }

  private static void log( String msg ) {
    // All verbose output goes to standard output with this prefix.
    System.out.println( "\\coder\\ > " + msg );
  }

  private static void print( IData data ) {
    StringBuilder sb = new StringBuilder();
    appendReport( sb, 0, data );
    System.out.println( sb.toString() );
  }

  /**
   * Writes one line per key, indenting nested records by two more spaces; IData arrays list each
   * element under key[i], String arrays print inline, and other object arrays are flattened by
   * appendArray.
   */
  private static void appendReport( StringBuilder sb, int indent, IData data ) {
    IDataCursor cursor = data.getCursor();
    while( cursor.next() ) {
      String key = cursor.getKey();
      Object value = cursor.getValue();

      if( value == null ) {
        appendKey( sb, indent, key + " = null\n" );
      } else if( value instanceof Object[] ) {
        if( value instanceof IData[] ) {
          IData[] dataArray = (IData[]) value;
          for( int i = 0; i < dataArray.length; ++i ) {
            appendKey( sb, indent, new StringBuilder().append( key ).append( '[' ).append( i ).append( ']' ).append( '\n' ).toString() );
            if( dataArray[i] != null ) {
              appendReport( sb, indent + 2, dataArray[i] );
            } else {
              // A null record in the array is printed as null at the parent's indent.
              appendKey( sb, indent, "" );
              sb.append( dataArray[i] );
              if( (i + 1) < dataArray.length ) {
                sb.append( ',' );
              }
              sb.append( '\n' );
            }
          }
        } else if( value instanceof String[] ) {
          String[] stringArray = (String[]) value;
          appendKey( sb, indent, key + " = {" );
          for( int i = 0; i < stringArray.length; ++i ) {
            sb.append( stringArray[i] );
            if( (i + 1) < stringArray.length ) {
              sb.append( ", " );
            }
          }
          sb.append( "}\n" );
        } else {
          Object[] objectArray = (Object[]) value;
          appendKey( sb, indent, key + " = *object[], size=" + objectArray.length + '\n' );
          appendArray( sb, indent + 2, objectArray );

        }
      } else if( value instanceof IData ) {
        appendKey( sb, indent, key + " = \n" );
        appendReport( sb, indent + 2, (IData) value );
      } else if( value instanceof String ) {
        String string = (String) value;
        appendKey( sb, indent, key + " = " + string + "\n" );
      } else {
        appendKey( sb, indent, key + " = " + value.toString() + " (" + value.getClass() + ")\n" );
      }
    }
  }

  private static void appendKey( StringBuilder sb, int indent, String key ) {
    // The indent is a count of spaces placed before the text.
    char[] charArray = new char[indent];
    for( int i = 0; i < charArray.length; ++i ) {
      charArray[i] = ' ';
    }
    sb.append( charArray );
    sb.append( key );
  }

  /**
   * Prints the class of the first element once, then one element per line; nested arrays are
   * flattened at the same indent, and a primitive array, which fails the cast to Object[], is
   * reported by printing the ClassCastException instead.
   */
  private static void appendArray( StringBuilder sb, int indent, Object[] array ) {
    for( int i = 0; i < array.length; ++i ) {
      if( (array[i] != null) && (array[i].getClass().isArray()) ) {
        try {
          appendArray( sb, indent, (Object[]) array[i] );
        } catch( java.lang.ClassCastException cce ) {
          System.out.println( cce );
        }
      } else {
        if( i == 0 ) {
          appendKey( sb, indent, "" );
          sb.append( '(' );
          if( array[i] == null ) {
            sb.append( "class UNKNOWN" );
          } else {
            sb.append( array[i].getClass() );
          }
          sb.append( ")\n" );
        }
        appendKey( sb, indent, "" );
        sb.append( array[i] );
        if( (i + 1) < array.length ) {
          sb.append( ',' );
        }
        sb.append( '\n' );
      }
    }
  }

  /**
   * Used by verbose logging to show the settings in effect for a call.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append( "Class=" );
    sb.append( getClass().toString() );
    sb.append( ", latestSupportedWireFormatVersion=" );
    sb.append( getLatestSupportedWireFormatVersion() );
    sb.append( ", wireFormatVersion=" );
    sb.append( _wireFormatVersion );
    sb.append( ", useMultiReferences=" );
    sb.append( _useMultiReferences );
    sb.append( ", verbose=" );
    sb.append( _verbose );

    return sb.toString();
  }

  // }}} (Utility Methods)

  // == Inner Classes

  private class BrokerField {

    /**
     * Filled by readHeader and readValue for one field at a time; decodeFields reuses a single
     * instance for all its fields.
     */
    public String name;
    public Object value;
    /**
     * pos is where the field starts, length spans the whole field from pos, type is its broker
     * type, and data is the aligned start of its value.
     */
    public int pos;
    public int length;
    public int type;
    public int data;

    /**
     * Null-safe name comparison in which two nulls match.
     */
    public boolean nameMatch( String check ) {
      return (check == name) ||
              ((check != null) && (name != null) && check.equals( name ));
    }

    /**
     * Reads length, broker type and name, then computes where the value starts, rounded up to a
     * multiple of 4.
     */
    public void readHeader( BytePoolReader reader ) {
      pos = reader.getPosition();
      length = reader.readInt();
      type = reader.readShort();
      name = (String) nameCoder.decode( reader );
      data = reader.getPosition();
      if( (data % 4) > 0 ) { // Align the data on a 4-byte boundary
        // Example: a name ending at position 37 puts the value at 40, while one ending at 36 stays
        // at 36.
        data += (4 - (data % 4));
      }

      if( _verbose ) {
        log( "field @ " + pos + " brokerType=" + hex( type ) + " length=" + hex( length ) + " tag=" + name );
      }
    }

    public void readValue( Context context,
                           TagInformation tagInfo,
                           NSField field,
                           int wireFormatVersion,
                           BytePoolReader reader )
    {
      // Starts at the aligned value position, so padding after the name is never read as data.
      reader.setPosition( data );
      decodeValue( context, this, tagInfo, field, wireFormatVersion, reader );
    }

    public void nextField( BytePoolReader reader ) {
      // Jumping by the header's length finds the next field whatever the value decoding consumed.
      reader.setPosition( pos + length );
    }
  }

  // }}} (Inner Classes)

} /* End of class BrokerCoder */
