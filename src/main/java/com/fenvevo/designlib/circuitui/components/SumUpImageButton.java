package com.fenvevo.designlib.circuitui.components;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/** An icon-only button of the design system: its icon sits in the middle, without text. */
public class SumUpImageButton extends SumUpButtonBase {

    public SumUpImageButton(@NonNull Context context) {
        super(context, null);
        setIconGravity(ICON_GRAVITY_TEXT_START);
        setIconPadding(0);
    }

    public void setImageResource(@DrawableRes int resId) {
        setIconResource(resId);
    }
}
