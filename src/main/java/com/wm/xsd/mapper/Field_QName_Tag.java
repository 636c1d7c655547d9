package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;
import com.wm.util.QName;
import com.wm.util.QNameComposer;

/**
 * Classifies a field name as an element, attribute, *body, *doctype or *any and, for elements and
 * attributes only, builds its QName.
 */
class Field_QName_Tag implements MapperConstants {
	//
	// what value do we use for the tag name?
	//  IS_ELEMENT => "element"
	//  IS_ATTRIBUTE => "@attributeName"
	//  IS_STARBODY => "*body"
	//  IS_STARDOCTYPE => "*doctype"
	//  IS_STARANY => "*any"
	//  
	//  QName (IS_ELEMENT, IS_ATTRIBUTE)	qNameTag	
	//
	
	private boolean _isRpc = false;
	private boolean _isStarBody = false;
	private boolean _isAttribute = false;
	private boolean _isElement = true;
	private boolean _isStarDoc = false;
	private boolean _isStarAny = false;

	private QName _qNameTag;

	
	private Field_QName_Tag() {};
	
	Field_QName_Tag( boolean isRpc, String tag, String namespaceName) 
	throws XSDMapperException {
		if (isRpc) {
			_isRpc = true; 
		}

		// *body is matched by prefix while *any and *doctype need an exact match, so "*bodyX"
		// still counts as *body.
		if ( tag.startsWith (STARBODY)) {
			// starbody
			_isStarBody = true;
			_isElement = false;
		} else if (tag.equals(STARANY)) {
			// *any
			_isElement = false;
			_isStarAny = true;
		} else if (tag.equals(STARDOCTYPE)) {
			// the field name is a *doctype
			_isStarDoc = true;
			_isElement = false;
		} else if (tag.startsWith(ATTRIBUTE_PREFIX)) {
			// it is an attribute
			tag = tag.substring(1);
			_isAttribute = true;
			_isElement = false;
		}
		// Star fields keep a null QName, so callers must test the flags before calling
		// getQNameTag.
		if (!_isStarBody && !_isStarDoc && !_isStarAny) {
			// we will only have a qName if the tag is a "normal"
			// element or attribute
			try {
				_qNameTag = QNameComposer.compose(tag, namespaceName, isRpc);
			} catch (LocalizedException e) {
				// Only the localized message is kept; the original exception is not chained.
				throw new XSDMapperException(e.getLocalizedMessage());
			}
		}
	}
	
	boolean isStarBody(){
		return _isStarBody;
	}
	
	boolean isStarDoc(){
		return _isStarDoc;
	}
	
	boolean isAttrubute(){
		return _isAttribute;
	}
	
	boolean isElement(){
		return _isElement;
	}
	
	boolean isStarAny() {
		return _isStarAny;
	}
	
	QName getQNameTag() {
		return _qNameTag;	
	}
}
