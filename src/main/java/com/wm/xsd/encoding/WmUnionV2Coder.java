package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

/**
 * Encodes a WmUnion as an xsd:simpleType holding either an xsd:union of member types or, when the
 * union has a base type, an xsd:restriction of that base.
 */
public class WmUnionV2Coder extends BaseComponentCoder  implements IComponentCoder {	

	/**
	 * Creates a IComponent's start tags.
	 * 
	 * @param component The IComponent.
	 * @param context The Context.
	 * @return The ITags.
	 */
	@Override
	public ITags createStartTags(Object component, IContext context) {
		ITags tags = getTags(context);
		WmUnion unionType = (WmUnion)component;

		Datatype basetype = unionType.getBase();
		
		
		// 'previousComponent()' returns the enclosing component.
		Object preComp = context.previousComponent();
		
		// we are going to generate a named or anonymous type
		// depending upon the type of the preComp
		QName typeQName = null;
		// Exact class match, so subclasses of XSSimpleType get an anonymous type with no name
		// attribute.
		if (preComp.getClass() == XSSimpleType.class) {
			XSSimpleType xss = (XSSimpleType) preComp;	
			// for a simple type, always generate a typename
			typeQName = xss.getQName();
		}

		Datatype[] memberTypes = unionType.getMemberTypes();
			
		StringBuffer buf = new StringBuffer();		
		synchronized(buf) {
			buf.append('<');			
			buf.append("xsd:simpleType");
			if (typeQName != null) {
				buf.append(composeAttribute("name", typeQName.getNCName()));
			}
			buf.append('>');
		}
		tags.add(buf.toString());		
								
		buf = new StringBuffer();
		// With no base type and a null member array, only the simpleType start tag is emitted, and
		// createEndTags then closes only xsd:simpleType.
		if (basetype == null) {
			if (memberTypes != null) {
				// One slot per member; slots for members that are not DatatypeRef stay null and
				// are skipped below because Name.create is then given null.
				String []nsStr =  new String[memberTypes.length];
				boolean hasAppendMtype = false;
				synchronized(buf) {
					buf.append("<xsd:union");
					buf.append(' ');
					for ( int i = 0; i < memberTypes.length; i++) {
						// Only referenced member types appear in memberTypes; inline members
						// contribute nothing to this tag.
						if (memberTypes[i] instanceof DatatypeRef) {
							QName qname = memberTypes[i].getQName();
							if ( qname!= null) {
								nsStr[i] = qname.getNamespace();
								// The attribute opens on the first named member and later names
								// are space separated, e.g. two refs give memberTypes="a:x b:y".
								if (!hasAppendMtype) {
									buf.append("memberTypes");
									buf.append("=\"");
									hasAppendMtype = true;
								} else {
									buf.append(' ');
								}
								buf.append(composeQName(qname, context));								
							}
						}
					}
					// Closes the attribute quote only if it was opened, so a union with no named
					// members emits a bare <xsd:union >.
					if ( hasAppendMtype) {
						buf.append("\"");	
					}
					// Namespace declarations are written after memberTypes and before '>', so they
					// land on the union start tag itself.
					for ( String s : nsStr ) {
						Name n = Name.create(s);
						if ( ( ns != null ) && ( n != null ) && ( ns.contains(n) ) ) {
							buf.append(composeNSDeclaration(n, context));
						}
					}
					buf.append(">");
				}					
				tags.add(buf.toString());								
			}
		} else {
			QName baseTypeQName = basetype.getQName();		
			// A base without a QName yields a restriction with no base attribute.
			String baseName = baseTypeQName != null? composeQName(baseTypeQName, context) : null;		
			String rst;
			if (baseName != null) {
				rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");	
			} else {
				rst = Strings.cat("<xsd:restriction", ">");					
			}
			tags.add(rst);				
		}
		
		return tags;
	}

	/**
	 * Creates a IComponent's end tags.
	 * 
	 * @param component The IComponent.
	 * @param context The Context.
	 * @return The ITags.
	 */
	@Override
	public ITags createEndTags(Object component, IContext context) {
		ITags tags = getTags(context);
		WmUnion unionType = (WmUnion)component;
		Datatype basetype = unionType.getBase();
		if (basetype == null ) {
			if (unionType.getMemberTypes() != null) {
				tags.add(composeEndTag("xsd:union"));
			}
		} else {
			tags.add(composeEndTag("xsd:restriction"));	
		}
		tags.add(composeEndTag("xsd:simpleType"));
		return tags;
	}
}
