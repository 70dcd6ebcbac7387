/*
 * The start run: starts the app the way its host does here. Robolectric launches the manifest's launcher
 * Activity with the stand-ins running on this machine and the app pointed at them, lets the app's clock run
 * so that it goes its own way, prints each Activity it reaches and writes a PNG of each screen under
 * target/start/. Run it with the README's start command (mvn test -Dtest=AppStart).
 */
package com.melberix.yuntie.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend().start();
        new Patch("C0:00:00:00:00:01", "Cloud-plaste01").powerOn();
        File out = new File(System.getProperty("yuntie.target", "target"), "start");
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int shot = 0;
        try {
            while (launch != null) {
                Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, launch).setup().get();
                System.out.println("[start] reached " + type.getSimpleName());
                launch = null;
                for (int i = 0; i < 40 && launch == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                    Thread.sleep(25);
                    launch = shadowOf(app).getNextStartedActivity();
                    if (launch != null && launch.getComponent() == null) launch = null;
                }
                snapshot(activity, new File(out, String.format("%02d-%s.png", ++shot, type.getSimpleName())));
            }
        } finally {
            Patch.removeAll();
            backend.socket.stop();
            backend.stop();
        }
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] screen written to " + file);
    }
}
