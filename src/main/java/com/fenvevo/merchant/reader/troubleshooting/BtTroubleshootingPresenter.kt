/*
 * An injectable Presenter with no members, since the contract's Presenter declares none.
 */
package com.fenvevo.merchant.reader.troubleshooting

import javax.inject.Inject

class BtTroubleshootingPresenter @Inject constructor() : BtTroubleshootingContract.Presenter
