/*
 * Generates Java source for three classes from an interface loaded by name: an X_ class of string
 * constants, a C_ client stub extending RemoteObjectClient that implements the interface by
 * sending each call over a Connection, and an S_ server stub extending RemoteObjectServer that
 * reads the arguments and calls the real object. All three loop over the same getMethods() array
 * and append each method's index to its name, so the constants in X_ match the names used in C_
 * and S_ only when the three come from one run. generateAll makes the output directory, then
 * writes X_, C_ and S_ in that order.
 */
package com.wm.app.rt;

import com.wm.util.BasisException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The CommStubGen class generates stub code for
 * both client and server side.
 */
public class CommStubGen
{
  /**
   * Platform line separator, written after each writeln line and also embedded inside the
   * multi-line string literals.
   */
  private static String nl = System.getProperty("line.separator");

  /**
   * Interface being stubbed; the constructor rejects any class that is not an interface.
   */
  private Class myIFC;
  /**
   * Target package of the generated sources, also the prefix getClassType strips from type names.
   */
  private String pkg;
  private File outputDir;

  /**
   * Maps each of the eight primitive names to its wrapper class, used to box arguments and returns
   * and to build unboxing calls such as "intValue()".
   */
  private Hashtable cconv;
  /**
   * Maps a parameter type name to the suffix of the server-side reader, e.g. "int" gives "_getint"
   * and "java.lang.Integer" gives "_getInteger"; types not in the table are read with _getObject
   * and a cast.
   */
  private Hashtable nconv;

  /**
   * Class.forName throws ClassNotFoundException for an unknown name; a class that is not an
   * interface raises a BasisException carrying the name.
   */
  public 
  CommStubGen(String ifc, String pkg) throws ClassNotFoundException, Exception 
  {
    myIFC = Class.forName(ifc);
    if (!myIFC.isInterface()) {
      throw new BasisException("BAU.0000.0003", "com.wm.app.rt.resources.RuntimeExcpMsgs", new String[] { ifc } );
    }
    this.pkg = pkg;

    // class converter
    cconv = new Hashtable();
    cconv.put("short", "Short");
    cconv.put("int", "Integer");
    cconv.put("long", "Long");
    cconv.put("float", "Float");
    cconv.put("double", "Double");
    cconv.put("boolean", "Boolean");
    cconv.put("byte", "Byte");
    cconv.put("char", "Character");

    // namespace converter
    nconv = new Hashtable();
    nconv.put("short", "short");
    nconv.put("int", "int");
    nconv.put("long", "long");
    nconv.put("float", "float");
    nconv.put("double", "double");
    nconv.put("boolean", "boolean");

    // Wrapper and String names map to their simple names, so a java.lang.Long parameter is read
    // with _getLong, which yields null rather than -1 when the key is missing.
    nconv.put("java.lang.Short", "Short");
    nconv.put("java.lang.Integer", "Integer");
    nconv.put("java.lang.Long", "Long");
    nconv.put("java.lang.Float", "Float");
    nconv.put("java.lang.Double", "Double");
    nconv.put("java.lang.Boolean", "Boolean");
    nconv.put("java.lang.String", "String");
  }

  /**
   * Static entry point used by main; builds a generator and writes all three files into dir.
   */
  public static void
  generateAll(String ifc, String pkg, String dir) throws Exception
  {
    (new CommStubGen(ifc, pkg)).generateAll(dir);
  }


  // ---( helpers )---
  private void
  generateAll(String dir) throws IOException
  {
    outputDir = new File(dir);
    // If dir is not a directory and mkdirs fails, for example because a plain file has that name,
    // FileNotFoundException is thrown before anything is written.
    if (!outputDir.isDirectory())
    {
      if (!outputDir.mkdirs()) 
      {
        throw new FileNotFoundException(dir);
      }
    }

    // X_ goes first; C_ and S_ refer to its constants, so the three outputs must be compiled
    // together.
    generateCommon(dir);
    generateClient(dir);
    generateServer(dir);
  }


  private void
  writeln(Writer wr, String line) throws IOException
  {
    wr.write(line);
    wr.write(nl);
  }

  private void
  write(Writer wr, String line) throws IOException
  {
    wr.write(line);
  }


