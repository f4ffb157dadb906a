package com.melmevio.dop.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.melmevio.dop.models.DOPServicesModel
import com.squareup.picasso.Picasso

/**
 * One page per banner in result.datas. Each page is an image loaded from the banner url; a tap
 * opens redirect_url, when the banner has one.
 */
class CustomPagerAdapter(private val activity: Activity, private val result: DOPServicesModel.GetBannerResultModel) : PagerAdapter() {

    override fun getCount(): Int {
        return result.datas.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = result.datas[position]

        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.contentDescription = banner.tital

        // Picasso loads in the background and sets the image once it arrives.
        picasso(activity).load(banner.url).into(imageView)

        // Banners without redirect_url only show their image.
        banner.redirect_url?.let { redirectUrl ->
            imageView.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(redirectUrl)
                activity.startActivity(intent)
            }
        }

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    companion object {
        private var loader: Picasso? = null

        /**
         * One loader for every adapter, made on first use from the application context (the
         * build merges no library manifest, so Picasso.get() would find no context).
         */
        private fun picasso(activity: Activity): Picasso =
            loader ?: Picasso.Builder(activity.applicationContext).build().also { loader = it }
    }
}
