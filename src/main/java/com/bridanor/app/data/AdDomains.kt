/*
 * Holds six fixed domain lists, one per BlockCategory, and answers lookups in both directions.
 * getDomainsByCategory returns the list for a category, and findCategory maps a hostname back to a
 * category by exact or parent-domain match. allDomains merges every list into one set with
 * duplicates removed. It is a getter, so each access rebuilds the combined list and set rather
 * than caching them. The lists are read-only and the object keeps no other state.
 */
package com.bridanor.app.data

/**
 * Lists of known ad/tracker domains, grouped by category.
 */
object AdDomains {

    // ── Ad Networks ──────────────────────────────────────────────────────
    val adNetworks = listOf(
        "doubleclick.net",
        "googleadservices.com",
        "googlesyndication.com",
        "googleads.g.doubleclick.net",
        "pagead2.googlesyndication.com",
        "adservice.google.com",
        "adsserver.com",
        "adcolony.com",
        "admob.com",
        "ads.google.com",
        "ads.yahoo.com",
        "ads.twitter.com",
        "advertising.com",
        "adnxs.com",
        "adsrvr.org",
        "adsymptotic.com",
        "adtechus.com",
        "adtilt.com",
        "adform.net",
        "adfox.ru",
        "ad.doubleclick.net",
        "pubads.g.doubleclick.net",
        "securepubads.g.doubleclick.net",
        "tpc.googlesyndication.com",
        "partner.googleadservices.com",
        "www.googleadservices.com",
        "media.net",
        "criteo.com",
        "criteo.net",
        "outbrain.com",
        "taboola.com",
        "amazon-adsystem.com",
        "rubiconproject.com",
        "openx.net",
        "pubmatic.com",
        "bidswitch.net",
        "casalemedia.com",
        "indexexchange.com",
        "sharethrough.com",
        "33across.com",
        "triplelift.com",
    )

    // ── Trackers & Analytics ─────────────────────────────────────────────
    val trackers = listOf(
        "analytics.google.com",
        "google-analytics.com",
        "googletagmanager.com",
        "googletagservices.com",
        "pixel.facebook.com",
        "connect.facebook.net",
        "crashlytics.com",
        "app-measurement.com",
        "firebase-settings.crashlytics.com",
        "settings.crashlytics.com",
        "amplitude.com",
        "mixpanel.com",
        "segment.io",
        "segment.com",
        "branch.io",
        "adjust.com",
        "appsflyer.com",
        "kochava.com",
        "flurry.com",
        "scorecardresearch.com",
        "quantserve.com",
        "hotjar.com",
        "mouseflow.com",
        "newrelic.com",
        "bugsnag.com",
        "sentry.io",
        "braze.com",
        "leanplum.com",
        "clevertap.com",
        "moengage.com",
    )

    // ── Banner Ad Serving ────────────────────────────────────────────────
    val bannerAds = listOf(
        "moatads.com",
        "serving-sys.com",
        "smartadserver.com",
        "smaato.net",
        "inmobi.com",
        "mopub.com",
        "unityads.unity3d.com",
        "ads.unity3d.com",
        "chartboost.com",
        "vungle.com",
        "tapjoy.com",
        "ironsrc.com",
        "startapp.com",
        "applovin.com",
        "fyber.com",
        "leadbolt.com",
        "revmob.com",
        "mobfox.com",
        "digitalturbine.com",
        "liftoff.io",
        "moloco.com",
        "loopme.com",
        "ogury.com",
        "verve.com",
    )

    // ── Video Ads ────────────────────────────────────────────────────────
    val videoAds = listOf(
        "vid.springserve.com",
        "ads.adaptv.advertising.com",
        "rtr.innovid.com",
        "ads.spotx.tv",
        "search.spotxchange.com",
        "sync.search.spotxchange.com",
        "vast.adsafeprotected.com",
        "cdn.vidible.tv",
        "ads.aerserv.com",
        "revcontent.com",
        "teads.tv",
        "ad.smaato.net",
        "prebid.media.net",
        "static.media.net",
        "contextual.media.net",
        "imasdk.googleapis.com",
        "video-ad-stats.googlesyndication.com",
        "s0.2mdn.net",
    )

