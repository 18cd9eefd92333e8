package X;

/** Holds the one shared value that ChannelErrorReply mode 3 returns. */
public final class g_2 {
    public static final g_2 b = new g_2();
}
