package com.ixvavo.mygeniuskidfruits;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

//  The app's start in its host, not a test (only a *Test class runs with the tests): launches the manifest's
//  launcher activity, allows the storage it asks for, and tells what the home screen then shows.
//  mvn -q test -Dtest=AppStart [-DapiBaseUrl=http://127.0.0.1:PORT/api/ for the stub API server]
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity starts, so its API calls go to the stub.
        if (System.getProperty("apiBaseUrl") != null) {
            app.getSharedPreferences("MYGENIUSKIDPREFS", 0).edit()
                    .putString("apiBaseUrl", System.getProperty("apiBaseUrl")).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This must happen before the activity is built, or its looping sounds flood the looper.
        AppTestSupport.prepareHost();
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + home.getLocalClassName());

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The activity asked during setup. Granting and then answering its request is what the
        // system does after the user allows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The word cards are enabled only once extraction has finished.
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.farmpart).isEnabled());

        System.out.println("language button: " + ((Button) home.findViewById(R.id.language)).getText());
        System.out.println("word cards enabled: " + home.findViewById(R.id.farmpart).isEnabled());
        // This is where the data lands: <storage>/<package>/data/.data/.
        File words = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/data/.data/words.json");
        System.out.println("data extracted: " + words.exists() + " (" + words + ")");
    }
}
