package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * List of WSD expressions.
 */
public final class Expressions
{
   /** Collection of reference to the expressions */
   Hashtable _expressions = new Hashtable(TOTAL_EXPRESSIONS);
   /** Collection of reference to the appropriate handlers, see loadExpressions() */
   Hashtable _handlers = new Hashtable(TOTAL_HANDLERS);

   /** Count of expressions */
   private static final int TOTAL_EXPRESSIONS = 13;
   /** Count of handlers */
   private static final int TOTAL_HANDLERS = 13;

   /** Prefix to all compiler (sub)classes */
   static final String PREFIX = "com.wm.lang.wsdl.compiler.";

   /**
    * WSD element qnames mapped to the names of their handler classes.
    */
   final static Object [][] NOTES_EXPS =
   {
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "definitions"       ),   "WSDExp"                  },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "service"           ),   "ServiceExp"              },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "port"              ),   "PortExp"                 },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "binding"           ),   "BindingExp"              },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "portType"          ),   "FolderExp"               },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "operation"         ),   "OperationExp"            },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "message"           ),   "MessageExp"              },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "part"              ),   "PartExp"                 },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "bindingOperation"  ),   "BindingOperationExp"     },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "signature"         ),   "SignatureExp"            },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "extElement"        ),   "ExtendedElementExp"      },
       { QName.create ( "http://schemas.xmlsoap.org/wsdl/", "extAttribute"      ),   "ExtendedAttributeExp"    }
   };
   
   /**
    * Collects symbol table info
    *
    * @param node
    * @param workspace
    * @param baseIdentifier
    * @throws WMDocumentException
    */
   public void symbolize ( ElementNode node, CompilerWorkspace workspace,
                               String baseIdentifier ) throws WMDocumentException
   {
      // The lookup key is namespace plus local name; elements with no registered handler are
      // skipped without any error.
      Expression exp = (Expression)_expressions.get ( computeQName ( node ) );

      if ( exp != null )
         exp.symbolize ( node, workspace, baseIdentifier );
   }
   
   /**
    * Does nothing.
    *
    * @param node
    * @param workspace
    * @param baseIdentifier
    * @throws WMDocumentException
    */
   public void translate( ElementNode node, CompilerWorkspace workspace,
                          String baseIdentifier ) throws WMDocumentException
   {
      
   }

   public String createIdentifier(ElementNode node) {
       // Returns null for elements that have no registered handler.
       Expression exp = (Expression)_expressions.get ( computeQName ( node ) );

       if ( exp != null )
          return( exp.createIdentifier(node) );
        
       return null;
   }
   /**
    * Computes qname from namespace and node's local name
    * @param node
    * @return the node's qualified name
    */
   private QName computeQName( ElementNode node )
   {
      Name ns = node.getNamespaceUri();

      return( QName.create ( ns, node.getLocalNameWm() ) );
   }


   /**
    * Hashtable contains handlers for each known element.
    * This method, based on the values provided, loads the correct
    * handlers in this hashtable.
    * @param exps
    */
   private void loadExpressions(Object [][] exps)
   {
      if ( exps == null ) return;

      for ( int i=0; i < exps.length; i++ )
      {
         // build a fully qualified name to the handler class
         String className = PREFIX + exps[i][1];
         // try to get handler by name
         Expression exp = (Expression) _handlers.get( className );

         if ( exp == null )
         {
            // Any load failure leaves exp null, and that qname simply gets no entry; only a
            // missing class is reported, by stack trace.
            try
            {
               // loading class
               Class clazz = Class.forName ( className );
               // getting an instance
               exp = (Expression)clazz.newInstance();
               // saving handler to _handlers 
               _handlers.put ( className, exp );
            }
            catch ( ClassNotFoundException ex )
            {
               ex.printStackTrace();
            }
            catch ( SecurityException ex )
            {
            }
            catch ( IllegalAccessException ex )
            {
            }
            catch ( InstantiationException ex )
            {
            }
            catch ( Exception ex )
            {
            }
         }

         // handler creation succeeded
         if ( exp != null )
            _expressions.put ( exps[i][0], exp );
      }
   }

   /**
    * Create expression instance
    * @return the loaded expressions
    */
   final static Expressions create()
   {
      Expressions exps = new Expressions();
      exps.loadExpressions(NOTES_EXPS);
      return exps;
   }

   private Expressions()
   {
   }
}
