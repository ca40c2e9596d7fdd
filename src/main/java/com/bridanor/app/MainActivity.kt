/*
 * Hosts the Compose UI and keeps the shared ExoPlayer in step with the radio view model in both
 * directions. Effects push the view model's current radio and play flag into the player, and a
 * player listener calls the view model's toggle when the player's playing state no longer matches.
 * MainScreen switches between a loading screen, the game and a scaffold with a top bar and bottom
 * navigation, and it can open a full-screen dialog. That dialog lists radios and holds the sleep
 * timer, settings, articles, a daily quote and tap counters. Two small helpers draw section titles
 * and option buttons.
 */
package com.bridanor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.bridanor.app.data.model.AppData
import com.bridanor.app.ui.screens.EventsScreen
import com.bridanor.app.ui.screens.GameScreen
import com.bridanor.app.ui.screens.LoadingScreen
import com.bridanor.app.ui.screens.MainMenuScreen
import com.bridanor.app.ui.screens.MissionsScreen
import com.bridanor.app.ui.screens.ProfileScreen
import com.bridanor.app.ui.screens.ShopScreen
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.util.localStrings
import com.bridanor.app.viewmodel.RadioUiState
import com.bridanor.app.viewmodel.RadioViewModel
import java.time.LocalDate

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ComposableSingletons.appContent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for a configuration change such as
        // rotation, so audio keeps playing then; the player is stopped, not released.
        if (isFinishing) {
            AgonApplication.exoPlayer.stop()
        }
    }
}

/**
 * isPlaying is kept as a State object instead of a delegated value, so the listener's State below
 * reads the latest flag at each callback rather than the value captured at composition.
 */
