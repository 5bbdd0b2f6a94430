package app.ixlefen.shared;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_mic = 0x7f040007;

        private drawable() {}
    }

    public static final class string {
        public static int notif_channel_proc = 0x7f09006b;
        public static int notif_channel_rec = 0x7f09006c;
        public static int notif_compressing = 0x7f09006d;
        public static int notif_recording = 0x7f09006e;
        public static int notif_shortening = 0x7f09006f;
        public static int notif_stop = 0x7f090070;
        public static int notif_tap = 0x7f090071;
        public static int notif_transcribing = 0x7f090072;
        public static int permission_needed = 0x7f090073;

        private string() {}
    }
}
