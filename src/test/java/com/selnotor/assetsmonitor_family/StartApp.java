package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app from its launcher intent
 * as a user does and writes a PNG of what the screen shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity shown = driver.follow();
        File png = new File("target/screen.png").getAbsoluteFile();
        screenshot(shown, png);
        System.out.println(shown.getClass().getSimpleName() + " is on the screen: " + png);
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
