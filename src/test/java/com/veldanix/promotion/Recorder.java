/*
 * Collects a promotion's callbacks as event names, in order, along with the last error code, so
 * tests can wait for them and assert them. until is the tests' way to wait. It moves the paused
 * main looper forward in 100 ms steps while background threads get real time to finish.
 */
package com.veldanix.promotion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Records a promotion's callbacks; runs the main looper until a condition holds. */
public class Recorder implements Promotion.Listener {
  /**
   * A copy-on-write list can be read by the polling condition while another thread adds to it.
   */
  public final List<String> events = new CopyOnWriteArrayList<>();
  public int error;

  /** Runs the main looper, its clock moving 100 ms a turn, until the condition holds (10 s at most). */
  public static void until(BooleanSupplier condition) {
    // This limit uses the wall clock, which is separate from the looper's simulated clock.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs the main-thread tasks that come due, including delayed ones such as VideoLoader's
      // time-out, as the simulated clock moves 100 ms.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        // A short real sleep gives background threads, such as network loads, time to post their
        // results.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public void until(String event) {
    until(() -> events.contains(event));
  }

  @Override
  public void onPromotionLoaded(Promotion promo) {
    events.add("loaded");
  }

  @Override
  public void onPromotionVideoLoaded(Promotion promo) {
    events.add("videoLoaded");
  }

  @Override
  public void onPromotionFailedToLoad(Promotion promo, int error) {
    // Only the most recent failure's code is kept.
    this.error = error;
    events.add("failed");
  }

  @Override
  public void onPromotionShow(Promotion promo) {
    events.add("show");
  }

  @Override
  public void onPromotionEnded() {
    events.add("ended");
  }

  @Override
  public void onPromotionVideoStarted() {
    events.add("videoStarted");
  }

  @Override
  public void onPromotionVideoEnded() {
    events.add("videoEnded");
  }
}
