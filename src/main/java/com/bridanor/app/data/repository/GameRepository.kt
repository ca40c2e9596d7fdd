/*
 * Holds a player's progress and shop state in MutableStateFlows that are seeded from one private
 * SharedPreferences file and exposed as read-only StateFlows. The tracked state covers currencies,
 * run statistics, level and XP, season stars, the selected loadout, unlocked items, power-up
 * levels, missions, the daily login streak and settings. Most mutating methods first set the
 * in-memory flow and then persist the same value with apply(), so observers see the change at once
 * and the disk write follows. Purchases go through spendCoins/spendGems, and unlocks then call the
 * matching select method. Run results and upgrades feed advanceMissionGoal, and reward claims pay
 * out through addCoins/addGems. Property initialisers run top to bottom, so prefs must be declared
 * before every flow whose initial value reads from it.
 */
package com.bridanor.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import com.bridanor.app.R
import com.bridanor.app.data.model.BoardItem
import com.bridanor.app.data.model.CharacterItem
import com.bridanor.app.data.model.DailyRewardDay
import com.bridanor.app.data.model.GameRunSummary
import com.bridanor.app.data.model.GraphicsQuality
import com.bridanor.app.data.model.Mission
import com.bridanor.app.data.model.MissionCategory
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.model.UserSettings
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GameRepository(context: Context) {
    /**
     * Every persisted value lives in this one file under fixed string keys, and the writers and
     * loaders below must use identical keys. Two key families are built from names: "pu_<TYPE>"
     * for power-up levels, and "prog_<missionId>" and "claim_<missionId>" for missions.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("cosmic_runner_prefs", Context.MODE_PRIVATE)

    // 1. Inventaire de base (Coins & Gems)
    private val _coins = MutableStateFlow(prefs.getInt("coins", 2500))
    /**
     * When the key has never been written the balance starts at 2500; resetAllData hard-codes the
     * same starting value, so the two defaults must change together.
     */
    val coins: StateFlow<Int> = _coins.asStateFlow()

    private val _gems = MutableStateFlow(prefs.getInt("gems", 150))
    /**
     * Defaults to 150 gems, which matches the value restored by resetAllData and equals the VIP
     * pass price.
     */
    val gems: StateFlow<Int> = _gems.asStateFlow()

    private val _highScore = MutableStateFlow(prefs.getInt("high_score", 0))
    /**
     * Only recordGameRun raises it, and only when a run's score is strictly greater.
     */
    val highScore: StateFlow<Int> = _highScore.asStateFlow()

    private val _totalDistance = MutableStateFlow(prefs.getInt("total_distance", 0))
    val totalDistance: StateFlow<Int> = _totalDistance.asStateFlow()

    private val _totalRuns = MutableStateFlow(prefs.getInt("total_runs", 0))
    val totalRuns: StateFlow<Int> = _totalRuns.asStateFlow()

    private val _level = MutableStateFlow(prefs.getInt("level", 1))
    val level: StateFlow<Int> = _level.asStateFlow()

    private val _xp = MutableStateFlow(prefs.getInt("xp", 0))
    val xp: StateFlow<Int> = _xp.asStateFlow()

    // Season Pass States
    private val _seasonStars = MutableStateFlow(prefs.getInt("season_stars", 18))
    /**
     * Starts at 18 stars when unsaved, and resetAllData restores 18 as well. Stars only
     * accumulate: claimSeasonPassTier checks them but never deducts them.
     */
    val seasonStars: StateFlow<Int> = _seasonStars.asStateFlow()

    private val _isVipPassUnlocked = MutableStateFlow(prefs.getBoolean("is_vip_pass", false))
    val isVipPassUnlocked: StateFlow<Boolean> = _isVipPassUnlocked.asStateFlow()

    // Current Loadout (Selected items)
    private val _selectedCharacterId = MutableStateFlow(prefs.getString("selected_char", "nova") ?: "nova")
    /**
     * The Elvis fallback covers a stored null as well as a missing key, so the id is never null.
     */
    val selectedCharacterId: StateFlow<String> = _selectedCharacterId.asStateFlow()

    private val _selectedBoardId = MutableStateFlow(prefs.getString("selected_board", "aero_star") ?: "aero_star")
    val selectedBoardId: StateFlow<String> = _selectedBoardId.asStateFlow()

    // Unlocked items (Free default unlocks included)
    private val _unlockedCharacters = MutableStateFlow(loadUnlockedCharacters())
    /**
     * Holds ids only; the isUnlocked flags in the static catalog below are not consulted by any
     * method here.
     */
    val unlockedCharacters: StateFlow<Set<String>> = _unlockedCharacters.asStateFlow()

    private val _unlockedBoards = MutableStateFlow(loadUnlockedBoards())
    /**
     * Defaults to just "aero_star", the free board and the first catalog entry.
     */
    val unlockedBoards: StateFlow<Set<String>> = _unlockedBoards.asStateFlow()

    // Power-up Levels (Upgrades from level 1 to 5)
    private val _powerUpLevels = MutableStateFlow(loadPowerUpLevels())
    /**
     * Every PowerUpType has an entry after loading, with 1 as the base level; upgradePowerUp caps
     * levels at 5.
     */
    val powerUpLevels: StateFlow<Map<PowerUpType, Int>> = _powerUpLevels.asStateFlow()

    // Active Missions
    private val _missions = MutableStateFlow(loadMissions())
    /**
     * Progress and claim flags inside each Mission are mirrored to prefs, so this list is rebuilt
     * from the defaults plus saved keys on every load.
     */
    val missions: StateFlow<List<Mission>> = _missions.asStateFlow()

    // Daily Login State
    private val _dailyStreak = MutableStateFlow(prefs.getInt("daily_streak", 1))
    /**
     * The streak is one-based: it starts at 1, grows by one per claim and never decreases in this
     * class.
     */
    val dailyStreak: StateFlow<Int> = _dailyStreak.asStateFlow()

    /**
     * Computed once, when the repository is constructed, from the saved claim timestamp; only
     * claimDailyReward and resetAllData change it afterwards.
     */
    private val _dailyClaimedToday = MutableStateFlow(checkIfDailyClaimedToday())
    val dailyClaimedToday: StateFlow<Boolean> = _dailyClaimedToday.asStateFlow()

    // Settings State
    private val _settings = MutableStateFlow(loadSettings())
    /**
     * Replaced as a whole object by updateSettings, never field by field.
     */
    val settings: StateFlow<UserSettings> = _settings.asStateFlow()

    // Detail data statis produk Karakter & Board
    val allCharacters = listOf(
        CharacterItem(
            id = "nova",
            name = "Nova Runner",
            title = "Cosmic Athlete",
            description = "Pelari kosmik gesit dengan kostum cyber hoodie dan sepatu anti-gravitasi berkecepatan tinggi.",
            imageDrawableRes = R.drawable.char_nova,
            coinPrice = 0,
            gemPrice = 0,
            isUnlocked = true,
            jumpStat = 1.0f,
            speedStat = 1.0f,
            magnetStat = 1.0f,
            shieldStat = 1.0f,
            scoreMultiplier = 1.0f,
            colorPrimary = Color(0xFF00F0FF),
            colorSecondary = Color(0xFF16192E),
            colorNeon = Color(0xFF00F0FF)
        ),
        CharacterItem(
            id = "phantom",
            name = "Cyber Phantom",
            title = "Neon Assassin",
            description = "Ninja siber dengan armor serat karbon ungu. Menambah kelincahan dan pengganda skor tinggi.",
            imageDrawableRes = R.drawable.char_phantom,
            coinPrice = 5000,
            gemPrice = 0,
            isUnlocked = false,
            jumpStat = 1.25f,
            speedStat = 1.15f,
            magnetStat = 1.1f,
            shieldStat = 1.1f,
            scoreMultiplier = 1.5f,
            colorPrimary = Color(0xFF9D4EDD),
            colorSecondary = Color(0xFF0A0B1A),
            colorNeon = Color(0xFFC77DFF)
        ),
        CharacterItem(
            id = "valkyrie",
            name = "Valkyrie X",
            title = "Solar Pilot",
            description = "Pilot armada bintang berdaya gravitasi tinggi dengan jangkauan magnet dan durasi shield ekstra.",
            imageDrawableRes = R.drawable.char_valkyrie,
            coinPrice = 12000,
            gemPrice = 120,
            isUnlocked = false,
            jumpStat = 1.35f,
            speedStat = 1.3f,
            magnetStat = 2.0f,
            shieldStat = 1.8f,
            scoreMultiplier = 2.0f,
            colorPrimary = Color(0xFFFF007F),
            colorSecondary = Color(0xFF222646),
            colorNeon = Color(0xFFFF54B0)
        ),
        CharacterItem(
            id = "astral",
            name = "Astral Walker",
            title = "Nebula Shifter",
            description = "Entitas kosmik yang melipat ruang dan waktu. Memberikan bonus kecepatan Jet Boost dan ketahanan mutlak.",
            imageDrawableRes = R.drawable.char_nova,
            coinPrice = 25000,
            gemPrice = 250,
            isUnlocked = false,
            jumpStat = 1.5f,
            speedStat = 1.4f,
            magnetStat = 2.2f,
            shieldStat = 2.2f,
            scoreMultiplier = 2.5f,
            colorPrimary = Color(0xFFFFD700),
            colorSecondary = Color(0xFF0B0D1B),
            colorNeon = Color(0xFFFFE600)
        )
    )

    /**
     * As with allCharacters, order matters: the first entry is the free default and is also the
     * fallback used by the selected getters when a stored id is not found.
     */
    val allBoards = listOf(
        BoardItem(
            id = "aero_star",
            name = "Aero Glide",
            perk = "Kecepatan stabil & lompatan ringan",
            imageDrawableRes = R.drawable.board_aero,
            coinPrice = 0,
            gemPrice = 0,
            isUnlocked = true,
            speedBonus = 1.0f,
            jumpBonus = 1.0f,
            colorNeon = Color(0xFF00F0FF)
        ),
        BoardItem(
            id = "vortex_9",
            name = "Vortex 9",
            perk = "Daya apung tinggi & dorongan magnet +20%",
            imageDrawableRes = R.drawable.board_aero,
            coinPrice = 4000,
            gemPrice = 0,
            isUnlocked = false,
            speedBonus = 1.2f,
            jumpBonus = 1.25f,
            colorNeon = Color(0xFF9D4EDD)
        ),
        BoardItem(
            id = "nebula_wave",
            name = "Nebula Wave",
            perk = "Perlindungan benturan ganda & kecepatan turbo",
            imageDrawableRes = R.drawable.board_aero, // Warna Merah tema
            coinPrice = 10000,
            gemPrice = 80,
            isUnlocked = false,
            speedBonus = 1.35f,
            jumpBonus = 1.35f,
            colorNeon = Color(0xFFFF007F)
        ),
        BoardItem(
            id = "quantum_hyper",
            name = "Quantum Hyper",
            perk = "Anti-gravitasi murni & pengganda koin +50%",
            imageDrawableRes = R.drawable.board_aero, // Warna Emas
            coinPrice = 20000,
            gemPrice = 200,
            isUnlocked = false,
            speedBonus = 1.5f,
            jumpBonus = 1.5f,
            colorNeon = Color(0xFFFFD700)
        )
    )

    // Helper getter untuk mengambil aktif karakter/board
    val selectedCharacter: CharacterItem
        get() = allCharacters.find { it.id == _selectedCharacterId.value } ?: allCharacters.first()

    /**
     * Re-evaluated on every read against the current selected id, so it always reflects the latest
     * selectBoard call.
     */
    val selectedBoard: BoardItem
        get() = allBoards.find { it.id == _selectedBoardId.value } ?: allBoards.first()

    // --- USER CURRENCY & STATS ---

    fun addCoins(amount: Int) {
        // Also used with negative amounts; the floor keeps the balance at zero or above, e.g. 100
        // + (-300) gives 0.
        val newAmount = (_coins.value + amount).coerceAtLeast(0)
        _coins.value = newAmount
        prefs.edit().putInt("coins", newAmount).apply()
    }

    /**
     * Fails without changing anything when the balance is short, e.g. a 4000 balance against a
     * 5000 price returns false. An amount of 0 always succeeds.
     */
    fun spendCoins(amount: Int): Boolean {
        if (_coins.value >= amount) {
            val newAmount = _coins.value - amount
            _coins.value = newAmount
            prefs.edit().putInt("coins", newAmount).apply()
            return true
        }
        return false
    }

    /**
     * Same clamping as addCoins, applied to gems.
     */
    fun addGems(amount: Int) {
        val newAmount = (_gems.value + amount).coerceAtLeast(0)
        _gems.value = newAmount
        prefs.edit().putInt("gems", newAmount).apply()
    }

    /**
     * Same check-then-deduct rule as spendCoins, applied to gems.
     */
    fun spendGems(amount: Int): Boolean {
        if (_gems.value >= amount) {
            val newAmount = _gems.value - amount
            _gems.value = newAmount
            prefs.edit().putInt("gems", newAmount).apply()
            return true
        }
        return false
    }

    // --- SHOP LOADOUT ACTIONS ---

    fun unlockCharacter(characterId: String, useGems: Boolean = false): Boolean {
        // An unknown id returns false before any currency is touched.
        val char = allCharacters.find { it.id == characterId } ?: return false
        // Gems are charged when requested or when the coin price is 0; for the free "nova" both
        // prices are 0, so spendGems(0) succeeds and the unlock costs nothing.
        val success = if (useGems || char.coinPrice == 0) {
            spendGems(char.gemPrice)
        } else {
            spendCoins(char.coinPrice)
        }
        
        if (success) {
            // A new set instance is assigned so the StateFlow emits. Adding an id that is already
            // present yields an equal set, so no emission follows in that case.
            val newUnlocked = _unlockedCharacters.value + characterId
            _unlockedCharacters.value = newUnlocked
            // The set is written back whole under "unlocked_chars", the key that
            // loadUnlockedCharacters reads.
            prefs.edit().putStringSet("unlocked_chars", newUnlocked).apply()
            // Must come after the unlocked set is updated, because selectCharacter ignores ids
            // that are not yet unlocked.
            selectCharacter(characterId)
            return true
        }
        return false
    }

    fun selectCharacter(characterId: String) {
        // Selecting a locked or unknown id is silently ignored, leaving the current selection in
        // place.
        if (_unlockedCharacters.value.contains(characterId)) {
            _selectedCharacterId.value = characterId
            prefs.edit().putString("selected_char", characterId).apply()
        }
    }

    fun unlockBoard(boardId: String, useGems: Boolean = false): Boolean {
        // Mirrors unlockCharacter, with the same payment rule and the same order of unlock before
        // selection.
        val board = allBoards.find { it.id == boardId } ?: return false
        val success = if (useGems || board.coinPrice == 0) {
            spendGems(board.gemPrice)
        } else {
            spendCoins(board.coinPrice)
        }
        
        if (success) {
            val newUnlocked = _unlockedBoards.value + boardId
            _unlockedBoards.value = newUnlocked
            prefs.edit().putStringSet("unlocked_boards", newUnlocked).apply()
            selectBoard(boardId)
            return true
        }
        return false
    }

    fun selectBoard(boardId: String) {
        // Like selectCharacter, this accepts only ids already present in the unlocked set.
        if (_unlockedBoards.value.contains(boardId)) {
            _selectedBoardId.value = boardId
            prefs.edit().putString("selected_board", boardId).apply()
        }
    }

    // --- POWER UP UPGRADES ---

    fun upgradePowerUp(type: PowerUpType): Boolean {
        // Cost grows linearly with the current level: 1→2 costs 1200, 4→5 costs 4800, and reaching
        // level 5 from 1 costs 12000 coins in total.
        val currentLevel = _powerUpLevels.value[type] ?: 1
        if (currentLevel >= 5) return false // Max level 5

        val cost = currentLevel * 1200
        if (spendCoins(cost)) {
            // The map is copied so a new instance is assigned and observers of powerUpLevels are
            // notified.
            val newLevels = _powerUpLevels.value.toMutableMap()
            newLevels[type] = currentLevel + 1
            _powerUpLevels.value = newLevels
            // Stored under "pu_<enum name>", the same key loadPowerUpLevels reads.
            prefs.edit().putInt("pu_${type.name}", currentLevel + 1).apply()
            
            // Mission check untuk Upgrade
            advanceMissionGoal("upgrade", 1)
            // Reached only after the coins were spent and the new level was saved; the mission is
            // advanced by one upgrade before this.
            return true
        }
        return false
    }

    // Mendapatkan durasi real-time power-up berdasarkan upgrade level
    fun getPowerUpDuration(type: PowerUpType): Float {
        // Duration is base + (level - 1) × step; for SHIELD at level 3 that is 10 + 2 × 2.5 =
        // 15.0, and at the level-5 cap it is 20.0.
        val lvl = _powerUpLevels.value[type] ?: 1
        val baseDuration = when (type) {
            PowerUpType.MAGNET -> 8.0f
            PowerUpType.SHIELD -> 10.0f
            PowerUpType.JET_BOOST -> 6.0f
            PowerUpType.COIN_2X -> 10.0f
            PowerUpType.SCORE_5X -> 8.0f
        }
        val durIncrease = when (type) {
            PowerUpType.MAGNET -> 2.0f
            PowerUpType.SHIELD -> 2.5f
            PowerUpType.JET_BOOST -> 1.5f
            PowerUpType.COIN_2X -> 2.0f
            PowerUpType.SCORE_5X -> 2.0f
        }
        // Both when expressions list every PowerUpType, so adding a new type requires a new branch
        // in each of them.
        return baseDuration + (lvl - 1) * durIncrease
    }

    // --- RUN COMPLETION & XP PROGRESSION ---

    fun recordGameRun(
        score: Int,
        distanceMeters: Int,
        coinsCollected: Int,
        powerupsPicked: Int,
        obstaclesDodged: Int
    ): GameRunSummary {
        // 1. Update High Score
        val isNewHigh = score > _highScore.value
        // Strictly greater, so tying the current record does not count as a new high.
        if (isNewHigh) {
            _highScore.value = score
            prefs.edit().putInt("high_score", score).apply()
        }

        // 2. Update Dist & Sessions
        val newDist = _totalDistance.value + distanceMeters
        // Distances add up across runs with no upper bound applied.
        _totalDistance.value = newDist
        prefs.edit().putInt("total_distance", newDist).apply()

        val newRuns = _totalRuns.value + 1
        // Every call counts as one run, whatever the score.
        _totalRuns.value = newRuns
        prefs.edit().putInt("total_runs", newRuns).apply()

        // 3. Coins directly claimed
        addCoins(coinsCollected)

        // 4. XP Progression Math
        // Formula: jarak / 5, tiap koin = 1 XP, skor / 100, tiap power-up = 15 XP
        val expGained = (distanceMeters / 5) + coinsCollected + (score / 100) + (powerupsPicked * 15)
        
        // XP combines distance/5, coins, score/100 and 15 per power-up, all using integer
        // division. For 1000 m, 120 coins, score 4500 and 2 power-ups that is 200 + 120 + 45 + 30
        // = 395.
        var currentXp = _xp.value + expGained
        var currentLevel = _level.value
        var leveledUp = false

        // Loop level up (kebutuhan 600 * level awal)
        val xpNeededForNext = currentLevel * 600
        // The threshold is fixed from the starting level. E.g. level 2 with 1000 + 500 XP: 1500 ≥
        // 1200, so XP becomes 300, level 3, and the reward is 1500 coins and 5 gems.
        while (currentXp >= xpNeededForNext) {
            currentXp -= xpNeededForNext
            currentLevel += 1
            leveledUp = true
            
            // Reward bonus untuk naik level: 500 * level Coins dan 5 Gems
            addCoins(500 * currentLevel)
            // Level-up rewards are paid inside the loop, so one coin and gem payout is made per
            // level gained.
            addGems(5)
        }

        // XP and level are written together in a single edit so the two saved values stay in step.
        _xp.value = currentXp
        _level.value = currentLevel
        prefs.edit().putInt("xp", currentXp).putInt("level", currentLevel).apply()

        // 5. Award SEASON PASS STARS (Bintang Musiman)
        // +1 Bintang setiap 400 meter (minimal 1)
        val baseStars = (distanceMeters / 400).coerceAtLeast(1)
        // Stars are distance/400 with a floor of 1, so 1000 m gives 2 stars and a 0 m run still
        // gives 1.
        val newSeasonStars = _seasonStars.value + baseStars
        _seasonStars.value = newSeasonStars
        prefs.edit().putInt("season_stars", newSeasonStars).apply()

        // 6. Update active Daily & Weekly Missions progress
        advanceMissionGoal("dist", distanceMeters)
        // Each goal type receives this run's raw total; the score mission, for example,
        // accumulates every run's full score until it reaches its target.
        advanceMissionGoal("coin", coinsCollected)
        advanceMissionGoal("score", score)
        advanceMissionGoal("pu", powerupsPicked)
        advanceMissionGoal("dodge", obstaclesDodged)
        advanceMissionGoal("runs", 1)

        // The multiplier is 10 × the selected character's scoreMultiplier, truncated to an Int,
        // e.g. 1.5 gives 15. highScore equals the stored record either way.
        return GameRunSummary(
            score = score,
            highScore = if (isNewHigh) score else _highScore.value,
            isNewHighScore = isNewHigh,
            distanceMeters = distanceMeters,
            coinsCollected = coinsCollected,
            multiplier = (10 * selectedCharacter.scoreMultiplier).toInt(),
            powerupsPicked = powerupsPicked,
            obstaclesDodged = obstaclesDodged,
            xpGained = expGained,
            leveledUp = leveledUp,
            newLevel = currentLevel
        )
    }

    // --- MISSION UPGRADES LOGIC ---

    fun advanceMissionGoal(goalType: String, amount: Int) {
        // The goal type picks a mission id prefix, and any unrecognised type matches nothing. Both
        // "m_dist_1" and "m_dist_2" start with "m_dist", so one "dist" call advances both
        // missions.
        val currentMns = _missions.value
        val updatedMns = currentMns.map { mission ->
            val isMatchingType = when (goalType) {
                "dist" -> mission.id.startsWith("m_dist")
                "coin" -> mission.id.startsWith("m_coin")
                "score" -> mission.id.startsWith("m_score")
                "pu" -> mission.id.startsWith("m_pu")
                "dodge" -> mission.id.startsWith("m_dodge")
                "runs" -> mission.id.startsWith("m_runs")
                "upgrade" -> mission.id.startsWith("m_upg")
                else -> false
            }

            // Claimed missions are frozen and their progress is no longer changed.
            if (isMatchingType && !mission.isClaimed) {
                // Progress is capped at the target, e.g. 420 + 200 against a target of 500 stores
                // 500.
                val nextProgress = (mission.currentProgress + amount).coerceAtMost(mission.target)
                // This write happens inside map for each matching mission, under the "prog_<id>"
                // key that loadMissions reads back.
                prefs.edit().putInt("prog_${mission.id}", nextProgress).apply()
                mission.copy(currentProgress = nextProgress)
            } else {
                mission
            }
        }
        // The flow is assigned only once, after all missions are mapped, so observers see one
        // update per call.
        _missions.value = updatedMns
    }

    fun claimMissionReward(missionId: String): Boolean {
        // Rewards depend on the Mission's own isCompleted value; an unknown id returns false
        // without paying anything.
        val mission = _missions.value.find { it.id == missionId } ?: return false
        // Rejects missions that are unfinished or already claimed, so a reward cannot be collected
        // twice.
        if (!mission.isCompleted || mission.isClaimed) return false

        // 1. Tambahkan hadiah Coins & Gems
        addCoins(mission.rewardCoins)
        addGems(mission.rewardGems)

        // 2. Tambah XP & level up jika memenuhi syarat
        var currentXp = _xp.value + mission.rewardXp
        // Uses the same 600 × starting-level threshold and the same per-level payout as
        // recordGameRun, but no level-up flag is reported to the caller.
        var currentLevel = _level.value
        val xpNeeded = currentLevel * 600
        while (currentXp >= xpNeeded) {
            currentXp -= xpNeeded
            currentLevel += 1
            addCoins(500 * currentLevel)
            addGems(5)
        }
        _xp.value = currentXp
        _level.value = currentLevel
        // XP and level are saved in one edit, the same way recordGameRun saves them.
        prefs.edit().putInt("xp", currentXp).putInt("level", currentLevel).apply()

        // 3. Tandai sudah diklaim di storage lokal
        prefs.edit().putBoolean("claim_${mission.id}", true).apply()

        // 4. Update list StateFlow secara reaktif seketika
        val updated = _missions.value.map {
            // A new list is built so the StateFlow emits. The persisted "claim_<id>" flag written
            // above is what restores this state on the next load.
            if (it.id == missionId) it.copy(isClaimed = true) else it
        }
        _missions.value = updated
        return true
    }

    // --- SEASON PASS LOGIC ---

    fun unlockVipPass(): Boolean {
        // An owned pass returns true at once, so calling this again never charges twice.
        if (_isVipPassUnlocked.value) return true
        val priceGems = 150
        // The pass costs 150 gems; when the balance is too low nothing changes and false is
        // returned.
        if (spendGems(priceGems)) {
            _isVipPassUnlocked.value = true
            prefs.edit().putBoolean("is_vip_pass", true).apply()
            return true
        }
        return false
    }

    fun claimSeasonPassTier(tier: Int, isVipTier: Boolean): Boolean {
        // Each tier requires (tier * 5) stars.
        val starsRequired = tier * 5
        // Tier n needs 5n stars, e.g. tier 4 needs 20; the stars are only compared and never
        // spent.
        if (_seasonStars.value < starsRequired) return false

        // Free and VIP tracks use separate keys, so each tier can be claimed once on each track.
        val claimKey = if (isVipTier) "pass_vip_$tier" else "pass_free_$tier"
        // The claimed check comes before the VIP check, so a tier already claimed returns false in
        // either case.
        if (prefs.getBoolean(claimKey, false)) return false // Sudah diklaim

        // Verifikasi akses VIP tier
        if (isVipTier && !_isVipPassUnlocked.value) return false

        // Beri Reward Pass berdasarkan tier level
        val rewardCoins = if (isVipTier) tier * 1000 else tier * 400
        // Free tier 3 pays 1200 coins and 5 gems, free tier 4 pays 1600 coins and no gems, and VIP
        // tier 3 pays 3000 coins and 45 gems.
        val rewardGems = if (isVipTier) tier * 15 else (if (tier % 3 == 0) 5 else 0)

        addCoins(rewardCoins)
        if (rewardGems > 0) addGems(rewardGems)

        // Marked claimed only after the rewards are paid; isPassTierClaimed reads the same key.
        prefs.edit().putBoolean(claimKey, true).apply()
        return true
    }

    /**
     * Builds the same key as claimSeasonPassTier, so a UI can query claim state without claiming.
     */
    fun isPassTierClaimed(tier: Int, isVipTier: Boolean): Boolean {
        val claimKey = if (isVipTier) "pass_vip_$tier" else "pass_free_$tier"
        return prefs.getBoolean(claimKey, false)
    }

    // --- DAILY LOGIN REWARD LOGIC ---

    fun claimDailyReward(): DailyRewardDay? {
        // Returns null when today's reward was already taken, so the caller gets no reward object.
        if (_dailyClaimedToday.value) return null

        val streak = _dailyStreak.value
        // The day index cycles 1 to 7: streak 7 gives 7, streak 8 gives 1 and streak 9 gives 2.
        // Kotlin's % keeps the sign, so a streak of 0 would give 0 and fall to the else branches.
        val dayIndex = ((streak - 1) % 7) + 1 // Cycle week: days 1 to 7 berulang

        val rewardCoins = when (dayIndex) {
            1 -> 500
            2 -> 750
            3 -> 1200
            4 -> 1500
            5 -> 2500
            6 -> 3500
            7 -> 6000
            else -> 500
        }
        val rewardGems = when (dayIndex) {
            2 -> 10
            4 -> 20
            6 -> 40
            7 -> 80
            else -> 0
        }
        // The name is only reported in the returned DailyRewardDay; no item is unlocked here.
        val rewardSkinName = when (dayIndex) {
            7 -> "Cosmic Glider Deck"
            else -> null
        }

        addCoins(rewardCoins)
        if (rewardGems > 0) addGems(rewardGems)

        // The streak increases on every claim and never resets in this method, so the rewards keep
        // cycling weekly.
        val updatedStreak = streak + 1
        _dailyStreak.value = updatedStreak
        _dailyClaimedToday.value = true
        
        // This timestamp is what checkIfDailyClaimedToday compares against when the repository is
        // next constructed.
        val now = System.currentTimeMillis()
        prefs.edit()
            .putInt("daily_streak", updatedStreak)
            .putLong("last_daily_claim_time", now)
            .apply()

        // The returned day is always marked claimed and not available, reflecting the state right
        // after this claim.
        return DailyRewardDay(
            day = dayIndex,
            coins = rewardCoins,
            gems = rewardGems,
            specialItem = rewardSkinName,
            isClaimed = true,
            isAvailable = false
        )
    }

    // --- SETTINGS LOGIC ---

    fun updateSettings(newSettings: UserSettings) {
        // Each field has its own key, which must match the keys and types read in loadSettings.
        _settings.value = newSettings
        prefs.edit()
            .putBoolean("music_en", newSettings.musicEnabled)
            .putFloat("music_vol", newSettings.musicVolume)
            .putBoolean("sfx_en", newSettings.sfxEnabled)
            .putFloat("sfx_vol", newSettings.sfxVolume)
            .putString("graphics_q", newSettings.graphicsQuality.name)
            .putBoolean("dyn_shadows", newSettings.dynamicShadows)
            .putBoolean("neon_bloom", newSettings.neonBloom)
            .putBoolean("particles", newSettings.particleFX)
            .putFloat("sens", newSettings.sensitivity)
            .putString("lang", newSettings.language)
            .putBoolean("touch_ctrl", newSettings.showTouchControls)
            .apply()
    }

    fun resetAllData() {
        // apply() clears the in-memory preferences immediately, so the loadMissions and
        // loadSettings calls below see only defaults. The other flows are reset by hand and must
        // match their initialisers.
        prefs.edit().clear().apply()
        _coins.value = 2500
        _gems.value = 150
        _highScore.value = 0
        _totalDistance.value = 0
        _totalRuns.value = 0
        _level.value = 1
        _xp.value = 0
        _seasonStars.value = 18
        _isVipPassUnlocked.value = false
        _selectedCharacterId.value = "nova"
        _selectedBoardId.value = "aero_star"
        _unlockedCharacters.value = setOf("nova")
        _unlockedBoards.value = setOf("aero_star")
        
        // Only the in-memory map is reset here; after the clear above, missing "pu_" keys also
        // load as level 1.
        val resetLevels = PowerUpType.entries.associateWith { 1 }
        _powerUpLevels.value = resetLevels
        
        _missions.value = loadMissions()
        _dailyStreak.value = 1
        // Without a saved timestamp, a daily reward is claimable again at once.
        _dailyClaimedToday.value = false
        _settings.value = loadSettings()
    }

    // --- INTERNAL CACHE LOADERS ---

    private fun loadUnlockedCharacters(): Set<String> {
        // The default applies only when the key is absent. The returned set is never modified in
        // place, because callers use + to build a new set.
        return prefs.getStringSet("unlocked_chars", null) ?: setOf("nova")
    }

    private fun loadUnlockedBoards(): Set<String> {
        return prefs.getStringSet("unlocked_boards", null) ?: setOf("aero_star")
    }

    /**
     * Every PowerUpType is filled in, so lookups elsewhere only fall back to 1 when an entry is
     * missing.
     */
    private fun loadPowerUpLevels(): Map<PowerUpType, Int> {
        val map = mutableMapOf<PowerUpType, Int>()
        PowerUpType.entries.forEach { t ->
            map[t] = prefs.getInt("pu_${t.name}", 1)
        }
        return map
    }

    private fun checkIfDailyClaimedToday(): Boolean {
        val lastClaim = prefs.getLong("last_daily_claim_time", 0L)
        // A saved time of 0 means no claim has been recorded yet.
        if (lastClaim == 0L) return false
        
        val cLast = Calendar.getInstance().apply { timeInMillis = lastClaim }
        val cNow = Calendar.getInstance()
        // Compares year and day of year in the device's default time zone, so a claim at 23:59
        // counts as a different day from 00:01 the next morning.
        return (cLast.get(Calendar.YEAR) == cNow.get(Calendar.YEAR) &&
                cLast.get(Calendar.DAY_OF_YEAR) == cNow.get(Calendar.DAY_OF_YEAR))
    }

    private fun loadSettings(): UserSettings {
        // A stored name that is not a valid enum makes valueOf throw, and the catch falls back to
        // HIGH.
        val gqName = prefs.getString("graphics_q", GraphicsQuality.HIGH.name)
        val gq = try {
            gqName?.let { GraphicsQuality.valueOf(it) } ?: GraphicsQuality.HIGH
        } catch (e: Exception) {
            GraphicsQuality.HIGH
        }

        // Defaults apply key by key, so a partially saved settings set still loads, with the
        // missing fields taking their defaults.
        return UserSettings(
            musicEnabled = prefs.getBoolean("music_en", true),
            musicVolume = prefs.getFloat("music_vol", 0.7f),
            sfxEnabled = prefs.getBoolean("sfx_en", true),
            sfxVolume = prefs.getFloat("sfx_vol", 0.85f),
            graphicsQuality = gq,
            dynamicShadows = prefs.getBoolean("dyn_shadows", true),
            neonBloom = prefs.getBoolean("neon_bloom", true),
            particleFX = prefs.getBoolean("particles", true),
            sensitivity = prefs.getFloat("sens", 1.0f),
            language = prefs.getString("lang", "ID") ?: "ID",
            showTouchControls = prefs.getBoolean("touch_ctrl", false)
        )
    }

    /**
     * Missions are rebuilt from fixed definitions every time, and only progress and claim flags
     * come from prefs. The id prefixes must match those checked in advanceMissionGoal.
     */
    private fun loadMissions(): List<Mission> {
        // Daftar misi standar
        val defaultMissions = mutableListOf(
            // Daily Missions
            Mission("m_dist_1", "Lari 500 Meter", "Capai jarak total minimal 500 meter di Cosmic Highway.", MissionCategory.DAILY, 500, prefs.getInt("prog_m_dist_1", 0), 600, 5, 150, prefs.getBoolean("claim_m_dist_1", false), "🏃"),
            Mission("m_coin_1", "Kolektor Energi Kosmik", "Kumpulkan 150 Cosmic Energy Coins dalam penjelajahan.", MissionCategory.DAILY, 150, prefs.getInt("prog_m_coin_1", 0), 800, 10, 200, prefs.getBoolean("claim_m_coin_1", false), "🪙"),
            Mission("m_pu_1", "Aktivasi Power-Up", "Ambil dan gunakan 4 Power-Up di arena balap.", MissionCategory.DAILY, 4, prefs.getInt("prog_m_pu_1", 0), 750, 8, 180, prefs.getBoolean("claim_m_pu_1", false), "🚀"),
            
            // Weekly Missions
            Mission("m_score_1", "Skor Impresif", "Raih total skor akumulatif 25,000 poin.", MissionCategory.WEEKLY, 25000, prefs.getInt("prog_m_score_1", 0), 2500, 25, 500, prefs.getBoolean("claim_m_score_1", false), "🏆"),
            Mission("m_dodge_1", "Penghindar Laser Andal", "Hindari atau lompati 30 rintangan laser dan kendaraan.", MissionCategory.WEEKLY, 30, prefs.getInt("prog_m_dodge_1", 0), 2000, 20, 450, prefs.getBoolean("claim_m_dodge_1", false), "⚡"),

            // Achievements (One-time Milestones)
            Mission("m_runs_1", "Pelari Setia Nebula", "Selesaikan 10 sesi lari di Cosmic Runner.", MissionCategory.ACHIEVEMENT, 10, prefs.getInt("prog_m_runs_1", 0), 5000, 50, 1000, prefs.getBoolean("claim_m_runs_1", false), "🌌"),
            Mission("m_dist_2", "Maraton Antariksa", "Capai jarak kumulatif 5,000 meter melintasi galaxy.", MissionCategory.ACHIEVEMENT, 5000, prefs.getInt("prog_m_dist_2", 0), 8000, 80, 1500, prefs.getBoolean("claim_m_dist_2", false), "🌠")
        )
        // The list is rebuilt fresh on every call, so resetAllData gets new Mission objects that
        // reflect the cleared keys.
        return defaultMissions
    }
}
