/*
 * Decodes a reader's reply to an enter-tip command when the constructor runs. It drops a fixed
 * five-byte header and reads a two-byte status code. From that status it either collects base, tip
 * and total amounts from TLV entries or sets a cancel flag, a timeout flag or an error code. The
 * getters then expose this state; amounts are null when their tag never appeared.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;
import com.fenvevo.reader.core.utils.tlv.Parser;
import com.fenvevo.reader.core.utils.tlv.TlvObj;

import java.util.Arrays;

import javax.inject.Inject;

public class EnterTipResponse {
    /**
     * TLV tags that the OK branch maps to the base, tip and total amounts; other tags are ignored.
     */
    private static final int C0_TAG = 0xC0;
    private static final int C6_TAG = 0xC6;
    private static final int C7_TAG = 0xC7;

    /**
     * Header field sizes: command id, message length, module id and sequence number add up to the
     * 5 bytes that stripHeader drops; status and TLV-length sizes place the TLV data.
     */
    public static final int COMMAND_ID_LENGTH = 1;
    public static final int MESSAGE_LENGTH_LENGTH = 2;
    public static final int MODULE_ID_LENGTH = 1;
    public static final int SEQUENCE_NUMBER_LENGTH = 1;
    public static final int STATUS_LENGTH = 2;
    public static final int TLV_DATA_LENGTH_LENGTH = 2;

    /**
     * Raw TLV value bytes kept as received; they are converted to integers only when a getter is
     * called.
     */
    private byte[] mBaseAmount;
    private byte[] mTipAmount;
    private byte[] mTotalAmount;

    private boolean mIsProcessCanceled;
    private boolean mIsProcessTimeout;

    /**
     * Null unless the message was protected or the status was none of OK, COMMAND_ABORTED or
     * TIMEOUT.
     */
    private String mErrorStatusCode;

    @Inject
    public EnterTipResponse(ReaderResponse readerResponse) {
        // All parsing happens once here, so the getters only read fields set by this call.
        parseMessage(readerResponse.getBytes());
    }

    private void parseMessage(byte[] message) {
        Log.v("parseMessage() called with: message = [" + HexUtils.bsToString(message, false) + "]");

        // A protected message is never decoded: the amounts stay null, both flags stay false, and
        // only the error code is set.
        if (Utils.isProtected(message, false)) {
            Log.e("Cannot parse protected message");
            mErrorStatusCode = "PARSING_PROTECTED_MESSAGE";
            return;
        }

        byte[] strippedMessage = stripHeader(message);

        // The status is the first two bytes after the header, which are bytes 5 and 6 of the raw
        // response.
        int statusCodeAsInt = HexUtils.binaryBsToInt(Arrays.copyOfRange(strippedMessage, 0, STATUS_LENGTH));

        EnterTipCommandStatusCode statusCode = EnterTipCommandStatusCodeHelper.INSTANCE.getStatusCode(statusCodeAsInt);
        Log.d("Status code for the command is " + statusCode);

        // Only one outcome is recorded per response, so at most one of the flags or the error code
        // is set and amounts exist only for OK.
        switch (statusCode) {
            case OK:
                // TLV data follows the status and the TLV data length fields
                for (TlvObj obj : Parser.parse(strippedMessage, STATUS_LENGTH + TLV_DATA_LENGTH_LENGTH)) {
                    switch (obj.getTagAsInteger()) {
                        case C0_TAG:
                            mBaseAmount = obj.getValueBytes();
                            break;
                        case C6_TAG:
                            mTipAmount = obj.getValueBytes();
                            break;
                        case C7_TAG:
                            mTotalAmount = obj.getValueBytes();
                            break;
                        default:
                            break;
                    }
                }
                break;

            case COMMAND_ABORTED:
                mIsProcessCanceled = true;
                break;

            case TIMEOUT:
                mIsProcessTimeout = true;
                break;

            // Any other status keeps its enum name as the error code, leaving amounts null and
            // both flags false.
            default:
                mErrorStatusCode = statusCode.name();
                break;
        }
    }

    private static byte[] stripHeader(byte[] response) {
        // Offset is 1 + 2 + 1 + 1 = 5; for a 12-byte response the result is bytes 5 to 11, 7 bytes
        // long.
        int offset = COMMAND_ID_LENGTH + MESSAGE_LENGTH_LENGTH + MODULE_ID_LENGTH + SEQUENCE_NUMBER_LENGTH;
        return Arrays.copyOfRange(response, offset, response.length);
    }

    public Integer getBaseAmount() {
        // Returns null when tag C0 was absent or the status was not OK; otherwise the stored bytes
        // are decoded by HexUtils.binaryBsToInt with a length argument of 4.
        return mBaseAmount == null ? null : HexUtils.binaryBsToInt(mBaseAmount, 4);
    }

    public String getErrorStatusCode() {
        return mErrorStatusCode;
    }

    public Integer getTipAmount() {
        return mTipAmount == null ? null : HexUtils.binaryBsToInt(mTipAmount, 4);
    }

    public Integer getTotalAmount() {
        return mTotalAmount == null ? null : HexUtils.binaryBsToInt(mTotalAmount, 4);
    }

    public boolean isProcessCanceled() {
        return mIsProcessCanceled;
    }

    public boolean isProcessTimeout() {
        return mIsProcessTimeout;
    }

    @Override
    public String toString() {
        return "EnterTipResponse{" +
            ", mBaseAmount=" + getBaseAmount() +
            ", mTipAmount=" + getTipAmount() +
            ", mTotalAmount=" + getTotalAmount() +
            ", mIsProcessCanceled=" + mIsProcessCanceled +
            ", mIsProcessTimeout=" + mIsProcessTimeout +
            ", mErrorStatusCode=" + mErrorStatusCode +
            '}';
    }

}
