/*
 * Fragment helpers that share or open PDF files through the system app chooser. The File overload
 * gets a content URI from FileProvider on the IO dispatcher, then calls the Uri overload on the
 * main thread. That overload builds an ACTION_SEND intent plus an optional broadcast
 * PendingIntent, which the chooser uses to notify the receiver of the chosen target. Every path
 * ends in openAppChooser, which does nothing when no activity handles the intent.
 */
package com.fenvevo.base.common.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.R
import com.fenvevo.core.ui.extensions.viewScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val SHARE_PDF_FILE_REQUEST_CODE = 99

fun Fragment.openAppChooser(intent: Intent, intentSender: IntentSender? = null) {
    // If no activity resolves, startActivity would throw, so the chooser is skipped instead.
    val isActivityFound = intent.resolveActivity(requireActivity().packageManager) != null
    if (isActivityFound) {
        val chooser = Intent.createChooser(
            intent,
            /* title= */ null,
            intentSender,
        )
        startActivity(chooser)
    }
}

fun Fragment.sharePdfFile(file: File, notificationReceiver: BroadcastReceiver? = null) {
    viewScope.launch(Dispatchers.IO) {
        // The authority comes from a string resource and must match the app's declared
        // FileProvider, or getUriForFile rejects the file.
        val authority = requireContext().getString(R.string.sumup_picture_provider_authority)
        val uri = FileProvider.getUriForFile(
            requireContext(),
            authority,
            file,
        )
        // The chooser is started on the main thread, and any failure there is logged instead of
        // rethrown.
        withContext(Dispatchers.Main) {
            val result = runCatching {
                sharePdfFile(uri, notificationReceiver)
            }
            result.onFailure { throwable ->
                Log.e("SHARE_PDF", "Fail to share PDF file with error : ${throwable.message}")
            }
        }
    }
}

@JvmOverloads
fun Fragment.sharePdfFile(uri: Uri?, notificationReceiver: BroadcastReceiver? = null) {
    // A null URI returns without showing anything.
    if (uri == null) return

    val intent = Intent(Intent.ACTION_SEND).apply {
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
    }

    // Request code 99 with FLAG_IMMUTABLE; the explicit intent targets the receiver's class.
    val intentSender: PendingIntent? = notificationReceiver?.let {
        PendingIntent.getBroadcast(
            requireContext(),
            SHARE_PDF_FILE_REQUEST_CODE,
            Intent(requireContext(), notificationReceiver.javaClass),
            PendingIntent.FLAG_IMMUTABLE,
        )
    }
    openAppChooser(intent, intentSender?.intentSender)
}

fun Fragment.viewPdf(uri: Uri) {
    val intent = Intent().apply {
        action = Intent.ACTION_VIEW
        setDataAndType(uri, "application/pdf")
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }

    // The flags assignment above replaced all flags, so NEW_TASK is added afterwards to keep the
    // read grant.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    openAppChooser(intent, null)
}
