package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Vector;

/**
 * %scope [name] [param(x='a') | param(x[]='a','b') | rparam(r={y='1'}) | rparam(r[]={..}|{..})]% ... %endscope%
 * <p>
 * Writes the block with the named record (or a new one) as the current value; each
 * param/rparam argument, read by ScopeParser, is set in that record.
 */
public class ScopeToken extends TemplateToken
{
	String name;
	Vector params;

	public ScopeToken(String arg)
	{
		super(arg);
	}

	public void init()
	{
		super.init();
		name = null;
		params = new Vector();
	}

	public boolean processArg(String value, int index)
	{
		if (value.startsWith("param(") || value.startsWith("rparam(")) {
			ScopeParser sp = new ScopeParser(value);
			sp.parse();
			if (sp.getName() == null)
				return false;
			params.addElement(new Object[] { sp.getName(), sp.getValue() });
		} else {
			name = value;
		}
		return true;
	}

	public void eval(Reporter r, String encoding)
	{
		IData scope = null;
		if (name != null) {
			scope = LoopToken.toIData(r.get(name));
			if (scope == null)
				return;
		}
		if (params.size() > 0) {
			if (scope == null)
				scope = IDataFactory.create();
			IDataCursor c = scope.getCursor();
			for (int i = 0; i < params.size(); i++) {
				Object[] p = (Object[]) params.elementAt(i);
				Reporter.mergeOutput(c, (String) p[0], p[1]);
			}
			c.destroy();
		}
		if (scope == null)
			scope = r.current;
		evalChildrenInScope(r, scope, encoding);
	}
}
