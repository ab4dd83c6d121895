/*
 * Single-method interface whose traverseItem converts an item of type B into type A.
 */
package com.selvanex.hypernetwork.ads.internal.vast.jsonparser;

public interface VASTListToJson<A, B> {

    public A traverseItem(B item);

}
