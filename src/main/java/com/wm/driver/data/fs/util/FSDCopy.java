package com.wm.driver.data.fs.util;

import com.wm.driver.data.fs.BlockDeviceGroup;
import com.wm.driver.data.fs.CompositeBlockDevice;
import com.wm.driver.data.fs.FSData;
import com.wm.driver.data.fs.FSException;
import com.wm.io.IBlockDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The utility copies the data and log files of an FSData store verbatim
 * into a new, empty store.
 * <p>
 * Input and output stores are specified by property files.
 */
public final class FSDCopy
{
   /**
    * Message bundle name for this utility's error texts.
    */
   protected static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

   /**
    * Appended to the store name to form the data file name, e.g. "FSD" + "data" gives "FSDdata".
    */
   static final String dataExtName = "data";
   static final String logExtName = "log";
   static final String defaultDbName = "FSD";
   static final String defaultDbGroup = ".";

   // number of log regions the first log extent is split into
   static final int s_log_extents = 8;

   // data
   CompositeBlockDevice devin;
   CompositeBlockDevice devout;

   BlockDeviceGroup bdgin;
   BlockDeviceGroup bdgout;

   BlockDeviceGroup lbdgin;
   BlockDeviceGroup lbdgout;

   IBlockDevice[] logsin;
   IBlockDevice[] logsout;

   String dbNamein;
   String dbNameout;

   /**
    * Default group ".", which the constructor replaces with the input file's "fsdata.dbGroup"
    * value or the same default.
    */
   String dbGroupin = defaultDbGroup;
   String dbGroupout = defaultDbGroup;
   String logGroupin;
   String logGroupout;

   // length of log region
   long logRegionsz;

   // length of data file (data + index)
   long dataFilesz;

   // Properties
   private Properties propin;
   private Properties propout;

