package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter method channel (a host program, not served here): a named channel on
 * a messenger. invokeMethod hands the call to the handler that the messenger keeps for this
 * channel's name.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result result) {
        // The call goes to this side's own handler, while in Flutter invokeMethod reaches the Dart
        // handler instead.
        messenger.send(name, new MethodCall(method, arguments), result);
    }
}
