package com.wm.broker.coder;

/**
 * Object used to store all the contents of a value
 */

abstract class ValueInformation
{
    Integer SID;

    /**
     * Nature of value: 0 normal, 1 ref, 2 null, 3 carries source time zone
     */
    int nature;

    /**
     * Atribute source time zone
     */
    Integer sourceTimeZone;

    /**
     * Atribute reference
     */
    Integer ref;

    /**
     * SID must be set before calling, since a null SID throws NullPointerException on unboxing. A
     * nature outside 0 to 3 prints nothing after its label.
     */
    @Override
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("%%%% Value Information: SID=");
        sb.append(SID.intValue());
        sb.append(", nature=");
        switch (nature)
        {
            case BrokerCoder.VALUE_NORMAL:
                sb.append("normal");
                break;
            case BrokerCoder.VALUE_MULTI_REFERENCE:
                sb.append("ref");
                break;
            case BrokerCoder.VALUE_NULL:
                sb.append("null");
                break;
            case BrokerCoder.VALUE_HAS_SOURCE_TIME_ZONE:
                sb.append("Carries sourceTimeZone");
                break;
            default:
                break;
        }
        // The time zone and ref are optional and appear only when set.
        if (sourceTimeZone != null)
        {
            sb.append(", sourceTimeZone=");
            sb.append(sourceTimeZone.intValue());
        }
        if (ref != null)
        {
            sb.append(", ref=");
            sb.append(ref.intValue());
        }
        return sb.toString();

    }
}
