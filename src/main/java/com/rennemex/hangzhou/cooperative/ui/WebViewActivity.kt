/*
 * Shows a web page chosen by the launching intent and, for news items, lets the user collect or
 * uncollect the article. initData runs init, which reads the agreement type and URL and sets the
 * title and collect bar for each type. It then runs initSetting to configure the WebView, then
 * getData to load the URL. The collect state lives in tv_alert's text: isLike reads it to choose
 * the request direction, rewrites it after the server answers, and posts REFRESH_NEWS.
 */
package com.rennemex.hangzhou.cooperative.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient

import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request

import kotlinx.android.synthetic.main.activity_webview.*

import org.greenrobot.eventbus.EventBus

class WebViewActivity : BaseActivity() {
    var agreementType: AgreementType? = null
    var action = ""
    var url = ""
    /**
     * Stays FLAG_1, the uncollected state, unless the intent carries a FLAG extra.
     */
    var flag = Extra.FLAG_1
    var newsId = ""
    var title = ""

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        init()
        initSetting()
        getData()
    }

    private fun init() {
        // The intent must carry an AgreementType under Extra.ACTION; the cast fails on a missing
        // or differently typed extra.
        agreementType = intent.getSerializableExtra(Extra.ACTION) as AgreementType
        // The URL extra is optional; without it, url keeps its empty default.
        if (intent.hasExtra(Extra.URL))
            url = intent.getStringExtra(Extra.URL)
        when(agreementType) {
            AgreementType.APPLY_PROTOCOL, AgreementType.APPLY_REQUISITION
            , AgreementType.PROTOCOL_USER, AgreementType.PROTOCOL_ABOUNT_US
            , AgreementType.PROTOCOL_SECRET -> setFullBarStyle((agreementType as AgreementType).title)
            AgreementType.BANNER -> {
                setFullBarStyle("推广区")
                // Banner pages hide both the collect bar and its divider line.
                ll_container.visibility = View.GONE
                line.visibility =View.GONE
            }
            AgreementType.FUNC -> {
                // Function pages take their bar title from the TITLE extra and hide only the
                // collect bar.
                title= intent.getStringExtra(Extra.TITLE)
                setFullBarStyle(title)
                ll_container.visibility = View.GONE
            }
            AgreementType.NEWSDETAIL -> {
                setFullBarStyle("新闻详情")
                if (intent.hasExtra(Extra.FLAG))
                    flag = intent.getStringExtra(Extra.FLAG)
                newsId = intent.getStringExtra(Extra.NEWSID)
                // The incoming flag sets the first label and star: FLAG_1 shows the uncollected
                // state, and any other value shows the article as already collected.
                if (Extra.FLAG_1 == flag) {
                    tv_alert.text = "收藏该新闻"
                    iv_star.setImageResource(R.mipmap.star_n)
                } else {
                    tv_alert.text = "已收藏"
                    iv_star.setImageResource(R.mipmap.star_h)
                }
                ll_container.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                ll_container.setOnClickListener {
                    // The label text doubles as state: while it reads the uncollected prompt, a
                    // tap collects (like = true); otherwise it cancels.
                    isLike("收藏该新闻" == tv_alert.text)
                }
            }
        }
    }

    private fun initSetting() {
        val ws = web_container.settings
        ws.javaScriptEnabled = true//支持js
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE//5.0以上以兼容模式加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        }


        ws.domStorageEnabled = true//设置可以使用localStorage
        ws.useWideViewPort = false //是否支持viewport属性，默认值 false
                                    //页面通过`<meta name="viewport" ... />`自适应手机屏幕
        ws.loadWithOverviewMode = false//是否使用overview模式加载页面，默认false
                                    //当页面宽度大于WebView宽度时，
                                    //缩小使页面宽度等于WebView宽度
        ws.setSupportZoom(true) //支持缩放，默认为true。
        ws.builtInZoomControls = false //设置内置的缩放控件。
        ws.displayZoomControls = false //隐藏原生的缩放控件

        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        ws.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        ws.allowFileAccess = true
        ws.javaScriptCanOpenWindowsAutomatically = true

        ws.setLoadsImagesAutomatically(true)
        ws.defaultTextEncodingName = "utf-8"
        ws.setSupportMultipleWindows(true)
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        web_container.webViewClient = WebViewClient()
        web_container.webChromeClient = WebChromeClient()
    }

    /**
     * Every branch loads the same URL; a type outside these branches loads nothing.
     */
    private fun getData() {
        when(agreementType) {
            AgreementType.APPLY_PROTOCOL, AgreementType.APPLY_REQUISITION
            , AgreementType.PROTOCOL_USER, AgreementType.PROTOCOL_ABOUNT_US
            , AgreementType.PROTOCOL_SECRET -> gotoWeb()
            AgreementType.BANNER -> gotoWeb()
            AgreementType.NEWSDETAIL -> gotoWeb()
            AgreementType.FUNC -> gotoWeb()
        }
    }

    private fun gotoWeb() {
        web_container?.loadUrl(url)
    }

    private fun isLike(like: Boolean) {
        // The parameters identify the user, the news item and the organisation; FLAG is "1" to
        // collect and "-1" to cancel.
        val map: HashMap<String, String> = HashMap()
        map[Extra.USERPHONE] = currentUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken ?: ""
        map[Extra.NEWSID] = newsId
        map[Extra.OFFICEID] = currentUser?.officeId.toString()
        map[Extra.FLAG] = if (like) "1" else "-1"


        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                // The label and star flip only after the server confirms, so a failed request
                // leaves the previous state on screen.
                if (like) {
                    showSuccess("收藏成功")
                    tv_alert.text = "已收藏"
                    iv_star.setImageResource(R.mipmap.star_h)
                } else {
                    showFailure("取消收藏")
                    tv_alert.text = "收藏该新闻"
                    iv_star.setImageResource(R.mipmap.star_n)
                }
                // Posted after a successful collect or cancel so that screens listening for
                // REFRESH_NEWS reload their news lists.
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.REFRESH_NEWS))
            }

            override fun onFail(msg: String?) {
                showFailure(msg)
            }
        }, Extra.NEWSCOLLECTIONOPERATE)
    }
}
