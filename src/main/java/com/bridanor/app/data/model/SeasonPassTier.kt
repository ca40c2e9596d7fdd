/*
 * Holds one season pass tier's star threshold, its free and VIP coin and gem rewards, and separate
 * free and VIP claimed flags that start false.
 */
package com.bridanor.app.data.model

data class SeasonPassTier(
    val tier: Int,
    val starsRequired: Int,
    val freeRewardCoins: Int,
    val freeRewardGems: Int,
    val vipRewardCoins: Int,
    val vipRewardGems: Int,
    val vipSpecialReward: String?,
    val isFreeClaimed: Boolean = false,
    val isVipClaimed: Boolean = false
)
