/*
 * Pairs a Session with the time it was last used, so wmSessionManager can evict idle sessions.
 * With the default expiry of 1200 seconds, isExpired turns true once more than 1,200,000 ms pass
 * without resetLastAccessedTime.
 */
package com.wm.ext.iaik;

import iaik.security.ssl.Session;

public class wmSSLSessionWrapper {
    private Session session;
    private long lastAccessedTime;

    public wmSSLSessionWrapper(Session session) {
        this.session = session;
        lastAccessedTime = System.currentTimeMillis();
    }

    public void resetLastAccessedTime() {
        lastAccessedTime = System.currentTimeMillis();
    }

    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        long expiryTime = wmSessionManager.getSessionExpiryTime() * 1000L;
        return ((currentTime - lastAccessedTime) > expiryTime);
    }

    public Session getSession() {
        return session;
    }

}
