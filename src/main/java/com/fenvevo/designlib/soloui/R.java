package com.fenvevo.designlib.soloui;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int SumUpSoloTextCaption = 0x7f040006;

    public static int SumUpSoloTextHeadline2Regular = 0x7f040007;

    public static int SumUpSoloTextHeadline3Regular = 0x7f040008;

    public static int SumUpSoloTextHeadline4Regular = 0x7f040009;

    public static int SumUpSoloTextHeadline5 = 0x7f04000a;

    public static int sumupButtonSoloBigSubtleText = 0x7f0405a4;

    public static int sumupButtonType = 0x7f0405ad;
  }

  public static final class color {
    private color() {}

    public static int sumup_btn_solo_nano_colors = 0x7f06031f;

    public static int sumup_solo_black = 0x7f06035e;

    public static int sumup_solo_black_alpha_40 = 0x7f06035f;

    public static int sumup_solo_black_alpha_80 = 0x7f060360;

    public static int sumup_solo_black_on_white_20 = 0x7f060361;

    public static int sumup_solo_n_200 = 0x7f060362;

    public static int sumup_solo_n_300 = 0x7f060363;

    public static int sumup_solo_n_400 = 0x7f060364;

    public static int sumup_solo_n_400_on_white_20 = 0x7f060365;
  }

  public static final class dimen {
    private dimen() {}

    public static int solo_ui_button_big_height = 0x7f0703b3;

    public static int solo_ui_button_big_margin_horizontal = 0x7f0703b4;

    public static int solo_ui_button_big_subtle_text_size = 0x7f0703b5;

    public static int solo_ui_button_big_text_size = 0x7f0703b6;

    public static int solo_ui_button_corner_radius = 0x7f0703b7;

    public static int solo_ui_button_focus_stroke_size = 0x7f0703b8;

    public static int solo_ui_button_height_giga = 0x7f0703b9;

    public static int solo_ui_button_height_kilo = 0x7f0703ba;

    public static int solo_ui_button_max_width = 0x7f0703bb;

    public static int solo_ui_button_nano_icon_size = 0x7f0703bc;

    public static int solo_ui_button_nano_padding = 0x7f0703bd;

    public static int solo_ui_button_nano_text_margin = 0x7f0703be;

    public static int solo_ui_button_nano_text_size = 0x7f0703bf;

    public static int solo_ui_button_stroke_size = 0x7f0703c0;

    public static int solo_ui_text_badge_label_line_spacing = 0x7f0703c1;

    public static int solo_ui_text_badge_label_size = 0x7f0703c2;

    public static int solo_ui_text_body_1_line_spacing = 0x7f0703c3;

    public static int solo_ui_text_body_1_size = 0x7f0703c4;

    public static int solo_ui_text_body_2_line_spacing = 0x7f0703c5;

    public static int solo_ui_text_body_2_size = 0x7f0703c6;

    public static int solo_ui_text_caption_line_spacing = 0x7f0703c7;

    public static int solo_ui_text_caption_size = 0x7f0703c8;

    public static int solo_ui_text_headline_1_line_spacing = 0x7f0703c9;

    public static int solo_ui_text_headline_1_size = 0x7f0703ca;

    public static int solo_ui_text_headline_2_line_spacing = 0x7f0703cb;

    public static int solo_ui_text_headline_2_size = 0x7f0703cc;

    public static int solo_ui_text_headline_3_line_spacing = 0x7f0703cd;

    public static int solo_ui_text_headline_3_size = 0x7f0703ce;

    public static int solo_ui_text_headline_4_line_spacing = 0x7f0703cf;

    public static int solo_ui_text_headline_4_size = 0x7f0703d0;

    public static int solo_ui_text_headline_5_line_spacing = 0x7f0703d1;

    public static int solo_ui_text_headline_5_size = 0x7f0703d2;

    public static int solo_ui_text_interactive_label_1_line_spacing = 0x7f0703d3;

    public static int solo_ui_text_interactive_label_1_size = 0x7f0703d4;

    public static int solo_ui_text_interactive_label_2_line_spacing = 0x7f0703d5;

    public static int solo_ui_text_interactive_label_2_size = 0x7f0703d6;

    public static int solo_ui_text_large_amount_input_line_spacing = 0x7f0703d7;

    public static int solo_ui_text_large_amount_input_size = 0x7f0703d8;

    public static int solo_ui_text_large_amount_line_spacing = 0x7f0703d9;

    public static int solo_ui_text_large_amount_size = 0x7f0703da;

    public static int solo_ui_text_link_1_line_spacing = 0x7f0703db;

    public static int solo_ui_text_link_1_size = 0x7f0703dc;

    public static int solo_ui_text_link_2_line_spacing = 0x7f0703dd;

    public static int solo_ui_text_link_2_size = 0x7f0703de;

    public static int solo_ui_text_sub_headline_line_spacing = 0x7f0703df;

    public static int solo_ui_text_sub_headline_size = 0x7f0703e0;
  }

  public static final class id {
    private id() {}

    public static int tv_text_main = 0x7f0b043d;

    public static int tv_text_subtle = 0x7f0b043e;
  }

  public static final class layout {
    private layout() {}

    public static int sumup_solo_ui_button_layout = 0x7f0e0102;
  }

  public static final class style {
    private style() {}

    public static int SoloUITheme = 0x7f1401ee;

    public static int SoloUITheme_ActionBarNoShadow = 0x7f1401ef;

    public static int SoloUITheme_NoActionBar = 0x7f1401f0;

    public static int SoloUIThemeBase = 0x7f1401f1;

    public static int SumUpSoloContextualBottomNavigationLabel = 0x7f14021d;

    public static int SumUpSoloNotificationDescription = 0x7f14021e;

    public static int SumUpSoloNotificationTitle = 0x7f14021f;

    public static int SumUpSoloTextBadgeLabel = 0x7f140220;

    public static int SumUpSoloTextBadgeLabel_Inverse = 0x7f140221;

    public static int SumUpSoloTextBody = 0x7f140222;

    public static int SumUpSoloTextBody_1 = 0x7f140223;

    public static int SumUpSoloTextBody_1_Error = 0x7f140224;

    public static int SumUpSoloTextBody_1_Highlight = 0x7f140225;

    public static int SumUpSoloTextBody_1_Subtle = 0x7f140226;

    public static int SumUpSoloTextBody_1_Success = 0x7f140227;

    public static int SumUpSoloTextBody_2 = 0x7f140228;

    public static int SumUpSoloTextBody_2_Error = 0x7f140229;

    public static int SumUpSoloTextBody_2_Highlight = 0x7f14022a;

    public static int SumUpSoloTextBody_2_Highlight_Inverse = 0x7f14022b;

    public static int SumUpSoloTextBody_2_Highlight_Subtle = 0x7f14022c;

    public static int SumUpSoloTextBody_2_Inverse = 0x7f14022d;

    public static int SumUpSoloTextBody_2_Subtle = 0x7f14022e;

    public static int SumUpSoloTextBody_2_Success = 0x7f14022f;

    public static int SumUpSoloTextCaption = 0x7f140230;

    public static int SumUpSoloTextHeadline = 0x7f140231;

    public static int SumUpSoloTextHeadline_1 = 0x7f140232;

    public static int SumUpSoloTextHeadline_1_Inverse = 0x7f140233;

    public static int SumUpSoloTextHeadline_2 = 0x7f140234;

    public static int SumUpSoloTextHeadline_2_Inverse = 0x7f140235;

    public static int SumUpSoloTextHeadline_2_Regular = 0x7f140236;

    public static int SumUpSoloTextHeadline_3 = 0x7f140237;

    public static int SumUpSoloTextHeadline_3_Regular = 0x7f140238;

    public static int SumUpSoloTextHeadline_4 = 0x7f140239;

    public static int SumUpSoloTextHeadline_4_Inverse = 0x7f14023a;

    public static int SumUpSoloTextHeadline_4_Regular = 0x7f14023b;

    public static int SumUpSoloTextHeadline_5 = 0x7f14023c;

    public static int SumUpSoloTextHeadline_5_Inverse = 0x7f14023d;

    public static int SumUpSoloTextInteractiveLabel = 0x7f14023e;

    public static int SumUpSoloTextInteractiveLabel_1 = 0x7f14023f;

    public static int SumUpSoloTextInteractiveLabel_1_Highlight = 0x7f140240;

    public static int SumUpSoloTextInteractiveLabel_2 = 0x7f140241;

    public static int SumUpSoloTextInteractiveLabel_2_Highlight = 0x7f140242;

    public static int SumUpSoloTextLargeAmount = 0x7f140243;

    public static int SumUpSoloTextLargeAmountInput = 0x7f140244;

    public static int SumUpSoloTextLink = 0x7f140245;

    public static int SumUpSoloTextLink_1 = 0x7f140246;

    public static int SumUpSoloTextLink_2 = 0x7f140247;

    public static int SumUpSoloTextSubheadline = 0x7f140248;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] SumUpButtonSoloBig = { android.R.attr.enabled, android.R.attr.text, R.attr.sumupButtonSoloBigSubtleText, R.attr.sumupButtonType };

    public static int SumUpButtonSoloBig_android_enabled = 0;

    public static int SumUpButtonSoloBig_android_text = 1;

    public static int SumUpButtonSoloBig_sumupButtonSoloBigSubtleText = 2;

    public static int SumUpButtonSoloBig_sumupButtonType = 3;
  }
}
