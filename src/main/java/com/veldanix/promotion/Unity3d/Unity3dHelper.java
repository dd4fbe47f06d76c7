/*
 * Bridges a Promotion to Unity. loadPromotion registers a listener that forwards each promotion
 * event as a fixed text message to a Unity object through UnitySendMessage. showPromotion displays
 * the loaded promotion. The static promotion field links the two calls, so showPromotion has
 * nothing to show until loadPromotion has run.
 */
package com.veldanix.promotion.Unity3d;

import android.util.Log;

import com.veldanix.promotion.Promotion;
import com.unity3d.player.UnityPlayer;

public class Unity3dHelper {
    public static String TAG = "KETCHAP_AD";
    private static Promotion.Listener listener;
    /**
     * Holds the loaded promotion between load and show. Null means nothing is ready.
     */
    private static Promotion promotion;

    public static void showPromotion() {
        Log.d(TAG, "SHOW");
        // If nothing is ready, the reference is dropped, and later calls do nothing until
        // loadPromotion runs again.
        if (promotion != null && promotion.hasPromotion()) {
            // show runs on the current Unity activity's UI thread. Clearing the field afterwards
            // means one load is shown at most once.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Unity3dHelper.promotion.show();
                    Unity3dHelper.promotion = null;
                }
            });
        } else {
            promotion = null;
        }
    }

    public static void loadPromotion() {
        listener = new Promotion.Listener() {
            public void onPromotionLoaded(Promotion promotion) {
                Log.d(Unity3dHelper.TAG, "PromotionDidLoad");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionDidLoad");
            }

            public void onPromotionVideoLoaded(Promotion promotion) {
                Log.d(Unity3dHelper.TAG, "PromotionDidLoadVideo");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionDidLoadVideo");
            }

            public void onPromotionShow(Promotion promotion) {
                Log.d(Unity3dHelper.TAG, "PromotionDidShow");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionDidShow");
            }

            // The errorCode is not passed on, so Unity receives only the fixed failure message.
            public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
                Log.d(Unity3dHelper.TAG, "PromotionDidFailToLoad");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionDidFailToLoad");
            }

            public void onPromotionEnded() {
                Log.d(Unity3dHelper.TAG, "PromotionDidClose");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionDidClose");
            }

            public void onPromotionVideoStarted() {
                Log.d(Unity3dHelper.TAG, "PromotionStartVideo");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionStartVideo");
            }

            public void onPromotionVideoEnded() {
                Log.d(Unity3dHelper.TAG, "PromotionStopVideo");
                UnityPlayer.UnitySendMessage("VeldanixPromo", "OnNativeMessage", "PromotionStopVideo");
            }
        };
        Log.d(TAG, "LOAD");
        // This replaces any earlier promotion and listener, and the result is what showPromotion
        // checks.
        promotion = Promotion.load(UnityPlayer.currentActivity, listener);
    }
}
