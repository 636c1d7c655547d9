/*
 * Builds a protobuf text definition from an IS document type, then compiles such text with protoc
 * into a descriptor set that is stored back on the document type. doctypeToProtobuf starts a
 * recursive generateMessage pass that appends every message to one shared buffer. A map of already
 * processed names, shared across the recursion, ensures each nested type is emitted at most once.
 * compileProto writes the text to a temp file, runs protoc in the temp directory and reads the
 * resulting descriptor. The debug and file-retention flags are static, shared by all methods and
 * re-read at the start of each public entry point.
 */
package com.wm.util.coder;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities to generate protobuf definitions from IS document types and compile them
 */
public final class ProtobufUtil
{
    /**
     * Read from watt.test.debug with a default of 0; any value above zero makes retainFiles true,
     * so temp .proto and .descriptor files are not deleted right after compiling.
     */
    static int debugparm = Config.getIntProperty(0,
        "watt.test.debug");
    static boolean retainFiles = debugparm > 0 ? true : false;
    /**
     * Captured once at class load and read by generateMessage, so the public entry points refresh
     * it before doing any work.
     */
    static boolean debug = JournalLogger.isLogEnabledDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF);

    /**
     * Returns the full definition text: the message for docType first, followed by a message for
     * each nested or referenced record it reaches, in the order they are generated.
     */
    public static final String doctypeToProtobuf(NSRecord docType)
    {
        debugparm = Config.getIntProperty(0, "watt.test.debug");
        retainFiles = debugparm > 0 ? true : false;
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF);

        StringBuffer proto = new StringBuffer();
        HashMap<String, NSRecord> processedMessages = new HashMap<String, NSRecord>();

         String doctypeName = docType.getNSName().toString();
        // make sure we have all the bits an pieces

        if (doctypeName == null)
        {
            return null;
        }

        // The top-level document type is registered in processedMessages under its full name, so a
        // reference back to it elsewhere in the tree is not generated a second time.
        generateMessage(doctypeName, docType, proto, processedMessages);

        return proto.toString();

    }

    /**
     * Produces no return value; on success the compiled descriptor bytes are set on docType, and
     * any failure to write the file, start protoc or compile is raised as ProtoBufException.
     */
    public static final void compileProto(NSRecord docType,
        String protodef) throws ProtoBufException
    {
        debugparm = Config.getIntProperty(0, "watt.test.debug");
        retainFiles = debugparm > 0 ? true : false;
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF);

        String tdir = System.getProperty("java.io.tmpdir");
        File tempDir = new File(tdir);
        Path tempProtoPath = null;

        byte[] descriptor = null;

        String doctypeName = docType.getNSName().toString();

        if (doctypeName == null || protodef == null)
        {
              throw new RuntimeException(
                            "Missing doctypeName or protodef String");
        }

             docType.getNamespace();

            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:CompileProto - Lookup docType:"
                    + doctypeName);


            // use the node name for temp name
            String tempname = docType.getNSName().getNodeName().toString();

            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:CompileProto - Creating:" + tempname
                    + ".proto in:" + tempDir.getAbsolutePath());

            try
            {
                // createTempFile puts the file in the default temp directory and adds a random
                // part to the prefix, so concurrent compiles of the same node name do not collide.
                tempProtoPath = Files.createTempFile(tempname, ".proto");
                tempProtoPath.toFile().deleteOnExit();
                // The generated name, minus its .proto suffix, becomes the shared base for the
                // relative .proto and .descriptor names that protoc is given.
                tempname = tempProtoPath.getFileName().toString();
                tempname = tempname.replace(".proto","");

                // The text is written as UTF-8 bytes; the IOException handler below also covers
                // the encoding lookup.
                Files.copy(new java.io.ByteArrayInputStream(protodef.getBytes("UTF8")),
                    tempProtoPath, StandardCopyOption.REPLACE_EXISTING);

                if (debug)
                    JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                        "ProtobufUtil:CompileProto - Created=" + tempProtoPath.toString());

            } catch (IOException ex2)
            {
               throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle",
                     CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex2.toString(),
               CoderExceptionBundle.class.getClassLoader());
            }


            // now build the desccripter file using protoc

            String hdir = System.getProperty("user.dir");
            // Built with File.separator so the match works on both path styles; for example,
            // user.dir /opt/x/IntegrationServer/instances/default gives commonDir /opt/x/common.
            String instances = "IntegrationServer" + File.separator + "instances";
            String common = "common";
            String bin = "bin";
            // may be running in a IS instance - use the shared common directory

            int idx = hdir.indexOf(instances);

            // now look for protoc in the common bin directory

            if (idx > -1)
            {
                String commonDir = hdir.substring(0, idx) + common;

                File protoc = new File(commonDir + File.separator + bin, "protoc");
                File protocExe = new File(commonDir + File.separator + bin, "protoc.exe");

                // The common directory is used only if a protoc binary is actually present there;
                // otherwise protoc is looked up under user.dir/bin.
                if (protoc.exists() || protocExe.exists())
                {
                    hdir  = commonDir;
                }
            }


            // now let's compile
            String[] compilerCmd =
            {
                hdir + File.separator + bin + File.separator + "protoc",
                "--descriptor_set_out=" + tempname + ".descriptor",
                tempname + ".proto"
            };
            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:CompileProto - Compiling with:"
                    + compilerCmd[0] + " " + compilerCmd[1] + " "
                    + compilerCmd[2]);

            ProcessBuilder jpb = new ProcessBuilder(compilerCmd);
            // protoc runs in the temp directory, which is what lets the relative .proto and
            // .descriptor names in compilerCmd resolve to the temp file written above.
            jpb.directory(tempDir);
            jpb.redirectErrorStream(true);

            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:CompileProto - Starting protoc compiler");

            try
            {
                Process proc = jpb.start();

                if (debug)
                    JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                        "ProtobufUtil:CompileProto - Waiting....");

                BufferedReader output = getOutput(proc);

                String ligne;
                StringBuffer compileIssues = new StringBuffer();

                // Standard error is merged into standard output and drained before waiting, and
                // both are collected into one text so a failed compile reports everything protoc printed.
                while ((ligne = output.readLine()) != null)
                {
                   compileIssues.append(ligne + "\n");
                }

                proc.waitFor();

                if (debug)
                    JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                        "ProtobufUtil:CompileProto - Finished with exitValue:"
                        + proc.exitValue());

                // Any non-zero exit reports the collected protoc output as the error text; the
                // handler below passes this exception through unchanged rather than wrapping it.
                if (proc.exitValue() != 0)
                {
                   throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle",
                         CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, compileIssues.toString(),
                   CoderExceptionBundle.class.getClassLoader());
                }

                if (proc.exitValue() == 0)
                {
                    // The descriptor is read from the temp directory under the same base name that
                    // protoc was told to write.
                    File fd = new File(jpb.directory(), tempname + ".descriptor");
                    if (fd != null)
                    {
                        fd.deleteOnExit();
                        Path path = fd.toPath();
                        descriptor = Files.readAllBytes(path);
                        // Deletion is skipped when retainFiles is set, but deleteOnExit was
                        // already registered, so the file is still removed when the JVM exits.
                        if (!retainFiles)
                            Files.deleteIfExists(path);
                    }
                }

                // Reached only after a zero exit, so the descriptor stored here is the one protoc
                // just produced.
                docType.setProtoBufDescriptorBytes(descriptor);

                // cleanup temps

                if (tempProtoPath != null && !retainFiles)
                    Files.deleteIfExists(tempProtoPath);
            }
            catch (Throwable ex)
            {
                // Compiler failures keep their original message; anything else, such as an I/O
                // error while reading the descriptor or an interruption while waiting, is wrapped
                // with its toString text.
                if (ex instanceof ProtoBufException)
                     throw (ProtoBufException) ex;

               throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle",
                         CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex.toString(),
                   CoderExceptionBundle.class.getClassLoader());
            }

    }

    private static BufferedReader getOutput(Process p)
    {
        // Reads with the platform default charset; because redirectErrorStream is set, this stream
        // carries protoc's error output as well.
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }

    /**
     * Appends one message block for doctype to proto, then recurses into the records its fields
     * refer to; processedMessage accumulates across the whole recursion.
     */
    private static void generateMessage(String doctypeName, NSRecord doctype,
        StringBuffer proto, HashMap<String, NSRecord> processedMessage)
    {
        String msgName = doctypeName;

        // Keys are full document names for the top level and plain field names for nested records,
        // because a nested record's message type is named after its field.
        if (processedMessage.containsKey(doctypeName))
        {
            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:GenerateMessage - Already processed Doctype:"
                    + doctypeName);

            return;
        }

        processedMessage.put(doctypeName, doctype);

        HashMap<String, NSRecord> references
            = new HashMap<String, NSRecord>();
        // Field numbers count only the fields actually written; for example, fields x (invalid), y
        // and z become y = 1 and z = 2, so skipped fields leave no gaps.
        int idCount = 1;

        // Fix any namespace dots

        msgName = encodeISName(doctypeName);

        // message names containing CoMpIlEeRrOr get a colon inserted
        if (msgName.contains("CoMpIlEeRrOr"))
        {
          // Each "Ee" becomes "E:e"; this happens after encodeISName, so the colon stays in the
          // emitted message name.
          msgName = msgName.replace("Ee", "E:e");
        }

        proto.append("message " + msgName + " {\n");

        // now document the fields

        NSField[] fields = doctype.getFields();

        if (debug)
            JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                "ProtobufUtil:GenerateMessage - Generate fields:"
                + fields.length);

        for (NSField field : fields)
        {
            String fieldName = field.getName();

            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:GenerateMessage - GenerateField:"
                    + fieldName);

            // Fields whose names fail isValidPbName are left out of the message entirely and take
            // no field number.
            if (isValidPbName(fieldName) == false)
            {
                if (debug)
                    JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                        "ProtobufUtil:GenerateMessage - Skipping Invalid Field:"
                        + fieldName);

                continue;
            }
            
            // When a name occurs more than once in the record, every occurrence is skipped, not
            // just the later ones.
            if (isDuplicateField(doctype, fieldName))
            {
            	if (debug)
	                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
	                    "ProtobufUtil:GenerateMessage - Duplicate field skipped:" + fieldName);

 
            	continue;
            	
            }

            int dim = field.getDimensions();

            boolean optional = field.isOptional();

            StringBuffer fieldDef = new StringBuffer();

            // Array fields become repeated; every non-array field, optional or not, is written as
            // optional.
            if (dim == NSField.DIM_ARRAY)
            {
                fieldDef.append("repeated ");
            }
            else
            {
                if (optional)
                  fieldDef.append("optional ");
                else
                  fieldDef.append("optional ");
            }

            switch (field.getType())
            {
                case NSField.FIELD_STRING:

                    // String tables are written as bytes rather than string.
                    if (dim == NSField.DIM_TABLE)
                    {
                        proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                    }
                    else
                    {
                        proto.append(fieldDef.toString() + " string " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                    }
                    break;

                case NSField.FIELD_RECORD:

                    // The nested message type uses the same encoded name as the field, so two
                    // different nested records under one field name map to a single message type.
                    String fieldMsgType = encodeISName(fieldName);

                    proto.append(fieldDef.toString() + " " + fieldMsgType + " " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                    // Only the first record seen under a given field name is queued; later records
                    // with that name reuse the message already generated for it.
                    if (!processedMessage.containsKey(fieldName))
                    {
                        references.put(fieldName, (NSRecord) field);
                    }

                    break;

                case NSField.FIELD_RECORDREF:

                    String fieldMsgTypeRef = encodeISName(fieldName);

                    proto.append(fieldDef.toString() + " " + fieldMsgTypeRef + " " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                    if (!processedMessage.containsKey(fieldName))
                    {
                        NSRecordRef rf = (NSRecordRef) field;
                        // For references, the message is generated from the referenced record, not
                        // from the reference field itself.
                        references.put(fieldName, rf.getNSRecord());
                    }
                    break;

                case NSField.FIELD_OBJECT:

                    // now we have to map the java wrapper types to protobuf types

                    // first look for java mapping
                    int jwt = field.getJavaWrapperType();

                    // Each wrapper type code maps to a protobuf scalar: 1 to bool; 2, 6 and 8 to
                    // int32; 3 to string; 4 to double; 5 to float; 7 and 9 to int64; 10, 11 and 12
                    // to bytes.
                    switch (jwt)
                    {
                        case 1:
                            proto.append(fieldDef.toString() + " bool " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 2:
                        case 6:
                        case 8:
                            proto.append(fieldDef.toString() + " int32 " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 3:
                            proto.append(fieldDef.toString() + " string " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 4:
                            proto.append(fieldDef.toString() + " double " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 5:
                            proto.append(fieldDef.toString() + " float " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 7:
                        case 9:
                            proto.append(fieldDef.toString() + " int64 " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 10:
                            proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        case 11:
                        case 12:
                            proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;

                        default:
                            // unknown objects, lists of them too, are written as bytes fields
                            if (debug)
                                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                                    "ProtobufUtil:GenerateMessage - Treating unknown object as bytes field:"
                                    + fieldName + "Type:" + field.getType());

                            proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + idCount++ + ";\n");
                            break;
                    }
                    break;

                // Field types other than string, record, record reference and object produce no
                // line and use no field number.
                default:
                    if (debug)
                        JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                            "ProtobufUtil:GenerateMessage - Skipping field:"
                            + fieldName + "Type:" + field.getType());

                    break;
            }
        }

        // The message is closed before any recursion, so nested messages are appended after it as
        // separate top-level messages rather than inside it.
        proto.append("}\n");

        // Now generate messages for any references

        for (Map.Entry<String, NSRecord> ref : references.entrySet())
        {
            if (debug)
                JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_PROTOBUF,
                    "ProtobufUtil:GenerateMessage - Recursive generateDocument:"
                    + ref.getKey());

            // References are visited in HashMap order, so the order of sibling nested messages in
            // the output is not tied to field order.
            generateMessage(ref.getKey(), ref.getValue(), proto, processedMessage);
        }
    }

    
    /**
     * identify duplicate field in the definition. If the field is defined more than once
     * this method identifies the field.
     * 
     * @param doctype IS document record
     * @param fieldName IS document field name
     * @return boolean ; true is defined more than one, else false.
     */
	public static boolean isDuplicateField(NSRecord doctype, String fieldName)
	{
		NSField[] dupes;
		// A null record or null name is reported as not duplicated.
		if ((doctype == null) || (fieldName == null))
		{
			return false;
		}
		dupes = doctype.getFieldsByName(fieldName);
		// True only when the record holds two or more fields with exactly this name; a single
		// match or a null result gives false.
		if ((dupes != null) && (dupes.length > 1))
		{
			return true;
		}
		return false;
	}
    
    /**
     * Protobuf identifiers must start with a letter and contain only
     * letters, numbers and underscores
     *
     * @param text - text to check
     * @return - is it valid
     */
    public static boolean isValidPbName(String text)
    {
        // Null, empty and whitespace-only names are rejected.
        if (text == null || text.trim().length() < 1)
        {
            return false;
        }

        // can't start with digit
        if (Character.isDigit(text.charAt(0)))
        {
            return false;
        }

        // allow special names

        if ('_' == text.charAt(0) && ("_env".equals(text) || "_properties".equals(text)))
        {
            // Apart from these two names, a leading underscore fails the letter-or-digit check
            // below.
            return true;
        }

        // underscores are allowed after the first character

        char[] charArr = text.toCharArray();

        for (int i = 0; i < charArr.length; i++)
        {
            // An underscore is accepted anywhere except the first position.
            if ((charArr[i] == '_') && (i != 0))
            {
                continue;
            }

            // Any other punctuation or whitespace rejects the whole name.
            if (!Character.isLetterOrDigit(charArr[i]))
            {
                return false;
            }

            // extra check ... does it encode to multibyte

            try
            {
                String c_string = Character.toString(charArr[i]);
                byte[] c_byte_array = c_string.getBytes("UTF-8");

                // This rejects letters and digits outside ASCII; for example, é passes
                // isLetterOrDigit but takes two bytes in UTF-8, so a name containing it is
                // invalid.
                if (c_byte_array.length > 1)
                {
                    return false;
                }
            }
            catch (UnsupportedEncodingException ex)
            {

            }

        }

        return true;

    }

    
    /**
     * Names in IS have dots in them - we shouldn't use those for protobuf
     *
     * @param text - name to encode
     * @return - the name with dots and colons replaced by underscores
     */
    public static String encodeISName(String text)
    {
        // Null and empty input are returned as is.
        if (text == null || text.length() < 1)
        {
            return text;
        }

        StringBuilder sb = new StringBuilder();

        char[] charArr = text.toCharArray();

        for (int i = 0; i < charArr.length; i++)
        {
            // Dots and colons both become underscores and every other character is kept, so
            // pkg.docs:Order becomes pkg_docs_Order.
            if (charArr[i] == '.')
            {
                sb.append('_');
            }
            else if (charArr[i] == ':')
            {
                sb.append("_");
            }
            else
            {
                sb.append(text.charAt(i));
            }
        }

        return sb.toString();

    }
}
