/*
 * Signs a user in and then opens MainActivity. If credentials are already stored in Prefs, the
 * form is skipped entirely. Otherwise the button and the keyboard's Done action both run the same
 * local doLogin. It checks the fields, calls Api.login in the activity's lifecycle scope and, on
 * success, saves the credentials, expiry and account details to Prefs before leaving. The button's
 * enabled state keeps two requests from running at once.
 */
package com.brarario.ultra

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so no layout is inflated when credentials are already
        // stored.
        if (Prefs.creds(this) != null) { goMain(); return }
        setContentView(R.layout.activity_login)
        val u = findViewById<EditText>(R.id.inputUser)
        val p = findViewById<EditText>(R.id.inputPass)
        val show = findViewById<CheckBox>(R.id.showPass)
        val btn = findViewById<TextView>(R.id.btnLogin)
        val prog = findViewById<ProgressBar>(R.id.progress)
        val err = findViewById<TextView>(R.id.errorText)

        show.setOnCheckedChangeListener { _, checked ->
            p.inputType = if (checked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Puts the cursor back at the end of the text after the input type changes.
            p.setSelection(p.text.length)
        }

        fun doLogin() {
            // The button is disabled only while a request is pending; Done then starts no second one.
            if (!btn.isEnabled) return
            val un = u.text.toString().trim()
            val pw = p.text.toString().trim()
            if (un.isEmpty() || pw.isEmpty()) { err.text = "Enter your username and password"; err.visibility = View.VISIBLE; return }
            // Disabling the button blocks a second tap, and Done too (see above).
            err.visibility = View.GONE; btn.isEnabled = false; prog.visibility = View.VISIBLE
            lifecycleScope.launch {
                val r = Api.login(un, pw)
                // Runs before the result is checked, so a failed login leaves the form ready for
                // another try.
                prog.visibility = View.GONE; btn.isEnabled = true
                if (r.ok) { Prefs.saveCreds(this@LoginActivity, un, pw); Prefs.saveExpiry(this@LoginActivity, r.expiry); Prefs.saveAccount(this@LoginActivity, r.status, r.maxConn); goMain() }
                else { err.text = r.message; err.visibility = View.VISIBLE }
            }
        }
        btn.setOnClickListener { doLogin() }
        // Returning true consumes only the Done action; any other action falls through to default
        // handling.
        p.setOnEditorActionListener { _, a, _ -> if (a == EditorInfo.IME_ACTION_DONE) { doLogin(); true } else false }
    }
    fun goMain() { startActivity(Intent(this, MainActivity::class.java)); finish() }
}
