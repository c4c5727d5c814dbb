package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter messenger (a host program, not served here). It keeps one method
 * handler per channel name and hands each method call to the handler of its channel; with no
 * handler the result gets notImplemented, as Flutter answers a call that nobody listens to.
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null)
            handlers.remove(channel);
        else
            handlers.put(channel, handler);
    }

    /**
     * The handler runs at once on the caller's thread, whereas real Flutter answers
     * asynchronously.
     */
    void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null)
            result.notImplemented();
        else
            handler.onMethodCall(call, result);
    }
}
