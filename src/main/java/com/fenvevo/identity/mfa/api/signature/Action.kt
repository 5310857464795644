package com.fenvevo.identity.mfa.api.signature

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Associates an action with its parameters. Possible usages are: for the given action, its
 * parameters will be delivered under the [params] key instead of as raw strings, where
 * initially they will be parts of [RequestData.url] and [RequestData.requestBody]. Otherwise
 * set [params] to `null`.
 *
 * Example 1:
 * ```
 * Action(
 *    actionType = "lock",
 *    params = mapOf("key" to "key", "lockId" to "1")
 * )
 * ```
 * Example 2:
 * ```
 * Action(
 *    actionType = "checkout",
 *    params = null
 * )
 * ```
 * @property actionType action identifier associated with the operation being concluded. _MUST_ be
 * a non-blank string.
 * @property params the dictionary with URL params and request body. When undefined, pass `null`.
 */
data class Action(
    @SerializedName("action_id")
    val actionType: String,
    @SerializedName("params")
    val params: Map<String, String>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("WildcardImport", "MagicNumber")
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must mirror createFromParcel exactly: actionType, presence flag, then
        // size and key/value pairs.
        parcel.run {
            writeString(actionType)
            params?.let {
                // 1 marks non-null params and 0 marks null, so an empty map comes back as an empty
                // map rather than null.
                writeInt(1)
                writeInt(it.size)
                it.forEach { (k, v) ->
                    writeString(k)
                    writeString(v)
                }
            } ?: writeInt(0)
        }
    }

    companion object {

        @Suppress("UNCHECKED_CAST", "WildcardImport", "MagicNumber")
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
            override fun createFromParcel(source: Parcel): Action {
                source.run {
                    return Action(
                        actionType = readString()!!,
                        params = if (readInt() == 0) {
                            null
                        } else {
                            val size = readInt()
                            val params = mutableMapOf<String, String>()
                            // With size 0 the range 1..0 is empty and no pairs are read.
                            for (i in 1..size) {
                                // Key is read before value, matching the write order.
                                params[readString()!!] = readString()!!
                            }
                            params
                        }
                    )
                }
            }

            override fun newArray(size: Int): Array<Action?> {
                return arrayOfNulls(size)
            }
        }
    }
}
