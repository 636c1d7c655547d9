package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.ArrayList;

/**
 * Represents an operation
 * <P>
 * As described by the WSDL specification, an operation element
 * consists of: a single input element; an optional output element; and a list
 * of fault elements.
 */
public final class Operation extends WSDComponent
{
    /**
     * Unlike the other components in this package, an operation is identified by a plain name and
     * has no QName.
     */
    String _operName;
    Signature _input;
    Signature _output;
    
    // note that this is an array! There can be many faults.
    Signature[] _fault;
    Signature[] _header;
    Signature[] _sigList;
    
    // Parameter order
    String[] _parameterOrder;

    private Operation()
    {
    }
    
    private Operation(String operName, 
	    		  	  Signature input, 
	    		  	  Signature output, 
	    		  	  Signature[] header, 
	    		  	  Signature[] fault, 
	    		  	  String[] parameterOrder)
    {
    	this._operName 	= operName;
	this._input 	= input;
	this._output 	= output;
	this._fault 	= fault;
	this._header 	= header;	
	this._parameterOrder = parameterOrder;	
    }
    
    private Operation(String operName, 
    		  Signature input, 
    		  Signature output, 
    		  Signature[] header, 
    		  Signature[] fault, 
    		  String[] parameterOrder,
    		  Signature[] sigList)
    {
	this._operName 	= operName;
	this._input 	= input;
	this._output 	= output;
	this._fault 	= fault;
	this._header 	= header;	
	this._parameterOrder = parameterOrder;
	this._sigList = sigList;
    }
    
    public static Operation create(String operName, 
	    						   Signature input, 
	    						   Signature output, 
	    						   Signature[] header, 
	    						   Signature[] fault, 
	    						   String[] parameterOrder)

    {
	return new Operation(operName,
						 input, 
						 output,
						 header,
						 fault,
						 parameterOrder);		
    }    
    
    public static Operation create(String operName, 
			   Signature input, 
			   Signature output, 
			   Signature[] header, 
			   Signature[] fault, 
			   String[] parameterOrder,
			   Signature[] sigList)

    {
	return new Operation(operName,
			 input, 
			 output,
			 header,
			 fault,
			 parameterOrder,
			 sigList);		
    }
    
    /**
     * Returns the input element
     */
    public Signature getInput()
    {
	return _input;
    }
    
    /**
     * Returns the output element
     */
    public Signature getOutput()
    {
	return _output;
    }
    
    /**
     * Returns an array of fault elements. This may be null.
     */
    public Signature[] getFault()
    {
	return _fault;
    }

    /**
     * Returns header array, in and out header signatures
     */
    public Signature[] getHeader()
    {
	return _header;
    }
    
    /**
     * Returns all signatures
     */
    public Signature[] getSigList()
    {
	return _sigList;
    }
    
    /**
     * Returns array of input header signatures
     */
    public Signature[] getInputHeader()
    {
        // With no headers this returns null, whereas getOutputHeader returns an empty array in the
        // same case.
        if (_header == null) 
            return null;
        else
        {
            int len = _header.length;
            ArrayList<Signature> inputHeaders = new ArrayList<Signature>();
            for (int i=0; i<len; i++)
            {
                // Headers are split by isInputSignature, so every header is either an input header
                // or an output header.
                if (_header[i].isInputSignature())
                    inputHeaders.add(_header[i]);
            }
            Signature[] inHeaders = new Signature[0];
            return inputHeaders.toArray(inHeaders);
        }
    }
    
    /**
     * Returns array of output header signatures
     */
    public Signature[] getOutputHeader()
    {
        if (_header == null) 
            return new Signature[0];
        else
        {
            int len = _header.length;
            ArrayList<Signature> outputHeaders = new ArrayList<Signature>();
            for (int i=0; i<len; i++)
            {
                if (!_header[i].isInputSignature())
                    outputHeaders.add(_header[i]);
            }
            Signature[] outHeaders = new Signature[0];
            return outputHeaders.toArray(outHeaders);
        }
    }
    
    /**
     * Returns the parameter order
     */
    public String[] getParaOrder()
    {
    	return _parameterOrder;
    }
    
    public void setParaOrder(String[] pd)
    {
    	// A null or empty argument leaves the current order unchanged. Otherwise the array is
    	// copied, so later changes by the caller do not affect this operation.
    	if (pd != null && pd.length > 0)
    	{
    		_parameterOrder = new String[pd.length]; 
    		String[] pa = pd;
    		for (int i=0; i<pa.length; i++)
    			_parameterOrder[i] = pa[i];
    	}
    }
    
    public void setSignList(Signature[] pd)
    {
    	// A null or empty argument leaves the current list unchanged. Otherwise the array is
    	// copied.
    	if (pd != null && pd.length > 0)
    	{
    		_sigList = new Signature[pd.length]; 
    		Signature[] pa = pd;
    		for (int i=0; i<pa.length; i++)
    			_sigList[i] = pa[i];
    	}
    }
    
    // Note: The getName and getQName methods are opposite 
    // to other classes in this package
     /**
     * Returns the operName for this operation structure
     */
    public String getName()
    {
    	return _operName;
    }    
    
    public QName getQName()
    {
      	return null;
    }
    
    public boolean hasQName()
    {
    	return false;
    }
   
    
    /**
     * Returns the WSDComponent type
     */
    public int getComponentType()
    {
	return 5;
    }
 
}
