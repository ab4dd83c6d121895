/*
 * Turns a VAST tag URL or inline XML into one VASTAd and delivers it, or null, through a
 * VASTParserInterface callback. A URL is fetched with a GET, and its body is parsed as XML. The
 * first Ad element yields an ad with its error and impression URLs, the linear data of its first
 * Creative and its first Companion. A Wrapper ad follows its VASTAdTagURI through the same path
 * and merges the result into itself, so chained wrappers resolve recursively. For a URL the
 * callback comes from the network response, and parse failures end in a null result instead of an
 * exception.
 */
package com.selvanex.hypernetwork.ads.internal.vast;

import android.content.Context;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.util.Util;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAd;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTAdType;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTCompanion;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTCreative;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTCreativeType;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTMediaFile;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTStaticResource;
import com.selvanex.hypernetwork.ads.internal.vast.ad.VASTTracking;
import com.selvanex.hypernetwork.ads.internal.vast.jsonparser.VASTJsonParser;
import com.selvanex.hypernetwork.ads.internal.vast.network.request.VASTNetwork;
import com.selvanex.hypernetwork.ads.internal.vast.network.request.VASTNetworkInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class VASTParser {

	/**
	 * Wraps the caller's listener so that only ads with a creative and a playable media URL get
	 * through, each marked as not on disk; anything else becomes null.
	 */
	public void parseVASTAds(final Context context, String vastUrlOrXml, final VASTParserInterface listener) {
		HADLog.d("Enter in parseVASTAds");
		parseVASTSource(context, vastUrlOrXml, new VASTParserInterface() {
			@Override
			public void didParseVAST(VASTAd ad) {
				if (ad == null || ad.creative == null || ad.creative.details.media.playableMediaUrl == null){
					listener.didParseVAST(null);
				}else {
					HADLog.d("Ad playableMediaUrl=" + ad.creative.details.media.playableMediaUrl);
					ad.creative.details.media.isOnDisk = false;
					listener.didParseVAST(ad);
				}
			}
		});
	}
	
	/**
	 * Dispatches on the trimmed prefix: "http", which also covers https, is fetched and its body
	 * parsed, while "<" is parsed as it stands.
	 */
	private void parseVASTSource(final Context context, final String source, final VASTParserInterface listener) {
		// A source that is neither a URL nor XML is reported as no ad.
		if (source.trim().startsWith("http")) {
			
			HADLog.d("Enter in parseVAST with url="+source);
			JSONObject headers = VASTJsonParser.newObject(
				"Content-Type", "application/json",
				"User-Agent", Util.getDefaultUserAgentString(context)
			);
			
			VASTNetwork network = new VASTNetwork();
			// Sends a GET with no query parameters; a failed response reports a null ad.
			network.sendGET(context, source, new JSONObject(), headers, new VASTNetworkInterface() {

				@Override
				public void response(int statusCode, String body, boolean success) {
					if (success) {
						parseVASTXML(context, body, listener);
					} else {
						listener.didParseVAST(null);
					}
				}
			});

		} else if (source.trim().startsWith("<")) {
			parseVASTXML(context, source, listener);
		} else {
			listener.didParseVAST(null);
		}
	}
	
	/**
	 * With no VAST root or no Ad element the result is null; only the first Ad found is parsed.
	 */
	private void parseVASTXML(Context context, String xml, final VASTParserInterface listener) {
		try {
			Document vastDocument = VASTXML.parseXML(xml);
			Element root = (Element) vastDocument.getElementsByTagName("VAST").item(0);
			if (root == null) {
				HADLog.d("root XML element is null");
				listener.didParseVAST(null);
				return;
			}
			
			if (!VASTXML.checkSiblingsAndChildrenOf(root, "Ad")){
				HADLog.d("Cannot find element AD");
				listener.didParseVAST(null);
				return;
			}
			
			Element adXML = VASTXML.findFirstInstanceInSiblingsAndChildrenOf(root, "Ad");
			final VASTAd ad = parseAdXML(adXML);
			// An Ad that is neither InLine nor Wrapper is reported as no ad.
			if (ad.vastType == VASTAdType.InLine){
				HADLog.d("VAST is InLine. Complete parsing");
				listener.didParseVAST(ad);
			}else if (ad.vastType == VASTAdType.Wrapper){
				HADLog.d("VAST is wrapped. Recursion to "+ad.vastRedirect);
				// A failed redirect still reports the wrapper ad itself; a successful one is
				// merged into it with sumAd first.
				parseVASTSource(context, ad.vastRedirect, new VASTParserInterface() {
					
					@Override
					public void didParseVAST(VASTAd otherAd) {
						if (otherAd != null)
							ad.sumAd(otherAd);
						listener.didParseVAST(ad);
					}
				});
			} else {
				listener.didParseVAST(null);
			}
		} catch (ParserConfigurationException  | SAXException | IOException | NullPointerException e) {
			e.printStackTrace();
			HADLog.d(e.getMessage());
			listener.didParseVAST(null);
		}
	}
	
	/**
	 * The type starts as Invalid and becomes InLine or Wrapper when such a descendant exists; if
	 * both are found, Wrapper wins because it is assigned last.
	 */
	public VASTAd parseAdXML(Element adXML) {
		final VASTAd ad = new VASTAd();
		
		ad.id = adXML.getAttribute("id");
		ad.sequence = adXML.getAttribute("sequence");
		ad.vastType = VASTAdType.Invalid;
		boolean isInline = VASTXML.checkSiblingsAndChildrenOf(adXML, "InLine");
		boolean isWrapped = VASTXML.checkSiblingsAndChildrenOf(adXML, "Wrapper");
		
		if (isInline) {ad.vastType = VASTAdType.InLine;}
		if (isWrapped) {ad.vastType = VASTAdType.Wrapper;}
		
		// These are the URLs VASTManager pings when playback reports an error.
		ad.errors = new ArrayList<String>();
		Element adTagUriXML = VASTXML.findFirstInstanceInSiblingsAndChildrenOf(adXML, "VASTAdTagURI");
		if (adTagUriXML != null) {
			ad.vastRedirect = adTagUriXML.getTextContent();
		}
			
		VASTXML.searchSiblingsAndChildrenOf(adXML, "Error", new VASTXML.SAXMLIterator() {
			@Override
			public void foundElement(Element element) {
				String errCall = element.getTextContent();
				ad.errors.add(errCall);
			}
		});
		
		ad.isImpressionSent = false;
		VASTXML.searchSiblingsAndChildrenOf(adXML, "Impression", new VASTXML.SAXMLIterator() {
			@Override
			public void foundElement(Element element) {
				HADLog.d("Impression add="+element.getTextContent());
				ad.impressions.add(element.getTextContent());
			}
		});


		VASTXML.searchSiblingsAndChildrenOf(adXML, "SelvaNexCtaText", new VASTXML.SAXMLIterator() {
			@Override
			public void foundElement(Element element) {
				ad.hyperadxctatext.add(element.getTextContent());
			}
		});

		// Only the first Creative and the first Companion are read; a creative without a Linear
		// child comes back null, which parseVASTAds turns into a null result.
		Element creativeXML = VASTXML.findFirstInstanceInSiblingsAndChildrenOf(adXML, "Creative");
		ad.creative = parseCreativeXML(creativeXML);

		Element companionXML = VASTXML.findFirstInstanceInSiblingsAndChildrenOf(adXML, "Companion");
		if (companionXML !=null) ad.companion = parseCompanionXML(companionXML);
		
		return ad;
	}
	
	/**
	 * Returns null unless the element contains Linear. The search callbacks overwrite
	 * single-valued fields, so for skipoffset, Duration and ClickThrough the last match found
	 * wins.
	 */
	public VASTCreative parseCreativeXML(Element creativeXML) {
		VASTCreative creative = null;

		if (VASTXML.checkSiblingsAndChildrenOf(creativeXML, "Linear")) {
			creative = new VASTCreative();

			final VASTCreative currentCreative = creative;

			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "Linear", new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					// A Linear without skipoffset yields text that fails to parse, which leaves
					// skipOffsetInSeconds unset.
					currentCreative.skipOffset = element.getAttribute("skipoffset");
					try {
						currentCreative.skipOffsetInSeconds = parseDurationToSeconds(currentCreative.skipOffset);
					} catch (ParseException e){
						HADLog.d("skipoffset is not set");
					}
				}
			});

			creative.type = VASTCreativeType.Linear;

			creative.sequence = creativeXML.getAttribute("sequence");
			creative.mediaFiles = new ArrayList<VASTMediaFile>();
			creative.events = new ArrayList<VASTTracking>();
			creative.clickUrl = "";
			
			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "Duration", new VASTXML.SAXMLIterator() {
				
				@Override
				public void foundElement(Element element) {
					currentCreative.details.duration = element.getTextContent();
					try {
						currentCreative.durationInSeconds = parseDurationToSeconds(currentCreative.details.duration);
					} catch (ParseException e) {
						HADLog.d("Duration is not set");
					}
				}
			});

			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "ClickThrough",new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					String clickThroughText = element.getTextContent();
					// Undoes only these three escapes by plain text replacement, e.g.
					// "a%3Ab%2Fc&amp;d" becomes "a:b/c&d"; other percent escapes stay.
					String parsedClickUrl = clickThroughText.replace("&amp;", "&").replace("%3A",":").replace("%2F","/");
					currentCreative.clickUrl = parsedClickUrl;
				}
			});
			
			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "ClickTracking", new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					VASTTracking tracking = new VASTTracking();
					// Click trackers go into the same events list under the fixed name
					// ClickTracking, so the event-name lookup can fire them.
					tracking.event = "ClickTracking";
					tracking.url = element.getTextContent();
					currentCreative.events.add(tracking);
				}
			});
			
			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "Tracking", new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					VASTTracking tracking = new VASTTracking();
					tracking.event = element.getAttribute("event");
					tracking.url = element.getTextContent();
					currentCreative.events.add(tracking);
				}
			});
			
			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "MediaFile", new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					VASTMediaFile mediaFile = new VASTMediaFile();
					mediaFile.width = element.getAttribute("width");
					mediaFile.height = element.getAttribute("height");
					mediaFile.type = element.getAttribute("type");
					mediaFile.url = element.getTextContent().trim();
					// only mp4 media files are kept
					if (mediaFile.type.contains("mp4") || mediaFile.type.contains(".mp4")){
						currentCreative.mediaFiles.add(mediaFile);
					}
				}
			});
			
			// The first mp4 kept becomes the playable URL; with none, playableMediaUrl is not
			// assigned here.
			if (currentCreative.mediaFiles.size() > 0) {
				currentCreative.details.media.playableMediaUrl = currentCreative.mediaFiles.get(0).url;
				if (currentCreative.details.media.playableMediaUrl != null) {
				}
			}

			VASTXML.searchSiblingsAndChildrenOf(creativeXML, "StaticResource",new VASTXML.SAXMLIterator() {
				@Override
				public void foundElement(Element element) {
					VASTStaticResource resource = new VASTStaticResource();
					resource.type = element.getAttribute("creativeType");
					resource.url = element.getTextContent().trim();

					// Static resources are kept only when creativeType mentions jpeg or png.
					if (resource.type.contains("jpeg") || resource.type.contains("png")  ){
						currentCreative.staticResources.add(resource);
					}
				}
			});
		}

		return creative;
	}

	/**
	 * Builds the companion from its click-through and an image static resource. A resource is
	 * accepted when creativeType mentions jpeg or png, or its URL contains .jpeg, .jpg or .png,
	 * and a later match replaces an earlier one.
	 */
	private VASTCompanion parseCompanionXML(Element companionXML) {
		final VASTCompanion companion = new VASTCompanion();

		VASTXML.searchSiblingsAndChildrenOf(companionXML, "CompanionClickThrough",new VASTXML.SAXMLIterator() {
			@Override
			public void foundElement(Element element) {
				String clickThroughText = element.getTextContent();
				String parsedClickUrl = clickThroughText.trim();
				companion.CompanionClickThrough = parsedClickUrl;
			}

		});

		VASTXML.searchSiblingsAndChildrenOf(companionXML, "StaticResource",new VASTXML.SAXMLIterator() {
			@Override
			public void foundElement(Element element) {
				VASTStaticResource resource = new VASTStaticResource();
				resource.type = element.getAttribute("creativeType");
				resource.url = element.getTextContent().trim();

				if (resource.type.contains("jpeg") || resource.type.contains("png") || resource.url.contains(".jpeg") || resource.url.contains(".jpg") || resource.url.contains(".png")  ){
					companion.vastStaticResource = resource;
				}

			}

		});

		return companion;
	}

	/**
	 * Parses HH:mm:ss as a UTC time on the epoch day, so "00:01:05" gives 65000 ms, i.e. 65.
	 * Parsing starts at the beginning and may leave trailing text such as ".500" unread. Null
	 * input returns null.
	 */
	private Long parseDurationToSeconds(String duration) throws ParseException {
			if (duration == null) {
				return null;
			}

			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = df.parse(duration);
			return d.getTime() / 1000;
	}
	
}