  /**
   * Returns the text after the last dot, e.g. "a.b.Foo" gives "Foo"; a name without a dot is
   * returned whole.
   */
  private String
  getClassName(Class c) 
  {
    String cn = c.getName();
    return cn.substring(cn.lastIndexOf(".") + 1);
  }


  /**
   * No package is stripped, so the client's parameter types stay fully qualified except for
   * java.lang types.
   */
  private String
  getClassType(Class c)
  {
    return getClassType(c, null);
  }

  // source-level type name, relative to pkg and without java.lang.
  private String
  getClassType(Class c, String pkg)
  {
    // Arrays recurse on the component type and add "[]" per level, so int[][] becomes "int[][]".
    if (c.isArray())
    {
      return getClassType(c.getComponentType(), pkg) + "[]";
    }
    String cname = null;
    if (c.isPrimitive())
    {
      // For a primitive Class, toString returns the bare keyword, e.g. "int".
      cname = c.toString();
    } 
    else
    {
      cname = c.getName();
    }
    // Strips the package and its dot: with pkg "com.x", "com.x.Foo" becomes "Foo".
    if (pkg != null && cname.startsWith(pkg))
    {
      cname = cname.substring(pkg.length() + 1);
    }
    if (cname.startsWith("[L"))
    {
      cname = cname.substring(2, cname.length() - 1);
    }
    // Ten is the length of "java.lang.", so "java.lang.String" becomes "String".
    if (cname.startsWith("java.lang."))
    {
      cname = cname.substring(10);
    }

    if (c.isArray())
    {
      return cname+"[]";
    }
    return cname;
  }

  // ---( generator )---

  // shared method and argument name constants
  private void
  generateCommon(String dir) throws IOException
  {
    String sname = getClassName(myIFC);
    String cname = "X_" + sname;

    Writer out = new FileWriter(new File(dir, cname + ".java"));

    writeln(out, "package " + pkg + ";" + nl + "public final class " + cname);
    // cname holds the interface type relative to pkg; the client sends it with every call and the
    // server passes it to its superclass.
    writeln(out, "{" + nl + "\tpublic final static String cname = \"" + getClassType(myIFC, pkg) + "\";" + nl);

    // getMethods includes inherited public methods and returns them in no fixed order; the index
    // suffix keeps overloads apart, so two "get" methods at positions 0 and 3 become "get0" and
    // "get3".
    Method[] method = myIFC.getMethods();
    for (int i = 0; i<method.length; i++) 
    {
      Method m = method[i];
      String mn = m.getName();
      String mname = mn + i;

      writeln(out, "\t// ---( " + mn + " )---");
      // Each name constant holds its own text, e.g. put2_name = "put2".
      writeln(out, "\tpublic final static String " + mname + "_name = \"" + mname + "\";");

      Class[] p = m.getParameterTypes();
      // An _args array is written only for methods that take parameters; the client and server
      // refer to it only inside their parameter loops.
      if (p.length>0) 
      {
        writeln(out, "\tpublic final static String[] " + mname + "_args = " + nl + "\t{");
        for (int j = 0; j<p.length; j++) 
        {
          // Parameter j is named by the letter 'a'+j (0 is "a", 2 is "c"); the client parameter
          // names and the server's arg_ locals use the same letters.
          writeln(out, "\t\t\"" + ((char)('a'+j)) + "\",");
        }
        writeln(out, "\t};");
      }
      writeln(out, "");
    }

    writeln(out, "}");
    out.flush();
    out.close();
  }

  // pkg import
  private void 
  writePkgImport(Writer out, String pkg) throws IOException
  {
    // Writes the package line and the imports the generated stub bodies depend on.
    writeln(out, 
            "package "+pkg+";"+nl+nl+
            "import com.wm.data.*;"+nl+
            "import com.wm.app.rt.*;"+nl+
            "import com.wm.io.comm.*;"+nl+

            "import com.wm.util.data.*;"+nl+
            "import com.wm.util.comm.*;"+nl+

            "import java.lang.reflect.*;"+nl
            );
  }

