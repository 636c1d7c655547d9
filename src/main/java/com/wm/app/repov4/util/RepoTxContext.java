/*
 * Interface for a transaction context that wraps an object and compares with another context.
 */
package com.wm.app.repov4.util;

public abstract interface RepoTxContext {
    public abstract boolean equals(RepoTxContext context);

    public abstract Object getObject();

    public abstract String toString();
}
