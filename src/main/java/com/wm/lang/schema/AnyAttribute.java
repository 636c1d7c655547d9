/*
 * Keeps an optional Any model in step with the attribute's two serialized forms: getValues and
 * getAsData add the model's own form under KEY_ANYATTR_MODEL, and setValues and setFromData
 * rebuild the model from that key.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * An attribute wildcard (xsd:anyAttribute). Its Any model tells which
 * attribute namespaces it admits; a matching attribute is not checked
 * further.
 */
public class AnyAttribute extends WmAttribute
{
    public static final String KEY_ANYATTR_MODEL = "anyModel";

    Any _model;

    public AnyAttribute()
    {
        // This form gets a fixed name and the ATTRIBUTE_ANY kind, with no model set.
        super("*anyAttribute", ATTRIBUTE_ANY);
    }

    public AnyAttribute(Schema owner, IData values)
    {
        super(owner, values);
    }

    public Any getModel()
    {
        return _model;
    }

    public void setModel(Any model)
    {
        _model = model;
    }

    boolean isWildCard()
    {
        return true;
    }

    /**
     * With wildcard matching on, an attribute name matches when the model
     * admits its namespace.
     */
    boolean equals(Object lhs, boolean turnOnWildCardMatching)
    {
        if (this == lhs) {
            return true;
        }
        if (turnOnWildCardMatching && lhs instanceof QName) {
            // A null model admits every QName; otherwise the model's equals decides for the name.
            return _model == null || _model.equals(lhs);
        }
        // Without wildcard matching, or for anything that is not a QName, only the same instance
        // matches.
        return false;
    }

    public Values getValues()
    {
        Values values = super.getValues();
        if (_model != null) {
            values.put(KEY_ANYATTR_MODEL, _model.getValues());
        }
        return values;
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        Values model = values.getValues(KEY_ANYATTR_MODEL);
        // When the values hold no model, any model set earlier is cleared rather than kept.
        _model = model == null ? null : Any.createAny(model, null);
    }

    public IData getAsData()
    {
        IData values = super.getAsData();
        if (_model != null) {
            IDataCursor ic = values.getCursor();
            IDataUtil.put(ic, KEY_ANYATTR_MODEL, _model.getAsData());
            ic.destroy();
        }
        return values;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        IData model = IDataUtil.getIData(ic, KEY_ANYATTR_MODEL);
        ic.destroy();
        _model = model == null ? null : Any.createAny(model, null);
    }
}
