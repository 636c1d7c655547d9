/*
 * Gives simple flow steps a shared property schema and a flat Values form. The schema is built
 * from scratch rather than from the inherited one and offers only comment and label. getValues
 * writes the common element attributes and uses null for flags that are off and for positions that
 * are zero.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

public abstract class FlowElementSimple extends FlowElement {
    /**
     * Creates a FlowElementSimple object based on the values obtained
     * from Values object.
     */
    
	public FlowElementSimple( Values val ) {
        super( val );
    }

    /**
     * Creates a FlowElementSimple object based on the values obtained
     * from IData object
     */

    public FlowElementSimple( IData data ) {
        super( data );
    }
    
  public NSRecord getProperties() {
      NSRecord params;
      
      // Starts from an empty record instead of calling super, so only the two fields added below
      // are offered.
      params = new NSRecord( null );

      {
          NSField	field;
          
          field = new NSField( null, "comment", NSField.FIELD_STRING, NSField.DIM_SCALAR );
          params.addField( field );
      }
      
      {
          NSField	field;
      
          field = new NSField( null, "label", NSField.FIELD_STRING, NSField.DIM_SCALAR );
          {
              IData	hints;
              IDataCursor		ic;
    
              if( (hints = field.getHints()) == null ) {
                  field.setHints( hints = IDataFactory.create() );
              }
              ic = hints.getCursor();
    
              ic.insertAfter( "field_usereditable", String.valueOf( true ) );
              ic.destroy();  
    
              // Suggests $default and $null as label choices, alongside a field_usereditable hint
              // on the same field.
              field.setStringOptions( 
                  new String[] { "$default", "$null" } ) ;
                  
          }
          params.addField( field );
      }
      
      return params;
      
  }

  public Values getValues() {
      Values		val;
      
      // Unset values become null: xPos 0 gives a null x-pos and xPos 40 gives "40", while a false
      // disabled or invisible flag gives null rather than "false".
      val = new Values(
              new Object[][] {
                  { "comment", comment },
                  { "type", getFlowType() },
                  { "label", getName() },
                  { "disabled", disabled ? "true" : null },
                  { "invisible", invisible ? "true" : null },
                  { "x-pos", ( xPos != 0 ? String.valueOf( xPos ) : null ) },
                  { "y-pos", ( yPos != 0 ? String.valueOf( yPos ) : null ) },
                  { "x-tail", ( xTail != 0 ? String.valueOf( xTail ) : null ) },
                  { "y-tail", ( yTail != 0 ? String.valueOf( yTail ) : null ) }
              } );
      
      return val;
      
  }

}
