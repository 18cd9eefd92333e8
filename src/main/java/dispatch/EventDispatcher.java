package dispatch;

import java.util.Map;

import message.ChannelMessage;
import subscription.Subscriber;

/** Dispatches an event between two subscribers; the caller implements it and hands it in. */
public interface EventDispatcher {
    void dispatch(Subscriber first, Subscriber second, ChannelMessage third, ChannelMessage fourth, Map.Entry entry);
}
