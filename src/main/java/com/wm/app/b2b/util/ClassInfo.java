package com.wm.app.b2b.util;

import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/* Storage for compilation units/classes. */
public class ClassInfo implements ValuesCodable {
	
	/* Class/interface name. */
	String cName;
	/* Code of the shared section. */
	String shared;
	/* Package name. */
	String pkgName;
	/* Base class if applicable. */
	String extend;
	/* Interface implemented. */
	String[] impls;
	/* class or package imports. */
	String[] imports;
	/* The methods. */
	MethodInfo[] methods;
	/* The encoded flag will determine whether or not we encode/decode
	   the code before writing it/after reading it in. */
	boolean encoded;
	/* Selects EncUtil.decodeUnicode() instead of encodeUnicode() in getValues(). */
	boolean decode = false;
	/* Whether the shared code is Base64-encoded as UTF-8. */
	boolean encodeUtf8;
	
	/**
	 * Instantiate a ClassInfo with the given info.
	 */
	public ClassInfo(String cName, String pkgName, String[] imports, String extend,
		String[] impls, String shared, MethodInfo[] methods) {
		this.cName = cName;
		this.shared = shared;
		this.pkgName = pkgName;
		this.extend = extend;
		this.impls = impls;
		this.imports = imports;
		this.methods = methods;
		this.encoded = true;
		this.encodeUtf8 = false;
	}
	
	public ClassInfo(Values val) {
		this(val, true);
	}
	
	public ClassInfo(Values val, boolean encoded) {
		this.encoded = encoded;
		setValues(val);
	}
	
	public String getName() { return cName; }
	public String getShared() { return shared; }
	public String getPkgName() { return pkgName; }
	public String getExtend() { return extend; }
	public String[] getImpls() { return impls; }
	public String[] getImports() { return imports; }
	public MethodInfo[] getMethods() { return methods; }
	public boolean isEncoded() { return encoded; }
	public boolean isEncodeUtf8() { return encodeUtf8; }
	public void setEncoded(boolean enc) { encoded = enc; }
	public void setDecodeUnicode(boolean decode) { this.decode = decode; }
	public void setEncodeUtf8(boolean b) { this.encodeUtf8 = b; }
	
	public void padShared() { shared = Text.indent(shared, "\t"); }
	
	/**
	 * Builds the node form with the shared code Base64-encoded whenever encoded is set. After this
	 * call encoded is true again whatever it was before.
	 */
	public Values getNodeValues() {
		String sh;
		if (encoded) {
			if (encodeUtf8) {
				sh = Base64.encodeUTF8(shared);
			} else {
				sh = Base64.encode(shared);
			}
		} else
			sh = shared;
		// A non-null shared value is never written as null, even if encoding returns null.
		if (sh == null && shared != null)
			sh = "";
		Object[][] o = {
			{"shared", sh},
			{"encodeutf8", encodeUtf8 ? "true" : "false"},
			{"extends", extend },
			{"implements", impls },
			{"imports", imports },
		};
		encoded = true;
		return new Values(o); 
	}
	
	/**
	 * This method changes shared in place by running it through encodeUnicode, or decodeUnicode
	 * when setDecodeUnicode(true) was called. A second call therefore converts the
	 * already-converted text again.
	 */
	public Values getValues() {
		Object[][] o = {
			{"class", cName},
			{"package", pkgName },
			{"extends", extend },
			{"implements", impls },
			{"imports", imports },
			{"methods", methods },
			{"encodeutf8", encodeUtf8 ? "true" : "false"}
		};
		Values v = new Values(o);
		
		if(shared != null) {
			if(decode == false) {
				shared = EncUtil.encodeUnicode(shared);
			} else {
				shared = EncUtil.decodeUnicode(shared);
			}
		}
		
		if (encoded) {
			if (encodeUtf8) {
				v.put("shared", Base64.encodeUTF8(shared));
			} else {
				v.put("shared", Base64.encode(shared));
			}
		} else
			v.put("shared", shared);
		return v;
	}
	/**
	 * With null input only the encoded flag is reset and all fields stay unchanged. The flag given
	 * to the constructor decides only whether this one read Base64-decodes shared, because encoded
	 * is forced back to true at the end.
	 */
	public void setValues(Values val) {
		if (val == null) {
			encoded = true;
			return;
		}
		cName = val.getString("class");
	
		String sh = val.getString("shared");
		
		encodeUtf8 = val.getBoolean("encodeutf8");
		
		if (encoded)  {
			if (encodeUtf8) 
				shared = Base64.decodeUTF8(sh);
			else
				shared = Base64.decode(sh);
		} else
			shared = sh;
		
		pkgName = val.getString("package");
		extend = val.getString("extends");
		impls = (String[]) val.get("implements");
		imports = (String[]) val.get("imports");
		Object[] o = (Object[]) val.get("methods");

		// Methods may arrive either as an array of Values or as an array of MethodInfo.
		if (o instanceof Values[]) {
			Values[] m = (Values[]) o;
			// This check is always true here, because instanceof is false for null.
			if (m != null) {
				methods = new MethodInfo[m.length];
				for (int i = 0; i < m.length; i++) { 
					methods[i] = new MethodInfo(m[i]); 
					// Methods rebuilt from Values are always marked as UTF-8 encoded, whatever
					// encodeutf8 says for the class.
					methods[i].setEncodeUtf8(true);
				}
			}		
		} else { 
			// A null "methods" entry also lands here and leaves methods null.
			methods = (MethodInfo[]) o;
		}
		
		encoded = true;
	}
}
