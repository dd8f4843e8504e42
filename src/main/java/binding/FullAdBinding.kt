/*
 * Inflates full_ad without a parent and exposes its ad container, timer text and close view.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.weldero.mobile.ads.R

/** Hand-written view binding for layout `full_ad`. */
class FullAdBinding private constructor(val root: View) {
    /**
     * The !! makes construction throw when the layout lacks the id.
     */
    val layoutAds: FrameLayout = root.findViewById<FrameLayout>(R.id.layoutAds)!!
    val tvTime: TextView = root.findViewById<TextView>(R.id.tvTime)!!
    val ivClose: TextView = root.findViewById<TextView>(R.id.ivClose)!!

    companion object {
        fun inflate(inflater: LayoutInflater): FullAdBinding =
            FullAdBinding(inflater.inflate(R.layout.full_ad, null, false))
    }
}
