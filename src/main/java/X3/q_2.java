/*
 * An empty subclass of F3.g_2. CallbacksTest expects ChannelErrorReply(4) to return its instances
 * unchanged.
 */
package X3;

public class q_2 extends F3.g_2 {}
