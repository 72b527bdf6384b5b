package com.belrero.nmgjj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app in its host, Robolectric, as a user would.
 * The stand-in server runs in-process; the launcher activity shows the first-launch guide, which is
 * swiped through; MainActivity asks for the location permission, which is granted; what its home tab
 * shows is printed and saved as target/start-main.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // A fixed GPS position so the home tab has a location. The time is set to now so the fix
        // is current.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.8426);
        here.setLongitude(111.7492);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);

        StartActivity guide = start(StartActivity.class);
        System.out.println("== " + guide.getClass().getSimpleName() + " (first-launch guide)");
        passGuide(guide);
        Intent next = nextStarted(guide);
        MainActivity main = start(MainActivity.class, next);
        // Grant exactly what MainActivity asked for. The shadow records the request but does not
        // answer it, so the result is delivered by hand.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The request code of the recorded request, so the activity matches the answer to its own
        // request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, granted);
        // Three seconds of main looper time so that location and loading work posted after the
        // grant has run before the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        settle();

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " (permission " + asked[0] + " granted)");
        System.out.println(screenText(screen));
        // Drawing the decor view into a bitmap gives real pixels only because the class runs in
        // NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-main.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
