/*
 * Declares a Principal exposing the common name, organization, unit and country of a distinguished
 * name, each as one value or as an array.
 */
package com.wm.cert;

import java.security.Principal;

/**
 * An X.500 distinguished name.
 *
 */

public interface Name extends Principal
{
    public String getCommonName();

    public String[] getCommonNames();

    public String getOrgName();

    public String[] getOrgNames();

    public String getOrgUnit();

    public String[] getOrgUnits();

    public String getCountry();

    public String[] getCountries();

    public String toString();
}
