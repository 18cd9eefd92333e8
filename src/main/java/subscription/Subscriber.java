/*
 * An empty interface that types the first two arguments of EventDispatcher.dispatch.
 */
package subscription;

public interface Subscriber {}
