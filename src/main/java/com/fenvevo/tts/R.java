package com.fenvevo.tts;

/**
 * Class used to access resources defined inside this module
 */
public final class R {

	private R() {
	}

    public static final class drawable {
        private drawable() {
        }

        public static int btn_accessibility_start_background = 2131230861;
        public static int btn_tts_playing_background = 2131230873;
        public static int btn_tts_replay_background = 2131230874;
        public static int ic_accessibility = 2131230965;
        public static int ic_speaker = 2131231003;
        public static int ic_stop = 2131231004;
    }

    public static final class layout {
        private layout() {
        }

        public static int text_to_speech_button_view = 2131624203;
    }

    public static final class id {
        private id() {
        }

        public static int btn_start = 2131427495;
        public static int btn_tts = 2131427498;
        public static int progress = 2131428095;
    }
}
