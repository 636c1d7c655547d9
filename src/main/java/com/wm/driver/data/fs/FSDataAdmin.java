/*
 * Command-line administration for an FSData volume, either creating and initializing it or opening
 * it for a non-destructive check and report. The argument constructor parses flags into the set_*
 * fields through processArg, and run then dispatches on set_mode to create or check. Both paths
 * open the volume through FSData.open, either from a properties set or from a device name plus
 * data and log groups. Both paths print a statistics table through print and close the volume. The
 * one-argument constructor wraps an already open FSData instead of parsing arguments.
 */
package com.wm.driver.data.fs;

import com.wm.driver.data.fs.jdbc.JDBCBlockDev;
import com.wm.io.IBlockDevice;
import com.wm.util.BasisIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.StringTokenizer;

// Utility code for administrating a FSData
final class FSDataAdmin extends Debuggable
{
    /**
     * Resource bundle holding the message text for the error keys thrown here, such as a missing
     * properties file.
     */
    private final static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

    FSData fs;
    IBlockDevice dev;
    /**
     * Device base name; any argument that matches no flag lands here, so the last such argument
     * wins.
     */
    String set_dev = null;
    String set_data_group = ".";
    String set_log_group = ".";
    String set_properties;
    int set_mode;
    int set_log_level = LVL_INF;
    /**
     * Default volume size of 50 MiB, which is 52428800 bytes.
     */
    long set_size = 50L * 1024L * 1024L;
    /**
     * Zero means create derives the log size as one fifth of set_size.
     */
    long set_logsz;
    int set_entries;
    /**
     * Zero means no average block size was given; create then requires an explicit entry count.
     */
    int set_avg_blksz = 0;

    final static int MODE_CHECK = 0;
    final static int MODE_CREATE = 1;

    boolean quiet = false;
    Properties prop = null;
    String blockDevice = "RAF";

    //////////////////////////////////////////////////////////
    FSDataAdmin(FSData fs) throws IOException, FSException {
        this.fs = fs;
        this.dev = fs.dev;
    }

    @Override
    public int getDebugMask ()
    {
	return MSK_ADMIN;
    }

    //////////////////////////////////////////////////////////
    FSDataAdmin(String[] args, Properties prop) throws IOException, FSException
    {
        // Properties passed in here also supply the block device type, which defaults to RAF; a
        // later -bd or -p argument can still override it.
        this.prop = prop;
	
        if (prop != null) {
            blockDevice = prop.getProperty("fsdata.blockDevice","RAF");
        }
        // Parsing runs at the LVL_DB2 level; the level chosen with -ll only takes effect after
        // every argument has been read.
        setLogLevel(LVL_DB2);

	if (args.length == 0) {
	    usage();
	    System.exit(1);
	}
	for (int i=0; i < args.length; i++) {
	    // processArg returns how many following values it consumed (0 or 1), so adding it to i
	    // skips a flag's value before the loop's own increment.
	    i += processArg(args, args[i], i, args.length-i-1);
	}
	setLogLevel(set_log_level);
    }

    //////////////////////////////////////////////////////////
    int processArg(String[] args, String arg, int index, int left) throws IOException, FSException
    {
        // A flag that needs a value but has none left (left == 0) falls through every test and is
        // taken as the device name at the end of this method.
        if (arg.equals("-q") || arg.equals("--quiet")) {
            quiet = true;
            return 0;
        }

        if (arg.equals("-c") || arg.equals("--create")) {
            set_mode = MODE_CREATE;
            return 0;
        }

        if (arg.equals("-k") || arg.equals("--check")) {
            set_mode = MODE_CHECK;
            return 0;
        }

        if ((arg.equals("-p") || arg.equals("--properties")) && left > 0) {
	    set_properties = args[index+1];
	    prop = new Properties();
	    // Forward slashes are converted to the platform separator, so a path like
	    // conf/fs.properties works on any OS.
	    set_properties = set_properties.replace('/', File.separatorChar);
	    File pfile = new File(set_properties);

            if (pfile.exists()) {
                FileInputStream fis = new FileInputStream(pfile);
                prop.load(fis);
                fis.close();
	    } else {
		// A properties path that does not exist is an error rather than being silently ignored.
		throw new BasisIOException("BAF.0005.0096", BUNDLE, new String[]{ set_properties });
	    }
            return 1;
        }
        if ((arg.equals("-bd") || arg.equals("--blockDevice")) && left > 0) {
            blockDevice = args[index+1];
            return 1;
        }
        if ((arg.equals("-dg") || arg.equals("--data-group")) && left > 0) {
            set_data_group = args[index + 1];
            return 1;
        }
        if ((arg.equals("-lg") || arg.equals("--log-group")) && left > 0) {
            set_log_group = args[index + 1];
            return 1;
        }
        if ((arg.equals("-en") || arg.equals("--entries")) && left > 0) {
            set_entries = Integer.parseInt(args[index + 1]);
            return 1;
        }
        if ((arg.equals("-ll") || arg.equals("--log-level")) && left > 0) {
            set_log_level = Integer.parseInt(args[index + 1]);
            return 1;
        }
        if ((arg.equals("-sz") || arg.equals("--size")) && left > 0) {
            set_size = Long.parseLong(args[index + 1]);
            return 1;
        }
        if ((arg.equals("-ls") || arg.equals("--log-size")) && left > 0) {
            set_logsz = Integer.parseInt(args[index + 1]);
            return 1;
        }
        if ((arg.equals("-abs") || arg.equals("--average-block-size")) && left > 0) {
            set_avg_blksz = Integer.parseInt (args[index + 1]);
            // Larger values are clamped, so -abs 100000 becomes 65534.
            if (set_avg_blksz > 65534) {
                set_avg_blksz = 65534;
            }
            return 1;
        }

        set_dev = arg;
        return 0;
    }
    
