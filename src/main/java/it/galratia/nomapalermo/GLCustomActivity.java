/*
 * Flutter-hosting activity that shows a native layout after FlutterActivity's own setup. Tapping
 * btButton shows a toast and then, if MainActivity has already created the shared static channel,
 * sends showGL over it to the Dart side.
 */
package it.galratia.nomapalermo;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class GLCustomActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so this layout becomes the activity's content.
        setContentView(R.layout.activity_gl_custom);


        // Must follow setContentView, because until the layout is set findViewById cannot find
        // btButton and the listener setup would fail.
        initView();
    }

    void initView() {
        TextView btButton = findViewById(R.id.btButton);
        btButton.setOnClickListener(v -> {

            // The toast appears on every tap, even when no channel exists yet.
            Toast.makeText(GLCustomActivity.this, "Message from native world!", Toast.LENGTH_SHORT).show();

            // MainActivity.channel is assigned only in MainActivity.configureFlutterEngine; before
            // that there is no channel to call. Every reply from Dart, including errors, is
            // discarded.
            if (MainActivity.channel != null)
                MainActivity.channel.invokeMethod("showGL", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {

                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        });
    }
}
