// Stand-in for the parameters a connected card reader reports: card readers are devices that are not
// rebuilt, so there are none to hold.
package com.fenvevo.reader.core.model

class ReaderParameters