@Composable
fun MainScreen(viewModel: RadioViewModel) {
    val strings = localStrings.current
    val currentRadio by viewModel.currentRadio.collectAsState()
    val isPlaying = viewModel.isPlaying.collectAsState()
    // Written by ClockEffect; it stays empty until the effect's first pass runs after composition.
    val time = remember { mutableStateOf("") }
    var showRadios by remember { mutableStateOf(false) }

    // Keyed on Unit, so the loop starts once when MainScreen enters composition and is cancelled
    // when it leaves. A ClockEffect built on a later recomposition is ignored, because the key
    // never changes.
    LaunchedEffect(Unit, ClockEffect(time))

    DisposableEffect(Unit) {
        // While a new radio loads, the player is not playing yet but means to: the listener takes that as in step.
        val player = AgonApplication.exoPlayer
        // Worked case: the view model says playing, the player is buffering with playWhenReady
        // set, so the expected value is false; the player reports false, the two match, and no
        // toggle happens.
        val listener = PlayingStateListener(viewModel, object : State<Boolean> {
            override val value get() = isPlaying.value && !(player.playWhenReady && player.playbackState == Player.STATE_BUFFERING)
        })
        // Added once per entry into composition; the returned RemovePlayerListener detaches it on
        // dispose, so a recreated MainScreen does not stack a second listener that would toggle
        // twice.
        AgonApplication.exoPlayer.addListener(listener)
        RemovePlayerListener(listener)
    }

    // The player follows the view model: the current radio is its media item, isPlaying plays or pauses it.
    LaunchedEffect(currentRadio) {
        // With no radio chosen, the player is left as it is.
        val radio = currentRadio ?: return@LaunchedEffect
        val player = AgonApplication.exoPlayer
        // Compared by URI string, so re-emitting the same radio, or recomposing after recreation
        // while it already plays, does not reload the stream. A different URL replaces the item
        // and prepares it, and playing or pausing is left to the effect below.
        if (player.currentMediaItem?.localConfiguration?.uri?.toString() != radio.url) {
            player.setMediaItem(MediaItem.fromUri(radio.url))
            player.prepare()
        }
    }
    // Runs on first composition and again each time the flag flips, so the player is told play or
    // pause only on changes, plus once at start.
    LaunchedEffect(isPlaying.value) {
        if (isPlaying.value) AgonApplication.exoPlayer.play() else AgonApplication.exoPlayer.pause()
    }

    val repository = AgonApplication.gameRepository
    val audioManager = AgonApplication.gameAudioManager
    // rememberSaveable keeps these across recreation and restored state, so the loading screen is
    // not shown again and a running game or chosen tab is kept.
    var loaded by rememberSaveable { mutableStateOf(false) }
    var inGame by rememberSaveable { mutableStateOf(false) }
    var destination by rememberSaveable { mutableStateOf(AppDestination.HOME) }

    when {
        // The loading screen wins over everything, and the game replaces the whole scaffold, so no
        // bars show while in game.
        !loaded -> LoadingScreen(onFinishedLoading = { loaded = true })
        // Leaving the game returns to the tab that was last selected, since destination is not
        // touched.
        inGame -> GameScreen(repository, audioManager, onBackToMainMenu = { inGame = false })
        else -> Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                Row(
                    modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tag lets UI tests find the clock text.
                    Text(time.value, color = gold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("clock"))
                    Spacer(Modifier.width(12.dp))
                    // Takes the remaining row width; long names end in an ellipsis so the two
                    // buttons stay visible.
                    Text(
                        currentRadio?.name ?: strings.getValue("noRadio"),
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Disabled while no radio is chosen.
                    IconButton(onClick = { viewModel.togglePlayPause() }, enabled = currentRadio != null) {
                        Icon(
                            if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = strings.getValue(if (isPlaying.value) "pause" else "play"),
                            tint = gold
                        )
                    }
                    // Only opens the dialog; the flag is cleared by dismissal or the sheet's close
                    // button.
                    IconButton(onClick = { showRadios = true }) {
                        Icon(Icons.Default.Radio, contentDescription = strings.getValue("radios"), tint = gold)
                    }
                }
            },
            bottomBar = {
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    // One item per entry, in declaration order; a tap only sets destination, and
                    // the when below maps it to a screen.
                    AppDestination.entries.forEach { item ->
                        NavigationBarItem(
                            selected = destination == item,
                            onClick = { destination = item },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                when (destination) {
                    // The home screen's settings and shop callbacks just switch tabs, so they act
                    // like tapping those bar items.
                    AppDestination.HOME -> MainMenuScreen(
                        repository = repository,
                        audioManager = audioManager,
                        onStartGame = { inGame = true },
                        onOpenSettings = { destination = AppDestination.AKU },
                        onOpenShop = { destination = AppDestination.TOKO }
                    )
                    AppDestination.MISI -> MissionsScreen(repository, audioManager)
                    AppDestination.AKU -> ProfileScreen(repository, audioManager)
                    AppDestination.TOKO -> ShopScreen(repository, audioManager)
                    AppDestination.ACARA -> EventsScreen(repository, audioManager)
                }
            }
        }
    }

    // Drawn after the when, so the dialog can sit over whichever branch is showing.
    if (showRadios) {
        // Turning off the platform default width lets the sheet fill the screen; a back press or
        // outside dismissal and the close button clear the same flag.
        Dialog(onDismissRequest = { showRadios = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            RadioSheet(viewModel, onClose = { showRadios = false })
        }
    }
}

/**
 * Reads every radio and settings flow from the view model and changes them only through its
 * methods. The one local state is the counter list, held with remember, so its counts reset each
 * time the dialog closes and reopens.
 */
@Composable
private fun RadioSheet(viewModel: RadioViewModel, onClose: () -> Unit) {
    val strings = localStrings.current
    val uiState by viewModel.uiState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val favorites by viewModel.favorites.collectAsState()
    val streak by viewModel.streak.collectAsState()
    val sleepTimerRemaining by viewModel.sleepTimerRemaining.collectAsState()
    val language by viewModel.language.collectAsState()
    val textSize by viewModel.textSize.collectAsState()
    val notificationsEnabled by viewModel.notificationsEnabled.collectAsState()
    val audioQuality by viewModel.audioQuality.collectAsState()
    var azkar by remember { mutableStateOf(AppData.defaultAzkar) }
    // Any other value, including "Normal", gives 16sp.
    val radioTextSize = when (textSize) {
        "Small" -> 14.sp
        "Large" -> 20.sp
        else -> 16.sp
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(strings.getValue("radios"), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
                Text("🔥 $streak ${strings.getValue("streak")}", color = gold)
                IconButton(onClick = onClose, modifier = Modifier.semantics { contentDescription = strings.getValue("close") }) {
                    ComposableSingletons.closeIcon()
                }
            }
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { viewModel.search(it) },
                placeholder = { Text(strings.getValue("search")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("search")
            )
            Spacer(Modifier.height(8.dp))
            // Copied to a local val so the smart cast exposes message and radios.
            when (val state = uiState) {
                is RadioUiState.Loading -> Text(strings.getValue("loading"))
                is RadioUiState.Error -> Text("${strings.getValue("error")}: ${state.message}", color = MaterialTheme.colorScheme.error)
                is RadioUiState.Success -> {
                    // With an empty list, the notice shows and the loop below draws no rows.
                    if (state.radios.isEmpty()) Text(strings.getValue("noResults"))
                    state.radios.forEach { radio ->
                        val isFavorite = radio.id.toString() in favorites
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { viewModel.playRadio(radio) }.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(radio.name, fontSize = radioTextSize, modifier = Modifier.weight(1f))
                            IconButton(onClick = { viewModel.toggleFavorite(radio.id) }) {
                                Icon(
                                    if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    contentDescription = strings.getValue(if (isFavorite) "removeFavorite" else "addFavorite"),
                                    tint = gold
                                )
                            }
                        }
                    }
                }
            }

            // The remaining time is appended only when non-null; for example, 12 adds a dot, 12
            // and the localized minutes word.
            SettingTitle(strings.getValue("sleepTimer") + (sleepTimerRemaining?.let { " · $it ${strings.getValue("minutes")}" } ?: ""))
            Row {
                listOf(15, 30, 60).forEach { minutes ->
                    TextButton(onClick = { viewModel.startSleepTimer(minutes) }) { Text("$minutes ${strings.getValue("minutes")}") }
                }
                // Off is sent as 0 minutes.
                TextButton(onClick = { viewModel.startSleepTimer(0) }) { Text(strings.getValue("off")) }
            }

            SettingTitle(strings.getValue("settings"))
            Text(strings.getValue("language"))
            Row {
                OptionButton("العربية", language == "ar") { viewModel.setLanguage("ar") }
                OptionButton("English", language == "en") { viewModel.setLanguage("en") }
            }
            Text(strings.getValue("textSize"))
            Row {
                listOf("Small", "Normal", "Large").forEach { size ->
                    OptionButton(strings.getValue(size), textSize == size) { viewModel.setTextSize(size) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(strings.getValue("notifications"), modifier = Modifier.weight(1f))
                Switch(checked = notificationsEnabled, onCheckedChange = { viewModel.toggleNotifications() })
            }
            Text(strings.getValue("audioQuality"))
            Row {
                listOf("Low", "Medium", "High").forEach { quality ->
                    OptionButton(strings.getValue(quality), audioQuality == quality) { viewModel.setAudioQuality(quality) }
                }
            }

            SettingTitle(strings.getValue("articles"))
            AppData.articles.forEach { article ->
                Text("${article.icon} ${strings.getValue(article.titleKey)}", color = Color(article.color), style = MaterialTheme.typography.titleSmall)
                Text(strings.getValue(article.descKey), style = MaterialTheme.typography.bodySmall)
            }

            SettingTitle(strings.getValue("dailyQuote"))
            // Picks one quote per local day: epoch day modulo list size. For example, day 19000
            // with 7 quotes gives 19000 % 7 = 2, and the cycle repeats every 7 days.
            val quote = AppData.dailyQuotes[(LocalDate.now().toEpochDay() % AppData.dailyQuotes.size).toInt()]
            Text(quote.text, style = MaterialTheme.typography.bodyLarge)
            Text(quote.author, color = gold, style = MaterialTheme.typography.bodySmall)

            SettingTitle(strings.getValue("azkar"))
            azkar.forEach { zikr ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Bumps only the tapped entry and stops at its target, so 3/3 stays 3/3;
                        // assigning a new list is what triggers recomposition.
                        azkar = azkar.map { if (it.id == zikr.id && it.currentCount < it.count) it.copy(currentCount = it.currentCount + 1) else it }
                    }.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(zikr.text)
                        Text(zikr.category, style = MaterialTheme.typography.bodySmall)
                    }
                    Text("${zikr.currentCount}/${zikr.count}", color = gold)
                }
            }
        }
    }
}

@Composable
private fun SettingTitle(text: String) {
    Text(text, color = gold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
}

@Composable
private fun OptionButton(label: String, selected: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        // Selection is shown only by color: gold when selected, the muted surface-variant color
        // otherwise.
        Text(label, color = if (selected) gold else MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
