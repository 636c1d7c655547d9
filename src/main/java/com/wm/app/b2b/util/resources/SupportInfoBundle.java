/*
 * Maps lookup keys to the English labels shown with system support details, using
 * java.util.ListResourceBundle. Most keys start with "Key" and name one item, such as the Java
 * version or current user; a few, such as "JavaVersion" and "JavaBuildInfo", are patterns with
 * placeholders.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class SupportInfoBundle extends ListResourceBundle {
   
    /**
     * Returns the static table below; the method is public here, although the base class declares
     * it protected.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Operating system and hardware keys map to text equal to the key itself.
     */
    final static Object[][] contents = {
    {"KeyJavaVersion", "Java Version"},
    {"KeyJavaDataModel", "Java Data Model"},
    {"JavaDataModel", "{0}-bit"},
    {"KeyJavaVMName", "Java VM Name"},
    {"KeyJavaBuildInfo", "Java Build Info"},
    {"JavaBuildInfo", "{0}, {1}"},
    {"KeyJavaVendor", "Java Vendor"},
    {"KeyClasspath", "Server Classpath"},
    {"KeyJavaEntrustVersion", "Java Entrust Toolkit Version"},
    {"KeyJavaClasspath", "Java Classpath"},
    {"KeyJavaHome", "Java Home"},
    {"KeyCurrentUser", "Current User"},
    {"KeyWorkingDir", "Working Dir"},
    {"KeyPathSeparator", "Path Separator"},
    {"JavaVersion","{0} ({1}) "},
    {"KeyLoadedPlugIns", "Plug-Ins"},
    {"KeyLocale", "Locale"},
    {"unknown", "Unknown"},
    {"KeyUpdates", "Packages/Updates"},
    {"View", "View"},
    {"CPU.type", "CPU.type"},
    {"Hostname", "Hostname"},
    {"OS.Service.Pack", "OS.Service.Pack"},
    {"Memory[GB]", "Memory[GB]"},
    {"OS.Name", "OS.Name"},
    {"OS.Release", "OS.Release"},
    {"CPU.cores", "CPU.cores"},
    {"Architecture", "Architecture"},
    {"Hardware.Manufacturer", "Hardware.Manufacturer"},
    {"Hardware.Serial.No", "Hardware.Serial.No"},
    {"Platform", "Platform"},
    {"Hardware.Serial.No", "Hardware.Serial.No"},
    {"OS.Check.Error", "OS.Check.Error"},
    {"KeyOS", "OS"},
    {"KeyOSPlatform", "OS Platform"},
    {"KeyOSVersion", "OS Version"},    
    {"KeyServerProcessId","Server Process Id"},
    {"KeyDataDirectVersion","Data Direct Version"},
    {"KeyServerInstanceName","Server Instance Name"}
    
    };


}
