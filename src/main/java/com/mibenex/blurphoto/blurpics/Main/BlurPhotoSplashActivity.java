/*
 * Splash screen that goes fullscreen and, on Android 6.0 and newer, makes sure storage and camera
 * permissions are granted before posting SplashNavigationTask to run three seconds later. When
 * nothing needs requesting, the delay starts in onCreate. Otherwise it starts from
 * onRequestPermissionsResult, and a refusal shows a toast and closes the activity. Pressing back
 * removes the pending task before finishing, so navigation does not fire after the user has left.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.R;

public class BlurPhotoSplashActivity extends android.support.v7.app.AppCompatActivity {
    
    /**
     * Created with the activity on the main thread; it keeps the delayed task reachable so
     * onBackPressed can cancel it.
     */
    Handler handler = new Handler();
    Runnable navigateRunnable = new SplashNavigationTask(this);

    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(navigateRunnable);
        } catch (Exception e) {
        }
        finish();
    }

    @SuppressLint("InlinedApi")
    boolean checkAndRequestPermissions() {
        boolean granted = true;
        int permissionWrite = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (permissionWrite != PackageManager.PERMISSION_GRANTED
                || permissionRead != PackageManager.PERMISSION_GRANTED
                || permissionCamera != PackageManager.PERMISSION_GRANTED)) {
            granted = false;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.
                        WRITE_EXTERNAL_STORAGE, android.Manifest.permission.
                        READ_EXTERNAL_STORAGE,android.Manifest.permission.
                        CAMERA},
                    201);
        }
        return granted;
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                            String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 201:
                // Navigation goes ahead only when the write, read and camera results, in the order
                // they were requested, are all granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED  && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    scheduleNavigation();
                } else {
                    Toast.makeText(this, "Premission not granted",
                            Toast.LENGTH_SHORT).show();
                    this.finish();
                }

            default:
                break;
        }
    }

    public void scheduleNavigation() {
        // Posts the navigation task 3000 ms ahead; removeCallbacks in onBackPressed drops every
        // pending post of it.
        handler.postDelayed(navigateRunnable, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
       if (checkAndRequestPermissions()) {
           scheduleNavigation();
       }
    }
}
