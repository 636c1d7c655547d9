/*
 * Models a WSDL port type as a QName and an ordered Vector of Operation, built by create and grown
 * by addOperation. Lookup narrows in two steps. getOperations(ncName) gathers every operation with
 * that name, since several may share it. getOperation then picks from those the first one whose
 * input and output message QNames match the given ones. Binding holds a Folder as its port type.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

public final class Folder extends WSDComponent 
{

    QName              _name;
    /**
     * May be null; getOperations and addOperation allow for that, and the first addOperation
     * creates it.
     */
    Vector             _operations;

    private Folder()
    {        
        super();
    }
    
    private Folder  (QName name, Vector ops)
    {
        _name = name;
        _operations = ops;
    }
    
    
    static public Folder create (QName name, Operation oa [])
    {
        Vector ops = toVector (oa);
        return new Folder (name, ops);
    }
    
    public Operation[] getOperations() 
    {
        // Copies into a new array, so callers cannot resize the folder through it; with no Vector
        // the result is an empty array, not null.
        if (_operations != null)
        {
            int len = _operations.size();
            Operation[] oa = new Operation [len];
            _operations.copyInto (oa);
            return oa;
        }
        
        return new Operation[0];        
    }
    
    /**
     * Keeps every operation whose getName equals ncName, in Vector order; no match, or a null
     * ncName, gives an empty array, never null.
     */
    public Operation [] getOperations(String ncName)
    {
        Operation[] oa = this.getOperations();
        Vector holder = new Vector();
        
        if (oa != null) 
        {
            Operation o = null;
            String temp = null;
            
            for (int i = 0; i < oa.length; i++) 
            {
                o = oa[i];
                if (o != null) { temp = o.getName(); }
                
                if (temp != null && temp.equals(ncName)) { holder.addElement(o); }
            
            }
            
            int size = holder.size();
            if (size > 0) 
            {
                Operation[] operations = new Operation[size];
                holder.copyInto(operations);
                return operations;
            }
            
        }
        
        return new Operation[0];
    }
    
    
    /**
     * Candidates come from getOperations(ncName), so an unknown name returns null without any
     * message comparison.
     */
    public Operation getOperation(String ncName, QName inputMessage, QName outputMessage)
    {
        Operation[] oa = this.getOperations(ncName);
                
        if (oa != null) 
        {
            String temp = null;            
            Signature input = null;
            Signature output = null;
            Signature fault = null;
            
            QName _inputMsg = null;
            QName _outputMsg = null;
            QName _faultMsg = null;

            
            
            for (int i = 0; i < oa.length; i++) 
            {
                
                input  = oa[i].getInput();
                output = oa[i].getOutput();
                
                // A missing Signature or a Signature without a message yields null here instead of
                // throwing, so null arguments select operations that lack that side.
                _inputMsg = (input != null && input.getMessage() != null) ? input.getMessage().getQName() : null;
                _outputMsg = (output != null && output.getMessage() != null) ? output.getMessage().getQName() : null;
                
                
                if (inputMessage == _inputMsg && outputMessage == _outputMsg) {
                    return oa[i];                    
                }
                
            }
            
        }
                
        return null;
        
    }



    // begin WSDComponent methods
    public QName getQName() 
    {
        return _name;
    }
    
    public String getName    () 
    {
        return null; 
    }
    
    public boolean hasQName() 
    { 
        return true; 
    }

    // end WSDComponent methods

    /**
     * Add a wsdl:operation to this wsdl:folder
     *         
     */
    public void addOperation (Operation o)
    {
        // The first call creates the Vector, so a folder built with no operations can still take
        // them.
        if (_operations != null)
        {
            _operations.addElement (o);
        }
        else
        {
            _operations = new Vector();
            _operations.addElement (o);
        }
    }
    
    
    /**
     * Remove a wsdl:operation from this wsdl:folder
     *         
     */    
    public boolean removeOperation(Operation o)
    {
        return _operations.remove(o);
    }
    
    public int  getComponentType()
    {
        return 4;
    }
    
}
