/*
 * Finds an app to cross-promote from a remote campaign, preloads its video or image, and launches
 * PromotionActivity to show it. loadCampaign hands the campaign to onCampaignLoaded, which picks
 * an app and starts either a VideoLoader or a PhotoLoader; a video error or timeout falls back to
 * the image path. Each path ends in loadEnded and, when a listener is set, one Listener callback.
 * The static field promotion marks a load in progress and makes load and loadAndShow refuse a
 * second concurrent load, while promotionShown limits loadAndShow to one attempt until
 * resetPromotionShownFlag. The static listener is shared with PromotionActivity, which reports
 * video start and the end of either kind of promotion through it.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Promotion implements VideoLoader.Listener {

  /**
   * Intent extra keys written by show and read by PromotionActivity; both sides use these
   * constants, so a changed value still matches on each side.
   */
  public static final String EXTRA_PROMOTION_TYPE = "com.veldanix.EXTRA_PROMOTION_TYPE";
  public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";

  public static final String EXTRA_IMAGE_URL = "com.veldanix.EXTRA_IMAGE_URL";
  public static final String EXTRA_HEADER_IMAGE_PATH = "com.veldanix.EXTRA_HEADER_IMAGE_PATH";
  public static final String EXTRA_LOGO_IMAGE_PATH = "com.veldanix.EXTRA_LOGO_IMAGE_PATH";
  public static final String EXTRA_PLAY_IMAGE_PATH = "com.veldanix.EXTRA_PLAY_IMAGE_PATH";

  public static final String EXTRA_VIDEO_URL = "com.veldanix.EXTRA_VIDEO_URL";
  public static final String EXTRA_VIDEO_WIDTH = "com.veldanix.EXTRA_VIDEO_WIDTH";
  public static final String EXTRA_VIDEO_HEIGHT = "com.veldanix.EXTRA_VIDEO_HEIGHT";

  public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";

  /**
   * The running app's package name is appended to this prefix to build the campaign request in the
   * load and loadAndShow overloads.
   */
  private static final String CAMPAIGN_LINK =
      "http://www.crosspromo.example/crosspromo/interstitiel_android.php?app=";
  /**
   * Passed to VideoLoader as its prepare timeout when a caller gives none.
   */
  private static final long DEFAULT_VIDEO_PREPARE_TIME_OUT = 5000;
  public static final boolean DEBUG_LOG = false;

  /**
   * Set before the first loadAndShow attempt, so a later call is refused whether that attempt
   * showed something, found nothing or failed; only resetPromotionShownFlag clears it.
   */
  private static boolean promotionShown = false;
  private static final String TAG = "CROSSPROMO";

  Activity activity;
  boolean loaded;
  CampaignLoader campaignLoader;
  PhotoLoader photoLoader;
  VideoLoader videoLoader;
  Campaign campaign;
  Campaign.App app;
  String tmpImagePath;

  /**
   * Static, so one listener serves every Promotion instance and PromotionActivity; each
   * constructor resets it to null, so setListener must come after construction.
   */
  public static Listener listener;
  /**
   * 1 once an image has loaded, 2 once a video has been prepared; PromotionActivity branches on
   * the same two values.
   */
  private int promotionType;
  private long videoTimeout;

  public interface Listener {

    public void onPromotionLoaded(Promotion promo);

    public void onPromotionVideoLoaded(Promotion promo);

    public void onPromotionFailedToLoad(Promotion promo, int error);

    public void onPromotionShow(Promotion promo);

        /*
         * Image promotion ended
         */
    public void onPromotionEnded();

    public void onPromotionVideoStarted();

        /*
         * Video promotion ended
         */
    public void onPromotionVideoEnded();
  }

  /**
   * Non-null while a load started through load or loadAndShow is running; loadEnded clears it when
   * that same instance finishes.
   */
  static Promotion promotion;

  public Promotion(Activity activity) {
    this(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT);
  }

  public Promotion(Activity activity, long videoTimeout) {
    this.activity = activity;
    listener = null;
    loaded = false;
    app = null;
    campaignLoader = null;
    photoLoader = null;
    tmpImagePath = null;
    this.videoTimeout = videoTimeout;
  }

  public void setListener(Listener l) {
    listener = l;
  }

  /**
   * Each campaign callback drops campaignLoader after it runs, so the loader is not kept once the
   * request ends. A failed campaign reports error code 1, posted to the UI thread.
   */
  public void loadCampaign(String url) {
    campaignLoader =
        new CampaignLoader(
            activity,
            url,
            new CampaignLoader.Listener() {
              @Override
              public void onCampaignLoaded(Campaign campaign) {
                Log.d(TAG, "Campaign Loaded");
                Promotion.this.onCampaignLoaded(campaign);
                campaignLoader = null;
              }

              @Override
              public void onCampaignFailedToLoad(int error) {
                Log.d(TAG, "Campaign Failed to Load");
                loadEnded();
                if (listener != null) {
                  activity.runOnUiThread(
                      new Runnable() {
                        public void run() {
                          listener.onPromotionFailedToLoad(Promotion.this, 1);
                        }
                      });
                }
                campaignLoader = null;
              }
            });
    campaignLoader.load();
  }

  /**
   * Picks the first app, in campaign order, whose display count is still below its limit and which
   * is not installed; an app with count 3 and limit 3 is skipped. If none qualifies,
   * onPromotionLoaded still fires with loaded left false, so listeners must check hasPromotion.
   */
  private void onCampaignLoaded(Campaign campaign) {
    this.campaign = campaign;
    for (int i = 0; i < campaign.getApps().size(); i++) {
      Campaign.App a = campaign.getApps().get(i);
      if (a.getDisplayCount() < a.getDisplayLimit()
          && !Utils.isAppInstalled(activity, a.getPackageName())) {
        app = a;
        break;
      }
    }

    if (app != null) {
      if (app.hasVideo()) {
        loadVideoPromotion();
      } else {
        loadImagePromotion();
      }
    } else {
      loadEnded();
      if (listener != null) {
        activity.runOnUiThread(
            new Runnable() {
              public void run() {
                // No app to promote
                listener.onPromotionLoaded(Promotion.this);
              }
            });
      }
    }
  }

  /**
   * The VideoLoader is created and started on the UI thread and reports back through
   * onVideoPrepared, onVideoError or onVideoTimedOut.
   */
  private void loadVideoPromotion() {
    activity.runOnUiThread(
        new Runnable() {

          @Override
          public void run() {
            videoLoader = new VideoLoader(videoTimeout, app.getVideoUrl());
            videoLoader.setListener(Promotion.this);
            videoLoader.start();
          }
        });
  }

  /**
   * Downloads the app's image to a temp file; on success or failure the loader is shut down and
   * dropped. Failure reports error code 2, called directly rather than posted to the UI thread.
   */
  private void loadImagePromotion() {
    photoLoader =
        new PhotoLoader(
            activity,
            1,
            new PhotoLoader.Listener() {
              @Override
              public void onPhotoLoaded(String url, String tmpImagePath) {
                Promotion.this.onPhotoLoaded(url, tmpImagePath);
                photoLoader.shutdown();
                photoLoader = null;
              }

              @Override
              public void onPhotoFailedToLoad(String url, int error) {
                loadEnded();
                if (listener != null) {
                  listener.onPromotionFailedToLoad(Promotion.this, 2);
                }
                photoLoader.shutdown();
                photoLoader = null;
              }
            });
    photoLoader.load(app.getImageUrl());
  }

  /**
   * The temp path is handed to PromotionActivity by show, and that activity deletes the file when
   * it is destroyed.
   */
  private void onPhotoLoaded(String url, String tmpImagePath) {
    loaded = true;
    this.tmpImagePath = tmpImagePath;
    promotionType = 1;
    loadEnded();
    if (listener != null) {
      listener.onPromotionLoaded(this);
    }
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean hasPromotion() {
    return app != null;
  }

  public Campaign.App getApp() {
    return app;
  }

  /**
   * Does nothing until a load has succeeded and an app was chosen. The display count is raised
   * before the activity starts, so the app counts against its limit even if the user closes it at
   * once; onPromotionShow fires before startActivity.
   */
  public void show() {
    if (loaded && app != null) {
      campaign.increaseDisplayCount(activity, app);

      Intent intent = new Intent(activity.getApplicationContext(), PromotionActivity.class);
      intent.putExtra(EXTRA_TMP_IMAGE_PATH, tmpImagePath);

      intent.putExtra(EXTRA_IMAGE_URL, app.getImageUrl());
      intent.putExtra(EXTRA_PACKAGE_NAME, app.getPackageName());
      intent.putExtra(EXTRA_PROMOTION_TYPE, promotionType);

      // For video the header, logo and play image URLs go under the *_PATH keys, and
      // PromotionActivity downloads them itself.
      if (app.hasVideo()) {
        intent.putExtra(EXTRA_VIDEO_URL, app.getVideoUrl());
        intent.putExtra(EXTRA_VIDEO_WIDTH, app.getVideoWidth());
        intent.putExtra(EXTRA_VIDEO_HEIGHT, app.getVideoHeight());
        intent.putExtra(EXTRA_HEADER_IMAGE_PATH, app.getHeaderImageUrl());
        intent.putExtra(EXTRA_LOGO_IMAGE_PATH, app.getLogoImageUrl());
        intent.putExtra(EXTRA_PLAY_IMAGE_PATH, app.getPlayImageUrl());
      }
      if (listener != null) {
        listener.onPromotionShow(this);
      }
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.fade_in, 0);
    }
  }

  @Override
  public void onVideoPrepared(VideoLoader loader) {
    Log.d(TAG, "Video Prepared");
    loaded = true;
    promotionType = 2;
    loadEnded();
    if (listener != null) {
      activity.runOnUiThread(
          new Runnable() {

            @Override
            public void run() {
              listener.onPromotionVideoLoaded(Promotion.this);
            }
          });
    }
  }

  @Override
  public void onVideoError(VideoLoader loader, int what) {
    // In case of error, just switch to image promotion
    Log.d(TAG, "On video error");
    loadImagePromotion();
  }

  @Override
  public void onVideoTimedOut(VideoLoader videoLoader) {
    // A timeout gets the same fallback to the image promotion as an error.
    Log.d(TAG, "On video timeout");
    loadImagePromotion();
  }

  // Clears the in-progress marker when this promotion's load ends.
  private void loadEnded() {
    if (promotion == this) {
      promotion = null;
    }
  }

  public static boolean isLoadingInProgress() {
    return promotion != null;
  }

  /**
   * Single-shot load and display, refused once promotionShown is set or while another load holds
   * the marker. The marker is claimed before loadCampaign, so a call made during the load is
   * turned away with a toast.
   */
  private static void loadAndShow(final Activity activity, long timeout, String campaignLink) {
    if (promotionShown) {
      Log.e(TAG, "Promotion has been shown (or failed) already");
      return;
    }
    if (promotion != null) {
      Utils.showToast(activity, "Another promo is on progress. Please wait...");
      return;
    }
    promotionShown = true;
    promotion = new Promotion(activity, timeout);
    promotion.setListener(
        new Listener() {
          @Override
          public void onPromotionLoaded(final Promotion promo) {
            // The promotion is shown on the UI thread; the load has already cleared the marker.
            if (promo.hasPromotion()) {
              activity.runOnUiThread(
                  new Runnable() {
                    public void run() {
                      promo.show();
                      promotion = null;
                    }
                  });
            } else {
              promotion = null;
            }
          }

          @Override
          public void onPromotionVideoLoaded(Promotion promo) {
            // A prepared video is handled like a loaded image and shown at once.
            onPromotionLoaded(promo);
          }

          @Override
          public void onPromotionFailedToLoad(Promotion promo, int error) {
            Log.e(TAG, "loadAndShow - onPromotionFailedToLoad");
            promotion = null;
          }

          @Override
          public void onPromotionShow(Promotion promotion) {}

          @Override
          public void onPromotionEnded() {}

          @Override
          public void onPromotionVideoStarted() {}

          @Override
          public void onPromotionVideoEnded() {}
        });
    promotion.loadCampaign(campaignLink);
  }

  public static void loadAndShow(final Activity activity) {
    loadAndShow(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT, CAMPAIGN_LINK
        + Utils.getPackageName(activity));
  }

  public static void loadAndShow(final Activity activity, long timeout) {
    loadAndShow(activity, timeout, CAMPAIGN_LINK + Utils.getPackageName(activity));
  }

  /**
   * Starts a load with the caller's listener and returns the instance to call show on later;
   * returns null, after a toast, while another load holds the marker.
   */
  public static Promotion load(final Activity activity, Listener listener) {

    Promotion promo = null;
    if (promotion != null) {
      Utils.showToast(activity, "Another promo is on progress. Please wait...");
    } else {
      Log.d(TAG, "Loading campaign");
      promotion = new Promotion(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT);
      promotion.setListener(listener);
      promotion.loadCampaign(CAMPAIGN_LINK + Utils.getPackageName(activity));
      promo = promotion;
    }
    return promo;
  }

  /**
   * Lets loadAndShow run again after an earlier attempt.
   */
  public static void resetPromotionShownFlag() {
    promotionShown = false;
  }
}
