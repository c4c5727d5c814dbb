/*
 * Application subclass that installs MultiDex at creation and publishes itself and its application
 * context through static fields; getInstance builds a bare App only when called before onCreate
 * has run.
 */
package it.galratia.nomapalermo.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import it.ixdevex.muam.MuamApplication;

public class App extends MuamApplication {
    public static App instance;
    public static Context context;

    public static synchronized App getInstance() {
        synchronized (App.class) {
            if (instance == null)
                instance = new App();
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;
        context = this.getApplicationContext();
    }
}
