/*
 * Runs one load, show and close through Unity3dHelper so that the messages to the Unity object are
 * printed as they happen; it asserts nothing.
 */
package com.veldanix.promotion.Unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;
import com.veldanix.promotion.R;
import com.veldanix.promotion.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Example: plays Unity's part (mvn test -Dtest=UnityHostExample). The stand-in UnityPlayer prints
 * each message that reaches the Unity object.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  @Test
  public void run() throws Exception {
    StubServer.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityPlayer.currentActivity = activity;
    Unity3dHelper.loadPromotion();
    // Waits until no load is in progress, whether it succeeded or failed, before showing.
    Recorder.until(() -> !Promotion.isLoadingInProgress());
    Unity3dHelper.showPromotion();
    // Builds the promotion screen from the intent the activity started and clicks its close
    // button, which ends the promotion.
    Robolectric.buildActivity(PromotionActivity.class, shadowOf(activity).getNextStartedActivity())
        .setup().get().findViewById(R.id.closeBtn).performClick();
    StubServer.stop();
  }
}
