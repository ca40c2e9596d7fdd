/*
 * Holds composable lambdas as fields of one object, so each lambda is created once and reused, for
 * example by the activity's setContent and inside the radio sheet's close button. appContent is
 * the root of the UI. It reads the view model's language, picks the matching string table and
 * layout direction, and provides both to the theme and MainScreen below it. The two icon lambdas
 * draw fixed icons and have no state.
 */
package com.bridanor.app

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bridanor.app.ui.theme.AgonAppTheme
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.util.getArabicStrings
import com.bridanor.app.util.getEnglishStrings
import com.bridanor.app.util.localStrings
import com.bridanor.app.viewmodel.RadioViewModel

/**
 * ملف يحتفظ بالنسخ المحفوظة (Singletons) لدوال Compose لمنع إعادة بناء الواجهة (Recomposition) عند كل إعادة تصميم.
 */
object ComposableSingletons {

    val nightModeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DarkMode,
            contentDescription = "Night Mode",
            tint = gold
        )
    }

    /**
     * viewModel() resolves against the nearest ViewModelStoreOwner, here the activity, so
     * MainScreen receives the same instance and it outlives configuration changes.
     */
    val appContent: @Composable () -> Unit = {
        val viewModel: RadioViewModel = viewModel()
        val currentLanguage by viewModel.language.collectAsState()

        val strings = if (currentLanguage == "ar") {
            getArabicStrings()
        } else {
            getEnglishStrings()
        }

        val direction = if (currentLanguage == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

        CompositionLocalProvider(
            localStrings provides strings,
            LocalLayoutDirection provides direction
        ) {
            AgonAppTheme {
                MainScreen(viewModel = viewModel)
            }
        }
    }

    /**
     * Used inside a button that sets its own content description, so the icon itself has none.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.DarkGray
        )
    }
}
