// Stand-in for the SDK's login screen (SumUp's sign-in servers are not rebuilt): it signs the affiliate in
// with the key it is given, keeping the key and the access token (the one given, else one it issues) in
// AffiliateModel and IdentityModel, and answers with SumUpAPI.Response's extras.
package com.fenvevo.merchant.reader.identitylib.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.merchant.reader.api.SumUpAPI
import java.util.UUID

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graph = ReaderModuleCoreState.Instance().getDaggerHandler().sumUpHelperComponent
        val token = intent.getStringExtra("access-token") ?: "sdk-" + UUID.randomUUID()
        graph.affiliateModel.affiliateKey = intent.getStringExtra("affiliate-key")
        graph.affiliateModel.APIInformation().accessToken = token
        graph.identityModel.setAccessToken(token)
        setResult(RESULT_OK, Intent()
            .putExtra(SumUpAPI.Response.RESULT_CODE, SumUpAPI.Response.SUCCESSFUL)
            .putExtra(SumUpAPI.Response.MESSAGE, "Logged in"))
        finish()
    }
}
