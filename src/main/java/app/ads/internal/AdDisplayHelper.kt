package app.ads.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.utils.FullScreenAdActivity
import java.lang.ref.WeakReference

/**
 * Shows an ad view full screen in FullScreenAdActivity, which reports to the callback.
 */
internal object AdDisplayHelper {

    fun show(context: Context, adFormat: AdFormat, adView: View, callback: FullScreenAdListener) {
        // The screen holds the view weakly; the listener keeps it alive until the screen ends.
        FullScreenAdActivity.adListener = object : FullScreenAdListener by callback {
            val shownView = adView
        }
        FullScreenAdActivity.cachedAdView = WeakReference(adView)
        val intent = Intent(context, FullScreenAdActivity::class.java).putExtra("format", adFormat)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
