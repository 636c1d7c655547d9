/*
 * Converts between IData documents and protobuf wire data, using a message descriptor taken from
 * the bound NSRecord on the first encode or decode and cached in the type field afterwards.
 * Encoding walks the IData keys recursively into DynamicMessage builders and converts Java wrapper
 * types to protobuf field types. Keys with no matching field, null values, and empty or
 * null-holding arrays for repeated fields are gathered into one IData, serialized with
 * IDataBinCoder and stored as an unknown field numbered one past the message's field count.
 * Decoding parses the message and restores that bag. It then walks the record's fields in order,
 * converting values back, taking missing ones from the bag and appending leftover bag entries.
 */
package com.wm.util.coder;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.UnknownFieldSet;
import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * Encode/decode Google Protocol Buffer coded messages in an IData object.
 * Unlike other coders, this Coder must be bound to an NSRecord, and that record
 * must supply a valid protobuf descriptor.
 * 
 */
public class IDataProtoBufCoder extends IDataCoder
{
	/**
	 * debugLevel is passed in both level arguments of the JournalLogger calls for method-level
	 * messages; traceLevel replaces the first argument for per-key and per-value messages.
	 */
	final static int debugLevel = 1;
	final static int traceLevel = 5;
    /**
     * Static, so every instance shares it; encode and decode re-read it from JournalLogger at
     * their start, and the private helpers read that value, so a change in log settings takes
     * effect on the next top-level call.
     */
    static boolean debug = 
    	JournalLogger.isLogEnabledDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF);
    
    /**
     * MIME type reported by getContentType.
     */
    final static String ctype = "application/x-wmidataprotobuf";

    /**
     * The protobuf MESSAGE descriptor to which this object refers.
     */
    private Descriptor				type;

    /**
     * The NSRecord associated with this coder, if present.
     */
    private com.wm.lang.ns.NSRecord	gNsr;

    /**
     * A handle to a ReferenceManager instance, if present.
     */
    private ReferenceManager		gRefMgr;

    /** Encode-unknown-as-string flag; only stored and returned by this coder */
    private boolean 					gEncodeUnkAsStr;

    /** Class loader handed to the IDataBinCoder used for unknown fields and byte data */
    private ClassLoader priorityClassLoader;

    /**
     * Legal constructor, takes an NSRecord.
     *
     * @param	nsrecord	The NSRecord to bind this coder.
     */
    public IDataProtoBufCoder(NSRecord nsrecord)
    {
        // Uses a fresh DefaultReferenceManager; the priority class loader stays null until
        // setPriorityClassLoader is called, and that null is what each IDataBinCoder created for
        // the unknown-field bag and bytes fields receives.
        this(nsrecord, new DefaultReferenceManager());
    }
    
    /**
     * Legal constructor, takes an NSRecord, classloader, and reference manager.
     *
     * @param	nsrecord	The NSRecord to bind this coder.
     * @param   thePriorityClassLoader The classloader handed to the IDataBinCoder
     * @param   rm      The reference manager to use to manage references for this encoding
     */
    public IDataProtoBufCoder(NSRecord nsrecord, ClassLoader thePriorityClassLoader, ReferenceManager rm)
    {
       // Chains to the reference-manager constructor first, which sets every other field, then
       // stores the class loader.
       this(nsrecord, rm);
       setPriorityClassLoader(thePriorityClassLoader);
    }
    
    /**
     * Legal constructor, takes an NSRecord and classloader
     *
     * @param	nsrecord	The NSRecord to bind this coder.
     * @param   thePriorityClassLoader The classloader handed to the IDataBinCoder
     */
    public IDataProtoBufCoder(NSRecord nsrecord, ClassLoader thePriorityClassLoader)
    {
       // Same as the three-argument form with a new DefaultReferenceManager.
       this(nsrecord, thePriorityClassLoader, new DefaultReferenceManager());
    }

    /**
     * Legal constructor, takes an NSRecord and reference manager.
     *
     * @param	nsrecord	The NSRecord to bind this coder.
     * @param	mgr	An instance of a reference manager.
     */
    public IDataProtoBufCoder(NSRecord nsrecord, ReferenceManager mgr)
    {
        // The descriptor starts null and is fetched lazily from the record in encode or decode, so
        // binding a record that has no descriptor does not fail until the first call.
        super();
        gRefMgr = mgr;
        gEncodeUnkAsStr = true;
        gNsr = nsrecord;
        type = null;
    }

    /**
     * Retrieve the MIME type associated with the Protocol Buffers.
     * 
     * @return	This class's MIME type.
     */
    public String getContentType()
    {
        return ctype;
    }

    /**
     * Retrieve the encode-unknown-as-string flag.
     * 
     * @return	The flag value.
     */
    public boolean getEncodeUnkAsString()
    {
        return gEncodeUnkAsStr;
    }

    /**
     * Set the encode-unknown-as-string flag.
     *
     * @param 	bVal The flag value.
     */
    public void setEncodeUnkAsString(boolean bVal)
    {
        gEncodeUnkAsStr = bVal;
    }

    /**
     * The encode() method writes an IData object to the stream.
     * 
     * @param os
     *            The output stream.
     * @param data
     *            The IData object (or values).
     * 
     * @exception java.io.IOException
     *                Thrown if there were I/O problems.
     * @exception InvalidDatatypeException
     *                Thrown if data structure didn't match the spec.
     */
    public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException
    {
        // Refresh the shared debug flag so that _encode and transformDataType log according to the
        // current settings.
        debug = 
        	JournalLogger.isLogEnabledDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF);
        DynamicMessage.Builder build = null;
        if (debug)
        {
        	JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:encode - BEGIN NSRecord:"+gNsr.getNSName());
        }
        // The descriptor is fetched only while the cached field is null, so later calls on this
        // coder reuse it without asking the record again.
        if ((type == null) && (gNsr != null))
        {
            type = gNsr.getProtoBufDescriptor();
            if (type == null)
            {
                // A bound record without a descriptor cannot be encoded; the exception carries the
                // record's full name for the message bundle.
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR,
                        gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
            }
        }
        if (type != null)
        {
            build = DynamicMessage.newBuilder(type);
        }

        // Fills the builder recursively from the IData; the unknown-field bag for this level is
        // attached to the builder inside _encode.
        _encode(build, type, data);

        // buildPartial skips the required-field check, so a message whose required fields are
        // missing, for example because their values went to the unknown-field bag, is still
        // written.
        DynamicMessage msg = build.buildPartial();
        // Writes the serialized message straight to the caller's stream; the stream is neither
        // flushed nor closed here.
        msg.writeTo(os);
        return;
    }

    /**
     * The decode() method reads an IData object from a stream.
     * 
     * @param is
     *            The input stream.
     * 
     * @return The IData object (values).
     * 
     * @exception java.io.IOException
     *                Thrown if there were I/O problems.
     * @exception InvalidDatatypeException
     *                Thrown if data structure didn't match the spec.
     */
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException
    {
        // Maximum nesting depth for the protobuf parser, read from the server property with 256 as
        // the default; deeper nesting makes parsing fail with an InvalidProtocolBufferException,
        // which is rethrown below as an IOException.
        int recursionLimit = Config.getIntProperty(256, "watt.server.protobuf.recursion.limit");
        debug = 
        	JournalLogger.isLogEnabledDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF);
        IData ret = null;
        CodedInputStream cis = null;
        DynamicMessage msg = null;
        if (debug)
        {
        	JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:decode - BEGIN NSRecord:"+gNsr.getNSName());
        }
        // Same lazy, cached descriptor lookup as in encode.
        if ((type == null) && (gNsr != null))
        {
            type = gNsr.getProtoBufDescriptor();
            if (type == null)
            {
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR,
                        gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
            }
        }
        if (type != null)
        {
            try
            {
                // The parser reads until the end of input, so the stream is expected to hold
                // exactly one message.
                cis = CodedInputStream.newInstance(is);
                cis.setRecursionLimit(recursionLimit);
                
                // parsePartialFrom accepts messages whose required fields are absent, matching the
                // partial build used by encode.
                msg = DynamicMessage.getDefaultInstance(type).getParserForType().parsePartialFrom(cis);
            }
            catch (com.google.protobuf.InvalidProtocolBufferException ignored)
            {
            	// Parser errors, including exceeding the recursion limit, are rethrown as
            	// IOException with the original as cause.
            	throw new IOException(ignored);
            }
            // Conversion is driven by the bound record's field list, not by the message alone.
            ret = _decode(gNsr, type, msg);
        }
        // Stays null when there is neither a cached descriptor nor a bound record.
        return ret;
    }

    /**
     * Encapsulates the functionality for building an encoded message.
     * This method exists to recursively build protbuf message data.
     * 
     * @param build	The Message Builder to add the data.
     * @param type	The Message Descriptor to which the data shall be added.
     * @param value	The field representation to add to the message builder.
     * @throws IOException if incorrect mapping or type between ProtocolBuffer and NSRecord/NSField.
     */
    private void _encode(DynamicMessage.Builder build, Descriptor type, Object value) throws IOException
    {
    	// Per key, records whether the IData or IData[] branches already handled the value; if
    	// not, the general scalar and array handling below runs.
    	boolean encoded = false;	// used to keep track of if value is encoded
        // Example: a message with three declared fields stores its unknown-field bag under field
        // number 4; _decode computes the number from the same descriptor, so both directions must
        // use the same descriptor.
        int unknownFieldSetID = type.getFields().size() + 1; // unknown fields go under the field count plus one
        // Created only when the first unmatched or unencodable key appears, so a document without
        // such keys produces a message with no unknown fields.
        IData unknownFldsData = null;
        IDataCursor unknownFldsDataCursor = null;
        
        if (debug && value != null)
            JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - for '"+value+"' class:"+value.getClass().getName());

        // Codable wrappers are unwrapped first; only an IData result is walked, and any other
        // result, such as a string, only reaches the final debug message.
        if (value instanceof ValuesCodable)
        {
            if (debug)
            	JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - ValuesCodable class:"+value.getClass().getName());
            value = ((ValuesCodable) value).getValues();
        } 
        else if (value instanceof StringCodable)
        {
            value = ((StringCodable) value).getValue();
        }
        
        // A null value leaves the builder empty, giving a message with no fields set.
        if (value == null)
        {
        	if (debug)
        		JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - wrote DT_NULL. value:'"+value);
        }
        else if (value instanceof IData)
        {
            IData id = (IData) value;
            IDataCursor idc = id.getCursor();
        	
            // Keys are visited in cursor order; a duplicate key for a singular field overwrites
            // the earlier value through setField, while a duplicate key bound for the bag is
            // inserted again.
            while (idc.hasMoreData())
            {
                idc.next();
                String key = idc.getKey();
                Object data = idc.getValue();
                encoded = false;
                if (debug) {
                    JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - Key:"+key+" data:'"+data+"'");
                }
                // A nested document maps to a message-typed field and is encoded by recursion with
                // that field's own descriptor; if the field exists but is not a message, encoded
                // stays false and the general path below tries to set it.
                if (data instanceof IData)
                {
                    // Keys are looked up after ProtobufUtil.encodeISName; a key with no field is
                    // bagged whole, nested document included.
                    FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));
                    if (fieldDesc == null)
            		{
            			if (debug)
            			{
            				JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - Unspecified field:'"+key+"' and data: '"+data+"'");
            			}
            			
            			if (unknownFldsData == null)
						{
            				unknownFldsData = IDataFactory.create();
            				unknownFldsDataCursor = unknownFldsData.getCursor();
						}
            			// insertAfter appends behind the previous bag entry, keeping unmatched
            			// keys in their original relative order.
            			unknownFldsDataCursor.insertAfter(key,data);
            			encoded = true;
            		}
                    else if (fieldDesc.getType() == Type.MESSAGE)
                    {
                        Descriptor nestedType = fieldDesc.getMessageType();
                        DynamicMessage.Builder nestedBuild = DynamicMessage.newBuilder(nestedType);
                        _encode(nestedBuild, nestedType, data);
                        // The nested builder is built partially, like the top-level message, so
                        // required fields are not enforced at any depth.
                        build.setField(fieldDesc, nestedBuild.buildPartial());
                        encoded = true;
                    }
                }
                else if (data instanceof IData[])
                {
                    // A document list maps to a repeated message field; a list whose field is
                    // missing goes to the bag, and one whose field is not message-typed falls
                    // through to the general path.
                    FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));
                    if (fieldDesc == null)
            		{
            			if (debug)
            			{
            				JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - Unspecified field:'"+key+"' and data: '"+data+"'");
            			}
            			
            			if (unknownFldsData == null)
						{
            				unknownFldsData = IDataFactory.create();
            				unknownFldsDataCursor = unknownFldsData.getCursor();
						}
            			unknownFldsDataCursor.insertAfter(key,data);
            			encoded = true;
            		}
                    else if (fieldDesc.getType() == Type.MESSAGE)
                    {
                        Descriptor nestedType = fieldDesc.getMessageType();
                        if ((data != null) && (data.getClass().isArray()))
                        {
                            // An empty list is reported as containing nulls by
                            // containsNullEntries, so it is bagged too; this lets _decode restore
                            // an empty list that would otherwise look like an absent repeated
                            // field.
                            int length = Array.getLength(data);
                            // check for null entries in the array
                            // if found add field to unknown field collection 
                            if (containsNullEntries(length, data)) 
                            {
                                if (unknownFldsData == null)
                                {
                                    unknownFldsData = IDataFactory.create();
                                    unknownFldsDataCursor = unknownFldsData.getCursor();
                                }
                                unknownFldsDataCursor.insertAfter(key,data);
                                encoded = true;
                            }
                            else
                            {
                                // Each element becomes its own nested message appended in list
                                // order, encoded with the same rules as the top level, so each
                                // element carries its own unknown-field bag.
                                for (int i = 0; i < length; i++)
                                {
                                    Object repeatData = Array.get(data, i);
                                    DynamicMessage.Builder nestedBuild = DynamicMessage.newBuilder(nestedType);
                                    _encode(nestedBuild, nestedType, repeatData);
                                    build.addRepeatedField(fieldDesc, nestedBuild.buildPartial());
                                    encoded = true;
                                }                                
                            }
                        }
                    }
                }
                // Reached for every key not handled above: scalars, other arrays, nulls, and IData
                // or IData[] values whose field exists but is not message-typed.
                if (!encoded)
                {                  
                    FieldDescriptor fieldDesc = type.findFieldByName(ProtobufUtil.encodeISName(key));
                    // Null values are bagged even when the field exists, because a protobuf field
                    // cannot hold null; _decode, finding the field unset, then looks the key up in
                    // the bag.
                    if ((fieldDesc == null) || (data == null))
            		{
            			if (debug)
            			{
            				JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - Unspecified field:'"+key+"' and data: '"+data+"'");
            			}
            			
            			if (unknownFldsData == null)
						{
            				unknownFldsData = IDataFactory.create();
            				unknownFldsDataCursor = unknownFldsData.getCursor();
						}
            			unknownFldsDataCursor.insertAfter(key,data);
            		}
                    else if ((data.getClass().isArray()) && (fieldDesc.isRepeated()))
                    {
                        // An array for a repeated field is added element by element, unless
                        // containsNullEntries finds a null or the array is empty, in which case
                        // the whole array is bagged as it is.
                        int length = Array.getLength(data);
                        // repeatedData holds the converted elements only while they are added to
                        // the builder.
                        Object repeatedData[] = new Object[length];
                        boolean foundNull = containsNullEntries(length, data);
                        if (foundNull) 
                        {
                            if (debug)
                                JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - repaeated Field contains null treat as Unspecified field:'"+key+"' and data: '"+data+"'");
                            
                            if (unknownFldsData == null)
                            {
                                unknownFldsData = IDataFactory.create();
                                unknownFldsDataCursor = unknownFldsData.getCursor();
                            }
                            unknownFldsDataCursor.insertAfter(key,data);
                        }
                        else 
                        {
                            for (int i=0;i<length;i++)
                            {
                                // Each element gets the same conversion as a singular value; for
                                // example a Short[] {3, 7} for an int32 field is added as the
                                // Integers 3 and 7.
                                repeatedData[i] = transformDataType(fieldDesc, key, Array.get(data,i));
                                try
                                {
                                    // addRepeatedField rejects elements whose Java type does not
                                    // match the field, and the rejection becomes a
                                    // ProtoBufException naming the field's Java type, the key and
                                    // the record.
                                    build.addRepeatedField(fieldDesc, repeatedData[i]);
                                    encoded = true;
                                } 
                                catch (IllegalArgumentException ie)
                                {
                                    throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE,
                                            new Object[]{fieldDesc.getJavaType(), key, gNsr.getNSName().getFullName(), ie.toString()}, CoderExceptionBundle.class.getClassLoader());
                                }
                            }
                        }
                    } 
                    else 
                    {
                        // Non-arrays, and arrays for non-repeated fields, are converted and set as
                        // one value; a Date for an int64 field, for example, becomes its
                        // millisecond count.
                        data = transformDataType (fieldDesc, key, data);

                        try
                        {
                            // setField throws IllegalArgumentException on a type mismatch, such as
                            // a String for an int32 field, and it is rethrown with the key and the
                            // record name.
                            build.setField(fieldDesc, data);
                        } 
                        catch (IllegalArgumentException ie)
                        {
							throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle",
									CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE,
									new Object[] { fieldDesc.getJavaType(), key, gNsr.getNSName().getFullName(),
											ie.toString() },
									CoderExceptionBundle.class.getClassLoader());
                        }
                        
                    }
                }
            } // keys cursor

            // if unknownFldsData collection contains data do the serilization here
            if (unknownFldsData != null)
            {
                // The bag is serialized with IDataBinCoder, sharing this coder's class loader and
                // reference manager, and stored as one length-delimited unknown field;
                // setUnknownFields replaces any unknown fields already on the builder.
                IDataBinCoder binCoder = new IDataBinCoder(priorityClassLoader, gRefMgr);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                binCoder.encode(bos,unknownFldsData);
                ByteString unknownFldData = ByteString.copyFrom(bos.toByteArray());
                UnknownFieldSet unknownFieldSet = UnknownFieldSet.newBuilder().addField(unknownFieldSetID, 
                		UnknownFieldSet.Field.newBuilder().addLengthDelimited(unknownFldData).build()).build();
                build.setUnknownFields(unknownFieldSet);
                if (debug)
                    JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_encode - setting UnknownFields");
            }
        }
        else if (debug)
        {
            // Any non-IData value left after unwrapping writes nothing and is only logged.
            JournalLogger.logDebugPlus(debugLevel, debugLevel, JournalLogger.FAC_PROTOBUF,
                    "IDataProtoBufCoder:_encode - Not IData class:" + value.getClass().getName());
        }
    }
    
    private void throwExceptionForNoFieldDescriptorFound(String key, Descriptor desc) throws IOException
    {
        String dname = "";
        String dlabel = "";
        String dtype = "";
        String dtypeName = "";

        String msg = ("Unable to decode protobuf data: FieldDescriptor \""+key+"\" not found. Defined fields: ");

        List<FieldDescriptor> list = type.getFields();
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                FieldDescriptor f = list.get(i);
                dname = f.getName();
                dlabel = f.toProto().getLabel().toString();
                dtype = f.toProto().getType().name();
                dtypeName = f.toProto().getTypeName();

                msg = msg + dname + " [" + dlabel + ", " + dtype + ", " + dtypeName + "]";
                if ((i + 1) < list.size())
                {
                    msg = (", " + msg);
                }
                else
                {
                    msg = msg + ".";
                }
            }
        }

        throw new IOException(msg);
    }
    
    /**
     * Transform data to match the FieldDescriptor
     *
     */
    //Transform Date and String (for Char) and byte array
    private Object transformDataType(FieldDescriptor fieldDesc, String key, Object data) throws IOException
    {
    	// A null value or a missing descriptor returns the input unchanged; only the type pairs
    	// tested below are converted, and any other value goes to the builder as it is, which
    	// rejects mismatched types.
    	if(data == null || fieldDesc == null) return data;
    	
        if (fieldDesc.getType() == Type.INT64 && (data instanceof Date) )
        {
            // Date to int64: for example, the epoch plus 1.5 seconds becomes the long 1500;
            // _decode turns the long back into a Date.
            data = ((Date) data).getTime();
            if (debug)
                JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:transformDataType - java.util.Date field:'"+key+"' and data: '"+data+"'");
        }
        else if (fieldDesc.getType() == Type.STRING && data instanceof Character)
        {
            // Character to string field: 'x' becomes "x", and _decode takes the first character
            // back.
            data = characterToString ((Character) data);
            if (debug)
                JournalLogger.logDebugPlus(traceLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:transformDataType - Character field:'"+key+"' and data: '"+data+"'");
        }
        else if (fieldDesc.getType() == Type.INT32 && data instanceof Byte)
        {
            // Byte and Short widen to int32 without loss, and _decode narrows the Integer back, so
            // the round trip restores the original value.
            data = ((Byte) data).intValue();
            if (debug)
                JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:transformDataType - Byte field:'"+key+"' and data: '"+data+"'");
        }
        else if (fieldDesc.getType() == Type.INT32 && data instanceof Short)
        {
            data = Integer.valueOf(((Short) data));
            if (debug)
                JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:transformDataType - Short field:'"+key+"' and data: '"+data+"'");
        }        
        else if (fieldDesc.getType() == Type.BYTES && !(data instanceof com.google.protobuf.ByteString))
        {
            // not just a byte[] field, treat as nested IData and encode via IData BinCoder
            if (debug)
            	JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:transformDataType - Byte[] field:'"+key+" as IDataBinCoded data");
            // Any non-ByteString value for a bytes field, such as a byte[] or an IData, is wrapped
            // in a one-entry IData under the key and bin-encoded, so _decode can recover it with
            // the same key.
            IData idat = BasicData.create();
            IDataCursor idc2 = idat.getCursor();
            idc2.insertAfter(key,data);
            // The cursor is no longer needed once the single entry is inserted.
            idc2.destroy();

            IDataBinCoder binCoder = new IDataBinCoder(priorityClassLoader, gRefMgr);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            binCoder.encode(bos,idat);                               
            data = ByteString.copyFrom(bos.toByteArray());
        }
        return data;
    }
    
    /**
     * Encapsulates the functionality for decoding protocol buffer data.  This
     * method exists in order to recursively parse protobuf message data.
     *
     * @param	nsr	The NSRecord describing the fields of the message.
     * @param	type	The descriptor of the Message to unwrap.
     * @param	msg	The most recent Message to unwrap, could also be nested Message requiring unwrapping.
     * @return	The native IData representation of the given msg.
     * @throws	IOException if incorrect mapping or type between ProtocolBuffer and NSRecord/NSField.
     */
    private IData _decode(NSRecord nsr, Descriptor type, DynamicMessage msg) throws IOException
    {
        // Must equal the number _encode used for the same descriptor, or the bag is not found
        // again.
        int unknownFieldSetID = type.getFields().size() + 1; // unknown fields are stored under the field count plus one
        IData unknownFieldSetIData = null;
        IDataCursor ufsCursor = null;
        if (debug)
        	JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - type:"+type.getName());
        
        // if unknown fields exist move them into IData since we can tell if encoding was done in IData format do the decode here
        UnknownFieldSet unknownFields = msg.getUnknownFields();
        // Only the first length-delimited value under that number is read as the bag; a value of
        // another wire type there yields no bag.
        if (unknownFields != null) 
        {
            UnknownFieldSet.Field unknownField = unknownFields.getField(unknownFieldSetID);
            if ((unknownField !=null) && ((unknownField.getLengthDelimitedList().size())> 0)) {
                ByteString unknownByteData = unknownField.getLengthDelimitedList().get(0);
                IDataBinCoder binCoder = new IDataBinCoder(priorityClassLoader, gRefMgr);
                // The bag is an IData of the key/value pairs _encode inserted; ufsCursor is then
                // used to pull entries out by name.
                unknownFieldSetIData = binCoder.decodeFromBytes(unknownByteData.toByteArray());
                ufsCursor = unknownFieldSetIData.getCursor();
                if (debug)
                    JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Unknown Fields IDataBinCoder decoded - type:"+type.getName());
            }             
        }

        // The result follows the order of the record's fields, not wire order; message fields that
        // the record does not list are not copied, and only bag entries are added beyond the
        // record's fields.
        IData ret = IDataFactory.create();
        IDataCursor idc = ret.getCursor();

        // Without a record nothing is decoded and an empty IData is returned; nested calls always
        // pass a record, because they are made only for NSRecord fields.
        if (nsr != null)
        {
            for (NSField nsf : nsr.getFields())
            {
                int jwt;
                String fname = nsf.getName();
                int fieldType = nsf.getType();
                jwt = nsf.getJavaWrapperType();
                Object o;
                // IData is the default class; it applies to record fields and to any field type
                // other than string or object.
                Class jwtClass = IData.class;
                if (fieldType == NSField.FIELD_STRING)
                {
                    jwtClass = String.class;
                }
                else if (fieldType == NSField.FIELD_RECORD)
                {
                    jwtClass = IData.class;
                }
                else if (fieldType == NSField.FIELD_OBJECT)
                {
                    // For object fields the wrapper-type code selects the Java class used for
                    // repeated arrays and for converting decoded values; codes outside 1 to 12
                    // fall back to Object.
                    switch (jwt)
                    {
                        case 1:
                            jwtClass = Boolean.class;
                            break;
                        case 2:
                            jwtClass = Byte.class;
                            break;
                        case 3:
                            jwtClass = Character.class;
                            break;
                        case 4:
                            jwtClass = Double.class;
                            break;
                        case 5:
                            jwtClass = Float.class;
                            break;
                        case 6:
                            jwtClass = Integer.class;
                            break;
                        case 7:
                            jwtClass = Long.class;
                            break;
                        case 8:
                            jwtClass = Short.class;
                            break;
                        case 9:
                            jwtClass = Date.class;
                            break;
                        case 10:
                            jwtClass = byte[].class;
                            break;
                        case 11:
                            jwtClass = BigDecimal.class;
                            break;
                        case 12:
                            jwtClass = BigInteger.class;
                            break;
                        default:
                            jwtClass = Object.class;
                            break;
                    }
                }

                // Record field names pass through ProtobufUtil.encodeISName, the same mapping
                // _encode applies to keys, so both directions resolve the same descriptor field.
                FieldDescriptor fdesc = type.findFieldByName(ProtobufUtil.encodeISName(fname));
                if (fdesc != null)
                {
                    if (debug)
                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Found field:"+fname);
                    
                    if (fdesc.isRepeated())
                    {
                        // A repeated field with no elements on the wire may have been bagged by
                        // _encode as an empty array or one holding nulls, so the bag is checked.
                        int count = msg.getRepeatedFieldCount(fdesc);
                        if (count == 0)
                        {
                            // not found check unknown fields
                            if (ufsCursor != null)  
                            {
                                if (ufsCursor.first(fname)) 
                                {
                                    idc.insertAfter(fname, ufsCursor.getValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Insert Repeating in IData from unknownFieldSet fname:'"+fname+"' and value:'"+ufsCursor.getValue()+"'");
                                    // Deleting the matched bag entry keeps it from being appended
                                    // again among the leftovers at the end.
                                    ufsCursor.delete();
                                }
                            }
                        } 
                        else
                        {
                            // The first element is read only for the debug message; the array's
                            // element type comes from jwtClass.
                            o = msg.getRepeatedField(fdesc, 0);
                            if (debug)
                                JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Repeating:"+o.getClass().getName()+" repeats:"+count);
                            // Need a representative class for this field rather than that found in the data

                            Object repeatedObject = Array.newInstance(jwtClass != null ? jwtClass : o.getClass(), count);
                            // Each element is converted back from its wire type; for example, for
                            // an object field with wrapper code 8, the Integers 3 and 7 become the
                            // Short[] {3, 7}.
                            for (int i = 0; i < count; i++)
                            {
                                o = msg.getRepeatedField(fdesc, i);
                                if (jwtClass == Date.class)
                                {
                                    // Long milliseconds become a Date, reversing the int64
                                    // conversion in transformDataType.
                                    o = new Date((Long) o);
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Date fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Character.class)
                                {
                                    o = stringToCharacter ((String) o);
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Character fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Byte.class)
                                {
                                    // Narrowing keeps the low byte, so a value written from a Byte
                                    // comes back unchanged.
                                    o = new Byte(((Integer) o).byteValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Byte fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Short.class)
                                {
                                    o = new Short(((Integer) o).shortValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Short fname:'"+fname+"' and valule:'"+o+"'");
                                }
                                else if (jwtClass == IData.class)
                                {
                                    // A nested message is decoded by recursion with the nested
                                    // record, which supplies the nested field list, and its own
                                    // descriptor.
                                    if ((o instanceof DynamicMessage) && (nsf instanceof NSRecord))
                                    {
                                        o = _decode((NSRecord) nsf, ((DynamicMessage) o).getDescriptorForType(), (DynamicMessage) o);
                                    }
                                }
                                // for bytes and not just a byte[] then treat it as an IData object
                                if (o instanceof com.google.protobuf.ByteString) 
                                {
                                    // Bytes values were written by transformDataType as a
                                    // one-entry IData keyed by the field name; the value under
                                    // that key is taken back out, so the original value, such as a
                                    // byte[], returns.
                                    IDataBinCoder binCoder = new IDataBinCoder(priorityClassLoader, gRefMgr);
                                    IData idat = binCoder.decodeFromBytes(((ByteString) o).toByteArray());
                                    IDataCursor idc2 = idat.getCursor();
                                    idc2.first(fname); 
                                    o = idc2.getValue();
                                    idc2.destroy();
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - IDataBincoder fname:'"+fname+"' and value:'"+o+"'");                                     
                                }                              
                                // Array.set throws IllegalArgumentException if a converted element
                                // does not fit jwtClass.
                                Array.set(repeatedObject, i, o);
                            }
                            idc.insertAfter(fname, repeatedObject);
                        }
                    }
                    else
                    {
                        // hasField is false for an unset singular field, so the value is sought in
                        // the bag instead of being read as a default such as 0 or an empty string.
                        if (msg.hasField(fdesc))
                        {
                            o = msg.getField(fdesc);
                            if (o != null)
                            {
                                if (jwtClass == Date.class)
                                {
                                    o = new Date((Long) o);
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Date fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Character.class)
                                {
                                    o = stringToCharacter ((String) o);
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Character fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Byte.class)
                                {
                                    o = new Byte(((Integer) o).byteValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Byte fname:'"+fname+"' and value:'"+o+"'");
                                }
                                else if (jwtClass == Short.class)
                                {
                                    o = new Short(((Integer) o).shortValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Short fname:'"+fname+"' and value:'"+o+"'");
                                }
                                // Unlike the repeated branch, the nested-message check runs for
                                // every singular field, whatever class jwtClass holds.
                                if ((o instanceof DynamicMessage) && (nsf instanceof NSRecord))
                                {
                                    o = _decode((NSRecord) nsf, ((DynamicMessage) o).getDescriptorForType(), (DynamicMessage) o);
                                }
                                // for bytes and not just a byte[] then treat it as an IData object
                                if (o instanceof com.google.protobuf.ByteString) 
                                {
                                    IDataBinCoder binCoder = new IDataBinCoder(priorityClassLoader, gRefMgr);
                                    IData idat = binCoder.decodeFromBytes(((ByteString) o).toByteArray());
                                    IDataCursor  idc2 = idat.getCursor();
                                    idc2.first(fname);
                                    o = idc2.getValue();
                                    idc2.destroy();
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - IDataBincoder fname:'"+fname+"' and value:'"+o+"'");                                     
                                }   
                                if (debug)
                                    JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Insert in IData fname:'"+fname+"' and value:'"+o+"'");
                                idc.insertAfter(fname, o);
                            }
                        }
                        else 
                        {
                            // not found check unknown fields
                            if (ufsCursor != null)  
                            {
                                if (ufsCursor.first(fname)) 
                                {
                                    idc.insertAfter(fname, ufsCursor.getValue());
                                    if (debug)
                                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'"+fname+"' and value:'"+ufsCursor.getValue()+"'");
                                    ufsCursor.delete();
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (debug)
                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Descriptor not found field:"+fname);
                    
                    // not found check unknown fields
                    if (ufsCursor != null)  
                    {
                        // A record field with no descriptor field can only be filled from the bag,
                        // where _encode put the keys it could not match.
                        if (ufsCursor.first(fname)) 
                        {
                            idc.insertAfter(fname, ufsCursor.getValue());
                            if (debug)
                                JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'"+fname+"' and value:'"+ufsCursor.getValue()+"'");
                            ufsCursor.delete();
                        }
                    }
                }
            }
            // Leftover bag entries, keys that match no record field, are appended so that they are
            // kept in the result.
            if (ufsCursor != null) 
            {
                ufsCursor.home();
                // If the result has an _env key, leftovers go just before it, otherwise after the
                // last key; for example, {a, b, _env} with leftovers x and y becomes {a, b, x, y,
                // _env}.
                if (idc.first("_env")) // re-position the idc for the inserting 
                    idc.previous();
                else
                    idc.last();
                while (ufsCursor.hasMoreData()) 
                {
                    ufsCursor.next();
                    String key = ufsCursor.getKey();
                    Object o = ufsCursor.getValue();
                    if (debug)
                        JournalLogger.logDebugPlus(traceLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - Unknown Field:'"+key+"' and value:'"+o+"'");
                    idc.insertAfter(key,o);
                }
                ufsCursor.destroy();
            }
        }
        else {
            if (debug)
                JournalLogger.logDebugPlus(debugLevel,debugLevel,JournalLogger.FAC_PROTOBUF,"IDataProtoBufCoder:_decode - No NSRecord for:"+type.getName());
        }
        return ret;
    }

    /**
     * Read each time an IDataBinCoder is created, so a change applies from the next encode or
     * decode.
     */
    public ClassLoader getPriorityClassLoader()
    {
        return priorityClassLoader;
    }

    public void setPriorityClassLoader(ClassLoader priorityClassLoader)
    {
        this.priorityClassLoader = priorityClassLoader;
    }
    
    /**
     * Null or empty strings become null; longer strings keep only their first character, so "xyz"
     * decodes as 'x'.
     */
    protected Character stringToCharacter (String value)
    {
        if (value == null) 
        {
          return null;
        }
        if (value.length() <1)
          return null;
        else
          return Character.valueOf(value.charAt(0));
    }

    /**
     * A null Character becomes the empty string, which stringToCharacter maps back to null.
     */
    protected String characterToString (Character value) 
    {
       if (value == null) 
       {
         return "";
       }
       else
         return value.toString();
    }

    /**
     * Returns true for a non-null empty array as well as for any array with a null element, so
     * _encode bags both; for example, {} and {a, null} give true and {a, b} gives false. The
     * single & is the non-short-circuit boolean and, which gives the same result here.
     */
    protected boolean containsNullEntries(int length, Object data) 
    {
        boolean foundNull = false;
            if ( length == 0 & data != null ) {
                foundNull = true;  
            }
            // Stops at the first null found.
            for (int i=0;i<length;i++)
            {                    
                Object repeatedData = Array.get(data,i);
                if (repeatedData == null)
                {
                    foundNull = true;
                    break;
                }
            }
            
            return (foundNull);
        }     
}
