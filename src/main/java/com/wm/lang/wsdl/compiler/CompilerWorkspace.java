package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Part;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Workspace used by compiler to hold arrays of elements
 */
public class CompilerWorkspace extends WSDWorkspace implements WSDLKeys
{
   /**
    * WSD this workspace is processing on behalf of
    */
   WSD _wsd;

   /**
    * WSD source
    */
   IData _source;

   /**
    * Compilation phase:
    */
   public Set<SymbolComponent> _serviceSymbol; // collection of Service SymbolComponent objects
   /**
    * The LinkedHashSet instances keep symbols in document order, and the getters return them in
    * that order.
    */
   public Set<SymbolComponent> _bindingSymbol; // collection of Binding SymbolComponent objects
   public Set<SymbolComponent> _folderSymbol;  // collection of Folder  SymbolComponent objects
   public Set<SymbolComponent> _messageSymbol; // collection of Message SymbolComponent objects

   /**
    * Collections of objects
    */
   Vector _parts = new Vector();		              // collection of Part objects
   Vector _signatures = new Vector();			     // collection of Signature objects
   Vector _operations = new Vector();			     // collection of Operation objects
   Vector _extendedElements = new Vector();		  // collection of Extended Elements
   Vector _extendedAttributes = new Vector();		  // collection of Extended Attributes
   /**
    * These collections are filled while one component is translated, then emptied by that
    * component's translate method.
    */
   Vector _bindingOperations = new Vector();		  // collection of BindingInfo
   /**
    * Hashtable order is not defined, so arrays built from the Hashtable collections have no
    * guaranteed order.
    */
   Hashtable _ports = new Hashtable(10);       // collection of Port objects
   Vector _bindingExtendedElements = new Vector(); // collection of Extended Elements
   Vector _boperExtendedElements = new Vector(); // collection of Extended Elements
   Vector _sigExtendedElements = new Vector(); // collection of Extended Elements
   Vector _serExtendedElements = new Vector(); // collection of Extended Elements
   Vector _portExtendedElements = new Vector(); // collection of Extended Elements
   Hashtable _messages = new Hashtable(12);
   Hashtable _folders = new Hashtable(5);
   Hashtable _bindings = new Hashtable(5);
   Hashtable _services = new Hashtable(5);

   /**
    * The top of this stack is the scope whose target namespace applies to new symbols.
    */
   Stack _wissStack;

   /**
    * Create and initialize workspace
    */
   public CompilerWorkspace()
   {
      // insertion-ordered sets
      _serviceSymbol = new LinkedHashSet<SymbolComponent>();  // collection of Service SymbolComponent objects
      _bindingSymbol = new LinkedHashSet<SymbolComponent>(); // collection of Binding SymbolComponent objects
      _folderSymbol  = new LinkedHashSet<SymbolComponent>();  // collection of Folder  SymbolComponent objects
      _messageSymbol = new LinkedHashSet<SymbolComponent>(); // collection of Message SymbolComponent objects
      _wissStack = new Stack<WSDInfoSet>();
   }
////////////////////////////////////////////////////////////////////////////////////////
// Symbols accessor methods
////////////////////////////////////////////////////////////////////////////////////////
   
   /**
    * Returns a java array of Message symbols.
    * 
    * @return the message symbols
    */
   public SymbolComponent [] getMessageSymbols()
   {
      return toComponentArray(_messageSymbol);
   }


   /**
    * Returns a java array of portType symbols.
    * 
    * @return the portType symbols
    */
   public SymbolComponent [] getFolderSymbols()
   {
      return toComponentArray(_folderSymbol);
      
   }

   /**
    * Returns a java array of binding symbols.
    * 
    * @return the binding symbols
    */
   public SymbolComponent [] getBindingSymbols()
   {
      return toComponentArray(_bindingSymbol);
   }


   /**
    * Returns a java array of service symbols.
    * 
    * @return the service symbols
    */
   public SymbolComponent [] getServiceSymbols()
   {
      return toComponentArray(_serviceSymbol);
   }

////////////////////////////////////////////////////////////////////////////////////////
// WSDN: Workspace Accessor Methods
////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Current working target namespace. 
    * 
    * @return the target namespace being used by the compiler
    */
   public String getTargetNamespace () 
   {
     WSDInfoSet wis = getCurrent();
     return (wis != null ? wis.getTargetNS() : null);
   }

   /**
    * (Current) WSDInfoSet stack for handling scopes.
    * 
    * @return the wsd info set object
    */
   public WSDInfoSet getCurrent()
   {
     // Returns null instead of throwing when no info set has been pushed.
     return (_wissStack.empty() ? null : (WSDInfoSet)_wissStack.peek());
   }

   /**
    * Return the wsd currently being compiled.
    * 
    * @return the current compiling wsd object
    */
   public WSD getWSD()
   {
       return (_wsd);
   }

////////////////////////////////////////////////////////////////////////////////////////
// Collection Accessor Methods
////////////////////////////////////////////////////////////////////////////////////////

   protected Part[] getParts()
   {
      // As with the other collection getters, an empty collection gives null rather than a
      // zero-length array.
      if ( _parts == null || _parts.size() == 0 )
         return null;

      int size = _parts.size();
      Part[] pa = new Part[size];
      _parts.copyInto(pa);

      return pa;
   }

   protected Signature[] getSignatures()
   {
      if ( _signatures == null || _signatures.size() == 0 )
         return null;

      Signature[] sa = new Signature[ _signatures.size() ];
      _signatures.copyInto(sa);

      return sa;
   }

