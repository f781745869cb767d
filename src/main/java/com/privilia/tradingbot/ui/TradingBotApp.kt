/*
 * Root composable of the app: it reads login, role, user and message state from MainViewModel as
 * lifecycle-aware state, shows the login screen while signed out, and otherwise a scaffold whose
 * bottom bar switches between screens that all share the same view model. Messages from the view
 * model appear as Android toasts and are handed back to the view model once shown. The chosen tab
 * survives configuration changes, and the Admin tab exists only for admins.
 */
package com.privilia.tradingbot.ui

import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.privilia.tradingbot.ui.screens.AdminScreen
import com.privilia.tradingbot.ui.screens.BotsScreen
import com.privilia.tradingbot.ui.screens.CommunityScreen
import com.privilia.tradingbot.ui.screens.DashboardScreen
import com.privilia.tradingbot.ui.screens.LoginScreen
import com.privilia.tradingbot.ui.screens.SettingsScreen
import com.privilia.tradingbot.ui.screens.TradesScreen
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
fun TradingBotApp(vm: MainViewModel) {
    val context = LocalContext.current
    val loggedIn by vm.isLoggedIn.collectAsStateWithLifecycle()
    val isAdmin by vm.isAdmin.collectAsStateWithLifecycle()
    val username by vm.username.collectAsStateWithLifecycle()
    val planName by vm.planName.collectAsStateWithLifecycle()
    val toast by vm.toast.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()

    // Show toasts from the VM
    LaunchedEffect(toast) {
        // The effect is keyed on the toast text, so it reruns only when that value changes;
        // consuming it after showing lets an identical message trigger the effect again later.
        toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.consumeToast()
        }
    }

    if (!loggedIn) {
        LoginScreen(
            error = error,
            onLogin = vm::login,
            onRegister = vm::register,
        )
        // Returning early means the error effect and tab state below are not composed while signed
        // out, so the login screen shows errors itself instead of as toasts.
        return
    }

    // Once logged in, errors show as toasts as well. Clearing the error after showing it lets the
    // same message show again later and leaves no old error for the login screen.
    LaunchedEffect(error) {
        error?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.clearError()
        }
    }

    // rememberSaveable keeps the selected tab across rotation and recreation; Dashboard is the
    // starting tab.
    var tab by rememberSaveable { mutableStateOf(AppTab.Dashboard) }

    // Non-admins can't stay on the Admin tab
    if (!isAdmin && tab == AppTab.Admin) tab = AppTab.Dashboard

    // The list order is the bottom bar order; Admin is appended last and only for admins, matching
    // the reset above so the selected tab is always one of these.
    val tabs = buildList {
        add(AppTab.Dashboard)
        add(AppTab.Bots)
        add(AppTab.Community)
        add(AppTab.Trades)
        add(AppTab.Account)
        if (isAdmin) add(AppTab.Admin)
    }

    // The title joins username and plan name with a middle dot on one line; the actions call
    // refreshAll and logout on the view model.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("$username · $planName", maxLines = 1) },
                actions = {
                    IconButton(onClick = vm::refreshAll, content = refreshIconContent)
                    IconButton(onClick = vm::logout, content = logoutIconContent)
                },
            )
        },
        bottomBar = {
            NavigationBar {
                tabs.forEach { t ->
                    NavigationBarItem(
                        selected = tab == t,
                        onClick = { tab = t },
                        icon = { Icon(t.icon, contentDescription = t.label) },
                        label = { Text(t.label) },
                    )
                }
            }
        },
    ) { inner ->
        when (tab) {
            // Each screen gets the scaffold's inner padding so its content clears the top and
            // bottom bars.
            AppTab.Dashboard -> DashboardScreen(vm, Modifier.padding(inner))
            AppTab.Bots      -> BotsScreen(vm, Modifier.padding(inner))
            AppTab.Community -> CommunityScreen(vm, Modifier.padding(inner))
            AppTab.Trades    -> TradesScreen(vm, Modifier.padding(inner))
            AppTab.Account   -> SettingsScreen(vm, Modifier.padding(inner))
            AppTab.Admin     -> AdminScreen(vm, Modifier.padding(inner))
        }
    }
}
