/*
 * Turns an ad server response into an AdResult, either from VAST XML or from a JSON document.
 * parseMarkup checks how the trimmed text starts. For VAST it walks Ad, Wrapper and InLine
 * elements with an XmlPullParser and a VastProcessor. A Wrapper with a tag URI queues a child
 * AdRequest3, and the first collected WrapperAd becomes the AdData. Otherwise it selects the JSON
 * section for the slot type and falls back to mediation, then parses the first banner or turns an
 * additionalData banner into a child request. mraidJs is written by the JSON path and read by both
 * parseMarkup and createAd.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import actions.ActionEvent;
import ads.AdAdditionalDataParser;
import ads.AdData;
import ads.AdEntry;
import ads.AdError;
import ads.AdErrorCode;
import ads.AdEvent;
import ads.AdItem;
import ads.AdParser;
import ads.AdRequest2;
import ads.AdRequest3;
import ads.AdResult;
import ads.AdSlot2;
import ads.AdSource;
import ads.OmSessionParser;
import ads.ParseType;
import ads.ServiceStatistic;
import ads.StaticAd;
import ads.TrackingEntry;
import ads.VastProcessor;
import ads.VideoAd;
import ads.WrapperAd;
import app.bridge.CallbackDelegate;
import logging.Log2;
import mediation.MediationAd;
import om.OmSession;
import util.Pair;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses markup for a slot and also serves as the MarkupListener handed to MediationParser, so
 * mediation parsing can reach this instance.
 */
public final class MarkupAdParser extends BaseAdParser implements MediationParser.MarkupListener {

    /**
     * MRAID script text taken from the last JSON root parsed by parseMarkup; it is an empty string
     * when that root had no "mraid.js" key. createAd passes whatever value is current to AdParser,
     * so its result depends on earlier parseMarkup calls on the same instance.
     */
    public String mraidJs;

    /**
     * Parses one JSON banner into an AdResult; returns null and records NO_AD on the callback when
     * AdParser yields no item.
     */
    @Override
    public final AdEvent createAd(JSONObject json, AdRequest3 request, AdSlot2 slot, CallbackDelegate callback, Context context) {
        AdItem adItem = new AdParser(request, slot, context).parse(json, mraidJs, callback);
        if (adItem == null) {
            callback.setIfAbsent(AdErrorCode.NO_AD);
            return null;
        }
        AdResult adResult = new AdResult();
        adResult.ad = adItem;
        return adResult;
    }

