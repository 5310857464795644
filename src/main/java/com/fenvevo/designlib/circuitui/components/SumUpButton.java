package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.models.SumUpButtonTypeKtKt;

/**
 * A text (and optional icon) button of the design system. In XML, app:sumupButtonType (primary, secondary,
 * tertiary), app:sumupButtonSize (giga, kilo, tera) and app:sumupButtonDestructive choose its look.
 */
public class SumUpButton extends SumUpButtonBase {

    public SumUpButton(@NonNull Context context) {
        this(context, null);
    }

    public SumUpButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SumUpButton);
        try {
            setType(SumUpButtonTypeKtKt.getButtonTypeFromIndex(array.getInt(R.styleable.SumUpButton_sumupButtonType, 0)));
            // same index order as SumUpMultiInfoButton's sumupButtonSize
            int size = array.getInt(R.styleable.SumUpButton_sumupButtonSize, 0);
            setSize(size == 1 ? ButtonSize.KILO : size == 2 ? ButtonSize.TERA : ButtonSize.GIGA);
            setDestructive(array.getBoolean(R.styleable.SumUpButton_sumupButtonDestructive, false));
        } finally {
            array.recycle();
        }
    }
}
