/*
 * Builds a configurator from a map of two features, then reads it back both from its IData and
 * from a saved file, and checks the same values each way. A separate test copies one feature's
 * IData into another feature.
 */
package com.wm.app.b2b.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Features kept as IData and in a file, and read back.
 */
public class FeatureConfiguratorTest {

    @Test
    public void roundTripsThroughIDataAndAFile() throws Exception {
        // Features are looked up by name in the checks; the cache feature's null description must
        // come back as null.
        Map<String, Feature> in = new LinkedHashMap<String, Feature>();
        in.put("audit", new Feature("audit", true, "keeps an audit trail"));
        in.put("cache", new Feature("cache", false, null));

        FeatureConfigurator fc = new FeatureConfigurator(in);
        Map<String, Feature> fromData = new FeatureConfigurator(fc.getIData()).getFeatures();

        // The temporary file is removed when the JVM exits.
        File f = File.createTempFile("feature", ".cnf");
        f.deleteOnExit();
        fc.save(f);
        FeatureConfigurator fromFile = new FeatureConfigurator();
        fromFile.load(f);

        for (Map<String, Feature> out : java.util.Arrays.asList(fromData, fromFile.getFeatures())) {
            assertEquals(2, out.size());
            assertTrue(out.get("audit").isEnabled());
            assertEquals("keeps an audit trail", out.get("audit").getDescr());
            assertFalse(out.get("cache").isEnabled());
            assertNull(out.get("cache").getDescr());
        }
    }

    @Test
    public void featureDataNamesItsValues() {
        Feature feature = new Feature("audit", true, "on");
        Feature back = new Feature("x", false, null);
        // setIData replaces all three values of back, including its name.
        back.setIData(feature.getIData());
        assertEquals("audit", back.getName());
        assertTrue(back.isEnabled());
        assertEquals("on", back.getDescr());
    }
}
