package com.valdabex.ccrcellsstatus.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valdabex.ccrcellsstatus.LogImages;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts an Activity under Robolectric (the stand-in Android host), prints the visible
 * texts of its view tree and writes a PNG of its window. Its name does not match Surefire's default
 * test patterns, so the normal test run skips it; run it with -Dtest=AppLauncher.
 *
 * <p>System properties: activity (class name; default: the manifest's launcher activity),
 * screenshot (default target/screen.png), qualifiers (e.g. w411dp-h731dp-xxhdpi), logs (a number
 * n: dives 1 to n of computer "Nerd[77]" are saved as log files and imported by the app first,
 * which makes its cells 1 to 3), extras (intent extras, "key=value,...": a value of digits ending
 * in L is a long, digits an int, anything else a string).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    String qualifiers = System.getProperty("qualifiers");
    if (qualifiers != null && !qualifiers.isEmpty()) {
      RuntimeEnvironment.setQualifiers(qualifiers);
    }
    String name = System.getProperty("activity");
    if (name == null || name.isEmpty()) {
      name = launcherActivity();
    }
    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
    importLogs(Integer.getInteger("logs", 0));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
    for (String extra : System.getProperty("extras", "").split(",")) {
      String[] pair = extra.split("=", 2);
      if (pair.length < 2) {
        continue;
      } else if (pair[1].matches("\\d+L")) {
        intent.putExtra(pair[0], Long.parseLong(pair[1].substring(0, pair[1].length() - 1)));
      } else if (pair[1].matches("\\d+")) {
        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
      } else {
        intent.putExtra(pair[0], pair[1]);
      }
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    Activity activity = controller.get();
    View root = activity.getWindow().getDecorView();

    System.out.println("== Started " + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    dump(root, "");

    File png = new File(System.getProperty("screenshot", "target/screen.png"));
    png.getAbsoluteFile().getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== Screenshot: " + png.getAbsolutePath());
    controller.pause().stop().destroy();
  }

  private static void importLogs(int count) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String[] names = new String[count];
    for (int n = 1; n <= count; n++) {
      names[n - 1] = "Nerd[77]#" + n + " 2020-1-1 1-1-1.swlogzp";
      try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), names[n - 1]))) {
        out.write(LogImages.compress(LogImages.selective(n, 1_600_000_000 + 86_400 * n), 32));
      }
    }
    if (count > 0) {
      ComputeService.computeAll(app, names);
    }
  }

  private static String launcherActivity() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found =
        RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) {
      throw new IllegalStateException("no launcher activity in the manifest; pass -Dactivity=...");
    }
    return found.get(0).activityInfo.name;
  }

  private static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView) {
      CharSequence text = ((TextView) v).getText();
      String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
      System.out.println(indent + v.getClass().getSimpleName() + id + ": \"" + text + "\"");
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), indent + "  ");
      }
    }
  }

  private static String idName(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return Integer.toHexString(v.getId());
    }
  }
}
