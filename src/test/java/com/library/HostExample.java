/*
 * Builds enough of a React Native host under Robolectric to drive the package's native side
 * without JavaScript: the constructor takes RCTPdfView's modules and view managers, puts the
 * managers behind a NativeViewHierarchyManager, and attaches to the context a proxy catalyst
 * instance whose UI manager runs UI blocks on the main looper against that hierarchy. create then
 * builds views by class name, setChildren and updateLayout place them, and snapshot calls
 * takeSnapshot and idles the looper so the queued capture runs. The constructor must finish before
 * any of these.
 */
package com.library;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.facebook.soloader.SoLoader;
import com.library.pdf.pdf.RCTPdfUtilityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

/**
 * The start: does React Native's part for RCTPdfView, which needs a device and a JavaScript
 * engine, under Robolectric. It lays out a page of the given PDF, image and PNG and captures it:
 * mvn -B -ntp test -Dtest=HostExample -Dpdf=FILE -Dgraph=FILE -Dpng=FILE
 * The tests reuse its host part. Views are registered under tags below the root view, tag 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
  /**
   * One context shared by every module, manager and view built here; the constructor attaches the
   * proxy catalyst instance to it.
   */
  final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  /**
   * Keyed by getName, the name JavaScript would use; a duplicate name would keep only the last
   * module.
   */
  final Map<String, NativeModule> modules = new HashMap<>();
  final List<ViewManager> managers;
  /**
   * The hierarchy that create, setChildren, updateLayout and every UI block work on.
   */
  final NativeViewHierarchyManager views;

  public HostExample() {
    // Called first, so that the React Native objects built after it find SoLoader in test mode.
    SoLoader.setInTestMode();
    RCTPdfView reactPackage = new RCTPdfView();
    for (NativeModule module : reactPackage.createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
    managers = reactPackage.createViewManagers(context);
    // The registry finds a manager by its getName, which is the className create passes.
    views = new NativeViewHierarchyManager(new ViewManagerRegistry(managers));
    UIManagerModule uiManager = new UIManagerModule(context, managers, 0) {
      @Override
      public void addUIBlock(UIBlock block) {
        // UiThreadUtil posts the block to the main looper instead of the UI manager's own queue,
        // so it runs only when that looper is idled, as snapshot does.
        UiThreadUtil.runOnUiThread(() -> block.execute(views));
      }
    };
    // Any exception on the queue threads is rethrown as a RuntimeException.
    ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> {
      throw new RuntimeException(e);
    });
    // Every getNativeModule call, whatever the class, returns the UI manager above and every other
    // method returns the queue configuration; so takeSnapshot's lookup of UIManagerModule reaches
    // the overridden addUIBlock.
    context.initializeWithInstance(proxy(CatalystInstance.class,
      (method, args) -> method.getName().equals("getNativeModule") ? uiManager : queues));
    // Tag 1 is the root, so views passed to create need other, distinct tags.
    views.addRootView(1, new FrameLayout(context));
  }

  /** Creates a view with its props, as React Native does when JavaScript renders it. */
  View create(int tag, String className, Object... props) {
    // className picks the manager; props alternate name and value as JavaOnlyMap.of takes them,
    // with numbers as doubles, as the bridge delivers them.
    views.createView(new ThemedReactContext(context, context), tag, className, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    return views.resolveView(tag);
  }

  /** Calls RCTPdfUtility.takeSnapshot as JavaScript does; answers "resolve URI" or "reject REASON". */
  String snapshot(int tag, double width, double height) throws Exception {
    // Completed by the first promise method called, as its name and first argument, such as
    // "resolve file:…".
    CompletableFuture<String> result = new CompletableFuture<>();
    ((RCTPdfUtilityModule) modules.get("RCTPdfUtility")).takeSnapshot(tag, 1, JavaOnlyMap.of("width", width, "height", height), 1,
      proxy(Promise.class, (method, args) -> result.complete(method.getName() + " " + args[0])));
    // Runs the ViewShot block posted to the main looper; without this the result below would time
    // out.
    shadowOf(Looper.getMainLooper()).idle();
    // A block that never settles the promise ends in a TimeoutException after 60 seconds.
    return result.get(60, TimeUnit.SECONDS);
  }

  static JavaOnlyMap crop(double x, double y, double width, double height) {
    // Nested map in the shape the coordinates prop takes: crop(5, 5, 10, 8) is a 10×8 rectangle at
    // (5, 5).
    return JavaOnlyMap.of("origin", JavaOnlyMap.of("x", x, "y", y), "size", JavaOnlyMap.of("width", width, "height", height));
  }

  @SuppressWarnings("unchecked")
  static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
    // Every call on the interface, toString and equals included, goes to answer, whose result is
    // returned; a result of the wrong type for the method throws ClassCastException.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> answer.apply(method, args));
  }

  @Test
  public void start() throws Exception {
    JavaOnlyMap pageSize = JavaOnlyMap.of("width", 300.0, "height", 400.0);
    create(2, "RCTPdf");
    // The PDF crop takes the top 300×200 of a 300×400 page.
    create(3, "RCTPdfBox", "path", System.getProperty("pdf"), "index", 0.0, "pageSize", pageSize,
      "coordinates", crop(0, 0, 300, 200), "visible", true);
    create(4, "RCTGraphBox", "path", System.getProperty("graph"), "pageSize", pageSize,
      "coordinates", crop(0, 0, 100, 100), "visible", true);
    // Colours travel as doubles, as JavaScript numbers do.
    create(5, "RCTHrBox", "backgroundColor", (double) Color.RED);
    ImageView png = (ImageView) create(6, "RCTPngView", "path", System.getProperty("png"));
    // The root holds the page, the page holds the four boxes; setChildren must precede the layouts
    // that place them.
    views.setChildren(1, JavaOnlyArray.of(2));
    views.setChildren(2, JavaOnlyArray.of(3, 4, 5, 6));
    // Layout is parent tag, tag, x, y, width, height in pixels: the PDF crop on top, a 4-pixel red
    // rule at y 208, graph and PNG side by side at y 220.
    views.updateLayout(1, 2, 0, 0, 300, 400);
    views.updateLayout(2, 3, 0, 0, 300, 200);
    views.updateLayout(2, 4, 0, 220, 100, 100);
    views.updateLayout(2, 5, 0, 208, 300, 4);
    views.updateLayout(2, 6, 150, 220, 100, 100);
    // The PNG was decoded when its path prop was set, so its size is known before any snapshot.
    System.out.println("RCTPngView holds a " + png.getDrawable().getIntrinsicWidth() + "x" + png.getDrawable().getIntrinsicHeight() + " image");
    // Captures the whole 300×400 page at scale and quality 1.
    String result = snapshot(2, 300, 400);
    System.out.println("RCTPdfUtility.takeSnapshot: " + result);
    // Robolectric deletes the app's cache folder at exit: the JPEG is kept in target/.
    Path kept = Paths.get("target/snapshot.jpg").toAbsolutePath();
    // Assumes a resolve: the URI after "resolve " is copied, overwriting any earlier copy.
    Files.copy(Paths.get(URI.create(result.substring("resolve ".length()))), kept, StandardCopyOption.REPLACE_EXISTING);
    System.out.println("Kept as " + kept.toUri());
  }
}
