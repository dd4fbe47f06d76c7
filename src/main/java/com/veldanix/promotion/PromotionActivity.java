/*
 * Shows a promotion prepared by Promotion.show, either a downloaded image or the video VideoLoader
 * already prepared, fitted to 92% of the display. onCreate reads the Intent extras, starts
 * downloading the header, logo and play images for a video, and lays out the content view; tapping
 * the image or video opens the store page for the promoted package, and the close button leaves.
 * finish reports the end of the promotion to Promotion.listener, and onDestroy releases the player
 * and VideoLoader and deletes every temp image it recorded.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PromotionActivity extends Activity implements PhotoLoader.Listener {

  private static final String TAG = PromotionActivity.class.getSimpleName();

  /**
   * Display size taken in onCreate; the content box is 92% of each dimension.
   */
  private int widthPixel;
  private int heightPixel;
  private int promotionType;
  private MediaPlayer mediaPlayer;
  private String imageUrl;
  private String tmpImagePath;
  private PhotoLoader photoLoader;
  private String packageName;
  private String videoUrl;
  private String logoImageUrl;
  private String headerImageUrl;
  private String playImageUrl;
  /**
   * Temp files deleted in onDestroy: the image passed in by Promotion plus every image downloaded
   * here.
   */
  private List<String> cachedImages = new ArrayList<String>();

  public PromotionActivity() {
    this.promotionType = 1;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.promotion);
    Intent data = getIntent();
    tmpImagePath = data.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH);
    packageName = data.getStringExtra(Promotion.EXTRA_PACKAGE_NAME);
    imageUrl = data.getStringExtra(Promotion.EXTRA_IMAGE_URL);
    videoUrl = data.getStringExtra(Promotion.EXTRA_VIDEO_URL);
    headerImageUrl = data.getStringExtra(Promotion.EXTRA_HEADER_IMAGE_PATH);
    logoImageUrl = data.getStringExtra(Promotion.EXTRA_LOGO_IMAGE_PATH);
    playImageUrl = data.getStringExtra(Promotion.EXTRA_PLAY_IMAGE_PATH);

    // Falls back to 1, the image promotion, when the extra is missing.
    promotionType = data.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 1);

    Display display = getWindowManager().getDefaultDisplay();

    widthPixel = display.getWidth();
    heightPixel = display.getHeight();

    if (tmpImagePath != null) {
      cachedImages.add(tmpImagePath);
    }

    // These images arrive asynchronously after the video layout is built; onPhotoLoaded puts each
    // in place as it comes.
    if (promotionType == 2) {
      photoLoader = new PhotoLoader(this, 2, this);
      if (headerImageUrl != null) {
        photoLoader.load(headerImageUrl);
      }
      if (logoImageUrl != null) {
        photoLoader.load(logoImageUrl);
      }
      if (playImageUrl != null) {
        photoLoader.load(playImageUrl);
      }
    }

    if (promotionType == 1) {
      showImagePromotion(tmpImagePath);
    } else if (promotionType == 2) {
      showVideoPromotion();
    } else {
      Log.e(TAG, "Unknown promotion type " + promotionType);
    }
  }

  /**
   * Reuses the MediaPlayer that VideoLoader already prepared; with no current loader or no player
   * the activity just finishes.
   */
  private void showVideoPromotion() {
    if (VideoLoader.getCurrentInstance() == null) {
      finish();
    } else {
      mediaPlayer = VideoLoader.getCurrentInstance().getMediaPlayer();
      if (mediaPlayer == null) {
        finish();
      } else {
        SurfaceView surfaceView = this.findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openStore();
          }
        });
        SurfaceHolder holder = surfaceView.getHolder();
        // Playback follows the surface: it starts when the surface is created and is detached and
        // paused when the surface is destroyed, so the player is not left drawing to a destroyed
        // surface.
        holder.addCallback(new SurfaceHolder.Callback() {

          @Override
          public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "Surface destroyed");
            if (mediaPlayer != null) {
              mediaPlayer.setDisplay(null);
              if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
              }
            }
          }

          @Override
          public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
            if (!mediaPlayer.isPlaying()) {
              mediaPlayer.start();
            }
          }

          @Override
          public void surfaceChanged(SurfaceHolder holder, int format, int width,
              int height) {
          }
        });

        findViewById(R.id.banner_image).setVisibility(View.INVISIBLE);

        // 720 by 1080 is used when Promotion sent no size.
        int videoWidth = getIntent().getIntExtra(Promotion.EXTRA_VIDEO_WIDTH, 720);
        int videoHeight = getIntent().getIntExtra(Promotion.EXTRA_VIDEO_HEIGHT, 1080);
        int desireWidth = (int) (widthPixel * 0.92);
        int desireHeight = (int) (heightPixel * 0.92);
        float videoRatio = (float) videoWidth / videoHeight;
        float desireRatio = (float) desireWidth / desireHeight;
        // Fits the video in the box keeping its ratio. On a 1080x1920 display the box is 993x1766
        // (about 0.562); a 720x1080 video (0.667) is wider, so the width stays 993 and the height
        // becomes 993/720*1080 = 1489.5, cast to 1489.
        if (videoRatio > desireRatio) {// fit width
          desireHeight = (int) (desireWidth / (float) videoWidth * videoHeight);
        } else {// fit height
          desireWidth = (int) (desireHeight / (float) videoHeight * videoWidth);
        }

        layoutContentView(desireWidth, desireHeight);
        if (Promotion.listener != null) {
          Promotion.listener.onPromotionVideoStarted();
        }
      }
    }
  }

  /**
   * If the temp file cannot be decoded, the full 92% box is used with no image.
   */
  private void showImagePromotion(String imageData) {
    findViewById(R.id.video_view).setVisibility(View.INVISIBLE);
    ImageView imageView = findViewById(R.id.banner_image);

    int desireWidth = (int) (widthPixel * 0.92);
    int desireHeight = (int) (heightPixel * 0.92);
    Bitmap bitmap = Utils.getBitmap(imageData);
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      // Keeps the bitmap's ratio inside the box: a 600x400 image in a 993x1766 box gives
      // 993*400/600 = 662, below 1766, so the height shrinks to 662 and the width stays 993.
      if ((float) desireWidth * bitmap.getHeight() / bitmap.getWidth() < desireHeight) {
        desireHeight = (int) (desireWidth * (float) bitmap.getHeight() / bitmap.getWidth());
      } else {
        desireWidth = (int) (desireHeight * (float) bitmap.getWidth() / bitmap.getHeight());
      }
    }
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openStore();
      }
    });
    layoutContentView(desireWidth, desireHeight);
  }

  /**
   * Sizes and centers the content view and wires the close button; the cast needs the content
   * view's parent to be a FrameLayout.
   */
  private void layoutContentView(int desireWidth, int desireHeight) {
    RelativeLayout adView = findViewById(R.id.content_view);

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
    lp.width = desireWidth;
    lp.height = desireHeight;
    lp.gravity = Gravity.CENTER;
    adView.setLayoutParams(lp);

    ImageView closeBtn = findViewById(R.id.closeBtn);
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        back();
      }
    });
  }

  /**
   * A bitmap that fails to load leaves the view unchanged; in background mode the bitmap becomes
   * the view's background instead of its content.
   */
  private void displayImage(int imageId, String tempImagePath, boolean background) {
    Bitmap bitmap = Utils.getBitmap(tempImagePath);
    if (bitmap != null) {
      ImageView iv = findViewById(imageId);
      iv.setVisibility(View.VISIBLE);
      if (background) {
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), bitmap);
        iv.setBackgroundDrawable(bd);
      } else {
        iv.setImageBitmap(bitmap);
      }
    }
  }

  @Override
  public void onPhotoLoaded(String url, String tmpImagePath) {
    cachedImages.add(tmpImagePath);
    if (url.equals(headerImageUrl)) {
      displayImage(R.id.ivHeader, tmpImagePath, false);
    }

    if (url.equals(logoImageUrl)) {
      displayImage(R.id.ivLogo, tmpImagePath, true);
    }

    if (url.equals(playImageUrl)) {
      displayImage(R.id.ivPlay, tmpImagePath, false);
    }
  }

  @Override
  public void onPhotoFailedToLoad(String url, int error) {

  }

  /**
   * Opening the store also ends the activity, which fires the end callback in finish.
   */
  private void openStore() {
    Utils.openStore(this, packageName);
    finish();
  }

  private void back() {
    this.finish();
    this.overridePendingTransition(0, R.anim.fade_out);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    if (photoLoader != null) {
      photoLoader.shutdown();
    }
    VideoLoader videoLoader = VideoLoader.getCurrentInstance();
    if (videoLoader != null) {
      videoLoader.release();
    }
    // Delete temp file
    for (String f : cachedImages) {
      File file = new File(f);
      file.delete();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.overridePendingTransition(0, R.anim.fade_out);
  }

  @Override
  public void finish() {
    if (Promotion.listener != null) {
      if (promotionType == 1) {
        Promotion.listener.onPromotionEnded();
      } else if (promotionType == 2) {
        Promotion.listener.onPromotionVideoEnded();
      }
    }

    super.finish();
  }
}
