// Stand-in for the SDK's reader troubleshooting screen (the sources lack it): a plain activity, so
// ReaderComponent's inject target exists. Card readers are devices that are not rebuilt.
package com.fenvevo.merchant.reader.troubleshooting

import androidx.appcompat.app.AppCompatActivity

class ReaderTroubleshootingActivity : AppCompatActivity()
