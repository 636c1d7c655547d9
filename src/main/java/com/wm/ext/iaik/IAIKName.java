/*
 * Exposes an IAIK ASN.1 Name through the Name interface. It gives the full name, and the common
 * name, organization, organizational unit and country attributes. Each singular getter returns one
 * value through getRDN, and each plural getter returns all values of that attribute through
 * getRDNs.
 */
package com.wm.ext.iaik;

import com.wm.cert.Name;

import iaik.asn1.ObjectID;

/**
 * Pragmatic implementation of the name interface for iaik
 */
public class IAIKName  implements Name
{
    protected iaik.asn1.structures.Name gName = null;

    /**
     * Leaves gName null, so every getter throws NullPointerException unless gName is set later; it
     * is protected, so only subclasses or classes in this package can set it.
     */
    public IAIKName () {}

    public IAIKName(iaik.asn1.structures.Name _name) {
        gName = _name;
    }

    public String getName() {
        return gName.getName();
    }
    public String getCommonName() {
        return gName.getRDN(ObjectID.commonName);
    }
    public String[] getCommonNames() {
        return gName.getRDNs(ObjectID.commonName);
    }
    public String getOrgName() {
        return gName.getRDN(ObjectID.organization);
    }
    public String[] getOrgNames() {
        return gName.getRDNs(ObjectID.organization);
    }
    public String getOrgUnit() {
        return gName.getRDN(ObjectID.organizationalUnit);
    }
    public String[] getOrgUnits() {
        return gName.getRDNs(ObjectID.organizationalUnit);
    }
    public String getCountry() {
        return gName.getRDN(ObjectID.country);
    }
    public String[] getCountries() {
        return gName.getRDNs(ObjectID.country);
    }

    public String toString() {
        return gName.toString();
    }
}
