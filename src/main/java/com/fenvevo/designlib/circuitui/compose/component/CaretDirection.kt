/*
 * Defines a closed set of four directions: up, down, left, right.
 */
package com.fenvevo.designlib.circuitui.compose.component

internal enum class CaretDirection {
    Up,
    Down,
    Left,
    Right,
}
