package com.fenvevo.reader.core.pinplus.model

/**
 * Each constant pairs a firmware update outcome with its numeric status code.
 */
enum class SoloFirmwareUpdateStatusCode(val status: Int) {
  /**
   * {@code -1} status code indicating that the update is incompatible with the device.<br></br>
   */
  INCOMPATIBLE_FIRMWARE(-1),

  /**
   * {@code 0} status code indicating a correct update.<br></br>
   */
  OK(0),

  /**
   * {@code 1} status code indicating a failed update.<br></br>
   */
  FAIL(1),

  /**
   * {@code 0xFF00} generic error.
   */
  GENERIC_ERROR(0xFF00);
}
