/*
 * A Material switch offering only context and attribute-set constructors, adding no behaviour of
 * its own.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.switchmaterial.SwitchMaterial

class SumUpToggle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchMaterial(context, attrs)