  // client stub class...
  private void
  generateClient(String dir) throws IOException 
  {
    String cname = "C_" + getClassName(myIFC);
    String xname = "X_" + getClassName(myIFC);

    String iname = getClassType(myIFC, pkg);
    // The source text "X_Foo.cname", not its value, so the stub reads the constant when it runs.
    String xcname = xname + ".cname";

    Writer out = new FileWriter(new File(dir, cname + ".java"));

    // write pkg import...
    writePkgImport(out, pkg);

    writeln(out, 
            "public final class " + cname + nl + 
            "\textends RemoteObjectClient" + nl + 
            "\timplements " + iname + nl + "{");

    // overwrite finalize...
    writeln(out, 
            "\t// ---( finalization )---" + nl + 
            "\tprotected void finalize()" + nl + "\t{" + nl + "\t\ttry" + nl + "\t\t{" + nl + 

            "\t\t\tconn.send(" + xcname + ", null," + nl +
            "\t\t\t\t_compose(new Object[][] {" + nl + 
            "\t\t\t\t\t{ OBJID, oid }," + nl +
            "\t\t\t\t\t{ METHOD, FINALIZE }," + nl +
            "\t\t\t\t}));" + nl + 

            "\t\t}" + nl + "\t\tcatch (Throwable tr)" + nl + "\t\t{" + nl + "\t\t}" + nl + "\t}" + nl);

    // static registration
    writeln(out, 
            "\t// ---( static registration )---" + nl + 
            "\tpublic static void registerClient()" + nl + "\t{" + nl + 
            "\t\t_register(" + iname + ".class, " + cname + ".class);" + nl + "\t}" + nl);

    // constructor...
    writeln(out, 
            "\t// ---( constructor )---" + nl + 
            "\tpublic " + cname + "(Connection conn, String id)" + nl + "\t{" + nl + 
            "\t\tsuper(conn, id);" + nl + "\t}" + nl);

    // Each method becomes a public method that sends the object id, the method name and the
    // arguments, then decodes the reply.
    Method[] method = myIFC.getMethods();
    for (int i = 0; i<method.length; i++) 
    {
      Method m = method[i];
      Class[] et = m.getExceptionTypes();

      String mn = m.getName();
      String mname = mn + i;

      // The return type is made relative to pkg, but the parameter types below use the
      // one-argument getClassType and keep their package.
      write(out, 
            "\t// ---( " + mn + " )---"+nl+
            "\tpublic " + getClassType(m.getReturnType(),pkg) + " " + mn + "(");

      Class[] p = m.getParameterTypes();
      // Source expression for this method's argument-name array, indexed per parameter below.
      String args = xname + "." + mname + "_args";

      for (int j = 0; j<p.length; j++) 
      {
        write(out, getClassType(p[j]) + " " + ((char)('a'+j)));
        if (j<p.length-1) 
        {
          write(out, ", ");
        }
      }
      writeln(out, ")");

      // exception(s)...
      if (et.length>0) 
      {
        // The stub declares the same checked exceptions as the interface method so that it
        // compiles as an implementation.
        write(out, "\t\tthrows ");
        for (int j = 0; j<et.length; j++) 
        {
          if (j>0) 
          {
            write(out, ", ");
          }
          write(out, getClassType(et[j],pkg));
        }
        writeln(out, "");
      }

      writeln(out, "\t{");
      writeln(out, 
              "\t\ttry" + nl + "\t\t{"  + nl +
              "\t\t\tIData reply = conn.sendReceive(" + xcname + "," + nl +
              "\t\t\t\t_compose(new Object[][] {" + nl +

              "\t\t\t\t\t{ OBJID, oid }," + nl +
              "\t\t\t\t\t{ METHOD, " + xname + "." + mname + "_name },");

      for (int j = 0; j<p.length; j++) 
      {
        if (p[j].isPrimitive()) 
        {
          // Primitives are boxed with their wrapper: an int parameter c becomes "new Integer(c)".
          writeln(out, "\t\t\t\t\t{ " + args + "[" + j + "], new " + cconv.get(p[j].getName()) + "(" + ((char)('a'+j)) + ") },");
        } 
        else 
        {
          // Reference arguments are passed to the message unchanged.
          writeln(out, "\t\t\t\t\t{ " + args + "[" + j + "], " + ((char)('a'+j)) + " },");
        }
      }

      writeln(out, 
              "\t\t\t\t}));");

      // exception handling
      writeln(out, "\t\t\tException ex = _checkError(reply);");
      // A reported error is thrown inside the try, so the catch below either rethrows it as a
      // declared type or wraps it.
      writeln(out, "\t\t\tif (ex != null)"); 
      writeln(out, "\t\t\t{"); 
      writeln(out, "\t\t\t\tthrow(ex);"); 
      writeln(out, "\t\t\t}"); 

      // get return...
      Class rtype = m.getReturnType();
      // void methods return nothing, so no reply value is read.
      if (!rtype.getName().equals("void"))
      {
        String cn = rtype.getName();
        // For an interface return the generated call receives e.g. "Foo.class"; otherwise the text
        // "null" is written, giving "_getReturn(reply,null)".
        String cc = rtype.isInterface() ? getClassType(rtype, pkg) + ".class" : null;

        if (rtype.isPrimitive())
        {
          // Primitive returns unbox through the wrapper: an int return writes
          // "((Integer)_getReturn(reply)).intValue()".
          String pt = (String)cconv.get(cn);
          writeln(out, 
                  "\t\t\treturn ((" + pt + ")_getReturn(reply))." +
                  cn + "Value();");
        }
        else
        {
          cn = getClassType(rtype, pkg);
          writeln(out, "\t\t\treturn (" + cn + ")_getReturn(reply," + cc + ");");
        }
      }

      // catches
      writeln(out, "\t\t}");
      writeln(out, "\t\tcatch (Exception ex)" + nl + "\t\t{");
      // Each declared exception type is rethrown as itself in declaration order; any other
      // exception falls through and is wrapped in RemoteObjectException.
      for (int j = 0; j<et.length; j++) 
      {
        String ctp = getClassType(et[j],pkg);
        writeln(out, 
                "\t\t\tif (ex instanceof " + ctp + ")" + nl + "\t\t\t{" + nl + 
                "\t\t\t\tthrow (" + ctp + ")ex;" + nl + "\t\t\t}");
      }
      writeln(out, "\t\t\tthrow new RemoteObjectException(ex);" + nl + "\t\t}" + nl + "\t}" + nl);
    }

    // write tail
    writeln(out, "}");

    out.flush();
    out.close();
  }

