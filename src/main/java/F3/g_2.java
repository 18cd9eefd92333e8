/*
 * An empty base class. CallbacksTest expects ChannelErrorReply(4) to give null for its instances.
 */
package F3;

public class g_2 {}