    /**
     * Returns the incoming adEvent, or a new AdResult, filled from the markup. Errors are recorded
     * on the callback instead of thrown, so callers must check both the result and the callback.
     * promoStatIDArrayList and listener are used only by the JSON path.
     */
    @Override
    public final AdEvent parseMarkup(String str, AdRequest3 request, AdEvent adEvent, AdSlot2 slot, AdRequestContext.ParseListener listener, AdRequestContext context, ArrayList promoStatIDArrayList, CallbackDelegate callback, Context context2) {
        // adEvent must be null or an AdResult, otherwise this cast throws; a null value is
        // replaced later only on paths that produce content.
        AdResult basicResult = (AdResult) adEvent;
        String strTrim = str.trim();
        // The trimmed text is used only for this test; the XML reader below receives the untrimmed
        // str.
        if (strTrim.startsWith("<VAST") || strTrim.startsWith("<?xml")) {
            VastProcessor processor = new VastProcessor(slot, request);
            // Alias to the processor's wrapper list; it is read after the labeled block to decide
            // whether any VAST ad was found.
            ArrayList wrapperAds = processor.wrappers;
            XmlPullParser parser = Xml.newPullParser();
            // Leaving this block early, on a setup failure, jumps to the wrapperAds check, which
            // then reports NO_VAST_AD.
            parse:
            {
                try {
                    // With namespace processing off, getName returns element names exactly as
                    // written, prefix included, so the literal name comparisons below depend on
                    // this setting.
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                    parser.setInput(new StringReader(str));
                } catch (Throwable th) {
                    com.google.android.spw.fc.hssf.formula.a_2.q(th, new StringBuilder("VastParser: Unable to parse VAST - "), null);
                    break parse;
                }
                AdRequest3 request3 = processor.request;
                // Inherited parent requests are copied into the processor's own list; that list
                // later becomes the parentRequests of any child request created for a Wrapper.
                ArrayList arrayListList = request3.parentRequests != null ? new ArrayList(request3.parentRequests) : null;
                ArrayList arrayList = processor.parentRequests;
                if (arrayListList != null) {
                    arrayList.addAll(arrayListList);
                }
                // Entries inherited from the request are appended to processor.entries, which a
                // child request reuses and which InLine parsing copies into each WrapperAd.
                ArrayList arrayList2 = request3.entries;
                ArrayList arrayList3 = processor.entries;
                if (arrayList2 != null) {
                    arrayList3.addAll(arrayList2);
                }
                // The value 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; the loop also
                // stops when the helper returns Integer.MIN_VALUE.
                for (int typeEventType = VastProcessor.eventType(parser); typeEventType != 1 && typeEventType != Integer.MIN_VALUE; typeEventType = VastProcessor.nextEventType(parser)) {
                    // The root name is matched ignoring case, while all nested element names are
                    // matched case-sensitively.
                    if (typeEventType == 2 && "VAST".equalsIgnoreCase(parser.getName())) {
                        // Iterates the children of VAST for as long as the helper reports a start
                        // tag; children other than Ad are passed over without being read.
                        while (VastProcessor.nextChild(parser) == 2) {
                            if (VastProcessor.eventType(parser) != 2 || !"Ad".equals(parser.getName())) {
                                continue;
                            }
                            // Within one Ad, each child is handled as Wrapper, InLine or skipped;
                            // several Ad elements are processed in document order against the same
                            // processor.
                            while (VastProcessor.nextChild(parser) == 2) {
                                if (VastProcessor.eventType(parser) != 2) {
                                    continue;
                                }
                                String name = parser.getName();
                                boolean zEquals = "Wrapper".equals(name);
                                // These processor lists collect state across the whole document,
                                // so a child request or WrapperAd receives everything gathered up
                                // to this point.
                                ArrayList arrayList4 = processor.trackingEntries;
                                ArrayList arrayListList2 = processor.trackerList;
                                AdRequest2 adRequest2 = request3.events;
                                // Marks the processor as wrapped, reads the Wrapper's children,
                                // and then queues a follow-up request for the tag URI, or logs why
                                // none was created.
                                if (zEquals) {
                                    processor.wrapped = true;
                                    Log2.log(null, "VastParser: VAST file contains wrapped ad information");
                                    // Redirect depth check: a request at count 4 may still create
                                    // a child at count 5, but a request already at 5 skips the
                                    // whole Wrapper element.
                                    int iIntValue = request3.redirectCount;
                                    if (iIntValue < 5) {
                                        // Holds the VASTAdTagURI text; if there are several such
                                        // elements, the last one read wins.
                                        String strTrim2 = null;
                                        while (VastProcessor.nextChild(parser) == 2) {
                                            if (VastProcessor.eventType(parser) == 2) {
                                                String name2 = parser.getName();
                                                if ("Impression".equals(name2)) {
                                                    processor.parseImpression(parser);
                                                } else if ("Creatives".equals(name2)) {
                                                    processor.parseCreatives(parser);
                                                } else if ("Extensions".equals(name2)) {
                                                    processor.parseExtensions(parser);
                                                } else if ("VASTAdTagURI".equals(name2)) {
                                                    strTrim2 = VastProcessor.readText(parser);
                                                } else if ("AdVerifications".equals(name2)) {
                                                    processor.parseVerifications(parser);
                                                } else {
                                                    VastProcessor.skipElement(parser);
                                                }
                                            }
                                        }
                                        // Without a tag URI there is nothing to follow, so the
                                        // tracking data parsed from this Wrapper stays only in the
                                        // processor lists.
                                        if (strTrim2 != null) {
                                            // Follow the wrapper with a child request that inherits this request's settings
                                            String str2 = request3.sourceName;
                                            // The child starts at redirectCount + 1 so that each
                                            // hop moves toward the limit of 5.
                                            processor.currentRequest = new AdRequest3(strTrim2, null);
                                            int i = iIntValue + 1;
                                            processor.currentRequest.redirectCount = i;
                                            // The child shares the processor's parentRequests and
                                            // entries list objects by reference instead of
                                            // receiving copies.
                                            processor.currentRequest.parentRequests = arrayList;
                                            processor.currentRequest.omSession = processor.omSession;
                                            // An empty source name on the current request falls
                                            // back to the processor's default source.
                                            if (TextUtils.isEmpty(str2)) {
                                                str2 = processor.fallbackSource;
                                            }
                                            processor.currentRequest.sourceName = str2;
                                            processor.currentRequest.entries = arrayList3;
                                            // Player and click settings are copied unchanged, so
                                            // the child behaves as the parent was configured.
                                            processor.currentRequest.allowClose = request3.allowClose;
                                            processor.currentRequest.hasPause = request3.hasPause;
                                            processor.currentRequest.allowSeek = request3.allowSeek;
                                            processor.currentRequest.allowSkip = request3.allowSkip;
                                            processor.currentRequest.allowTrackChange = request3.allowTrackChange;
                                            processor.currentRequest.directLink = request3.directLink;
                                            processor.currentRequest.openInBrowser = request3.openInBrowser;
                                            processor.currentRequest.allowCloseDelay = request3.allowCloseDelay;
                                            processor.currentRequest.allowReplay = request3.allowReplay;
                                            processor.currentRequest.adChoices = request3.adChoices;
                                            processor.currentRequest.advertisingLabel = request3.advertisingLabel;
                                            // The child's events receive the processor's trackers
                                            // and tracking entries, then the parent request's
                                            // events are merged with weight -1.0f.
                                            AdRequest2 adRequest2_2 = processor.currentRequest.events;
                                            adRequest2_2.addTrackers(arrayListList2);
                                            adRequest2_2.trackers.addAll(arrayList4);
                                            adRequest2_2.merge(adRequest2, -1.0f);
                                            // The child is only queued on request3.childRequests;
                                            // this method never sends it.
                                            request3.childRequests.add(processor.currentRequest);
                                        } else {
                                            Log2.log(null, "VastParser: Got VAST wrapper, but no vastAdTagUri");
                                        }
                                    } else {
                                        // Beyond the redirect limit the entire Wrapper subtree is
                                        // skipped, including its impressions and creatives.
                                        Log2.log(null, "VastParser: Got VAST wrapper, but max redirects limit exceeded");
                                        VastProcessor.skipElement(parser);
                                    }
                                    // Moves on to the next child of the same Ad.
                                    continue;
                                }
                                // Reads the InLine children into the processor, then completes
                                // every WrapperAd collected so far with the request's events,
                                // source and trackers.
                                if ("InLine".equals(name)) {
                                    processor.wrapped = false;
                                    Log2.log(null, "VastParser: VAST file contains inline ad information.");
                                    while (VastProcessor.nextChild(parser) == 2) {
                                        if (VastProcessor.eventType(parser) != 2) {
                                            continue;
                                        }
                                        String name3 = parser.getName();
                                        if ("Impression".equals(name3)) {
                                            processor.parseImpression(parser);
                                        } else if ("Creatives".equals(name3)) {
                                            processor.parseCreatives(parser);
                                        } else if ("Extensions".equals(name3)) {
                                            processor.parseExtensions(parser);
                                        } else if ("AdVerifications".equals(name3)) {
                                            processor.parseVerifications(parser);
                                        } else {
                                            VastProcessor.skipElement(parser);
                                        }
                                    }
                                    // Each WrapperAd merges the request's events using its own
                                    // mergeWeight and receives every processor tracking entry and
                                    // AdEntry.
                                    for (int i2 = 0; i2 < wrapperAds.size(); i2++) {
                                        WrapperAd wrapperAd = (WrapperAd) wrapperAds.get(i2);
                                        AdRequest2 adRequest2_3 = wrapperAd.events;
                                        adRequest2_3.merge(adRequest2, wrapperAd.mergeWeight);
                                        String str3 = request3.sourceName;
                                        if (TextUtils.isEmpty(str3)) {
                                            str3 = processor.fallbackSource;
                                        }
                                        wrapperAd.sourceName = str3;
                                        for (int j = 0; j < arrayList4.size(); j++) {
                                            TrackingEntry next = (TrackingEntry) arrayList4.get(j);
                                            // Tracking entries are re-registered per WrapperAd
                                            // through the processor rather than copied, so each
                                            // wrapper gets its own records.
                                            processor.addTrackingEntry(next.trackingUrl, next.eventName, wrapperAd);
                                        }
                                        adRequest2_3.addTrackers(arrayListList2);
                                        for (int j = 0; j < arrayList3.size(); j++) {
                                            wrapperAd.adEntries.add((AdEntry) arrayList3.get(j));
                                        }
                                        // Only the first WrapperAd receives the parent-request
                                        // trackers, so they are not reported more than once.
                                        if (i2 == 0) {
                                            adRequest2_3.addTrackers(arrayList);
                                        }
                                        wrapperAd.omSession = processor.omSession;
                                    }
                                    continue;
                                }
                                // Ad children other than Wrapper and InLine are skipped with their
                                // whole subtree.
                                VastProcessor.skipElement(parser);
                            }
                        }
                    }
                }
            }
            // Builds a result only when parsing produced at least one WrapperAd; otherwise control
            // falls through to NO_VAST_AD.
            if (!wrapperAds.isEmpty()) {
                if (basicResult == null) {
                    basicResult = new AdResult();
                }
                AdResult adResult = basicResult;
                // Only the first WrapperAd is turned into AdData; any others stay in
                // processor.wrappers.
                WrapperAd wrapperAd2 = (WrapperAd) wrapperAds.get(0);
                AdData adData = new AdData();
                adData.id = wrapperAd2.getId();
                adData.wrapper = wrapperAd2;
                adData.type = 1;
                adData.extra = wrapperAd2.extra;
                adData.creativeId = wrapperAd2.getCreativeId();
                // adChoices comes only from the request, so it is null unless the request carried
                // one.
                adData.adChoices = request.adChoices;
                // Request-level settings override the wrapper only when they are set (non-null).
                if (request.allowClose != null) {
                    wrapperAd2.allowClose = request.allowClose;
                }
                if (request.hasPause != null) {
                    wrapperAd2.hasPause = request.hasPause;
                }
                if (request.allowReplay != null) {
                    wrapperAd2.allowReplay = request.allowReplay;
                }
                if (request.directLink != null) {
                    adData.directLink = request.directLink;
                }
                if (request.openInBrowser != null) {
                    adData.openInBrowser = request.openInBrowser;
                }
                // A negative delay means unset: -1 keeps the wrapper's value, while 0 overrides
                // it.
                float f = request.allowCloseDelay;
                if (f >= 0.0f) {
                    wrapperAd2.allowCloseDelay = f;
                }
                // Click and ctaClick trackers from the wrapper are copied onto the AdData events;
                // getEvent returns a Pair whose first element is the tracker list.
                AdRequest2 adRequest2_4 = wrapperAd2.events;
                Pair clickPair = adRequest2_4.getEvent("click");
                AdRequest2 adDataEvents = adData.events;
                adDataEvents.addTrackers((ArrayList) clickPair.first);
                adDataEvents.addTrackers((ArrayList) adRequest2_4.getEvent("ctaClick").first);
                adResult.ad = adData;
                if (adData.omSession == null) {
                    adData.omSession = wrapperAd2.omSession;
                }
                // Loops over a copy of the wrapper's entries, so the loop body cannot alter the
                // list it is walking.
                ArrayList adEntries = new ArrayList<>(wrapperAd2.adEntries);
                // The first entry that yields a video or static item becomes the ad's item
                for (int i = 0; i < adEntries.size(); i++) {
                    AdEntry adEntry = (AdEntry) adEntries.get(i);
                    String str4 = adEntry.videoUrl;
                    AdRequest2 adRequest2_5 = adEntry.events;
                    AdItem item;
                    if (str4 != null) {
                        VideoAd videoAd = new VideoAd();
                        item = videoAd;
                        item.enabled = adEntry.enabled;
                        videoAd.videoUrl = adEntry.videoUrl;
                        item.events.merge(adRequest2_5, 0.0f);
                        item.extra = adEntry.extra;
                    } else if (adEntry.staticUrl != null) {
                        StaticAd staticAd = new StaticAd();
                        item = staticAd;
                        item.enabled = adEntry.enabled;
                        String str5 = adEntry.staticUrl;
                        if (str5 != null) {
                            // A static item is given one action built from the entry's event type,
                            // event parameter and URL.
                            staticAd.actions.add(ActionEvent.create(adEntry.eventType, adEntry.eventParam, str5));
                            item.events.merge(adRequest2_5, 0.0f);
                            item.extra = adEntry.extra;
                        }
                    } else {
                        item = null;
                    }
                    if (item != null) {
                        adData.item = item;
                        return adResult;
                    }
                }
                // When no entry yields an item, the result is still returned, but adData.item
                // stays unset.
                return adResult;
            }
            // Reached when the VAST parse produced no wrappers; basicResult may still be null
            // here.
            callback.setIfAbsent(AdErrorCode.NO_VAST_AD);
            return basicResult;
        }
        // Non-VAST text is parsed as JSON; on failure PARSE_ERROR is recorded and the incoming
        // result, possibly null, is returned.
        JSONObject objParseRoot = BaseAdParser.parseRoot(str, listener, context, promoStatIDArrayList, callback, ParseType.MARKUP);
        if (objParseRoot == null) {
            callback.setIfAbsent(AdErrorCode.PARSE_ERROR);
            return basicResult;
        }
        if (basicResult == null) {
            basicResult = new AdResult();
        }
        // Overwritten on every JSON parse, so a root without "mraid.js" resets the field to an
        // empty string.
        this.mraidJs = objParseRoot.optString("mraid.js");
        String str6 = slot.type;
        JSONObject objectOptJSONObject;
        // Fullscreen and rewarded slots accept either section, with "fullscreen" tried first;
        // other slots use their type as the key.
        if (!"fullscreen".equals(str6) && !"rewarded".equals(str6)) {
            objectOptJSONObject = objParseRoot.optJSONObject(str6);
        } else {
            objectOptJSONObject = objParseRoot.optJSONObject("fullscreen");
            if (objectOptJSONObject == null) {
                objectOptJSONObject = objParseRoot.optJSONObject("rewarded");
            }
        }
        // When there is no section for the slot, mediation is parsed if the slot allows it.
        // NO_MEDIATION_AD is then recorded whether or not a mediation ad was attached.
        if (objectOptJSONObject == null) {
            if (slot.mediationEnabled) {
                JSONObject jSONObjectOptJSONObject = objParseRoot.optJSONObject("mediation");
                if (jSONObjectOptJSONObject != null) {
                    MediationAd mediationAd = new MediationParser(this, request, slot, context2).parse(jSONObjectOptJSONObject, callback);
                    if (mediationAd != null) {
                        basicResult.mediationAd = mediationAd;
                    }
                }
            }
            callback.setIfAbsent(AdErrorCode.NO_MEDIATION_AD);
            return basicResult;
        }
        // A missing or empty banners array records NO_AD.
        JSONArray jSONArrayOptJSONArray = objectOptJSONObject.optJSONArray("banners");
        if (jSONArrayOptJSONArray == null || jSONArrayOptJSONArray.length() <= 0) {
            callback.setIfAbsent(AdErrorCode.NO_AD);
            return basicResult;
        }
        // Only the first banner is used; if that element is not a JSON object, the method returns
        // without recording any error.
        JSONObject jSONObjectOptJSONObject2 = jSONArrayOptJSONArray.optJSONObject(0);
        if (jSONObjectOptJSONObject2 == null) {
            return basicResult;
        }
        // A normal banner goes to AdParser. A banner of type "additionalData" instead describes a
        // follow-up request built below.
        if (!"additionalData".equals(jSONObjectOptJSONObject2.optString("type", ""))) {
            AdItem adItem = new AdParser(request, slot, context2).parse(jSONObjectOptJSONObject2, this.mraidJs, callback);
            if (adItem != null) {
                basicResult.ad = adItem;
            }
        } else {
            AdAdditionalDataParser adAdditionalDataParser = new AdAdditionalDataParser(request, slot, context2);
            AdRequest3 adRequestBuild;
            // Same redirect limit as the VAST path: at count 5 or more no child is built and
            // MAX_REDIRECTS is recorded.
            int i3 = request.redirectCount;
            if (i3 >= 5) {
                callback.setIfAbsent(AdErrorCode.MAX_REDIRECTS);
                Log2.log(null, "AdditionalDataParser: Got additional data, but max redirects limit exceeded");
                adRequestBuild = null;
            } else {
                // The banner's "id" defaults to the request's id; it tags the child request, its
                // trackers and the missing-URL error.
                int iOptInt = jSONObjectOptJSONObject2.optInt("id", request.id);
                String strOptString = jSONObjectOptJSONObject2.optString("url");
                // A missing or empty "url" leaves no target, so the else branch reports
                // MISSING_URL instead.
                if (!TextUtils.isEmpty(strOptString)) {
                    AdRequest3 adRequest3 = new AdRequest3(strOptString, null);
                    adRequest3.redirectCount = i3 + 1;
                    adRequest3.id = iOptInt;
                    adRequest3.doAfter = jSONObjectOptJSONObject2.optBoolean("doAfter", adRequest3.doAfter);
                    adRequest3.doOnEmptyResponseFromId = jSONObjectOptJSONObject2.optInt("doOnEmptyResponseFromId", adRequest3.doOnEmptyResponseFromId);
                    adRequest3.isMidrollPoint = jSONObjectOptJSONObject2.optBoolean("isMidrollPoint", adRequest3.isMidrollPoint);
                    // A non-negative delay on the parent wins; otherwise the banner's value is
                    // used, defaulting to the child's own initial value.
                    float f2 = request.allowCloseDelay;
                    if (f2 < 0.0f) {
                        f2 = (float) jSONObjectOptJSONObject2.optDouble("allowCloseDelay", adRequest3.allowCloseDelay);
                    }
                    adRequest3.allowCloseDelay = f2;
                    // For each Boolean setting the parent's value wins. Otherwise the banner's
                    // value is used only if the key is present, else null. For example, a parent
                    // allowClose of null and a banner "allowClose": false give false.
                    Boolean bool = request.allowClose;
                    adRequest3.allowClose = bool != null ? bool : jSONObjectOptJSONObject2.has("allowClose") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowClose")) : null;
                    Boolean bool3 = request.hasPause;
                    adRequest3.hasPause = bool3 != null ? bool3 : jSONObjectOptJSONObject2.has("hasPause") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("hasPause")) : null;
                    Boolean bool5 = request.allowSeek;
                    adRequest3.allowSeek = bool5 != null ? bool5 : jSONObjectOptJSONObject2.has("allowSeek") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowSeek")) : null;
                    Boolean bool7 = request.allowSkip;
                    adRequest3.allowSkip = bool7 != null ? bool7 : jSONObjectOptJSONObject2.has("allowSkip") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowSkip")) : null;
                    Boolean bool9 = request.allowTrackChange;
                    adRequest3.allowTrackChange = bool9 != null ? bool9 : jSONObjectOptJSONObject2.has("allowTrackChange") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowTrackChange")) : null;
                    Boolean bool11 = request.openInBrowser;
                    adRequest3.openInBrowser = bool11 != null ? bool11 : jSONObjectOptJSONObject2.has("openInBrowser") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("openInBrowser")) : null;
                    Boolean bool12 = request.directLink;
                    adRequest3.directLink = bool12 != null ? bool12 : jSONObjectOptJSONObject2.has("directLink") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("directLink")) : null;
                    Boolean bool14 = request.allowReplay;
                    adRequest3.allowReplay = bool14 != null ? bool14 : jSONObjectOptJSONObject2.has("allowReplay") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowReplay")) : null;
                    Boolean bool16 = request.allowBackButton;
                    adRequest3.allowBackButton = bool16 != null ? bool16 : jSONObjectOptJSONObject2.has("allowBackButton") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("allowBackButton")) : null;
                    Boolean bool18 = request.automute;
                    adRequest3.automute = bool18 != null ? bool18 : jSONObjectOptJSONObject2.has("automute") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("automute")) : null;
                    Boolean bool19 = request.autoplay;
                    adRequest3.autoplay = bool19 != null ? bool19 : jSONObjectOptJSONObject2.has("autoplay") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("autoplay")) : null;
                    // For style and clickArea a negative parent value means unset, so the banner's
                    // value, or the child default, is used.
                    int i4 = request.style;
                    adRequest3.style = i4 >= 0 ? i4 : jSONObjectOptJSONObject2.optInt("style", adRequest3.style);
                    int i5 = request.clickArea;
                    adRequest3.clickArea = i5 >= 0 ? i5 : jSONObjectOptJSONObject2.optInt("clickArea", adRequest3.clickArea);
                    // The resolved logErrors value is kept in bool21 because adChoices parsing
                    // below reuses it, treating null as true.
                    Boolean bool20 = request.logErrors;
                    Boolean bool21 = bool20 != null ? bool20 : jSONObjectOptJSONObject2.has("logErrors") ? Boolean.valueOf(jSONObjectOptJSONObject2.optBoolean("logErrors")) : null;
                    adRequest3.logErrors = bool21;
                    // The parent's point wins when non-negative. A negative banner value such as
                    // -5 is reported as an error and stored as -1. If neither side has a value,
                    // the parent's negative value is kept.
                    float f3 = request.point;
                    if (f3 < 0.0f && jSONObjectOptJSONObject2.has("point")) {
                        f3 = (float) jSONObjectOptJSONObject2.optDouble("point");
                        if (f3 < 0.0f) {
                            String str8 = request.url;
                            if (str8 == null) {
                                str8 = request.placeId;
                            }
                            AdError error = AdError.create("Bad value");
                            error.message = "Wrong value " + f3 + " for point in additionalData object";
                            error.position = slot.position;
                            error.source = str8;
                            error.report(context2);
                            f3 = -1.0f;
                        }
                    }
                    adRequest3.point = f3;
                    // pointP must lie in 0..100: a banner value of 150 is reported and replaced by
                    // -1.
                    float f4 = request.pointP;
                    if (f4 < 0.0f && jSONObjectOptJSONObject2.has("pointP")) {
                        f4 = (float) jSONObjectOptJSONObject2.optDouble("pointP");
                        if (f4 < 0.0f || f4 > 100.0f) {
                            String str9 = "Wrong value " + f4 + " for pointP in additionalData object";
                            String str10 = request.url;
                            if (str10 == null) {
                                str10 = request.placeId;
                            }
                            AdError error2 = AdError.create("Bad value");
                            error2.message = str9;
                            error2.position = slot.position;
                            error2.source = str10;
                            error2.report(context2);
                            f4 = -1.0f;
                        }
                    }
                    adRequest3.pointP = f4;
                    // Appends a copy of the parent's parentRequests to the child's list, or uses
                    // that copy when the child has none.
                    ArrayList arrayListList3 = request.parentRequests != null ? new ArrayList(request.parentRequests) : null;
                    ArrayList arrayList5 = adRequest3.parentRequests;
                    if (arrayList5 == null) {
                        adRequest3.parentRequests = arrayListList3;
                    } else if (arrayListList3 != null) {
                        arrayList5.addAll(arrayListList3);
                    }
                    // An "omdata" object is parsed against the parent's OM session; without it,
                    // the child reuses the parent's session.
                    OmSession omSession = request.omSession;
                    JSONObject jSONObjectOptJSONObject3 = jSONObjectOptJSONObject2.optJSONObject("omdata");
                    adRequest3.omSession = jSONObjectOptJSONObject3 != null ? new OmSessionParser(slot, request.placeId, true, context2).parse(omSession, jSONObjectOptJSONObject3) : omSession;
                    // Non-object elements and statistics that fail to parse are dropped without
                    // error.
                    JSONArray jSONArrayOptJSONArray2 = jSONObjectOptJSONObject2.optJSONArray("serviceStatistics");
                    if (jSONArrayOptJSONArray2 != null) {
                        for (int i6 = 0; i6 < jSONArrayOptJSONArray2.length(); i6++) {
                            JSONObject jSONObjectOptJSONObject4 = jSONArrayOptJSONArray2.optJSONObject(i6);
                            if (jSONObjectOptJSONObject4 != null) {
                                ServiceStatistic serviceStatistic = adAdditionalDataParser.parseStatistic(jSONObjectOptJSONObject4, -1.0f, AdSource.DEFAULT);
                                if (serviceStatistic != null) {
                                    adRequest3.statistics.add(serviceStatistic);
                                }
                            }
                        }
                    }
                    // Trackers from the banner are parsed into the child's events, keyed by the
                    // child id as a string.
                    AdRequest2 events = adRequest3.events;
                    String strValueOf = String.valueOf(adRequest3.id);
                    adAdditionalDataParser.parseTrackers(events, jSONObjectOptJSONObject2, strValueOf, -1.0f, AdSource.DEFAULT);
                    // A parent adChoices wins; otherwise it is parsed from the banner using the
                    // child URL, the slot position and the resolved logErrors flag.
                    AdChoices adChoicesParse = request.adChoices;
                    if (adChoicesParse == null) {
                        JSONObject jSONObjectOptJSONObject5 = jSONObjectOptJSONObject2.optJSONObject("adChoices");
                        if (jSONObjectOptJSONObject5 != null) {
                            int i7 = slot.position;
                            boolean zBooleanValue = bool21 != null ? bool21.booleanValue() : true;
                            AdSource adSource = AdSource.DEFAULT;
                            adChoicesParse = AdChoicesParser.parse(jSONObjectOptJSONObject5, null, adRequest3.url, i7, zBooleanValue, adSource, context2);
                        }
                    }
                    adRequest3.adChoices = adChoicesParse;
                    // The parent's label wins; the banner's label is used only when the key
                    // exists.
                    String str12 = request.advertisingLabel;
                    if (str12 == null && jSONObjectOptJSONObject2.has("advertisingLabel")) {
                        str12 = jSONObjectOptJSONObject2.optString("advertisingLabel");
                    }
                    adRequest3.advertisingLabel = str12;
                    adRequestBuild = adRequest3;
                } else {
                    // Records MISSING_URL and also reports an error, with the request URL, or the
                    // placeId if there is none, as its source.
                    callback.setIfAbsent(AdErrorCode.MISSING_URL);
                    String str13 = "No url in additionalData Id = " + iOptInt;
                    String str14 = request.url;
                    if (str14 == null) {
                        str14 = request.placeId;
                    }
                    AdError error3 = AdError.create("Required field");
                    error3.message = str13;
                    error3.position = slot.position;
                    error3.source = str14;
                    error3.report(context2);
                    adRequestBuild = null;
                }
            }
            // The follow-up request is only queued on request.childRequests; this method does not
            // execute it.
            if (adRequestBuild != null) {
                request.childRequests.add(adRequestBuild);
            }
        }
        // On the JSON path, basicResult is never null here.
        return basicResult;
    }
}
