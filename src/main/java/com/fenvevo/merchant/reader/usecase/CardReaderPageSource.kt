package com.fenvevo.merchant.reader.usecase

/** Where the card reader page is opened from. */
enum class CardReaderPageSource { HOME, TOOLS, TOOLS_CR_SHOP, PROFILE }