    //////////////////////////////////////////////////////////
    public void run() throws IOException, FSException
    {
        // A device name or a properties set must be present, because both open paths need one of
        // them.
        if (set_dev == null && prop == null) {
            throw new FSException("BAF.0000.0001", 
				  "No file or properites specified");
        }

        switch (this.set_mode) {
            case MODE_CHECK:
                check();
                break;
            case MODE_CREATE:
                create();
                break;
            default:
                throw new FSException("BAF.0000.0002", 
				      new String[]{String.valueOf(this.set_mode)}, 
				      "Illegal set_mode: {2}");
        }
    }

    //////////////////////////////////////////////////////////
    public void check() throws IOException, FSException
    {
        if (prop != null) {
            // The true flag is passed on the check path and false on the create path.
            fs = FSData.open(prop, true);
        } else {
            fs = FSData.open(set_dev, set_data_group, set_log_group, 
                             true, new Properties());
        }

        print ();
        // Statistics are printed before validation, so the table still appears even if validation
        // throws.
        Validator.validate(fs, false);
        fs.close();
    }
    //////////////////////////////////////////////////////////
    void print()
    {
        log ("-------------", "------------");
        log ("FSID", hs(-1955902677));
        log ("Version", css(fs.getVersion()));
        log ("root dir", hs(0));
        log ("first empty", hs (fs.getFirstEmptyEntry()));
        log ("first null", hs (fs.getFirstNullEntry()));
        log ("-------------", "------------");
	log ("log offset", css(fs.getLogOffset()));
	log ("meta offset", css(fs.getMetaOffset()));
	log ("data offset", css(fs.getDataOffset()));
        log ("-------------", "------------");
        log ("data extents", css(fs.getDataExtents()));
        log ("data threshold", css(fs.getDataThreshold()));
        log ("max data extents", css(fs.getDataMaxExtents()));
        log ("-------------", "------------");
        log ("log extents", css(fs.getLogExtents()));
        log ("-------------", "------------");
        // Objects are counted as index entries divided by FSData.entriesPerObject.
        log ("num objects", css(fs.getIdxEntries() / FSData.entriesPerObject));
        log ("index threshold", css(fs.getIndexThreshold()));
        log ("max index extents", css(fs.getIndexMaxExtents()));
        log ("-------------", "------------");
        log ("dev length", css(fs.getDeviceLength()));
        log ("log length", css(fs.log.getLogSpace()));
        log ("-------------", "------------");
        // Used counts here and under bytes are derived as total minus free rather than read
        // directly.
        log ("entries used", css(fs.getTotalEntries() - fs.getFreeEntries()));
        log ("entries free", css(fs.getFreeEntries()));
        log ("entries tot", css(fs.getTotalEntries()));
        log ("-------------", "------------");
        log ("bytes used", css(fs.getTotalBytes() - fs.getFreeBytes()));
        log ("bytes free", css(fs.getFreeBytes()));
        log ("bytes total", css(fs.getTotalBytes()));
    }
    //////////////////////////////////////////////////////////
    long probeLogFileLen (String file) throws IOException {
	if (file == null)
	    return 0;

	//////
	// check if there are multiple log files.

	{
	    // A list such as "a.log;b.log" is probed by its first name only, "a.log"; a semicolon at
	    // index 0 leaves the string whole.
	    int i = file.indexOf ((int) ';');
	    
	    if (i > 0)
	    {
		StringTokenizer st = new StringTokenizer (file, ";");
		file = st.nextToken ();
	    }
	}

	//////
	// normal probing behavior

	return probeFileLen (file);
    }