   /**
    * Creates a new FSDCopy for the specified input and output ini file.
    * <p>
    *
    * @param inputini
    *        name of input ini file
    * @param outputini
    *        name of output ini file
    *
    * @exception com.wm.driver.data.fs.FSException
    *            on any error
    * @exception java.io.IOException
    *            on any I/O error
    */
   public FSDCopy(String inputini, String outputini) throws FSException, IOException
   {
      /*
       * Input Setup
       */
      propin = getPropFile(inputini);
      // Both property files are loaded before anything is opened, so a missing output ini fails
      // before any input device is touched.
      propout = getPropFile(outputini);

      dbNamein = propin.getProperty(
         "fsdata.dbName",
         defaultDbName);

      dbGroupin = propin.getProperty(
         "fsdata.dbGroup",
         defaultDbGroup);

      logGroupin = propin.getProperty(
         "fsdata.logGroup");

      StringTokenizer st = null;

      // Log Group
      if (logGroupin == null || (logGroupin != null && logGroupin.trim().length() == 0))
      {
         logGroupin  = dbGroupin;
      }
      else
      {
         st=new StringTokenizer( logGroupin ,";");
         logGroupin = st.nextToken();
      }

      /*
       * Input/Source FSData Setup
       */
      // Create Block Device File handles
      bdgin = createBDG(
         dbGroupin,
         dbNamein + dataExtName,
         false,
         propin);

      // get the Block Devices for the data and index segments
      IBlockDevice devinArray[] = bdgin.getIBlockDevices();

      // An input store with no data extents cannot be copied, so stop before building the
      // composite device.
      if (devinArray.length == 0)
      {
         throw new FSException("BAF.0000.0007", "Unable to open FSData devices");
      }

      devin = new CompositeBlockDevice(devinArray);

      /**
       * Output Setup
       */
      dbNameout = propout.getProperty(
         "fsdata.dbName",
         defaultDbName);

      dbGroupout = propout.getProperty(
         "fsdata.dbGroup",
         defaultDbGroup);

      logGroupout = propout.getProperty(
         "fsdata.logGroup");

      // Log Group
      if (logGroupout == null || (logGroupout != null && logGroupout.trim().length() == 0))
      {
         logGroupout = dbGroupout;
      }
      else
      {
         st=new StringTokenizer( logGroupout, ";");
         logGroupout = st.nextToken();
      }

      /*
       * Virgin Data/Output FSData Creation
       */
      bdgout = createBDG(
         dbGroupout,
         dbNameout + dataExtName,
         false,
         propout);

      /* If the data store already exists bail. We must use an empty data store
         for our output */
      IBlockDevice[] devoutArray = bdgout.getIBlockDevices();

      // The output group must have no data extents yet. Extents are created below to mirror the
      // input, and existing ones would break that one-to-one match.
      if (devoutArray == null || devoutArray.length == 0)
      { // continue
      }
      else
      {
         throw new FSException(
            "BAF.0000.0020",
            "Error during create - Data store already exists");
      }


      /* The output data store does not exist, we can virginize the data store.
         Create a data store having the exact length (data + index) and number
         of extents for the output store. */
      long plen = devin.getPhysicalDeviceLength();

      // Create one output extent for each input extent, each sized from the input's physical
      // length, so the extent counts can be compared below.
      for (int i = 0; i < devinArray.length; i++)
      {
         bdgout.createIBlockDevice(plen);
      }


      // get the virgin Block Devices for the output data and index segments
      devoutArray = bdgout.getIBlockDevices();

      // create the composite block device for the output handles
      devout = new CompositeBlockDevice(devoutArray);

      // Extent counts must match or the verbatim copy would write across different extent
      // boundaries. Both counts go into the message.
      if (devinArray.length != devoutArray.length)
      {
         // If these are un equal there is something seriously wrong.
         // Stop here!
         String parms[] =
         {
            Integer.toString(devinArray.length),
            Integer.toString(devoutArray.length)
         };

         throw new FSException(
            "BAF.0000.0076",
            parms,
            "Error during open - data file segments do not match, input {2}, output {3}");
      }

      // Logical length of the input data (data + index); copyFiles copies exactly this many bytes.
      dataFilesz = devin.getLength();

      // touch the output to signify exent. That is you must be able
      // to seek to this location, otherwise fail.
      devout.setPosition(dataFilesz - 1);
      // Writing one byte at the last position forces the output to reach full length now. If the
      // seek or write fails, the constructor fails before any copying starts.
      devout.write(0);


      /*
       * Input Log Handles and dimensioning.
       */
      // create new BlockDeviceGroup for log
      lbdgin = createBDG(
         logGroupin,
         dbNamein + logExtName,
         false,
         propin);

      logsin = lbdgin.getIBlockDevices();

      // Every input store must have at least one log extent.
      if (logsin == null || logsin.length == 0)
      {
         // Unexpected result nobody noticed, stop here!
         throw new FSException("BAF.0000.0072");
      }


      /* Split the first log file into 8 regions of equal length and
         take the length of one region. */
      String firstLog = lbdgin.getFirstExtent();
      // The first log extent is treated as 8 equal regions. logsin is replaced by those 8 region
      // devices, and the size of region 0 is taken as the size of each.
      logsin = lbdgin.splitExtent(firstLog, s_log_extents);
      logRegionsz = logsin[0].getLength();

      lbdgout = createBDG(
         logGroupout,
         dbNameout + logExtName,
         false,
         propout);

      logsout = lbdgout.getIBlockDevices();

      // A fresh output store must have no log files yet, so existing output logs are rejected.
      if (logsout != null && logsout.length > 0)
      {
         // hey output logs should not exist (we just virginized the data store)
         // while this should still be ok we will stop here.
         throw new FSException("BAF.0000.0073");
      }

      // create the output log and split into 8 for output
      lbdgout.createIBlockDevice(logRegionsz * s_log_extents);

      // The output log is created as one extent of 8 * logRegionsz bytes, so splitting it gives
      // regions of the same size as the input's.
      logsout = lbdgout.getIBlockDevices();

      firstLog = lbdgout.getFirstExtent();
      logsout = lbdgout.splitExtent(firstLog, s_log_extents);
      for (int i = 0; i < logsout.length; i++)
      {
         // touch the output to signify exent. That is you must be able
         // to seek to this location, otherwise fail.
         logsout[i].setPosition(logRegionsz - 1);
         // As with the data file, touching the last byte of each region makes sure every region
         // can hold logRegionsz bytes before the copy begins.
         logsout[i].write(0);
      }
   }


