/*
 * A horizontal row inflated from a binding, holding an icon view and a text view coloured alike.
 * setStyle resolves the style's colour attribute from the theme and applies it as the text colour
 * and as the icon's colour filter. setIcon shows or hides the icon. The constructor hides the icon
 * and applies the Neutral style.
 */
package com.fenvevo.designlib.circuitui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.databinding.SumupStatusLineBinding;
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle;

/** The View status line: a text after an optional icon, both in the colour of its style. */
public class SumUpStatusLine extends LinearLayout {

    /** The icon before the text; attributeValue is the sumupStatusLineIcon XML value. */
    public enum Icon {
        Confirm(0, R.drawable.sumup_ic_confirm_24),
        Notify(1, R.drawable.sumup_ic_notify_24),
        Alert(2, R.drawable.sumup_ic_alert_24),
        Info(3, R.drawable.sumup_ic_info_24);

        private final int attributeValue;
        /**
         * This field is package-private, so code outside this package cannot read the drawable;
         * setIcon uses it.
         */
        final int drawableRes;

        Icon(int attributeValue, int drawableRes) {
            this.attributeValue = attributeValue;
            this.drawableRes = drawableRes;
        }

        public int getAttributeValue() {
            return attributeValue;
        }
    }

    private final SumupStatusLineBinding binding;
    private SumUpStatusStyle style = SumUpStatusStyle.Neutral;

    public SumUpStatusLine(Context context) {
        this(context, null);
    }

    public SumUpStatusLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        binding = SumupStatusLineBinding.inflate(LayoutInflater.from(context), this);
        setIcon(null);
        setStyle(style);
    }

    private TextView textView() {
        return (TextView) binding.statusLineText;
    }

    public String getText() {
        CharSequence text = textView().getText();
        // Empty text reads as null, so calling setText("") and then getText() gives null.
        return text.length() == 0 ? null : text.toString();
    }

    public void setText(String text) {
        textView().setText(text);
    }

    public SumUpStatusStyle getStyle() {
        return style;
    }

    public void setStyle(SumUpStatusStyle style) {
        this.style = style;
        TypedValue value = new TypedValue();
        // Passing true follows a reference attribute to its final value, whose data is then used
        // as the colour int.
        getContext().getTheme().resolveAttribute(style.getIconTintColor(), value, true);
        textView().setTextColor(value.data);
        binding.statusLineIcon.setColorFilter(value.data);
    }

    public void setIcon(Icon icon) {
        // A null icon hides the view but leaves its previous image in place; a later non-null icon
        // replaces that image.
        binding.statusLineIcon.setVisibility(icon == null ? GONE : VISIBLE);
        if (icon != null) {
            binding.statusLineIcon.setImageResource(icon.drawableRes);
        }
    }
}