    long probeFileLen (String file) throws IOException
    { 
	if (file == null)
	    return 0;

	// The JDBC test ignores case, so "jdbc" also selects the database-backed device; only its
	// reported length is used before it is closed.
	if ( blockDevice.equalsIgnoreCase("JDBC") ) {
	    JDBCBlockDev dev = new JDBCBlockDev(fs, file, "r", 0, 0, prop);
	    long devLength = dev.length();
	    dev.close();
	    return devLength;
	}

	File fd = new File(file);
	
	// A missing file reports length 0 instead of failing.
	if (!fd.exists()) {
	    return 0;
	}

        // A length of zero, as for some raw devices, triggers probing by reading single bytes
        // instead.
        if (fd.length() == 0) {

            // The reported length is zero, so find the end of the
            // device by reading at growing offsets.

            long pos = 4096L;
            // Probing starts at 8192 and doubles while a byte can still be read, ending at the
            // first unreadable power of two.
            pos *=2;
            RandomAccessFile rf = new RandomAccessFile (fd, "r");
            int r=-1;
            for (;;) {
                rf.seek (pos);
                r = rf.read ();
                if (r >= 0) {
                    pos *= 2;
                } else {
                    break;
                }
            }
            
            // The probe then steps back 65535 bytes at a time until a byte is readable, and walks
            // forward one byte at a time until a read fails. For 100000 bytes it reaches 131072,
            // steps back to 65537, and walks forward to 100000, returning 99999. If offset 8192 is
            // already unreadable, the first step goes negative and 0 is returned.
            for (;;) {
                pos -= 65535;
                if (pos < 0) {
                    rf.close ();
                    return 0;
                }

                rf.seek (pos);
                r = rf.read ();
                if (r < 0) {
                    continue;
                }

                for (;;) {
                    pos += 1;
                    rf.seek (pos);
                    r = rf.read ();
                    if (r >= 0) {
                        continue;
                    } else {
                        break;
                    }
                }

                break;
            }
            rf.close ();

	    log ("device", "'" + file + "' probed length @ " + 
		 css(pos-1));
            return (pos-1);
        } else {
            return fd.length();
        }
    }

    //////////////////////////////////////////////////////////
    public void create() throws IOException, FSException 
    {
    	// With the default size and no -ls, the log gets 52428800 / 5 = 10485760 bytes.
    	if (set_logsz == 0) {
    	    set_logsz = set_size / 5;
    	}
    
    	long remain = set_size;
    	// Either an average block size or an explicit entry count is needed to size the index.
    	if (set_avg_blksz == 0 && set_entries == 0) {
            throw new FSException("BAF.000.0074");
    	}

    	// An explicit -en entry count takes precedence over -abs. For the default 52428800 bytes
    	// and -abs 1024, each block costs 1024 + 69 = 1093 bytes. That gives 47967 blocks and 3
    	// entries per block, so 143901 entries.
    	if (set_avg_blksz > 0 && set_entries == 0) {

            //////
            // per-block overhead in bytes
            final long ENTRIES_PER_OBJECT = 69L;

            //////
            // three entries per block

            long bytesPerBlock = set_avg_blksz + ENTRIES_PER_OBJECT;
            long numBlocks = remain / bytesPerBlock;
            long numEntries = numBlocks * 3L;
            // The entry count must fit in an int, because it is stored in set_entries and passed
            // to initialize.
            if (numEntries > Integer.MAX_VALUE) {
                throw new FSException("BAF.000.0075");
            } else {
                set_entries = (int) numEntries;
            }
    	}
    
    	long logOffset  = 0;
    	long metaOffset = 256L;
    	// The data area starts after 23 bytes per entry of metadata, so 143901 entries give 256 +
    	// 3309723 = 3309979.
    	long dataOffset = metaOffset + set_entries * 23L;
    
    	if (quiet == false) {
    	    log ("FSData", "initialization");
    	    log ("-------------", "------------");
    	}
    
    
        if (prop != null) {
            fs = FSData.open(set_dev, set_data_group, set_log_group, false, prop);
        } else {
            fs = FSData.open(set_dev, set_data_group, set_log_group, false, new Properties ());
        }

    	// The target size is set before initialize, which lays out the log, meta and data regions
    	// at the computed offsets.
    	fs.setInitSize (set_size);
    	fs.initialize(logOffset, metaOffset, dataOffset, set_logsz, set_entries);
    
    	if (quiet == false)
    	    print();

    	fs.close();
    }

    //////////////////////////////////////////////////////////
    void usage()
    {
	// Lists the flags processArg accepts, including the short forms; the constructor prints this
	// and exits with status 1 when no arguments are given.
	println ("FSData command line options:");
	println ("     -c            = create volume");
	println ("     -k            = check volume (non-destructive)");
	println ("     -en           = number of entries in new volume");
	println ("     -sz           = size of new volume (bytes)");
	println ("     -ls           = desired log size in new volume (bytes)");
	println ("     -ll           = desired debug log level");
        println ("     -abs          = average block size in new volume");
	println ("     -q            = quiet. no output");
	println ("     -dg           = device group for data devices");
	println ("     -lg           = device group for log devices");
	println ("     -p            = properties file filename");
	println ("     -bd           = blockDevice type RAF or JDBC");
	println ("     <volname>     = base file name");
    }
}
