/*
 * Shows the app's entry screen: it collects the view model's app data and shows a first-run admin
 * setup form while no user has the role "ADMIN", and a login form otherwise. Each form keeps its
 * own field and error state, validates input locally, and hands off to `vm.setupAdmin` or
 * `vm.login`. Once the collected data contains an ADMIN user, the card switches to the login form
 * on the next recomposition. A drag anywhere on the screen shifts a decorative background image
 * for a parallax effect.
 */
package com.bridanor.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridanor.app.R
import com.bridanor.app.ui.components.BrandFooter
import com.bridanor.app.ui.components.FloatingImage
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.PremiumTextField
import com.bridanor.app.ui.theme.blueDeep as BlueDeep
import com.bridanor.app.ui.theme.electricBlue as ElectricBlue
import com.bridanor.app.ui.theme.gold as Gold
import com.bridanor.app.ui.theme.GoldDeep
import com.bridanor.app.ui.theme.Purple
import com.bridanor.app.ui.theme.rose as Rose
import com.bridanor.app.ui.theme.textPrimary as TextPrimary
import com.bridanor.app.ui.theme.textSecondary as TextSecondary
import com.bridanor.app.ui.theme.textTertiary as TextTertiary
import com.bridanor.app.viewmodel.KasViewModel

/**
 * Second stop of the setup button's gradient, paired with `GoldDeep`.
 */
private val GoldLight = Color(0xFFF5C34B)

/**
 * Builds the full-screen layout: the draggable parallax image behind, then a scrollable column
 * with logo, titles, the form card and the footer.
 */
@Composable
fun LoginScreen(vm: KasViewModel) {
    // Recomposes on each new emission of `appData`, and collection pauses while the lifecycle is
    // below STARTED.
    val data by vm.appData.collectAsStateWithLifecycle()
    // True for an empty user list too. The comparison is exact and case-sensitive, so a role of
    // "admin" would still count as needing setup.
    val needsSetup = data.users.none { it.role == "ADMIN" }

    // Parallax login hero
    var parallax by remember { mutableStateOf(Offset.Zero) }

    // The key `Unit` never changes, so the drag detector is installed once and keeps running
    // across recompositions. It reads and writes `parallax` through the state delegate, so it
    // always sees the latest value.
    Box(modifier = Modifier.fillMaxSize().pointerInput(Unit) {
        detectDragGestures { change, drag ->
            change.consume()
            // Each drag delta is scaled by 0.25, added to the current offset and clamped to ±56
            // pixels per axis. For example, x = 50 with a drag of 40 gives 50 + 10 = 60, which
            // clamps to 56.
            parallax = Offset(
                (parallax.x + drag.x * 0.25f).coerceIn(-56f, 56f),
                (parallax.y + drag.y * 0.25f).coerceIn(-56f, 56f)
            )
        }
    }) {
        // Decorative floating image with parallax
        FloatingImage(
            resId = R.drawable.eagle_gold,
            modifier = Modifier
                .size(360.dp)
                .align(Alignment.TopCenter)
                .offset(y = (-18).dp)
                .graphicsLayer {
                    // The offset is read inside the graphicsLayer block, so parallax changes
                    // update the layer's translation instead of recomposing the screen.
                    translationX = parallax.x
                    translationY = parallax.y
                },
            baseAlpha = 0.55f
        )

        // The system bar and IME paddings come before the scroll, so the content stays clear of
        // the bars and keyboard. The scroll lets the tall setup form be reached when the keyboard
        // shrinks the space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Leaves room so the logo starts below most of the floating image, which sits behind
            // the column at the top.
            Spacer(Modifier.height(150.dp))

            // Logo with glow
            Box(
                Modifier
                    .size(64.dp)
                    .shadow(20.dp, RoundedCornerShape(20.dp), spotColor = Purple.copy(alpha = 0.8f))
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(Purple, BlueDeep))),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Rounded.AccountBalanceWallet, null, Modifier.size(30.dp), tint = Color.White) }

            Spacer(Modifier.height(16.dp))
            // Title and tagline are fixed strings, not resources.
            Text("KAS KELAS", color = TextPrimary, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, letterSpacing = 5.sp)
            Text("SMART CLASS FINANCE", color = Gold, style = MaterialTheme.typography.labelSmall, letterSpacing = 4.sp)
            Spacer(Modifier.height(28.dp))

            // `widthIn` caps the card at 440dp on wide screens; below that, `fillMaxWidth` makes
            // it span the padded width.
            Box(Modifier.widthIn(max = 440.dp).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The card's glow colour signals the mode: gold for setup, electric blue for
                // login.
                GlassCard(glow = if (needsSetup) Gold else ElectricBlue, padding = PaddingValues(24.dp)) {
                    // The two forms occupy different branches, so switching modes drops the
                    // remembered field values of the form that leaves.
                    if (needsSetup) SetupForm(vm) else LoginForm(vm)
                }
            }

            // Brand Footer
            Spacer(Modifier.height(24.dp))
            // Footer text is a fixed literal.
            BrandFooter(text = "Powered by Example Studio (ES)")

            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Username and password form. Its state lives only in this composition and resets if the form
 * leaves it.
 */
