package com.wm.app.rt.resources;

import java.util.ListResourceBundle;

/**
 * Message texts keyed by code; {2} in a text is filled with the name of the offending class.
 */
public class RuntimeExcpMsgs extends ListResourceBundle {

  public Object[][] getContents() {
    return contents;
  }

  //  .   "BAU.0000.0001"    Runtime exception
  //  .   "BAU.0000.0002"    Runtime exception: missing return parameter
  //  .   "BAU.0000.0003"    Runtime exception: class not an interface


  static final Object[][] contents = {

    //..Fields needing special comment:
    //   {2} = name of bad class

    {"BAU.0002.0000",     "Wrapped Exception"},
    {"BAU.0000.0001",     "Runtime Exception"},
    {"BAU.0000.0002",     "Runtime Exception: missing return parameter"},
    {"BAU.0000.0003",     "Runtime Exception: class is not an interface:{2}"},

  };
}
