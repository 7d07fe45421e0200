// Stand-in for Mob's SMS verification SDK (cn.smssdk 2.x), written from its callers.
package cn.smssdk;

/**
 * Told, on a background thread, how a request went: event 2 = code sent, 3 = code checked;
 * result -1 = complete, 0 = error (data is then a Throwable whose message is JSON with "detail").
 */
public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
