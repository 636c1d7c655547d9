/*
 * Holds what is known about one tag while coding: its kind, its nature, the coder chosen for it, a
 * coder primitive type and, for arrays, a nested TagInformation describing the members. The fields
 * are package-private and are set directly by other classes in the package. toString turns them
 * into a single debug line and recurses into the member information.
 */
package com.wm.broker.coder;

import com.wm.util.QName;

/**
 * Object used to store all the contents of a tag 
 */

class TagInformation
{
    /**
     * Kind of tag: 0 simple, 1 complex, 2 array
     */
    int type;

    boolean isUnknownType;

    boolean isTypeReference;

    /**
     * Nature of tag: 0 normal, 1 invalid, 2 undeclared
     */
     int nature;

    /**
     * Printed by toString as its runtime class name, and only when not null.
     */
    IBrokerTypeCoder coder;
    
    /**
     * Information about the array members
     */
    TagInformation additionalInformation;

    /**
     * Printed by toString as {namespace} followed by the local name, and only when not null.
     */
    QName coderPrimitiveType;

    @Override
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("%%%% Tag Information: type=");
        // A type code outside the three constants leaves the text after type= empty, and the
        // nature switch below behaves the same way.
        switch (type)
        {
            case BrokerCoder.TYPE_SIMPLE:
                sb.append("simple");
                break;
            case BrokerCoder.TYPE_COMPLEX:
                sb.append("complex");
                break;
            case BrokerCoder.TYPE_ARRAY:
                sb.append("array");
                break;
            default: break;
        }
        // Both flags appear in the output only when true, so an absent flag means false.
        if (isUnknownType)
        {
            sb.append(", ");
            sb.append("isUnknownType=");
            sb.append(isUnknownType);
        }
        if (isTypeReference)
        {
            sb.append(", ");
            sb.append("isTypeReference=");
            sb.append(isTypeReference);
        }
        if (coderPrimitiveType != null)
        {
            sb.append(", Coder Primitive Type = ");
            sb.append('{');
            sb.append(coderPrimitiveType.getNamespace());
            sb.append("} ");
            sb.append(coderPrimitiveType.getNCName());
        }
        sb.append(", nature=");
        switch (nature)
        {
            case BrokerCoder.TAG_NORMAL:
                sb.append("normal");
                break;
            case BrokerCoder.TAG_INVALID:
                sb.append("invalid");
                break;
            case BrokerCoder.TAG_WITHOUT_DECLARATION:
                sb.append("undeclared");
                break;
            default: break;
        }
        if (coder != null)
        {
            sb.append(", ");
            sb.append("coder=");
            sb.append(coder.getClass().toString());
        }
        if (additionalInformation != null)
        {
            sb.append(", ");
            sb.append("arrayMemberInformation=[");
            sb.append(additionalInformation.toString());
            sb.append("]");
        }
        return sb.toString();
    }
}
