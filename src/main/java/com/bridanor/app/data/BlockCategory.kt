/*
 * Lists the six blockable categories, each with a display name and a short description. AdDomains
 * maps every constant to one domain list, and its findCategory tests the lists in its own branch
 * order.
 */
package com.bridanor.app.data

/**
 * Defines the categories of domains that can be blocked.
 */
enum class BlockCategory(val displayName: String, val description: String) {
    AD_NETWORKS("Ad Networks", "Google Ads, AdMob, Criteo & more"),
    TRACKERS("Trackers", "Analytics, Facebook Pixel & more"),
    BANNER_ADS("Banner Ads", "InMobi, MoPub, Unity Ads & more"),
    VIDEO_ADS("Video Ads", "Video ad servers & pre-roll ads"),
    POPUP_REDIRECTS("Popups & Redirects", "PopAds, URL shorteners & more"),
    MALWARE("Malware & Phishing", "Known malicious & crypto-mining domains")
}
