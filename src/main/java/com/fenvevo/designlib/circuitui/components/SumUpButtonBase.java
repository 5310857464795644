/*
 * Base of the design system's buttons, holding a type, a size and a destructive flag. Each of the
 * three setters reapplies the whole look from all three values. applyStyle takes the background
 * and text colours from the type's resources and reads the text size from a theme attribute picked
 * by size. The constructor does not call applyStyle, so the look first appears when a setter is
 * called.
 */
package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.models.SumUpButtonType;
import com.google.android.material.button.MaterialButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The design system's button View: a MaterialButton whose background and text colour follow its type (and
 * destructive flag) and whose text size follows its size, from the theme's button attributes.
 */
public abstract class SumUpButtonBase extends MaterialButton {

    /**
     * SumUpButton maps the XML indexes 0, 1 and 2 to GIGA, KILO and TERA, so an ordinal here is
     * not that index.
     */
    public enum ButtonSize { KILO, GIGA, TERA }

    /** MaterialButton's icon gravities (start, text start, end, text end, top, text top). */
    @IntDef({ICON_GRAVITY_START, ICON_GRAVITY_TEXT_START, ICON_GRAVITY_END, ICON_GRAVITY_TEXT_END,
            ICON_GRAVITY_TOP, ICON_GRAVITY_TEXT_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IconGravity {}

    private SumUpButtonType type = SumUpButtonType.PRIMARY;
    private ButtonSize size = ButtonSize.GIGA;
    private boolean destructive;

    /**
     * The minimum width comes from a fixed dimension. The maximum is set only when the theme gives
     * a positive sumupButtonMaxWidth, because dimenAttr returns -1 when the attribute is absent.
     */
    protected SumUpButtonBase(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinWidth(getResources().getDimensionPixelSize(R.dimen.button_min_width));
        float maxWidth = dimenAttr(context, R.attr.sumupButtonMaxWidth);
        if (maxWidth > 0) setMaxWidth((int) maxWidth);
    }

    @NonNull
    public SumUpButtonType getType() {
        return type;
    }

    public void setType(@NonNull SumUpButtonType type) {
        this.type = type;
        applyStyle();
    }

    @NonNull
    public ButtonSize getSize() {
        return size;
    }

    public void setSize(@NonNull ButtonSize size) {
        this.size = size;
        applyStyle();
    }

    public boolean isDestructive() {
        return destructive;
    }

    public void setDestructive(boolean destructive) {
        this.destructive = destructive;
        applyStyle();
    }

    protected void applyStyle() {
        // Clearing the tint list lets the chosen drawable show its own colours instead of a tint.
        setBackgroundTintList(null);
        setBackgroundResource(destructive ? type.getBackgroundDestructiveRes() : type.getBackgroundRes());
        setTextColor(AppCompatResources.getColorStateList(getContext(),
                destructive ? type.getTextColorDestructiveRes() : type.getTextColorRes()));
        // KILO and TERA have their own attributes; GIGA falls through to the last branch.
        int sizeAttr = size == ButtonSize.KILO ? R.attr.sumupButtonTextSizeKilo
                : size == ButtonSize.TERA ? R.attr.sumupButtonTextSizeTera : R.attr.sumupButtonTextSizeGiga;
        float textSize = dimenAttr(getContext(), sizeAttr);
        // A theme without the attribute yields -1, so the current text size is kept instead of
        // being set to a negative value.
        if (textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /** The theme's dimension for the attribute in px, or -1 when the theme has none. */
    private static float dimenAttr(Context context, int attr) {
        // The attribute array has a single entry, so the value sits at index 0. The array is
        // recycled even if reading it throws.
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getDimension(0, -1f);
        } finally {
            array.recycle();
        }
    }
}