   /**
    * Creates a new <code>BlockDeviceGroup</code>.
    *
    * @param group
    *        the location of the shared data group
    * @param name
    *        the name of the files
    * @param readOnly
    *        true if only reads are allowed
    * @param prop
    *        Properties
    *
    * @return the <code>BlockDeviceGroup</code>
    *         for the data or log files
    *
    * @exception com.wm.driver.data.fs.FSException
    *            on any errors
    */
   private BlockDeviceGroup createBDG(
      String   group,
      String   name,
      boolean  readOnly,
      Properties prop)
   throws FSException
   {
      // These types must exactly match a public constructor (FSData, String, String, boolean,
      // Properties) of the block device group class; no FSData is open here, so null is passed.
      // Reflection unboxes the Boolean given for the primitive parameter.
      Class constructorArgs[] =
      {
         FSData.class,
         String.class,
         String.class,
         boolean.class,
         Properties.class
      };

      Object constructorParms[] =
      {
         null,
         group,
         name,
         new Boolean(readOnly),
         prop
      };

      // Used when prop is null or has no "fsdata.blockDevice" entry.
      String deviceType = "RAF";
      String pkg        = "com.wm.driver.data.fs." ;
      String groupClassBase   = "BlockDeviceGroup";

      BlockDeviceGroup c = null;
      Constructor  constructor = null;
      Exception    excp;


      // Get BlockDevice Class Constructor
      if (prop == null)
      {
      }
      else
      {
         deviceType = prop.getProperty(
            "fsdata.blockDevice",
            "RAF");
      }


      try
      {
         // The package is the lower-cased type and the class prefix is the upper-cased type, so
         // "raf" or "RAF" both resolve to com.wm.driver.data.fs.raf.RAFBlockDeviceGroup.
         Class bdgClass =

            // e.g. "com.wm.driver.data.fs.raf.RAFBlockDeviceGroup"
            Class.forName(
               pkg
               + deviceType.toLowerCase()
               + "."
               + deviceType.toUpperCase()
               + groupClassBase);

         constructor = bdgClass.getConstructor(constructorArgs);

         c = (BlockDeviceGroup) constructor.newInstance(constructorParms);
         return(c);
      }
      catch (ClassNotFoundException ex)
      {
         String parms[] =
         {
            deviceType
         };

         // An unknown device type is reported by name. All other reflection failures fall through
         // to the generic BAF.0000.0006 error, which keeps the cause.
         throw new FSException(
            "BAF.0000.0005",
            parms,
            "Unsupported BlockDevice specified: {2}");
      }
      catch (NoSuchMethodException    ex)
      {
         excp = ex;
      }
      catch (InstantiationException   ex)
      {
         excp = ex;
      }
      catch(IllegalAccessException    ex)
      {
         excp = ex;
      }
      catch(InvocationTargetException ex)
      {
         excp = ex;
      }

      // Found error
      // Exits Method
      throw new FSException(
         "BAF.0000.0006",
         "BlockDevice Exception:",
         excp);
   }


