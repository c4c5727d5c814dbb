/*
 * Flutter entry activity that opens a method channel on the engine's messenger and keeps it in a
 * static field that GLCustomActivity reuses. Incoming showGL calls from Dart start StoryActivity.
 */
package it.galratia.nomapalermo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import it.ixdevex.muam.activity.StoryActivity;

public class MainActivity extends FlutterActivity {
    /**
     * Must match the channel name used on the Dart side, or calls never reach this handler.
     */
    public static final String CHANNEL = "it.galratia.nomapalermo.channel";
    public static final String KEY_NATIVE_SHOW_GL="showGL";

    /**
     * Null until configureFlutterEngine runs, then replaced by a new channel each time it runs.
     */
    public static MethodChannel channel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);

        channel.setMethodCallHandler((call, result) -> {
            // showGL opens StoryActivity and replies with success; any other method name is
            // answered with notImplemented.
            if (call.method.equals(KEY_NATIVE_SHOW_GL)) {
                Log.e("MainActivity->", "KEY_NATIVE_SHOW_GL");
                Intent intent = new Intent(this, StoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The reply completes the pending call on the Dart side.
                result.success(null);
            } else {
                Log.e("MainActivity->", "NO_KEY");
                result.notImplemented();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
