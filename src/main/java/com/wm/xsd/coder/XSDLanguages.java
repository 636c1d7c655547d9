/*
 * Builds, once per process, the table that maps each schema component and datatype class to the
 * coder object used to encode it, and files that table under a schema version name. bootstrap
 * fills one EncodingRegistry while holding the class lock, stores it under
 * XSDCoderFactory.VERSION_1_0, and then sets the bootstrapped flag so later calls return at once.
 * getEncodingRegistry reads from the same static map, so bootstrap must run first; before that, or
 * for any other version name, the lookup yields null.
 */
package com.wm.xsd.coder;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.lang.schema.datatype.WmBinary;
import com.wm.lang.schema.datatype.WmInt;
import com.wm.lang.schema.datatype.WmInteger;
import com.wm.lang.schema.datatype.WmList;
import com.wm.lang.schema.datatype.WmLong;
import com.wm.lang.schema.datatype.WmReal;
import com.wm.lang.schema.datatype.WmRecurringDuration;
import com.wm.lang.schema.datatype.WmTimeDuration;
import com.wm.lang.schema.datatype.WmTimePeriod;
import com.wm.lang.schema.datatype.WmUnion;
import com.wm.lang.schema.datatype.WmUriReference;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.WmAnyUri;
import com.wm.lang.schema.datatypev2.WmBase64Binary;
import com.wm.lang.schema.datatypev2.WmBoolean;
import com.wm.lang.schema.datatypev2.WmDecimal;
import com.wm.lang.schema.datatypev2.WmDouble;
import com.wm.lang.schema.datatypev2.WmFloat;
import com.wm.lang.schema.datatypev2.WmHexBinary;
import com.wm.lang.schema.datatypev2.WmNotation;
import com.wm.lang.schema.datatypev2.WmQName;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.lang.schema.datatypev2.gcType.WmDate;
import com.wm.lang.schema.datatypev2.gcType.WmDateTime;
import com.wm.lang.schema.datatypev2.gcType.WmDuration;
import com.wm.lang.schema.datatypev2.gcType.WmTime;
import com.wm.lang.schema.datatypev2.gcType.WmgDay;
import com.wm.lang.schema.datatypev2.gcType.WmgMonth;
import com.wm.lang.schema.datatypev2.gcType.WmgMonthDay;
import com.wm.lang.schema.datatypev2.gcType.WmgYear;
import com.wm.lang.schema.datatypev2.gcType.WmgYearMonth;
import com.wm.util.Name;
import com.wm.xsd.component.XSAll;
import com.wm.xsd.component.XSAny;
import com.wm.xsd.component.XSAnyAttribute;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.component.XSChoice;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.component.XSSimpleContent;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.component.XSTypeReference;
import com.wm.xsd.component.XSWildcard;
import com.wm.xsd.encoding.AllCoder;
import com.wm.xsd.encoding.AnyAttributeCoder;
import com.wm.xsd.encoding.AnyCoder;
import com.wm.xsd.encoding.AttributeCoder;
import com.wm.xsd.encoding.AttributeRefCoder;
import com.wm.xsd.encoding.ChoiceCoder;
import com.wm.xsd.encoding.ComplexTypeCoder;
import com.wm.xsd.encoding.ConstraintCoder;
import com.wm.xsd.encoding.DatatypeCoder;
import com.wm.xsd.encoding.DatatypeV2Coder;
import com.wm.xsd.encoding.DummyCoder;
import com.wm.xsd.encoding.ElementCoder;
import com.wm.xsd.encoding.ElementRefCoder;
import com.wm.xsd.encoding.ImportCoder;
import com.wm.xsd.encoding.LegacyFacetCoder;
import com.wm.xsd.encoding.SchemaCoder;
import com.wm.xsd.encoding.SequenceCoder;
import com.wm.xsd.encoding.WmListV1Coder;
import com.wm.xsd.encoding.WmListV2Coder;
import com.wm.xsd.encoding.WmUnionV1Coder;
import com.wm.xsd.encoding.WmUnionV2Coder;

import java.util.Hashtable;

/**
 * Holds only static state and static methods, and is visible only inside com.wm.xsd.coder.
 */
class XSDLanguages
{
    /**
     * Maps a schema version Name to its EncodingRegistry; the shown code puts exactly one entry
     * here, and 11 is only the initial capacity.
     */
    private final static Hashtable _encodingRegistries = new Hashtable(11);

    /**
     * Turns true only at the end of bootstrap, after the registry has been stored, so a true value
     * means the version 1.0 entry is present.
     */
    private static boolean _bootstraped = false;

    static boolean isBootstraped()
    {
        return _bootstraped;
    }

