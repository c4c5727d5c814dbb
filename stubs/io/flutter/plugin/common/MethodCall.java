package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter method call (a host program, not served here): a method name and its
 * arguments.
 */
public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