  // server stub class...
  private void
  generateServer(String dir) throws IOException 
  {
    // Interface type relative to pkg, used for the registration and for the cast of the target
    // object.
    String rcname = getClassType(myIFC, pkg);

    String cname = "S_" + getClassName(myIFC);

    String xname = "X_" + getClassName(myIFC);
    Method[] method = myIFC.getMethods();

    Writer out = new FileWriter(new File(dir, cname + ".java"));

    writePkgImport(out, pkg);
    writeln(out, 
            "public final class " + cname + " extends RemoteObjectServer" + nl + "{" + nl +
            "\tpublic static void registerServer()" + nl + "\t{" + nl +
            "\t\t_register(" + rcname + ".class, " + cname + ".class);" + nl + "\t}" + nl);
    // The server stub is bound to the same interface name constant that the client sends.
    writeln(out, 
            "\tpublic " + cname + "(Connection conn)" + nl + "\t{" + nl + "\t\tsuper(" + xname + ".cname, conn);");

    // Registers one inner-class instance per method under its name constant, e.g.
    // addMethod(X_Foo.put2_name, new put2()).
    for (int i = 0; i<method.length; i++) 
    {
      writeln(out, "\t\taddMethod(" + 
              xname + "." + method[i].getName() + i + "_name" +
              ", new " + method[i].getName()+i + "());");
    }
    writeln(out, "\t}" + nl);

    // method local class compose...
    for (int i = 0; i<method.length; i++) 
    {
      Method m = method[i];
      String mn = m.getName();
      String mname = mn + i;

      // One inner class per method casts the target to the interface and reads arguments through a
      // cursor on the input IData.
      writeln(out, 
              "\tprivate class " + mname + " extends RemoteMethod" + nl + "\t{" + nl + 
              "\t\tpublic void invoke(Object obj, IData in" + ", IData out)" + 
              " throws Exception" + nl + "\t\t{" + nl + "\t\t\t" + 
              rcname + " t = (" + rcname + ")obj;" + nl +
              "\t\t\tIDataCursor c = in.getCursor();" + nl + "\t\t\ttry" + nl + "\t\t\t{");

      Class[] p = m.getParameterTypes();
      // Collects the call text, e.g. "t.put(arg_a, arg_b);", while the argument locals are
      // written.
      StringBuffer sb = new StringBuffer( "t." + mn + "(");

      for (int j = 0; j<p.length; j++) 
      {
        char nm = (char)('a'+j);
        String ty = (String)nconv.get(p[j].getName());

        // non primitives...
        if (ty == null) 
        { 
          ty = getClassType(p[j], pkg);
          writeln(out, 
                  "\t\t\t\t" + ty + " arg_" + nm + " = " + nl +
                  "\t\t\t\t\t(" + ty + ")_getObject(c, " + xname + "." + mname + "_args[" + j + "]);");
        }
        // primitives...
        else
        {
          // Table types use a typed reader, e.g. a long becomes "long arg_a = _getlong(c,
          // X_Foo.put2_args[0]);", which yields -1 if the key is missing.
          writeln(out, "\t\t\t\t" + ty + " arg_" + nm + " = _get" + ty + "(c, " + xname + "." + mname + "_args[" + j + "]);");
        }

        if (j>0) 
        {
          sb.append(", ");
        }
        sb.append("arg_" + nm);
      }
      sb.append(");");

      Class rc = m.getReturnType();
      String rcn = rc.getName();

      if (rcn.equals("void"))
      {
        writeln(out, "\t\t\t\t"+sb.toString());
      }
      else
      {
        // Non-void calls keep the result in ret and write it to the output under RETURN.
        writeln(out, "\t\t\t\t" + getClassType(rc,pkg) + " ret = " + sb.toString());
        writeln(out, "\t\t\t\tIDataCursor odc = out.getCursor();");

        if (rc.isPrimitive())
        { 
          rcn = (String)cconv.get(rcn);
          // A primitive result is boxed, e.g. "new Integer(ret)".
          writeln(out, "\t\t\t\todc.insertAfter(RETURN, new " + rcn + "(ret));");
        }
        // interfaces...
        else if (rc.isInterface())
        {
          // An interface result is sent as getRemoteID(conn, ret) rather than as the object.
          writeln(out, "\t\t\t\todc.insertAfter(RETURN, getRemoteID(conn, ret));");
        }
        // objects....
        else if (!rc.isPrimitive())
        {
          // Other object results go through checkRemoteRef before insertion.
          writeln(out, "\t\t\t\todc.insertAfter(RETURN, checkRemoteRef(conn,ret));");
        }
        else
        {
          writeln(out, "\t\t\t\todc.insertAfter(RETURN, ret);");
        }

        writeln(out, "\t\t\t\todc.destroy();");
      }

      // The finally block destroys the input cursor even when the target method throws.
      writeln(out, 
              "\t\t\t}" + nl + "\t\t\tfinally" + nl + "\t\t\t{" + nl
              + "\t\t\t\tc.destroy();" + nl + "\t\t\t}" + nl + "\t\t}" + nl + "\t}" + nl);
    }

    writeln(out, "}");
    out.flush();
    out.close();
  }

  // ---( main )---

  public static void
  main(String[] args) throws Exception
  {
    // Fewer than three arguments prints usage and exits with status 0 without generating anything.
    if (args.length < 3)
    {
      usage();
      System.exit(0);
    }

    String ifc = args[0];
    String pkg = args[1];
    String dir = args[2];

    System.out.println("CommStubGen: Generating stubs for interface "+ifc);

    generateAll(ifc, pkg, dir);
  }

  /**
   * Prints the three positional arguments main expects.
   */
  public static void 
  usage() 
  {
    System.out.println("Usage:  CommStubGen interface, package, directory");
    System.out.println("             interface = full java interface class");
    System.out.println("             package   = java package for generated classes");
    System.out.println("             directory = directory to store generated classes");
  }
}
