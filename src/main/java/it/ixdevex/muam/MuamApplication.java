package it.ixdevex.muam;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import it.ixdevex.muam.engine.ResourceEngine;
import it.ixdevex.muam.lifecycle.ActivityLifecycle;
import it.ixdevex.muam.network.downloader.DownloaderManager;

/**
 * Essendo l'applicazione costituita da diverse activity, le quali possono essere
 * avviate da piu' contesti, le risorse che devono essere inizializzate prima
 * di ogni altra cosa, devono avere un unico luogo dove essere eseguite. L'{@link android.app.Application}
 * e' il componente che si presta al meglio per svolgere questo compito. Tutti i metodi
 * di inizializzazioni condivise da ogni contesto devono essere richiamati all'interno del
 * metodo {@link android.app.Application#onCreate()}.
 */
public class MuamApplication extends MultiDexApplication
{
    private static final String TAG = "MuamApplication";
    /**
     * Set to the framework-created instance in onCreate.
     */
    private static MuamApplication muamApplication = null;
    private Tracker tracker;

    /**
     * Called before onCreate, this builds an instance the framework never attached to a Context;
     * onCreate later overwrites the field.
     */
    public static MuamApplication getApplication()
    {
        synchronized (MuamApplication.class)
        {
            synchronized (MuamApplication.class)
            {
                if (muamApplication == null)
                {
                    muamApplication = new MuamApplication();
                }

                return muamApplication;
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Installa MultiDex
        MultiDex.install(this);

        // Reset instanza statica
        muamApplication = this;

        // registra le callback del ciclo di vita delle activity
        registerActivityLifecycleCallbacks(new ActivityLifecycle());

        // Forza lo scaricamento del file con le informazioni di configurazione
        DownloaderManager.INSTANCE.put(Constants.SERVER_NOMA_CONFIG);

        // Stampa i file dell'applicazione
        ResourceEngine.printFile(this);

        // Controlla se ci sono update della configurazione
        checkUpdating();
        
        // Controlla se e' attiva o meno una qualche feature
        checkFeature();
    }

    /**
     * Synchronized so concurrent first calls create a single tracker; later calls reuse it.
     */
    synchronized public Tracker getDefaultTracker()
    {

        if (tracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS);
        }
        return tracker;
    }
    
    private void checkFeature() {
    }
    
    private void checkUpdating() {
    }
}
