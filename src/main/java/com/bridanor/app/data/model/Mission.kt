/*
 * Holds a mission's target, progress, rewards and claim state, and derives its completion and
 * progress ratio from them.
 */
package com.bridanor.app.data.model

data class Mission(
    val id: String,
    val title: String,
    val description: String,
    val category: MissionCategory,
    val target: Int,
    val currentProgress: Int,
    val rewardCoins: Int,
    val rewardGems: Int,
    val rewardXp: Int,
    val isClaimed: Boolean,
    val iconEmoji: String
) {
    /**
     * Progress at or past the target counts as complete.
     */
    val isCompleted: Boolean get() = currentProgress >= target
    /**
     * Clamped, so 15 of 10 gives 1f.
     */
    val progressRatio: Float get() = (currentProgress.toFloat() / target).coerceIn(0f, 1f)
}
