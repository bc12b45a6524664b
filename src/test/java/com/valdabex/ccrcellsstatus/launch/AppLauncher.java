package com.valdabex.ccrcellsstatus.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;
import com.valdabex.ccrcellsstatus.importdata.progress.ImportProgressReceiver;
import divecomputer.DiveComputer;
import divecomputer.ShadowDiveComputerDevice;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import portal.PortalServer;

/**
 * Not a test: starts an Activity under Robolectric (the stand-in Android host), prints the visible
 * texts of its view tree and writes a PNG of its window. Its name does not match Surefire's default
 * test patterns, so the normal test run skips it; run it with -Dtest=AppLauncher.
 *
 * <p>System properties: activity (class name; default: the manifest's launcher activity),
 * screenshot (default target/screen.png), qualifiers (e.g. w411dp-h731dp-xxhdpi), dives (a count
 * of test dives stored first, with their computer's three cells), extra.NAME (an extra of the
 * starting intent, e.g. extra.item_id=1: a long, or a string when it is not a number),
 * portal (user:password: runs the portal stand-in of stubs/portal for that user while the screen runs),
 * computer (Predator, Petrel or Perdix: the dive computer stand-in, paired; on the import screen the
 * launcher imports from it as a user would before the screen is printed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDiveComputerDevice.class)
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    String qualifiers = System.getProperty("qualifiers");
    if (qualifiers != null && !qualifiers.isEmpty()) {
      RuntimeEnvironment.setQualifiers(qualifiers);
    }
    Application app = RuntimeEnvironment.getApplication();
    // as an install does for the manifest's target: every requested permission is granted
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    String user = System.getProperty("portal", "");
    PortalServer portal = user.contains(":")
        ? PortalServer.start(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1))
        : null;
    String name = System.getProperty("activity");
    if (name == null || name.isEmpty()) {
      name = launcherActivity();
    }
    String computer = System.getProperty("computer");
    if (computer != null && !computer.isEmpty()) {
      DiveComputer.named(computer).plugIn("00:11:22:33:44:55");
    }
    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
    DiveDatasource dives = new DiveDatasource(RuntimeEnvironment.getApplication());
    for (int n = 1; n <= Integer.getInteger("dives", 0); n++) {
      dives.insertDive(TestDives.dive(n, "demo"));
    }
    dives.close();
    ComputeService.computeCellsForComputer(RuntimeEnvironment.getApplication(), "demo");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
    for (String key : System.getProperties().stringPropertyNames()) {
      if (key.startsWith("extra.")) {
        String value = System.getProperty(key);
        if (value.matches("-?\\d+")) {
          intent.putExtra(key.substring(6), Long.parseLong(value));
        } else {
          intent.putExtra(key.substring(6), value);
        }
      }
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(500); // background loads
    shadowOf(Looper.getMainLooper()).idle();
    Activity activity = controller.get();
    if (computer != null && !computer.isEmpty() && activity instanceof ImportDataActivity) {
      importAsAUser((ImportDataActivity) activity);
    }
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
    if (portal != null) {
      portal.stop();
    }
  }

  /** Imports from the paired stand-in: auto-detect off, the computer chosen, scan pressed. */
  private static void importAsAUser(ImportDataActivity activity) throws ClassNotFoundException {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    activity.autoDetectSwitch.setChecked(false);
    activity.deviceSpinner.setSelection(1);
    activity.scanButton.performClick();
    runStartedServices(activity.getApplication());
    // Robolectric hands a registered receiver its ContextImpl where a device hands the activity
    for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
      new ImportProgressReceiver().onReceive(activity, broadcast);
    }
  }

  /** Runs each service started so far, and those they start, as the system would. */
  public static void runStartedServices(Application app) throws ClassNotFoundException {
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      Class<? extends Service> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      Service service = Robolectric.buildService(cls, intent).create().get();
      ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
          ReflectionHelpers.ClassParameter.from(Intent.class, intent));
      shadowOf(Looper.getMainLooper()).idle();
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
