package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Stands in for a global element declared elsewhere: reads are forwarded to the resolved target,
 * and only the target's qualified name is stored here.
 */
public class WmElementRef
    extends WmElement
    implements ValuesCodable, Showable
{

  static final boolean       debug   = false;

  QName                      _targetName;

  /**
   * Cached result of resolution. It is cleared and looked up again once the cached element reports
   * itself destroyed.
   */
  WmElement                  _target;

  public static final String KEY_ELEMENT_TARGETNAME = "targetName";


  // /////////////////////////////////////////////////////////////////

  // Constructors

  public WmElementRef(Schema owner, IData values)
  {
    super(owner, values);
  }


  public WmElementRef()
  {
    super();
    _internalType = ELEMENT_REFERENCE;
  }


  /**
   * Builds an unresolved reference. The target is looked up lazily on first use.
   */
  public WmElementRef(QName targetName)
  {
    super(null, ELEMENT_REFERENCE);
    _targetName = targetName;
  }


  /**
   * Resolves against the owning schema only, with no extra schemas to fall back to.
   */
  WmElement getWmElement()
  {
    return getWmElement(null);
  }

  /**
   * Resolves the referenced element, first in the owning schema (or the given
   * schemas without a target namespace) when the reference has no namespace,
   * otherwise in the schemas registered for the reference's namespace.
   */
  WmElement getWmElement(Schema[] schemas)
  {
    // A destroyed target is dropped so the lookup below runs again instead of returning a stale
    // declaration.
    if (_target != null && _target.isDestroyed())
      _target = null;

    if (_target == null)
    {
      // _targetName must already be set; the no-argument constructor leaves it null. With no
      // namespace, the owning schema is searched first, then only those given schemas that also
      // lack a target namespace.
      if (_targetName.getNamespace() == null) //  assume local
      {
        _target = _owner.getElement(_targetName.getNCName());

        if (_target == null && schemas != null)
        {
          for (int i=0; i<schemas.length; i++)
          {
            if (schemas[i].getTargetNamespace() == null)
            {
              _target = schemas[i].getElement(_targetName.getNCName());
              if (_target != null)
                break;
            }
          }
        }
      }
      else
      {
        // A namespaced reference ignores the schemas argument. It tries the nodes registered for
        // that namespace in the schema domain, in registry order, and the first schema that
        // declares the name wins. A null registry result leaves _target null.
        NSName[] qnames = SchemaRegistry.resolve(_targetName.getNamespace(), getOwner().getSchemaDomain());
        if (qnames != null)
        {
          for (int i=0; i<qnames.length; i++)
          {
            NSNode node = _owner.getNamespace().getNode(qnames[i]);

            if (node != null)
            {
              //  only schema nodes can hold the element
              if (node.getNodeTypeObj().equals(NSSchema.TYPE))
              {
                Schema schema = (Schema)node;
                _target = schema.getElement(_targetName.getNCName());

                if (_target != null)
                  break;
              }
            }
          }
        }
      }
    }

    // May be null; callers treat null as an unresolved reference.
    return _target;
  }


  // /////////////////////////////////////////////////////////////////

  // WmTag overrides

  public String getName()
  {
    // Taken from the target name, so it is available even when the target cannot be resolved.
    return _targetName.getNCName();
  }
  
  public QName getQName()
  {
      return _targetName;
  }
  
  public ContentType getType()
  {
    // Resolution uses the schemas last stored by setSchemas, which createRecord sets from the
    // conversion context.
    WmElement element = getWmElement(getSchemas());
    return element != null ? element.getType() : null;
  }

  public String getDefaultValue()
  {
    WmElement element = getWmElement(getSchemas());
    return element != null ? element.getDefaultValue() : null;
  }

  public String getFixedValue()
  {
    WmElement element = getWmElement(getSchemas());
    return element != null ? element.getFixedValue() : null;
  }

  public boolean isAbstract()
  {
    WmElement element = getWmElement(getSchemas());
    // An unresolved reference reports false here rather than failing.
    return element != null ? element.isAbstract() : false;
  }

  /**
   * Marks this tag as standing in for another declaration.
   */
  public boolean isProxy()
  {
    return true;
  }

  public HashSet getSubstitutableFor()
  {
    WmElement element = getWmElement(getSchemas());
    return element != null ? element.getSubstitutableFor() : null;
  }


  /**
   * The setters ignore their argument, because these properties are read through the referenced
   * element.
   */
  public void setName(String ncName)
  {
  }


  public void setType(ContentType type)
  {
  }


  public void setDefaultValue(String defaultValue)
  {
  }


  public void setFixedValue(String fixedValue)
  {
  }

  
  public void setTagType(int tagType)
  {
  }  

  
  public void setAbstract(boolean isAbstract)
  {
  }

  
  public void setSubstitutableFor(HashSet substitutableFor)
  {
  }

  
  public void setNamespaceURI(String xmlns)
  {
  }


  public com.wm.util.Values getValues()
  {
    Object o[][] = new Object[][]
    {
      {KEY_ELEMENT_TARGETNAME, _targetName != null ? _targetName.getValues() : null}
    };

    // The target name is layered over the base encoding; setValues reads it back under the same
    // key after the base fields.
    return super.getValues().copyFrom(new Values(o));
  }


  public void setValues(Values values)
  {
    super.setValues(values);
    _targetName = QName.create(values.getValues(KEY_ELEMENT_TARGETNAME));
  }


  public IData getAsData()
  {
    IData values = super.getAsData();

    IDataCursor ic = values.getCursor();

    // Left out when the target name is unset.
    if (_targetName != null)
      ic.insertAfter(KEY_ELEMENT_TARGETNAME, _targetName.getAsData());

    ic.destroy();

    return values;
  }


  public void setFromData(IData values)
  {
    super.setFromData(values);

    IDataCursor ic = values.getCursor();
    _targetName = QName.create((IData)IDataUtil.get(ic, KEY_ELEMENT_TARGETNAME));
    ic.destroy();
  }


  public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)
  {
    // An unresolved reference is reported as NV-012 against the node instead of being skipped,
    // since there is no declaration to validate against.
    WmElement element = getWmElement(getSchemas());
    
    if (element != null)
    {
        element.validate(node, workspace, baseLocationPath);
    }
    else
    {
        workspace.addError(baseLocationPath, getName(), "NV-012",
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_ELEMENT_DECL, null));
    }
  }


  public void augment(ElementNodeBase node, NodeWorkspace workspace)
  {
    // Unlike validate, augmentation silently does nothing when the target cannot be resolved.
    WmElement element = getWmElement(getSchemas());
    if (element != null)
    {
      element.augment(node, workspace);
    }
  }


  // /////////////////////////////////////////////////////////////////

  // Object overrides

  public String toString()
  {
    StringBuffer sb = new StringBuffer(";");
    sb.append(" " + KEY_ELEMENT_TARGETNAME + " = [" + _targetName + ']');
    return sb.toString();
  }


  // /////////////////////////////////////////////////////////////////

  // Showable overrides

  public com.wm.util.Values getView()
  {
    Object o[][] = new Object[][]
    {
      {"ref", _targetName != null ? _targetName.getView() : null}
    };

    return super.getView().copyFrom(new Values(o));
  }


  /**
   * Returns the referenced element, or null if it cannot be resolved.
   */
  public WmElement getTargetElement()
  {
    return getWmElement(getSchemas());
  }


  public NSField createRecord(Builder builder, Context context)
  {
    // The schemas must be stored before getTargetElement below, because a reference without a
    // namespace falls back to them.
    setSchemas(context.getSchemas());

    // if ref element is SoapArray element
    // use "SOAP Array" encoding  with "arrayType" attribute
    WmElement element = getTargetElement();
    if(element!=null   && element.useSoapArray())
    {
    	return element.createSoapArrayRecord(builder, context);
    }
    
    NSField nsf = builder.build(this, context);
    
    // Only a record ref built while the context's remote-record flag is set is populated here, and
    // the flag is cleared before populating.
    if (nsf.getType() == NSField.FIELD_RECORDREF 
            && context.isCreatingRemoteRecord())
    {
        context.resetCreatingRemoteRecord();

        NSRecordRef nsrr = (NSRecordRef) nsf;

        // populate fields
        populate(nsrr.getNSRecord(), builder, context);
	}
	else if(nsf.getType() == NSField.FIELD_RECORD)
	{

		NSRecord nsr = (NSRecord) nsf;
		
        // The type comes from the referenced element. For simple-typed or unresolved references,
        // the builder's record is returned unchanged.
        ContentType type = getType();
        if (type != null && type.getType() == ContentType.TYPE_COMPLEX)
        {
            
            NSRecord typeRec = null;
            boolean populateTypeRec = false;

            // if context is creating docs for types
            // then check if the typeRec for the type this element
            // references is already created. if so use it,
            // otherwise create it and update the derivation info
            //
            if (context.createDocsForTypes() && 
                type instanceof WmComplexTypeRef)
            {
                WmComplexTypeRef ctref = (WmComplexTypeRef)type;

                QName target = ctref.getQName();
                // Type records are keyed by "docTypeRef_" plus the namespace name computed for the
                // type's QName, so every element referring to the same named complex type shares
                // one record.
                String typeRecordName = "docTypeRef_" + 
                    computeNamespaceName(target, context);

                // if the type already has a typeRef created use it
                //
                if (context.containsTypeRecord(typeRecordName))
                {
                    typeRec = context.getTypeRecord(typeRecordName);
                }
                else
                {
                    typeRec = (NSRecord)createTypeRecord(context);
                    // Marks that this call must fill the new type record from the fields built
                    // below.
                    populateTypeRec = true;
                    
                    context.updateExtended(ctref);
                }
            }
            
            // if typeRec != null then the refed element has already 
            // populated its type fields,
            // otherwise now populate the typeRec or proxy
            //
            if (typeRec == null || populateTypeRec)
            {
                // populate fields
                populate((NSRecord)nsf, builder, context);
            }
            
            // replace the nsf record with a reference to the typeRec
            //
            if (typeRec != null)
            {
                // first time we've seen this type: copy the
                // properties and fields of the nsf record just generated
                //
                if (populateTypeRec)
                {
                    typeRec.setModelType(nsr.modelType());
                    
                    // move the fields over
                    // 
                    int fnum = nsr.getFieldCount();
                    // The fields are added to typeRec as the same objects. nsr is then replaced by
                    // rec below and is not returned.
                    for (int i=0; i<fnum; i++)
                    {
                        NSField f = nsr.getField(i);
                        typeRec.addField(f);
                    }
                }
                
                // create a new record ref that
                // uses information from the record just
                // built as well as the defn of the element
                //
                String name = nsf.getName();
                // The returned field becomes a record ref to the shared type record. It keeps the
                // nillable, min/max, global and closed settings of the record just built.
                NSRecord rec = new NSRecordRef(context.getNamespace(), 
                                               name, typeRec, 0);
                
                // set the xmlns of the record from the namespace
                // of the referenced element
                //
                Name xmlns = getQName().getNamespaceName();
                Util.setXmlNamespace(rec, xmlns);
                
                rec.setModelType(typeRec.modelType());
                rec.setNillable(nsf.isNillable());
                rec.setMax(nsf.getMax());
                rec.setMin(nsf.getMin());
                rec.setGlobal(nsf.isGlobal());
                rec.setClosed(nsr.isClosed());
                
                nsf = rec;
            }
        }
    }

    return nsf;
  }

  public Integer createID()
  {
      // An unresolved reference still gets an ID, built from the reference flag alone.
      Profiler profiler = Profiler.create();
      
      // set the reference flag for the Profiler
      //
      profiler.setReferenceFlag();
      
      // combine with the id of the referenced element
      //
      WmElement element = getWmElement(getSchemas());

      if (element != null)
      {
          profiler.combine(element.createID());
      }
      
      return profiler.createID();
  }
  

  @Override
  public void collectRepeatingQNames(Context context, HashSet repeatableQNames, 
                                     HashSet repeatingQNames, Schema[] schemas,
                                     HashSet repeatableCTypes) 
      throws LocalizedException
  {
      // Uses the schemas passed in rather than the stored ones. An unresolved reference
      // contributes nothing.
      WmElement element = getWmElement(schemas);
      if (element != null)
      {
          element.collectRepeatingQNames(context, repeatableQNames, 
                                       repeatingQNames, schemas, repeatableCTypes);
      }
  }
  
  public boolean isEligible(Context context)
  {
      // An unresolved target yields no type, so the element is treated as eligible.
      WmElement element = getWmElement(getSchemas());
      ContentType type = element != null ? element.getType() : null;

      // if the type is a ComplexTypeRef and docs for types are created
      // then the element will be created when the type is created. thus
      // do not create it now...
      //
      if (type != null && type instanceof WmComplexTypeRef)
      {
          if (context.createDocsForTypes())
          {
              return false;
          }
      }
      
      return true;
  }
}
