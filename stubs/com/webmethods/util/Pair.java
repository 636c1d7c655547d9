/*
 * Stand-in for com.webmethods.util.Pair, a class of the maker's common library that can't be
 * had: an immutable pair of two values, with the members the project calls.
 */
package com.webmethods.util;

public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
