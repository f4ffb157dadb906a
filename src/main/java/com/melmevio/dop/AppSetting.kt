/*
 * Holds the app's fixed web addresses as constants, reached through the one shared UrlConfig
 * instance in AppSetting.url, with no state or setup.
 */
package com.melmevio.dop

class AppSetting {
    companion object {
        val url = UrlConfig()

        class UrlConfig() {
            val contact = "http://203.0.113.10/demo/pd-theme/app/pages/contact.html"
            val news = "https://portal.example/news/main-category-page?categoryId=1"
            val story = "https://portal.example/blog/main-category-page?categoryId=2"
            val law = "https://portal.example/feed/page?id=1"
            val call = "http://203.0.113.10/demo/pd-theme/app/pages/hotline.html"
            val stat =
                "https://app.powerbi.com/view?r=REPORT_ID_PLACEHOLDER"

            // buy is built from this package name, so changing it also changes the store link.
            val buyAppPackageName = "com.issoft.igetmart.dev"
            val buy =
                "https://play.google.com/store/apps/details?id=" + buyAppPackageName
        }
    }
}
