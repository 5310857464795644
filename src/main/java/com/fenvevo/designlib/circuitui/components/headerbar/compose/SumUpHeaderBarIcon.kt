package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.fenvevo.designlib.circuitui.R

/**
 * Icon provider for use with [SumUpHeaderBar].
 *
 * @param iconResId The icon resource to be used
 * @param contentDescription Optional content description to override the default string
 * @param defaultContentDescriptionResId The default resource id for content description
 */
public sealed class SumUpHeaderBarIcon private constructor(
    internal open val iconResId: Int,
    private val contentDescription: String?,
    private val defaultContentDescriptionResId: Int,
) {

    /**
     * Empty text counts as absent: both null and "" fall back to the default resource string. This
     * reads LocalContext, so it must be called from composition, and the fallback is resolved
     * against the current context each time it runs.
     */
    @Composable
    internal fun contentDescription(): String =
        (contentDescription?.takeIf(String::isNotEmpty))
            ?: (LocalContext.current.getString(defaultContentDescriptionResId))

    /**
     * The private constructor and sealed modifier mean only the classes nested here can extend
     * Navigation, so the set of navigation icons is closed and a `when` over it can be exhaustive.
     */
    public sealed class Navigation private constructor(
        iconResId: Int,
        contentDescription: String?,
        defaultContentDescriptionResId: Int,
    ) : SumUpHeaderBarIcon(
        iconResId,
        contentDescription,
        defaultContentDescriptionResId,
    ) {
        /**
         * Navigate the user one step back
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Back(contentDescription: String? = null) :
            Navigation(
                R.drawable.sumup_ic_navigation_back_24,
                contentDescription,
                R.string.circuit_navigationHeader_backButton_title,
            )

        /**
         * Close the current section of the task entirely
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Close(contentDescription: String? = null) :
            Navigation(
                R.drawable.sumup_ic_navigation_close_24,
                contentDescription,
                R.string.circuit_navigationHeader_closeButton_title,
            )

        /**
         * Minimize the current sub-flow to continue the task behind
         *
         * @param contentDescription Optional content description to override the default string
         */
        @Deprecated(
            message = "After analyzing the use of Minimize in the Support domain, it was decided " +
                "to move this icon from the navigation to the action. If you use Minimize as navigation, " +
                "please consider use Back or Close instead.",
            replaceWith = ReplaceWith(expression = "Close(contentDescription)"),
        )
        // This uses the same drawable and default string as Action.Minimize, so equals treats
        // Navigation.Minimize() and Action.Minimize() as equal. The suggested replacement resolves
        // to Navigation.Close because it sits in the same scope.
        public class Minimize(contentDescription: String? = null) :
            Navigation(
                R.drawable.sumup_ic_navigation_minimize_24,
                contentDescription,
                R.string.circuit_navigationHeader_minimizeButton_title,
            )
    }

    /**
     * Also closed to the nested classes. ScanQrCode and ScanBarcode share a default string, so
     * without a custom description screen readers announce them the same way. Their drawables
     * differ, so they still compare unequal.
     */
    public sealed class Action private constructor(
        iconResId: Int,
        contentDescription: String?,
        defaultContentDescriptionResId: Int,
    ) : SumUpHeaderBarIcon(
        iconResId,
        contentDescription,
        defaultContentDescriptionResId,
    ) {
        /**
         * Add a new element/object/task etc.
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Add(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_add_24,
                contentDescription,
                R.string.circuit_navigationHeader_addButton_title,
            )

        /**
         * Archive the selected element
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Archive(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_archive_24,
                contentDescription,
                R.string.circuit_navigationHeader_archiveButton_title,
            )

        /**
         * Open the calendar feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Calendar(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_calendar_24,
                contentDescription,
                R.string.circuit_navigationHeader_calendarButton_title,
            )

        /**
         * Open the chat feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Chat(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_chat_24,
                contentDescription,
                R.string.circuit_navigationHeader_chatButton_title,
            )

        /**
         * Delete the selected element completely
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Delete(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_delete_24,
                contentDescription,
                R.string.circuit_navigationHeader_deleteButton_title,
            )

        /**
         * Open the discount function
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Discount(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_discount_24,
                contentDescription,
                R.string.circuit_navigationHeader_discountButton_title,
            )

        /**
         * Edit the categories
         *
         * @param contentDescription Optional content description to override the default string
         */
        @Suppress("ktlint:standard:max-line-length")
        public class EditCategories(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_edit_categories_24,
                contentDescription,
                R.string.circuit_navigationHeader_editButton_title,
            )

        /**
         * Open a filter/sort dialog
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Filter(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_filter_24,
                contentDescription,
                R.string.circuit_navigationHeader_filterButton_title,
            )

        /**
         * Turning off the flashlight
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class FlashlightOff(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_flashlight_off_24,
                contentDescription,
                R.string.circuit_navigationHeader_flashlightOffButton_title,
            )

        /**
         * Turning on the flashlight
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class FlashlightOn(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_flashlight_on_24,
                contentDescription,
                R.string.circuit_navigationHeader_flashlightOnButton_title,
            )

        /**
         * Open the help and support feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Help(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_help_24,
                contentDescription,
                R.string.circuit_navigationHeader_helpButton_title,
            )

        /**
         * Render an element invisible without deleting it
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Hide(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_hide_24,
                contentDescription,
                R.string.circuit_navigationHeader_hideButton_title,
            )

        /**
         * Access the archive of already completed tasks
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class History(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_history_24,
                contentDescription,
                R.string.circuit_navigationHeader_historyButton_title,
            )

        /**
         * Open the inbox feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Inbox(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_inbox_24,
                contentDescription,
                R.string.circuit_navigationHeader_inboxButton_title,
            )

        /**
         * Minimize the whole feature, it can be reopened later
         *
         * @param contentDescription Optional content description to override the default string
         */
        @Suppress("Unused")
        public class Minimize(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_minimize_24,
                contentDescription,
                R.string.circuit_navigationHeader_minimizeButton_title,
            )

        /**
         * Open an extra menu for several reasons
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class More(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_more_24,
                contentDescription,
                R.string.circuit_navigationHeader_moreButton_title,
            )

        /**
         * Print a physical copy of the selected element
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Print(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_print_24,
                contentDescription,
                R.string.circuit_navigationHeader_printButton_title,
            )

        /**
         * Refresh the current element/screen
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Refresh(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_refresh_24,
                contentDescription,
                R.string.circuit_navigationHeader_refreshButton_title,
            )

        /**
         * Report a problem or abuse with the current screen
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Report(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_report_24,
                contentDescription,
                R.string.circuit_navigationHeader_reportButton_title,
            )

        /**
         * Open the rewards feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Rewards(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_nav_icon_diamond_24,
                contentDescription,
                R.string.circuit_navigationHeader_rewardsButton_title,
            )

        /**
         * Open the QR scanning feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class ScanQrCode(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_scan_qr_code_24,
                contentDescription,
                R.string.circuit_navigationHeader_scanButton_title,
            )

        /**
         * Open the barcode scanning feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class ScanBarcode(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_scan_barcode_24,
                contentDescription,
                R.string.circuit_navigationHeader_scanButton_title,
            )

        /**
         * Open a search dialog
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Search(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_search_24,
                contentDescription,
                R.string.circuit_navigationHeader_searchButton_title,
            )

        /**
         * Open the feature for the general settings of this feature
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Settings(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_settings_24,
                contentDescription,
                R.string.circuit_navigationHeader_settingsButton_title,
            )

        /**
         * Share the selected element
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Share(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_share_24,
                contentDescription,
                R.string.circuit_navigationHeader_shareButton_title,
            )

        /**
         * Render an element visible after hiding it
         *
         * @param contentDescription Optional content description to override the default string
         */
        public class Show(contentDescription: String? = null) :
            Action(
                R.drawable.sumup_ic_navigation_show_24,
                contentDescription,
                R.string.circuit_navigationHeader_showButton_title,
            )
    }

    /**
     * Equality is by value over the three constructor fields, not by subclass. Two icons with the
     * same drawable, default string and override text are equal even if they are different nested
     * classes.
     */
    override fun equals(other: Any?): Boolean {
        // Same instance short-circuits before any field is read.
        if (this === other) return true
        // An `is` check on the base type is used rather than comparing classes. This is what lets
        // different subclasses with the same fields compare equal.
        if (other !is SumUpHeaderBarIcon) return false

        // The cheap Int comparisons come first, so the String comparison only runs when both
        // resource ids already match.
        if (iconResId != other.iconResId) return false
        if (defaultContentDescriptionResId != other.defaultContentDescriptionResId) return false
        // The raw stored value is compared, not the resolved text. So null and "" are distinct
        // here, even though contentDescription() renders both as the default string.
        if (contentDescription != other.contentDescription) return false

        // All three fields matched, and they are the only state the base class holds.
        return true
    }

    /**
     * Hashes the same three fields that equals compares, in the same field set, so equal icons
     * always produce equal hashes as hash-based collections require.
     */
    override fun hashCode(): Int {
        // Starts from the drawable id. Resource ids are plain Ints, so no boxing is involved.
        var result = iconResId
        // Multiplying by 31 before adding spreads the two ids apart. With iconResId = 2 and
        // defaultContentDescriptionResId = 5, this gives 31 * 2 + 5 = 67. Int overflow on large
        // ids just wraps, which is harmless for hashing.
        result = 31 * result + defaultContentDescriptionResId
        // A null override contributes 0, so with no description the example above ends at 31 * 67
        // + 0 = 2077. An empty string also hashes to 0, which keeps the hash consistent with
        // equals even though null and "" are unequal.
        result = 31 * result + (contentDescription?.hashCode() ?: 0)

        // The final value depends only on the three fields, so it stays stable for the life of an
        // instance.
        return result
    }
}