   /**
    * Copy data and log files from the input to the output.
    * <p>
    *
    * @exception com.wm.driver.data.fs.FSException
    *            on any error
    * @exception java.io.IOException
    *            on any I/O error
    */
   public void copyFiles()
   throws FSException, IOException
   {
      // A single reusable 1 MB buffer. Each area is copied as whole buffers plus one shorter
      // remainder.
      byte[] buf = new byte[1048576];  // 1MB (should be ample)

      int nblks;
      long bytecnt = 0;

      ////////////////////////////////////////////////////
      // copy data
      ////////////////////////////////////////////////////
      nblks = (int)(dataFilesz / (long) buf.length);

      // seek to block ZERO
      devin.setPosition(0);
      devout.setPosition(0);

      System.out.println("FSDCopy: Coping data and index, " + dataFilesz + " bytes");

      // Worked example: for 2,621,440 bytes, nblks is 2, two full buffers are copied, and the
      // remaining 524,288 bytes are copied below.
      for(int i = 0; i < nblks; i++)
      {
         devin.readFully(buf);
         devout.write(buf);
         bytecnt += buf.length;
      }

      // Whatever is left after the full buffers is always less than buf.length, so the int casts
      // below cannot lose bits.
      bytecnt = dataFilesz - bytecnt;
      if(bytecnt > 0)
      {
         devin.readFully(buf, 0, (int)bytecnt);
         devout.write(buf, 0, (int)bytecnt);
      }

      System.out.println("FSDCopy: Copy data and index complete.");


      ////////////////////////////////////////////////////
      // copy logs
      ////////////////////////////////////////////////////
      nblks = (int)(logRegionsz / (long) buf.length);
      System.out.println("FSDCopy: Coping " + s_log_extents + " log regions of, " + logRegionsz + " bytes each.");

      // Every one of the 8 regions is copied separately from position 0, using the same
      // full-buffer plus remainder split as the data.
      for(int i = 0; i < s_log_extents; i++)
      {
         // seek to block zero
         logsin[i].setPosition(0);
         logsout[i].setPosition(0);

         // Reset for each region, because the remainder is computed per region.
         bytecnt = 0;

         for(int j = 0; j < nblks; j++)
         {
            logsin[i].readFully(buf);

            logsout[i].write(buf);
            bytecnt += buf.length;
         }

         bytecnt = logRegionsz - bytecnt;
         if(bytecnt > 0)
         {
            logsin[i].readFully(buf, 0, (int)bytecnt);
            logsout[i].write(buf, 0, (int)bytecnt);
         }

      }

      System.out.println("FSDCopy: Copy log complete.");
   }


   /**
    * Create and initialize FSDCopy based on the parameters specified.
    * <p>
    *
    * @param args[]
    *        command line arguments
    */
   public static void main(String[] args)
   {
      String fsdin = null;
      String fsdout = null;

      // No arguments means the two default ini files in the working directory. Exactly one
      // argument prints usage and exits. Arguments after the second are ignored.
      if (args.length == 0)
      {
         fsdin = "fsdinput.ini";
         fsdout = "fsdoutput.ini";
         System.out.println("FSDCopy: Using default ini files fsdinput and fsdoutput");
      }
      else if (args.length < 2)
      {
         System.out.println("FSDCopy: incorrect number of arguments");
         System.out.println("FSDCopy: Usage:");
         System.out.println("FSDCopy:       FSDCopy input.ini output.ini");
         System.out.println("FSDCopy:               -OR-");
         System.out.println("FSDCopy:       FSDCopy");
         System.out.println("FSDCopy:           NOTE: assumes files 'fsdinput.ini' and 'fsdoutput.ini'");
         System.out.println("FSDCopy:                 are located in the current working directory");
         System.out.println("FSDCopy:     Try again!!");
         System.exit(0);
      }

      if (args.length !=0)
      {
         fsdin = args[0];
         fsdout = args[1];
         System.out.println("FSDCopy: Using ini files in=" + fsdin + " and out=" + fsdout);
      }

      try
      {
         FSDCopy copy = new FSDCopy(fsdin,fsdout);
         copy.copyFiles();
         System.out.println("FSDCopy: Copy complete.");
      }
      catch(Exception e)
      {
         // Any failure is only printed, so the process still ends normally.
         System.out.println("FSDCopy: Error==> " + e.getClass().getName() + ":" + e.getMessage());
      }
   }

   /**
    * Returns a Properties object for the specified property file.
    * @param parms the name of the property file to process
    * @return            Properties
    */
   private Properties getPropFile(String parms) throws IOException {
      Properties prop = new Properties();
      // Lets the same '/' path in an ini argument work on platforms with a different separator.
      parms = parms.replace('/',File.separatorChar);

      File pfile = new File(parms);
      if (pfile.exists()) {
         FileInputStream fis = new FileInputStream(pfile);
         prop.load(fis);

         // Print properties
         boolean dumpProp = new Boolean(prop.getProperty("dumpProperties","false")).booleanValue();
         // Setting "dumpProperties=true" inside the file prints every loaded key and value.
         if (dumpProp) {
            Enumeration  propKeys = prop.propertyNames();
            System.out.println("Properties for this test run:");
            while (propKeys.hasMoreElements())
            {
                  String propKey = (String) propKeys.nextElement();
                  System.out.println(propKey + "=" + prop.getProperty(propKey));
            }
         }
      }
      else {
         throw new IOException("missing " + parms + " properties file");
      }

      return prop;
   }

}
