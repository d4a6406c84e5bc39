/*
 * Resolves the launch intent through the package manager, loads its component class by name and
 * checks that it is an Activity. The activity is built with that intent, and the main looper is
 * idled so posted work runs before drawing. The decor view is then drawn onto a Canvas at its
 * laid-out size, compressed to PNG, and walked depth first by printText.
 */
package com.app.core;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the manifest's launcher activity, through the application that
 * the manifest names), saves the first screen to target/screenshot.png and prints its text.
 * Not part of the test suite; README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view's width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getName() + " started " + launcher.getName());
        System.out.println("screenshot: " + png.getAbsolutePath());
        printText(root);
    }

    private static void printText(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons are printed too; each text is indented by two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
