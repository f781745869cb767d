/*
 * Keeps the typed name and password as local state, lays them out with two buttons in a
 * SectionCard centred on the app background, and passes the current pair to the callback of the
 * button pressed. Nothing is checked or trimmed here; the only feedback is the error text the
 * caller passes back in.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appBackground
import com.privilia.tradingbot.ui.components.appNegative

/**
 * Shown while logged out: both buttons pass the typed name and password on; the view model checks
 * them and reports through [error].
 */
@Composable
fun LoginScreen(
    error: String?,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String) -> Unit,
) {
    // rememberSaveable puts both values into the saved instance state, so typed text survives
    // recreation of the activity, such as a rotation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // padding comes after verticalScroll, so the 20 dp margin is part of the scrolled content and
    // moves with the card.
    Column(
        // Scrolls on short screens, so both buttons stay reachable below the fields.
        modifier = Modifier.fillMaxSize().background(appBackground).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SectionCard(
            title = "Anmelden",
            eyebrow = "DB Trading Bot",
            subtitle = "Melde dich mit deinem Konto an oder registriere ein neues.",
        ) {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Benutzername") },
                singleLine = true,
            )
            // The transformation only masks what is drawn; password still holds the plain text
            // that onLogin or onRegister receives.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Passwort") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            // Sits between the fields and the buttons; null shows nothing, so the line disappears
            // once the caller passes null again.
            error?.let { Text(it, color = appNegative) }
            Button(
                onClick = { onLogin(username, password) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = appAccent),
            ) {
                // Tests find this screen and its buttons by the exact texts "Einloggen" and
                // "Registrieren", so changing a label means changing them too.
                Text("Einloggen")
            }
            OutlinedButton(
                onClick = { onRegister(username, password) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Registrieren")
            }
        }
    }
}