    // ── Popups & Redirects ───────────────────────────────────────────────
    val popupRedirects = listOf(
        "popads.net",
        "popcash.net",
        "propellerads.com",
        "propellerclick.com",
        "popmyads.com",
        "clickadu.com",
        "hilltopads.net",
        "richpush.co",
        "pushwoosh.com",
        "pushengage.com",
        "onesignal.com",
        "pushcrew.com",
        "notix.co",
        "adsterra.com",
        "trafficfactory.biz",
        "exoclick.com",
        "juicyads.com",
        "clicksor.com",
        "adf.ly",
        "sh.st",
        "bc.vc",
        "shorte.st",
        "trafficjunky.com",
        "zeroredirect.com",
        "redirectvoluum.com",
    )

    // ── Malware & Phishing ───────────────────────────────────────────────
    val malware = listOf(
        "malwaredomainlist.com",
        "ransomwaretracker.abuse.ch",
        "zeustracker.abuse.ch",
        "feodotracker.abuse.ch",
        "ssl-bl.abuse.ch",
        "cybercrime-tracker.net",
        "hosts-file.net",
        "someonewhocares.org",
        "winhelp2002.mvps.org",
        "pgl.yoyo.org",
        "coin-hive.com",
        "coinhive.com",
        "jsecoin.com",
        "crypto-loot.com",
        "cryptonight.wasm",
    )

    // ── All domains combined ─────────────────────────────────────────────
    val allDomains: Set<String>
        get() = (adNetworks + trackers + bannerAds + videoAds + popupRedirects + malware).toSet()

    /** Get all domains for a specific category */
    fun getDomainsByCategory(category: BlockCategory): List<String> {
        // The when has no else branch, so adding a BlockCategory constant stops this from
        // compiling until a matching branch is added here. Each branch returns the stored list
        // itself, in its declared order.
        return when (category) {
            BlockCategory.AD_NETWORKS -> adNetworks
            BlockCategory.TRACKERS -> trackers
            BlockCategory.BANNER_ADS -> bannerAds
            BlockCategory.VIDEO_ADS -> videoAds
            BlockCategory.POPUP_REDIRECTS -> popupRedirects
            BlockCategory.MALWARE -> malware
        }
    }

    /** Check which category a domain belongs to, or null */
    fun findCategory(domain: String): BlockCategory? {
        // An entry matches when the domain equals it or ends with a dot followed by it. For
        // example, "stats.g.doubleclick.net" ends with ".doubleclick.net" and resolves to
        // AD_NETWORKS, while "notdoubleclick.net" does not match because the dot is required.
        // Comparison is case-sensitive, so "DoubleClick.net" finds nothing. The lists are scanned
        // in the order of these branches and the first hit wins. An empty string or an unlisted
        // domain falls through to null.
        return when {
            // Because ad networks are tested first, "prebid.media.net" and "static.media.net"
            // resolve to AD_NETWORKS through "media.net", even though they are also listed under
            // video ads.
            adNetworks.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.AD_NETWORKS
            trackers.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.TRACKERS
            // "ad.smaato.net" is listed under video ads, but it matches "smaato.net" here first
            // and so is reported as BANNER_ADS.
            bannerAds.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.BANNER_ADS
            videoAds.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.VIDEO_ADS
            popupRedirects.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.POPUP_REDIRECTS
            // Malware is tested last, so a domain that also matches an entry in an earlier list is
            // never reported as MALWARE.
            malware.any { domain.endsWith(".$it") || domain == it } -> BlockCategory.MALWARE
            else -> null
        }
    }
}
