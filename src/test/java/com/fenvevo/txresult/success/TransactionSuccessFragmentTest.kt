package com.fenvevo.txresult.success

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils
import com.fenvevo.designlib.circuitui.R as CircuitR
import com.fenvevo.txresult.api.di.dagger.TxResultComponent
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionMetaData
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.databinding.FragmentTransactionSuccessBinding
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.util.Optional
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransactionSuccessFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The SDK graph the Application set up; the SDK keeps it for the process, so it is put back after the stand-in. */
    private val sdkGraph = TxResultDaggerHandler.txResultComponent

    /**
     * Runs after each test, even a failed one, so later tests get the saved graph.
     */
    @After
    fun restoreSdkGraph() = TxResultDaggerHandler.setupDaggerHandler(app, sdkGraph)

    /** The host's side: printing on and configured, a final payment, everything else off or empty. */
    private val answers = mapOf(
        "isPrintingFeatureEnabled" to true, "isReceiptPrintingConfigured" to true, "isFinalPayment" to true,
        "isFiscalPrinterInstalled" to false, "orderHasGiftCards" to false,
    )

    private fun standIn(type: Class<*>): Any = when {
        type == Optional::class.java -> Optional.empty<Any>()
        type == ResourceProvider::class.java -> ResourceProvider(app)
        !type.isInterface -> type.getConstructor().newInstance()
        else -> Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
            answers[m.name] ?: when (m.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Object::class.java -> if (m.name == "toString") type.name else null
                else -> if (m.returnType.name.startsWith("com.fenvevo") || m.returnType == Optional::class.java) runCatching { standIn(m.returnType) }.getOrNull() else null
            }
        }
    }

    @Test
    fun showsTheAmountTipAndButtonsOfItsScreenData() {
        TxResultDaggerHandler.setupDaggerHandler(app, standIn(TxResultComponent::class.java) as TxResultComponent)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup() creates the activity, so views inflated afterwards resolve the design
        // library's theme.
        controller.get().setTheme(CircuitR.style.CircuitUiTheme)
        val activity = controller.setup().get()
        val screenData = TransactionSuccessScreenData(
            TransactionMetaData("TX-1"), BigDecimal("12.50"), "EUR",
            TipAdditionalTransactionDetails(BigDecimal("1.50")), useScreenTimeout = false,
        )
        val fragment = TransactionSuccessFragment.newInstance(screenData)
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = FragmentTransactionSuccessBinding.bind(fragment.requireView())
        val buttons = binding.notificationAndButtons
        // the printing setup answers on a background dispatcher
        for (i in 0 until 50) {
            // Up to 50 rounds of idling plus 20 ms sleeps (about one second), stopping once the
            // print button shows. If it never shows, the visibility check below fails.
            shadowOf(Looper.getMainLooper()).idle()
            if (buttons.btnPrint.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }

        // The expected text comes from the same formatter, so the check holds whatever format it
        // gives for EUR.
        assertEquals(LocalMoneyFormatUtils.formatAmount(BigDecimal("12.50"), "EUR"), binding.tvAmount.text)
        assertEquals(
            app.getString(com.fenvevo.txresult.R.string.sumup_txresult_tip_result_info, LocalMoneyFormatUtils.formatAmount(BigDecimal("1.50"), "EUR")),
            binding.tvDetails.text.toString(),
        )
        assertEquals(View.VISIBLE, binding.tvDetails.visibility)
        assertEquals(View.VISIBLE, buttons.btnPrint.visibility)
        assertEquals("Print receipt", buttons.btnPrint.text.toString())
        assertEquals(View.VISIBLE, buttons.btnSendReceipt.visibility)
        // The answers map says the order has no gift cards.
        assertEquals(View.GONE, buttons.btnPrintGiftCard.visibility)
        // The !! turns a layout without a QR button into a test failure.
        assertEquals(View.GONE, buttons.btnShowQrCode!!.visibility)
        assertEquals("Done", buttons.btnDone.text.toString())
    }
}