@Composable
private fun ColumnScope.LoginForm(vm: KasViewModel) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    // Null hides the message; any edit to either field sets it back to null.
    var error by remember { mutableStateOf<String?>(null) }

    Text("Selamat Datang", style = MaterialTheme.typography.titleLarge, color = TextPrimary, fontWeight = FontWeight.Bold)
    Text("Masuk ke akun kas kelas Anda", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
    Spacer(Modifier.height(20.dp))
    // Clearing `error` on every keystroke makes a failed-login message disappear as soon as the
    // user edits.
    PremiumTextField(username, { username = it; error = null }, "Username", Modifier.fillMaxWidth(), Icons.Rounded.Person)
    Spacer(Modifier.height(12.dp))
    // Built directly on OutlinedTextField so the trailing icon can toggle `showPassword` between
    // masked and plain text.
    OutlinedTextField(
        value = password, onValueChange = { password = it; error = null },
        modifier = Modifier.fillMaxWidth(), label = { Text("Password") },
        leadingIcon = { Icon(Icons.Rounded.Lock, null) },
        trailingIcon = { IconButton(onClick = { showPassword = !showPassword }) { Icon(if (showPassword) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility, null, tint = TextTertiary) } },
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        singleLine = true, shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = Color.White.copy(alpha = 0.04f),
            unfocusedContainerColor = Color.White.copy(alpha = 0.025f),
            cursorColor = Gold,
            focusedBorderColor = ElectricBlue,
            unfocusedBorderColor = Color.White.copy(alpha = 0.14f),
            focusedLeadingIconColor = ElectricBlue,
            focusedLabelColor = ElectricBlue,
            unfocusedLabelColor = TextTertiary
        )
    )
    // `error ?: ""` is needed because the fade-out still draws the text after `error` has become
    // null.
    AnimatedVisibility(error != null, enter = fadeIn(), exit = fadeOut()) {
        Text(error ?: "", color = Rose, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 10.dp))
    }
    Spacer(Modifier.height(20.dp))
    // Enabled only when both fields contain a non-whitespace character. Values are passed
    // untrimmed, and a false result from `vm.login` sets the error text.
    GradientButton("MASUK", Modifier.fillMaxWidth(), enabled = username.isNotBlank() && password.isNotBlank()) {
        if (!vm.login(username, password)) error = "Username atau password salah"
    }
    Spacer(Modifier.height(14.dp))
    // Static note that accounts are handed out by the class admin; there is no sign-up path here.
    Text(
        "Belum punya akun? Hubungi admin kelas untuk mendapatkan akses.",
        style = MaterialTheme.typography.labelSmall,
        color = TextTertiary,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Collects the first admin's details plus class name and per-student dues, and validates all of
 * them before calling `vm.setupAdmin`.
 */
@Composable
private fun ColumnScope.SetupForm(vm: KasViewModel) {
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var className by remember { mutableStateOf("") }
    var dues by remember { mutableStateOf("") }
    // Same error pattern as the login form: null hides the message and any field edit clears it.
    var error by remember { mutableStateOf<String?>(null) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.School, null, Modifier.size(20.dp), tint = Gold)
        Spacer(Modifier.width(8.dp))
        Text("Inisialisasi Sistem", style = MaterialTheme.typography.titleLarge, color = TextPrimary, fontWeight = FontWeight.Bold)
    }
    Text("Buat akun Admin (bendahara) untuk mulai mengelola kas kelas. Hanya dilakukan sekali.", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
    Spacer(Modifier.height(18.dp))

    PremiumTextField(name, { name = it; error = null }, "Nama Lengkap", Modifier.fillMaxWidth(), Icons.Rounded.Person)
    Spacer(Modifier.height(10.dp))
    PremiumTextField(username, { username = it; error = null }, "Username Admin", Modifier.fillMaxWidth(), Icons.Rounded.Person)
    Spacer(Modifier.height(10.dp))
    PremiumTextField(password, { password = it; error = null }, "Password", Modifier.fillMaxWidth(), Icons.Rounded.Lock, keyboardType = KeyboardType.Password, isPassword = true)
    Spacer(Modifier.height(10.dp))
    PremiumTextField(confirm, { confirm = it; error = null }, "Konfirmasi Password", Modifier.fillMaxWidth(), Icons.Rounded.Lock, keyboardType = KeyboardType.Password, isPassword = true)
    Spacer(Modifier.height(10.dp))
    PremiumTextField(className, { className = it; error = null }, "Nama Kelas (mis. XII IPA 1)", Modifier.fillMaxWidth(), Icons.Rounded.School)
    Spacer(Modifier.height(10.dp))
    // Non-digits are stripped as typed, so pasting "12.000" stores "12000". The field can still be
    // empty.
    PremiumTextField(dues, { dues = it.filter(Char::isDigit); error = null }, "Nominal Iuran per Siswa (Rp)", Modifier.fillMaxWidth(), Icons.Rounded.AccountBalanceWallet, keyboardType = KeyboardType.Number)

    // Fallback to an empty string keeps the text valid while it fades out.
    AnimatedVisibility(error != null, enter = fadeIn(), exit = fadeOut()) {
        Text(error ?: "", color = Rose, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 10.dp))
    }
    Spacer(Modifier.height(20.dp))
    GradientButton(
        "BUAT AKUN ADMIN", Modifier.fillMaxWidth(),
        colors = listOf(GoldDeep, GoldLight),
        onClick = {
            when {
                // Checks run top to bottom and only the first failure is shown. With password
                // "abc" and confirm "xyz", the length rule fires first. For dues, an empty string
                // or a digit run too large for Long makes `toLongOrNull` return null, which counts
                // as 0 and is rejected. So `dues.toLong()` in the else branch only runs on a value
                // that already parsed. Name, username and class name are passed untrimmed.
                name.isBlank() -> error = "Nama wajib diisi"
                username.isBlank() -> error = "Username wajib diisi"
                // Length counts UTF-16 chars, so four spaces pass this check.
                password.length < 4 -> error = "Password minimal 4 karakter"
                password != confirm -> error = "Konfirmasi password tidak cocok"
                // The class name is only checked for blankness; no format is enforced.
                className.isBlank() -> error = "Nama kelas wajib diisi"
                (dues.toLongOrNull() ?: 0) <= 0 -> error = "Nominal iuran tidak valid"
                else -> vm.setupAdmin(name, username, password, className, dues.toLong())
            }
        }
    )
}
