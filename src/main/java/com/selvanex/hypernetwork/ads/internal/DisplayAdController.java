/*
 * Empty public class with no fields or methods.
 */
package com.selvanex.hypernetwork.ads.internal;

public class DisplayAdController {
}
