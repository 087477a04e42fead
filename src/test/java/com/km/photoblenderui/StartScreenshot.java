/*
 * Runs the app's entry screen headlessly to take a picture of it. Two local HTTP servers come up
 * first, on ports 8765 and 8766. The launcher activity is resolved through the package manager
 * rather than named, and once the looper settles its decor view is drawn into a bitmap. The
 * finally block stops both servers, so a failed launch does not leave the ports bound.
 */
package com.km.photoblenderui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.km.standin.FlickrServer;
import com.km.standin.FrameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not part of `mvn test`: starts the stand-in servers, launches
 * the activity that the manifest names for MAIN/LAUNCHER, and writes its screen to the PNG file
 * named by -Dscreenshot (default target/launcher.png), a true picture with
 * -Drobolectric.graphicsMode=NATIVE (x86_64 only). It prints the texts of the launcher's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        HttpServer frames = FrameServer.start(8765);
        HttpServer flickr = FlickrServer.start(8766);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Only the first match of the MAIN/LAUNCHER query is used; an empty result makes
            // get(0) throw IndexOutOfBoundsException.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name)
                    .asSubclass(Activity.class);
            // The intent is aimed explicitly at the resolved class, so the activity is built with
            // a MAIN intent addressed to itself.
            Activity activity = Robolectric.buildActivity(launcherClass,
                    main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name))
                    .setup().get();
            // Idling runs the posted layout work, so the decor view has a size before the bitmap
            // is made; a zero width or height would make createBitmap throw.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String path = System.getProperty("screenshot", "target/launcher.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of " + launcher.activityInfo.name + " written to " + path);
            // The casts expect both ids to be Buttons in the launcher's layout; only these two
            // buttons' texts are printed.
            System.out.println("Buttons: " + ((Button) activity.findViewById(R.id.buttonNatureBlend)).getText()
                    + ", " + ((Button) activity.findViewById(R.id.buttonFreeCollage)).getText());
        } finally {
            frames.stop(0);
            flickr.stop(0);
        }
    }
}
