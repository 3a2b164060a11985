package cn.calvito.socketmodule;

public final class R {
    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int next_data_null = 2131689611;
    }
}
