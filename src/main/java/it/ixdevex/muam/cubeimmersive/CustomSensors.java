/*
 * Turns device orientation sensor readings into a 3×3 rotation matrix and passes each one to a
 * SensorsListener. onResume starts a probe that registers the game rotation vector sensor, or the
 * standard rotation vector sensor when that is absent, and posts a one-second watchdog that each
 * sensor event cancels. If no event arrives in time, the probe retries with the standard rotation
 * vector. If that sensor is missing or also stays silent for a second, the device is marked
 * incompatible. While isRotationVector is false, events go through low-pass-filtered accelerometer
 * and magnetometer readings instead.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import it.ixdevex.muam.utils.DLog;

import java.util.List;

public class CustomSensors implements SensorEventListener {
    private static final String TAG = CustomSensors.class.getSimpleName();

    private static final boolean ENABLE_MAGACCSENSOR = false;

    private SensorManager sensorManager;
    private SensorsListener sensorsListener;

    /**
     * Smoothing weight: each new reading moves the filtered value 30% of the way toward it.
     */
    private static final float ALPHA = 0.3f;

    /**
     * Filtered values start at zero and persist across events, so each event updates only its own
     * sensor's array.
     */
    private float[] valueMagneticField = new float[3];
    private float[] valueAccelerometer = new float[3];

    private boolean isRotationVector;

    private static final int CHECKSENSOR_TIMEOUT = 1000;
    private Handler handlerCheckSensor;
    /**
     * The step is raised after checkSensor, so the delayed run posted inside it sees the next
     * step.
     */
    private Runnable checkSensorRunnable = new Runnable() {
        public void run() {
            checkSensor();
            checkSensorStep++;
        }
    };

    /**
     * 0 tries the game rotation vector first, 1 retries the standard rotation vector, and 2 or
     * more selects no sensor.
     */
    private int checkSensorStep;

    /**
     * Once set to false, nothing here sets it back to true.
     */
    private boolean deviceCompatible = true;

    public boolean isRotationVector(){ return isRotationVector; }

    public CustomSensors(Context applicationContext, SensorsListener sensorsListener) {

        this.sensorsListener = sensorsListener;

        printSensors(applicationContext);

        Context ctx = applicationContext;
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

        // The Handler binds to the looper of the constructing thread, so this object must be built
        // on a thread that has one.
        handlerCheckSensor = new Handler();
        checkSensorStep = 0;

    }

    /**
     * Logs a readable name for each sensor on the device; it is called from the constructor for
     * logging only.
     */
    public static void printSensors(Context applicationContext){
        SensorManager sensorManager = (SensorManager)applicationContext.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        for(Sensor sensor: deviceSensors){
            String name;
            int type = sensor.getType();
            switch(type){
                case Sensor.TYPE_ACCELEROMETER:{name = "TYPE_ACCELEROMETER";break;}
                case Sensor.TYPE_MAGNETIC_FIELD:{name = "TYPE_MAGNETIC_FIELD";break;}
                case Sensor.TYPE_ORIENTATION:{name = "TYPE_ORIENTATION";break;}
                case Sensor.TYPE_GYROSCOPE:{name = "TYPE_GYROSCOPE";break;}
                case Sensor.TYPE_LIGHT:{name = "TYPE_LIGHT";break;}
                case Sensor.TYPE_PRESSURE:{name = "TYPE_PRESSURE";break;}
                case Sensor.TYPE_TEMPERATURE:{name = "TYPE_TEMPERATURE";break;}
                case Sensor.TYPE_PROXIMITY:{name = "TYPE_PROXIMITY";break;}
                case Sensor.TYPE_GRAVITY:{name = "TYPE_GRAVITY";break;}
                case Sensor.TYPE_LINEAR_ACCELERATION:{name = "TYPE_LINEAR_ACCELERATION";break;}
                case Sensor.TYPE_ROTATION_VECTOR:{name = "TYPE_ROTATION_VECTOR";break;}
                case Sensor.TYPE_RELATIVE_HUMIDITY:{name = "TYPE_RELATIVE_HUMIDITY";break;}
                case Sensor.TYPE_AMBIENT_TEMPERATURE:{name = "TYPE_AMBIENT_TEMPERATURE";break;}

                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:{name = "TYPE_MAGNETIC_FIELD_UNCALIBRATED";break;}
                case Sensor.TYPE_GAME_ROTATION_VECTOR:{name = "TYPE_GAME_ROTATION_VECTOR";break;}
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:{name = "TYPE_GYROSCOPE_UNCALIBRATED";break;}
                case Sensor.TYPE_SIGNIFICANT_MOTION:{name = "TYPE_SIGNIFICANT_MOTION";break;}
                case Sensor.TYPE_STEP_DETECTOR:{name = "TYPE_STEP_DETECTOR";break;}
                case Sensor.TYPE_STEP_COUNTER:{name = "TYPE_STEP_COUNTER";break;}
                case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:{name = "TYPE_GEOMAGNETIC_ROTATION_VECTOR";break;}
                case Sensor.TYPE_HEART_RATE:{name = "TYPE_HEART_RATE";break;}

                // These types are matched by their literal numbers with the names given here.
                case 22:{name = "TYPE_TILT_DETECTOR";break;}
                case 23:{name = "TYPE_WAKE_GESTURE";break;}
                case 24:{name = "TYPE_GLANCE_GESTURE";break;}
                case 25:{name = "TYPE_PICK_UP_GESTURE";break;}
                case 26 :{name = "TYPE_WRIST_TILT_GESTURE";break;}

                // Any other type is logged as its number.
                default:{
                    name = "" + type;
                }
            }

            DLog.d(TAG, "sensor> "+name);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Any event counts as proof that the sensor works, so the pending watchdog is dropped and
        // the probe step goes back to 0.
        handlerCheckSensor.removeCallbacks(checkSensorRunnable);

        checkSensorStep = 0;

        // A 9-element array asks the SensorManager helpers for the 3×3 form of the matrix.
        float[] rotationMatrix = new float[9];
        boolean shouldReturn = false;

        if (isRotationVector()) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
            shouldReturn = true;
        } else {
            shouldReturn = elaborateMagAcc(sensorEvent, rotationMatrix);
        }

        // The listener is called only when a matrix was actually built.
        if(shouldReturn && sensorsListener != null)
            sensorsListener.onCustomSensorChanged(rotationMatrix);

    }

    /**
     * Events of other types change neither array but still rebuild the matrix from the stored
     * values. getRotationMatrix returns false when it cannot build one, for example in free fall.
     */
    private boolean elaborateMagAcc(SensorEvent sensorEvent, float[] rotationMatrix){
        int type = sensorEvent.sensor.getType();
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                lowPass(sensorEvent.values, valueAccelerometer);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                lowPass(sensorEvent.values, valueMagneticField);
                break;
        }


        return SensorManager.getRotationMatrix(rotationMatrix, null, valueAccelerometer, valueMagneticField);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void onResume(){
        // The probe continues from checkSensorStep, which only the constructor and sensor events
        // reset to 0, so after the device was marked incompatible, resuming selects no sensor
        // again.
        checkSensorRunnable.run();
    }

    private void checkSensor(){

        Sensor sensor = null;

        DLog.i(TAG, "checkSensor\\checkSensorStep> " + checkSensorStep);

        if(checkSensorStep ==0){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if(sensor==null)
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        }else if (checkSensorStep ==1 ){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        isRotationVector = (sensor != null);

        DLog.i(TAG, "checkSensor\\isRotationVector> " + isRotationVector);
        if(isRotationVector){
            // Unregistering first keeps the listener attached to only the newly chosen sensor,
            // which then reports at the SENSOR_DELAY_GAME rate.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_GAME);
            handlerCheckSensor.postDelayed(checkSensorRunnable, CHECKSENSOR_TIMEOUT);
        }else{
            // No watchdog is posted on this path, so the probe stops here.
            deviceCompatible = false;
        }

    }

    public boolean getDeviceCompatible(){
        return deviceCompatible;
    }

    public void onPause(){
        // A pending check would register the listener again; onResume runs the check anew.
        handlerCheckSensor.removeCallbacks(checkSensorRunnable);
        sensorManager.unregisterListener(this);
    }

    /**
     * Exponential smoothing in place: output 0 and input 10 give 3, and a second input of 10 gives
     * 5.1.
     */
    public void lowPass(float[] input, float[] output)
    {
        for(int index = 0; index<input.length; index++)
            output[index] = output[index] + ALPHA * (input[index] - output[index]);
    }

    /**
     * Weights the arguments the other way round from their names: actual 10 and new 0 return 3.
     */
    public float lowPass(float actualValue, float newValue){
        return newValue + ALPHA * (actualValue - newValue);
    }

    /**
     * Receives the 9-element row-major rotation matrix built in onSensorChanged.
     */
    public interface SensorsListener{
        public void onCustomSensorChanged(float [] rotationMatrix);
    }


}
