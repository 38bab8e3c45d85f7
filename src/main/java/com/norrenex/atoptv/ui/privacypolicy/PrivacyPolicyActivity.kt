/*
 * Shows the privacy policy text held in Constant, rendered from HTML into a single TextView; other
 * screens open it through launch.
 */
package com.norrenex.atoptv.ui.privacypolicy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.ui.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {
    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, PrivacyPolicyActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val tvPrivacyPolicy = findViewById<TextView>(R.id.tvPrivacyPolicy)
        // Html.fromHtml turns the markup into styled text, so tags show as formatting instead of
        // literal characters.
        tvPrivacyPolicy.text = Html.fromHtml(Constant.privacyPolicy)
    }
}
