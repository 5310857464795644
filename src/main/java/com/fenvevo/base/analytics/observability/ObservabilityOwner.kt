/*
 * Holds fixed LogOwner values, each pairing a tribe and a squad name with a team chat channel, so
 * that observability data can carry who owns it. Because this is a Kotlin object, every property
 * is built once, when the object is first used, and the same instance is then shared across the
 * process. The strings are used exactly as written, so anything that groups data by tribe or squad
 * sees these literal values.
 */
package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogOwner

object ObservabilityOwner {

    val onlineStore = LogOwner(
        tribe = "online-store",
        squad = "mobile-squad",
        chat = "https://team-chat.example/archives/C0253JSTH4K",
    )

    /**
     * Shares its chat channel with hardwareKraken, so only the squad string tells the two apart.
     */
    val hardwareTethys = LogOwner(
        tribe = "hardware",
        squad = "tethys",
        chat = "https://team-chat.example/archives/CLE2RRBMZ",
    )

    val hardwareRegister = LogOwner(
        tribe = "hardware",
        squad = "register",
        chat = "https://team-chat.example/archives/C02MH4DBXC1",
    )

    val hardwareTop = LogOwner(
        tribe = "hardware",
        squad = "top",
        chat = "https://team-chat.example/archives/C01V44QJE9H",
    )

    val hardwareKraken = LogOwner(
        tribe = "hardware",
        squad = "kraken",
        chat = "https://team-chat.example/archives/CLE2RRBMZ",
    )

    /**
     * OtelHttpCustomAttributesExtractor copies this owner's tribe, squad and chat onto every HTTP
     * span, so editing these strings changes network span attributes.
     */
    val mobilePlatform = LogOwner(
        tribe = "platform",
        squad = "mobile-platform",
        chat = "https://team-chat.example/archives/C014YNKMEBG",
    )

    val identity = LogOwner(
        tribe = "platform",
        squad = "identity",
        chat = "https://team-chat.example/archives/C01A0TWQFCZ",
    )

    val sellOnlineBifrost = LogOwner(
        tribe = "sell-online",
        squad = "bifrost",
        chat = "https://team-chat.example/archives/C01NETKM8LX",
    )

    val globalBankMXP = LogOwner(
        tribe = "bank",
        squad = "mxp",
        chat = "https://team-chat.example/archives/C04NKA9H53P",
    )

    val pmntss = LogOwner(
        tribe = "payments",
        squad = "pmntss",
        chat = "https://team-chat.example/archives/C04KU9DMEG7",
    )

    /**
     * Its tribe string differs from the one brPix uses, so grouping by tribe puts these two owners
     * in separate tribes.
     */
    val brComodato = LogOwner(
        tribe = "payments-brazil",
        squad = "br-comodato",
        chat = "https://team-chat.example/archives/C0941C3MEP7",
    )

    /**
     * Unlike the other owners, its tribe and squad carry "tribe-" and "squad-" prefixes.
     */
    val brPix = LogOwner(
        tribe = "tribe-payments-br",
        squad = "squad-pix-apm",
        chat = "https://team-chat.example/archives/C09TLCW0HBM",
    )

    val growthSuperApp = LogOwner(
        tribe = "growth",
        squad = "superapp",
        chat = "https://team-chat.example/archives/C04NU8FTWG2",
    )

    /**
     * posOrderTaking and posCheckoutAndPay point at the same chat channel and differ only in
     * squad.
     */
    val posOrderTaking = LogOwner(
        tribe = "pos",
        squad = "order-taking",
        chat = "https://team-chat.example/archives/C05THV3J66P",
    )

    val posCheckoutAndPay = LogOwner(
        tribe = "pos",
        squad = "checkout-and-pay",
        chat = "https://team-chat.example/archives/C05THV3J66P",
    )

    val posTillAndStaff = LogOwner(
        tribe = "pos",
        squad = "till-and-staff",
        chat = "https://team-chat.example/archives/C032XUXJF8C",
    )

    val posReportingAndInsights = LogOwner(
        tribe = "pos",
        squad = "reporting-and-insights",
        chat = "https://team-chat.example/archives/C03M1HPB0RF",
    )

    val posReceivables = LogOwner(
        tribe = "pos",
        squad = "receivables",
        chat = "https://team-chat.example/archives/C05FSDULHBP",
    )

    val posCatalog = LogOwner(
        tribe = "pos",
        squad = "catalog",
        chat = "https://team-chat.example/archives/C01TY32BCNS",
    )

    val globalOperationsServiceExp = LogOwner(
        tribe = "global-operations",
        squad = "service-experience",
        chat = "https://team-chat.example/archives/CR33241ND",
    )

    val expansionPlatformAndExperiences = LogOwner(
        tribe = "global-expansion",
        squad = "expansion-platform-and-experiences",
        chat = "https://team-chat.example/archives/C02LD0RH344",
    )

    val lending = LogOwner(
        tribe = "lending",
        squad = "origination",
        chat = "https://team-chat.example/archives/C03G3LBJL3D",
    )

    val consumer = LogOwner(
        tribe = "consumer",
        squad = "consumer-mobile",
        chat = "https://team-chat.example/archives/CUC66QGAW",
    )
}
