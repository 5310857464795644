package com.fenvevo.identity.mfa.api.signature

import android.os.Parcel
import android.os.Parcelable

/**
 * A class containing all elements of the intercepted request and needed for signing purposes.
 *
 * @property url the intercepted request URL
 * @property method the HTTP method associated with the intercepted request
 * @property requestHeaders a dictionary of associated headers
 * @property requestBody the captured raw request body in forms of JSON string. When undefined,
 * pass just an empty [String].
 */

data class RequestData(
    val method: String,
    val url: String,
    val requestHeaders: Map<String, String>,
    val requestBody: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("MagicNumber")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order must mirror createFromParcel: method, url, header count, header pairs, then body.
        parcel.run {
            writeString(method)
            writeString(url)
            requestHeaders.let {
                // The count goes first so the reader knows how many key/value pairs to consume
                // before the body.
                writeInt(requestHeaders.size)
                it.forEach { (k, v) ->
                    writeString(k)
                    writeString(v)
                }
            }
            writeString(requestBody)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST", "MagicNumber")
        @JvmField
        val CREATOR: Parcelable.Creator<RequestData> = object : Parcelable.Creator<RequestData> {
            override fun createFromParcel(source: Parcel): RequestData {
                val method = source.readString()!!
                val url = source.readString()!!
                val headerSize: Int = source.readInt()
                val headers: MutableMap<String, String> = mutableMapOf()
                // A headerSize of 0 makes 1..0 empty, giving an empty map.
                for (i in 1..headerSize) {
                    val headerKey = source.readString()!!
                    val headerValue = source.readString()!!
                    headers[headerKey] = headerValue
                }
                // Body is read only after every header pair, since it was written last.
                val body = source.readString()!!
                return RequestData(
                    method,
                    url,
                    headers,
                    body
                )
            }

            override fun newArray(size: Int): Array<RequestData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
