/*
 * Drives the promotion library under Robolectric against StubServer's campaign. It covers loading,
 * the choice of the first eligible app, display counts kept in shared preferences, loadAndShow's
 * once-per-process flag, failure codes, the image and video screens, and the campaign parser.
 * setUp clears Promotion's static instance and shown flag and builds a new activity, since those
 * statics would otherwise carry over between tests. Tests wait for asynchronous work with
 * Recorder.until, which advances the main looper. Started activities are read from the activity's
 * shadow.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
  /**
   * This is the campaign's video URL; tests register media info for it so the shadow MediaPlayer
   * can prepare it.
   */
  static final String VIDEO = "http://www.crosspromo.example/flyer.mp4";

  Activity activity;
  /**
   * JUnit creates a new test instance for each test method, so every test gets its own recorder.
   */
  Recorder recorder = new Recorder();

  @BeforeClass
  public static void startServer() throws IOException {
    StubServer.start();
  }

  @AfterClass
  public static void stopServer() {
    StubServer.stop();
  }

  @Before
  public void setUp() {
    // Both are static in Promotion and would otherwise leak one test's state into the next.
    Promotion.promotion = null;
    Promotion.resetPromotionShownFlag();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  Intent nextStarted() {
    // getNextStartedActivity removes the intent it returns, so each call sees the next started
    // activity, or null.
    return shadowOf(activity).getNextStartedActivity();
  }

  void setDisplayCount(String appId, int count) {
    // Writes under the same preferences file and key that the library reads, so app "2" uses key
    // "default-2-displayCount". This lets a test put an app at its display limit.
    activity.getSharedPreferences(activity.getPackageName() + ".promotion", 0).edit()
        .putInt("default-" + appId + "-displayCount", count).commit();
  }

  // Apps 2 and 3 at their display limits: the video app 4 comes first.
  void passOverTheImageApps() {
    setDisplayCount("2", 2);
    setDisplayCount("3", 3);
  }

  Promotion loadUntil(String event) {
    // load returns at once and reports to the recorder later; it returns null while another load
    // is still running.
    Promotion promo = Promotion.load(activity, recorder);
    recorder.until(event);
    return promo;
  }

  @Test
  public void loadAndShowShowsTheFirstEligibleAppOncePerProcess() {
    // The first call loads and shows the first eligible app as an image promotion, type 1, with
    // its image already saved to a file.
    Promotion.loadAndShow(activity);
    Recorder.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent intent = nextStarted();
    assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("com.veldanix.jungle", intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
    assertEquals(1, intent.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
    assertTrue(new File(intent.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).isFile());

    // A second call in the same process starts no load at all.
    Promotion.loadAndShow(activity);
    assertFalse(Promotion.isLoadingInProgress());
    // After the flag is reset and the image apps are at their limits, loadAndShow picks the video
    // app.
    Promotion.resetPromotionShownFlag();
    passOverTheImageApps();
    // MediaInfo(1000, 10) gives the shadow player a 1000 ms duration and a 10 ms preparation
    // delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 10));
    Promotion.loadAndShow(activity, 1000);
    // While this load runs, load returns null and shows the wait toast.
    assertNull(Promotion.load(activity, recorder));
    assertEquals("Another promo is on progress. Please wait...", ShadowToast.getTextOfLatestToast());
    Recorder.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    // Type 2 marks the video promotion.
    assertEquals(2, nextStarted().getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
  }

  @Test
  public void loadThenShowCountsTheDisplayAndStartsTheScreen() {
    // The app chosen first here has id 2, as the display count read after show confirms.
    Promotion promo = loadUntil("loaded");
    assertTrue(promo.isLoaded() && promo.hasPromotion());
    assertEquals("com.veldanix.jungle", promo.getApp().getPackageName());
    assertFalse(Promotion.isLoadingInProgress());

    promo.show();
    assertEquals(1, activity.getSharedPreferences(activity.getPackageName() + ".promotion", 0)
        .getInt("default-2-displayCount", 0));
    // onPromotionShow arrives second, right after the loaded event.
    assertEquals("show", recorder.events.get(1));
    assertEquals(PromotionActivity.class.getName(), nextStarted().getComponent().getClassName());
    // Once the previous promotion has loaded and shown, a new load is accepted again.
    assertNotNull(Promotion.load(activity, recorder));
  }

  @Test
  public void appsAtTheirLimitOrInstalledArePassedOver() {
    // With app 2 at its limit and another catalog package marked as installed in the shadow
    // package manager, the choice moves on past both apps.
    setDisplayCount("2", 2);
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.veldanix.racer";
    shadowOf(activity.getPackageManager()).installPackage(installed);
    assertEquals("com.veldanix.flyer", loadUntil("loaded").getApp().getPackageName());

    // Once app 4 also reaches its limit, no app is eligible. Loading still reports loaded, but
    // hasPromotion is false and show starts nothing.
    setDisplayCount("4", 3);
    recorder.events.clear();
    Promotion promo = loadUntil("loaded");
    assertFalse(promo.hasPromotion());
    promo.show();
    assertNull(nextStarted());
  }

  @Test
  public void failuresGiveCampaignAndImageCodes() {
    Promotion promo = new Promotion(activity);
    promo.setListener(recorder);
    // Nothing answers on port 1, so fetching the campaign fails with code 1.
    promo.loadCampaign("http://localhost:1/nothing");
    recorder.until("failed");
    assertEquals(1, recorder.error);

    recorder.events.clear();
    promo = new Promotion(activity);
    promo.setListener(recorder);
    // StubServer serves this file from its data folder. An app whose image cannot be loaded gives
    // code 2 and leaves the promotion unloaded.
    promo.loadCampaign("http://www.crosspromo.example/no-image-campaign.xml");
    recorder.until("failed");
    assertEquals(2, recorder.error);
    assertFalse(promo.isLoaded());
  }

  @Test
  public void imageScreenFitsOpensTheStoreAndDeletesItsFile() {
    loadUntil("loaded").show();
    Intent intent = nextStarted();
    // The image path is read before the screen runs, so the test can later check that destroying
    // the screen deletes the file.
    File cached = new File(intent.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH));
    ActivityController<PromotionActivity> controller =
        Robolectric.buildActivity(PromotionActivity.class, intent).setup();
    PromotionActivity screen = controller.get();

    ImageView banner = screen.findViewById(R.id.banner_image);
    assertNotNull(banner.getDrawable());
    FrameLayout.LayoutParams lp =
        (FrameLayout.LayoutParams) screen.findViewById(R.id.content_view).getLayoutParams();
    // The content is 92% of the display height tall and 60% of that height wide. For an 800 px
    // display, that is 736 px tall and 441 px wide after the int cast.
    int height = (int) (screen.getWindowManager().getDefaultDisplay().getHeight() * 0.92);
    assertEquals(height, lp.height);
    assertEquals((int) (height * 60f / 100), lp.width);

    // Clicking the banner opens the app's store page, finishes the screen and reports
    // onPromotionEnded.
    banner.performClick();
    Intent store = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.veldanix.jungle", store.getDataString());
    assertTrue(screen.isFinishing());
    assertTrue(recorder.events.contains("ended"));

    // Destroying the screen must delete the cached image.
    controller.pause().stop().destroy();
    assertFalse(cached.exists());
  }

  @Test
  public void videoPlaysOnTheScreenWithItsImages() {
    passOverTheImageApps();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 10));
    // Waits until the video has been prepared and reported, not just until the campaign has
    // loaded.
    Promotion promo = loadUntil("videoLoaded");
    assertTrue(promo.isLoaded());

    promo.show();
    Intent intent = nextStarted();
    assertEquals(2, intent.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
    ActivityController<PromotionActivity> controller =
        Robolectric.buildActivity(PromotionActivity.class, intent).setup();
    PromotionActivity screen = controller.get();
    // The screen starts the video while it is being set up.
    assertTrue(recorder.events.contains("videoStarted"));
    // The header, logo and play images arrive asynchronously, so the loop runs until all three are
    // visible.
    Recorder.until(() -> screen.findViewById(R.id.ivHeader).getVisibility() == View.VISIBLE
        && screen.findViewById(R.id.ivLogo).getVisibility() == View.VISIBLE
        && screen.findViewById(R.id.ivPlay).getVisibility() == View.VISIBLE);

    // Closing reports the video's end, and destroying the screen releases the loader, which clears
    // getCurrentInstance.
    screen.findViewById(R.id.closeBtn).performClick();
    assertTrue(recorder.events.contains("videoEnded"));
    controller.pause().stop().destroy();
    assertNull(VideoLoader.getCurrentInstance());
  }

  @Test
  public void aFailedOrSlowVideoFallsBackToTheImage() {
    passOverTheImageApps();
    // With no media info registered for the video, the video does not load, and show falls back to
    // the image, type 1.
    assertEquals(1, showAndRead(loadUntil("loaded")));

    // An 8000 ms preparation delay lets the loader time out first. The loop below runs the clock
    // until the shadow player is prepared, by which point videoLoaded has not come, so show still
    // gives type 1.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 8000));
    recorder.events.clear();
    Promotion promo = loadUntil("loaded");
    Recorder.until(() -> VideoLoader.getCurrentInstance().getMediaPlayer() != null
        && shadowOf(VideoLoader.getCurrentInstance().getMediaPlayer()).isPrepared());
    assertFalse(recorder.events.contains("videoLoaded"));
    assertEquals(1, showAndRead(promo));
  }

  int showAndRead(Promotion promo) {
    // Consumes the started intent and returns its promotion type, or 0 if the extra is absent.
    promo.show();
    return nextStarted().getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0);
  }

  @Test
  public void parserReadsAWholeAppAndRefusesAFieldOutsideOne() {
    // The tag names match the catalog's header fields. "640X360" splits on the capital X into
    // width 640 and height 360.
    Campaign c = new CampaignParser("<campaign><app><id>4</id><package>p</package><repeat>3</repeat>"
        + "<image>i</image><video>v</video><videoresolution>640X360</videoresolution>"
        + "<headerimage>h</headerimage><logoimage>l</logoimage><playimage>y</playimage></app></campaign>").parse();
    Campaign.App app = c.getApps().get(0);
    assertEquals("4 p 3 i v 640 360 h l y", app.getId() + " " + app.getPackageName() + " "
        + app.getDisplayLimit() + " " + app.getImageUrl() + " " + app.getVideoUrl() + " "
        + app.getVideoWidth() + " " + app.getVideoHeight() + " " + app.getHeaderImageUrl() + " "
        + app.getLogoImageUrl() + " " + app.getPlayImageUrl());
    // An image tag outside any app makes parse return null.
    assertNull(new CampaignParser("<campaign><image>i</image></campaign>").parse());
  }
}
