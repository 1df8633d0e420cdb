package com.syrario.igcmobilemover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program with Robolectric as its host (README: "Start the program"): the local
 * replacement server, the application and its launcher screen, then each screen that the one before
 * starts. Prints each screen's class and the texts it shows, and writes a PNG of it under
 * target/screens/. -Dscreen=CLASS starts at another screen (behind the licence check), with
 * -Dextras=key=value,... as the extras its callers give (numbers are passed as long, true/false as boolean).
 * -Dactivation=user:password types that account on the activation screen, as its user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.startForApp();
        try {
            Context app = RuntimeEnvironment.getApplication();
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            connectWifi();
            // a phone with its location on, a screen lock set, an id and 1 GB free
            ShadowStatFs.registerStats(app.getExternalFilesDir(null), 262144, 262144, 262144);
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            String activation = System.getProperty("activation");
            String start = System.getProperty("screen", "com.syrario.igcmobilemover.ui.SplashActivity");
            if (!start.endsWith(".SplashActivity")) {
                // behind the licence check: the databases made the way the app makes them
                TestDatabases.survey(app);
                TestDatabases.pricing(app);
            }
            Intent intent = new Intent(app, Class.forName(start));
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                    if (value.matches("-?\\d+")) intent.putExtra(key, Long.parseLong(value));
                    else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                    else intent.putExtra(key, value);
                }
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; intent != null && n <= 10; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                intent = settle(activity);
                System.out.println("== screen " + n + ": " + screen.getName());
                View root = activity.getWindow().getDecorView();
                for (String text : texts(root, new ArrayList<>())) System.out.println("   " + text);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                    System.out.println("   [dialog]");
                    for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) System.out.println("   " + text);
                }
                picture(root, new File(dir, n + "-" + screen.getSimpleName() + ".png"));
                if (intent == null && activation != null && activation.contains(":")
                        && screen.getSimpleName().equals("ActivationActivity")) {
                    // the user types the activation account (-Dactivation=user:password) and taps Activate
                    System.out.println("   (typing the activation account " + activation.substring(0, activation.indexOf(':')) + ")");
                    Resources res = activity.getResources();
                    String pkg = "com.bridalor.qpd.northamerican";
                    ((TextView) activity.findViewById(res.getIdentifier("activationUsername", "id", pkg))).setText(activation.substring(0, activation.indexOf(':')));
                    ((TextView) activity.findViewById(res.getIdentifier("activationPassword", "id", pkg))).setText(activation.substring(activation.indexOf(':') + 1));
                    activity.findViewById(res.getIdentifier("activationActivate", "id", pkg)).performClick();
                    intent = settle(activity);
                    activation = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The device's network, as a phone on Wi-Fi reports it (Robolectric's default networks have no type name). */
    public static void connectWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        for (NetworkInfo info : manager.getAllNetworkInfo())
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper and the background tasks until the screen starts another or stays still. */
    private static Intent settle(Activity activity) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "(password)" : ((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static void picture(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }
}
