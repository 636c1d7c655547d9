/*
 * Starts one server for the class and invokes the math services with JSON text bodies. JSONClient
 * takes the folder and service name, while ILiveJSONClient is pointed at an /invoke/folder/service
 * URI.
 */
package com.wm.app.b2b.client;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * Invoking services with JSON bodies through JSONClient and ILiveJSONClient.
 */
public class JSONClientTest {

    static StandInServer server;
    static String address;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("dev", "secret");
        server.start(0);
        address = "127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void invokeWithJson() throws Exception {
        JSONClient client = new JSONClient();
        client.connect(address, "dev", "secret");
        try {
            String out = client.invoke("pub.math", "addInts", "{\"num1\":\"40\",\"num2\":\"2\"}");
            // Spaces are stripped before the check, so the assertion does not depend on how the
            // reply is spaced.
            assertTrue(out, out.replace(" ", "").contains("\"value\":\"42\""));
        } finally {
            client.disconnect();
        }
    }

    @Test
    public void invokeByUri() throws Exception {
        ILiveJSONClient client = new ILiveJSONClient();
        client.connect(address, "dev", "secret");
        try {
            // The URI names the service, so invoke takes only the JSON body; 84 / 2 gives "42".
            client.setUri("/invoke/pub.math/divideInts");
            String out = client.invoke("{\"num1\":\"84\",\"num2\":\"2\"}");
            assertTrue(out, out.replace(" ", "").contains("\"value\":\"42\""));
        } finally {
            client.disconnect();
        }
    }
}
