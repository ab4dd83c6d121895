/*
 * Single-method interface mapping one item of type B to type A.
 */
package com.selvanex.hypernetwork.ads.internal.vast.jsonparser;

public interface VASTJsonToList<A, B> {

    public A traverseItem(B item);

}
