package com.wm.app.b2b.client.lic;

/**
 * The client's licence terms. A partner licence binds a client to the one server named by
 * watt.server.partner (Context checks this on connect). This tree carries no licence key that
 * would lift the binding, so every client counts as a partner client.
 */
public final class ClientKeyInfo
{
    private ClientKeyInfo() {
    }

    /**
     * @return true: the client may connect only to its partner server
     */
    public static boolean isPartner() {
        // This is a constant, so every client connection is checked against watt.server.partner.
        return true;
    }
}
