package com.netease.android.cloudgame.cloudpay.api;

/**
 * Pack
 * 编码与解码, 结果通过 {@link OnResult} 回调
 */

public interface IPack {
    /**
     * The single-letter key names below keep encoded payloads short under this byte limit.
     */
    int BYTE_LIMIT = 390; // 390 B
    public final static String timestamp = "t";

    public final static String method = "m";

    public final static String pkg = "pkg";

    public final static String param1 = "p1";

    public final static String param2 = "p2";

    public final static String param3 = "p3";

    public final static String param4 = "p4";

    /**
     * encode and decode return nothing, so results reach the caller only through this delegate.
     * Set it before calling them.
     */
    void setDelegate(OnResult callback);

    interface OnResult {
        /**
         * 解码后的回调
         *
         * @param origin
         */
        void onDecode(String origin);

        /**
         * 编码后
         *
         * @param encode
         */
        void onEncode(String encode);
    }

    /**
     * 编码
     *
     * @param text
     */
    void encode(String text);

    /**
     * 解码
     *
     * @param text
     */
    void decode(String text);
}
