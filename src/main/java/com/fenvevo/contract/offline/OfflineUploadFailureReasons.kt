package com.fenvevo.contract.offline

/**
 * Represents the reasons why uploading offline transactions could fail.
 * This sealed class provides a type-safe way to handle different failure scenarios
 * during the offline transaction sync process.
 *
 * @property message The underlying error message for this failure reason.
 */
sealed class OfflineUploadFailureReasons(val message: String? = null) {
    /**
     * The user is not currently logged in to any account.
     */
    data object UserNotLoggedIn : OfflineUploadFailureReasons("User not logged in")

    /**
     * The currently logged-in merchant does not match the merchant who created the offline transactions.
     */
    data object DifferentMerchant :
        OfflineUploadFailureReasons("Different merchant trying to upload offline transactions")

    /**
     * There are no pending offline transactions to upload.
     */
    data object NoOfflineTransactions : OfflineUploadFailureReasons("No offline transactions to upload")

    /**
     * The server returned an error response during the upload attempt.
     */
    data object ServerError : OfflineUploadFailureReasons("An error occurred while uploading offline transactions")

    /**
     * An unidentified error occurred during the upload process.
     */
    data object UnknownError : OfflineUploadFailureReasons("Unknown error occurred while uploading offline transactions")

    /**
     * An exception was thrown during the upload process.
     */
    data object Exception : OfflineUploadFailureReasons("Exception occurred while uploading offline transactions")
}
