/*
 * An empty interface that types the third and fourth arguments of EventDispatcher.dispatch.
 */
package message;

public interface ChannelMessage {}
