/*
 * Checks the bridge between Unity and the promotion library. Unity3dHelper's static calls use
 * UnityPlayer.currentActivity, and their results come back as UnitySendMessage calls, which
 * UnityPlayer prints to standard output. The test redirects System.out into a buffer and parses
 * those lines to assert the order of messages. tearDown restores the stream and stops the server.
 */
package com.veldanix.promotion.Unity3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.veldanix.promotion.PromotionActivity;
import com.veldanix.promotion.R;
import com.veldanix.promotion.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

// Unity's calls, and the messages that reach the Unity object.
@RunWith(RobolectricTestRunner.class)
public class Unity3dHelperTest {
  final PrintStream out = System.out;
  final ByteArrayOutputStream unity = new ByteArrayOutputStream();

  @After
  public void tearDown() {
    System.setOut(out);
    StubServer.stop();
  }

  List<String> messages() {
    // Keeps only the lines sent to the promotion's game object and method, and returns the text
    // after ": ".
    return Arrays.stream(unity.toString().split("\n"))
        .filter(line -> line.startsWith("UnitySendMessage VeldanixPromo.OnNativeMessage: "))
        .map(line -> line.substring(line.indexOf(": ") + 2)).collect(Collectors.toList());
  }

  @Test
  public void loadShowAndCloseReachUnityAndLoadAgain() throws Exception {
    StubServer.start();
    // Autoflush makes each printed message land in the buffer at once.
    System.setOut(new PrintStream(unity, true));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Unity3dHelper reads the activity from this field.
    UnityPlayer.currentActivity = activity;

    Unity3dHelper.loadPromotion();
    Recorder.until(() -> messages().contains("PromotionDidLoad"));
    Unity3dHelper.showPromotion();
    Robolectric.buildActivity(PromotionActivity.class, shadowOf(activity).getNextStartedActivity())
        .setup().get().findViewById(R.id.closeBtn).performClick();
    // A second show after the close sends nothing, leaving exactly load, show and close.
    Unity3dHelper.showPromotion();
    assertEquals(Arrays.asList("PromotionDidLoad", "PromotionDidShow", "PromotionDidClose"), messages());

    // Loading again after the close succeeds and adds a fourth message.
    Unity3dHelper.loadPromotion();
    Recorder.until(() -> messages().size() == 4);
    assertEquals("PromotionDidLoad", messages().get(3));
  }
}