   protected ExtendedElement[] getExtendedElements ()
   {
      if ( _extendedElements == null || _extendedElements.size() == 0 )
         return null;

      ExtendedElement[] ea = new ExtendedElement[ _extendedElements.size() ];
      _extendedElements.copyInto(ea);

      return ea;
   }

   /**
    * Each component type has its own vector so that nested elements do not mix their extensions.
    */
   protected ExtendedElement[] getExtendedElements ( int componentType )
   {
      Vector ee = null;

      // Any type code not listed here returns null.
      switch( componentType )
      {
         case ( OPERATION_BINDING_INFO ): // binding operation
            ee = _boperExtendedElements;
            break;
         case ( SIGNATURE ):
            ee = _sigExtendedElements;
            break;
         case ( BINDING ):
            ee = _bindingExtendedElements;
            break;
         case ( SERVICE ):
            ee = _serExtendedElements;
            break;
         case ( PORT ):
            ee = _portExtendedElements;
            break;
      }

      if ( ee == null || ee.size() == 0 )
         return null;

      ExtendedElement[] ea = new ExtendedElement[ ee.size() ];
      ee.copyInto(ea);

      return ea;
   }

   protected Operation[] getOperations()
   {
      if ( _operations == null || _operations.size() == 0 )
         return null;

      Operation[] oa = new Operation[ _operations.size() ];
      _operations.copyInto(oa);

      return oa;
   }

   protected Port[] getPorts()
   {
      if ( _ports == null || _ports.size() == 0 )
         return null;

      Port[] pa = new Port[ _ports.size() ];
      // The array is sized from size() just before the copy; if the table changed between the two
      // calls, the copy would overrun or leave nulls.
      hashCopyInto ( _ports, pa );

      return pa;
   }


   protected Service[] getServices ()
   {
      if ( _services == null || _services.size() == 0 )
         return null;

      Service[] sa = new Service[ _services.size() ];
      hashCopyInto ( _services, sa );

      return sa;
   }

   protected Binding[] getBindings ()
   {
      if ( _bindings == null || _bindings.size() == 0 )
         return null;

      Binding[] ba = new Binding[ _bindings.size() ];
      hashCopyInto ( _bindings, ba );

      return ba;
   }
   
   protected Folder[] getFolders ()
   {
      if ( _folders == null || _folders.size() == 0 )
         return null;

      Folder[] fa = new Folder[ _folders.size() ];
      hashCopyInto ( _folders, fa );

      return fa;
   }
   
   protected Message[] getMessages()
   {
      if ( _messages == null || _messages.size() == 0 )
         return null;

      Message[] ma = new Message[ _messages.size() ];
      hashCopyInto ( _messages, ma );

      return ma;
   }

   protected OperationBindingInfo[] getBindingOperations ()
   {
      if ( _bindingOperations == null || _bindingOperations.size() == 0 )
         return null;

      OperationBindingInfo[] oa = new OperationBindingInfo[ _bindingOperations.size() ];
      _bindingOperations.copyInto(oa);

      return oa;
   }

   protected ExtendedAttribute[] getExtendAttributes ()
   {
      if ( _extendedAttributes == null || _extendedAttributes.size() == 0 )
         return null;

      ExtendedAttribute[] aa = new ExtendedAttribute[ _extendedAttributes.size() ];
      _extendedAttributes.copyInto(aa);

      return aa;
   }
////////////////////////////////////////////////////////////////////////////////////////
// General Static Array methods
////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Utility method for converting a Set to an array.
    * @param vec the set of symbols
    * @return the symbols as an array, empty if the set is null
    */
   private static SymbolComponent[] toComponentArray(Set<SymbolComponent> vec)
   {
      // Unlike the collection getters, this returns an empty array rather than null.
      if ( vec != null )
      {
         SymbolComponent []scArray = new SymbolComponent[vec.size()];
         scArray = vec.toArray(scArray);
         return scArray;
      }

      return new SymbolComponent[0];
   }
 


   /**
    * Enumerates over a hash and copies the elements
    * @param hash the source table
    * @param oa the destination array
    */
   static void hashCopyInto( Hashtable hash, Object[] oa )
   {

      // The copy follows the Hashtable's internal order, not the order of insertion.
      Enumeration elements = hash.elements();
      int i=0;

      while ( elements.hasMoreElements() )
         oa[i++] = elements.nextElement();
   }

   
   /**
    * Saves the given info set to the info set stack
    * @param wiss the info set to be saved
    */
   public void pushCurrent ( WSDInfoSet wiss )
   {
       // A null info set is ignored, so the stack never holds null.
       if ( wiss == null ) return;
       
       _wissStack.push( wiss );
   }
   
   /**
    * Removes the last added info set from the stack
    */
   public void popCurrent ()
   {
       // Popping an empty stack is silently ignored, so an unmatched pop does not throw.
       if ( !_wissStack.empty() )
           _wissStack.pop();
   }
   
   /**
    * Modifies base results
    */
   public IData packageResults ()
   {
       // The base result already carries isSuccessful, warnings and errors; this adds the WSD
       // object and its source to the same IData.
       IData result = super.packageResults();
       // This cursor is never destroyed, unlike the one in the base method.
       IDataCursor idc = result.getCursor();
        
       IDataUtil.put ( idc, "wsdObj", _wsd );
       IDataUtil.put ( idc, "source", _source );
       
       return result;
   }
   
}