    /**
     * The first call builds and stores the registry; every later call finds the flag already set
     * inside the lock and returns without touching the map.
     */
    static void bootstrap()
    {
        // Locking on the class object makes the flag check and the build a single step, so two
        // threads calling at once produce one registry, not two.
        synchronized (XSDLanguages.class)
        {
            if (_bootstraped) return;

            // Filled locally and put into the shared map only after the registrations below have
            // run, so getEncodingRegistry never returns a half-filled registry.
            EncodingRegistry registry = new EncodingRegistry();
            try
            {
                // Each register call pairs a class with its own new coder instance; no coder
                // object is shared between two classes.
                registry.register(XSSchema.class, new SchemaCoder());
                registry.register(XSImport.class, new ImportCoder());
                registry.register(XSAny.class, new AnyCoder());
                registry.register(XSAttribute.class, new AttributeCoder());
                registry.register(XSAnyAttribute.class, new AnyAttributeCoder());
                registry.register(XSAttributeReference.class, new AttributeRefCoder());
                registry.register(XSComplexType.class, new ComplexTypeCoder());
                registry.register(XSElement.class, new ElementCoder());
                registry.register(XSElementReference.class, new ElementRefCoder());
                registry.register(XSSequence.class, new SequenceCoder());
                registry.register(XSAll.class, new AllCoder());
                registry.register(XSChoice.class, new ChoiceCoder());
                registry.register(LegacyFacet.class, new LegacyFacetCoder());
                registry.register(Constraint.class, new ConstraintCoder());
                // List and union types exist in both the datatype and datatypev2 packages, and
                // each version gets its own coder; the fully qualified names pick the datatypev2
                // classes because the imports name the older ones.
                registry.register(WmList.class, new WmListV1Coder());
                registry.register(com.wm.lang.schema.datatypev2.WmList.class, new WmListV2Coder());
                registry.register(WmUnion.class, new WmUnionV1Coder());
                registry.register(com.wm.lang.schema.datatypev2.WmUnion.class, new WmUnionV2Coder());

		// register dummy coders for these terminal
		// schema components which are useless object referrers
		registry.register(XSComplexContent.class, new DummyCoder());
		registry.register(XSElementParticle.class, new DummyCoder());
		registry.register(XSSimpleContent.class, new DummyCoder());
		registry.register(XSSimpleType.class, new DummyCoder());
		registry.register(XSTypeReference.class, new DummyCoder());
		registry.register(XSWildcard.class, new DummyCoder());
		// The base Datatype and DatatypeRef classes of both packages are covered, with the
		// datatypev2 ones written out in full because the imports take the simple names.
		registry.register(Datatype.class, new DummyCoder());
		registry.register(com.wm.lang.schema.datatypev2.Datatype.class, new DummyCoder());
		registry.register(DatatypeRef.class, new DummyCoder());
		registry.register(com.wm.lang.schema.datatypev2.DatatypeRef.class, new DummyCoder());

                // version 2 datatypes
                registry.register(WmAnyUri.class, new DatatypeV2Coder());
                // Every datatypev2 primitive and gregorian class below maps to a DatatypeV2Coder,
                // with one new instance per class.
                registry.register(WmBase64Binary.class, new DatatypeV2Coder());
                registry.register(WmBoolean.class, new DatatypeV2Coder());
                registry.register(WmDecimal.class, new DatatypeV2Coder());
                registry.register(WmDouble.class, new DatatypeV2Coder());
                registry.register(WmFloat.class, new DatatypeV2Coder());
                registry.register(WmHexBinary.class, new DatatypeV2Coder());
                registry.register(WmNotation.class, new DatatypeV2Coder());
                registry.register(WmQName.class, new DatatypeV2Coder());
                registry.register(WmString.class, new DatatypeV2Coder());
                registry.register(WmDate.class, new DatatypeV2Coder());
                registry.register(WmDateTime.class, new DatatypeV2Coder());
                registry.register(WmDuration.class, new DatatypeV2Coder());
                registry.register(WmgDay.class, new DatatypeV2Coder());
                registry.register(WmgMonth.class, new DatatypeV2Coder());
                registry.register(WmgMonthDay.class, new DatatypeV2Coder());
                registry.register(WmgYear.class, new DatatypeV2Coder());
                registry.register(WmgYearMonth.class, new DatatypeV2Coder());
                registry.register(WmTime.class, new DatatypeV2Coder());

                // legacy datatypes
                registry.register(WmBinary.class, new DatatypeCoder());
                // Legacy classes whose simple names clash with the datatypev2 imports, such as
                // WmBoolean, WmDecimal and WmString, are written with the full
                // com.wm.lang.schema.datatype package.
                registry.register(com.wm.lang.schema.datatype.WmBoolean.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmDecimal.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmDouble.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmFloat.class, new DatatypeCoder());
                registry.register(WmInt.class, new DatatypeCoder());
                registry.register(WmInteger.class, new DatatypeCoder());
                registry.register(WmLong.class, new DatatypeCoder());
                registry.register(WmReal.class, new DatatypeCoder());
                registry.register(WmRecurringDuration.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmString.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmTime.class, new DatatypeCoder());
                registry.register(WmTimeDuration.class, new DatatypeCoder());
                registry.register(WmTimePeriod.class, new DatatypeCoder());
                registry.register(WmUriReference.class, new DatatypeCoder());
                registry.register(com.wm.lang.schema.datatype.WmString.class, new DatatypeCoder());
            }
            catch (Exception ex)
            {
                // registration failures are ignored
            }

            // The catch above swallows any exception, so this line is reached even then, and the
            // registry holds only the entries registered before the throw. This is the only put
            // into the map, so VERSION_1_0 is the only key a lookup can find.
            _encodingRegistries.put(XSDCoderFactory.VERSION_1_0, registry);

            // Set last and inside the lock, so any later bootstrap call sees the registry already
            // stored.
            _bootstraped = true;
        }
    }

    /**
     * Returns null when bootstrap has not run or the version has no entry; Hashtable.get throws
     * NullPointerException for a null version.
     */
    static EncodingRegistry getEncodingRegistry(Name schemaVersion)
    {
        return (EncodingRegistry)
                _encodingRegistries.get(schemaVersion);
    }
}
