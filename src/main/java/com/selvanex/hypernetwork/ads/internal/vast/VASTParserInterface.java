/*
 * Single callback that receives a parsed VAST ad, or null when none was found.
 */
package com.selvanex.hypernetwork.ads.internal.vast;

import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;

public interface VASTParserInterface {
	void didParseVAST(VASTAd ad);
}
