package com.fenvevo.designlib.circuitui.models

/** Layouts of the notification modal: buttons side by side or stacked, plain or destructive. */
enum class SumUpNotificationModalType { HORIZONTAL, VERTICAL, HORIZONTAL_DESTRUCTIVE, VERTICAL_DESTRUCTIVE }

/** Which single button a modal keeps when it offers only one action. */
enum class SingleActionModal { PRIMARY, SECONDARY }

/** What a modal's button does when tapped. */
interface SumUpNotificationModalActionListener {
    fun onAction()
}
