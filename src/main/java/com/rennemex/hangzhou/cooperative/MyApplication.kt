/*
 * Sets up process-wide state when the app starts: MultiDex first, then a Realm configuration, the
 * utility library and its toast position, a network provider for XApi, and default pull-to-refresh
 * header and footer views. The instance and the Realm config are stored in the companion object so
 * other code can reach them after onCreate has run. Both are lateinit, so reading either one
 * earlier throws.
 */
package com.rennemex.hangzhou.cooperative

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.view.Gravity
import com.base.velocity.net.NetError
import com.base.velocity.net.NetProvider
import com.base.velocity.net.RequestHandler
import com.base.velocity.net.XApi
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rennemex.hangzhou.cooperative.widget.NhRefreshFooter
import com.rennemex.hangzhou.cooperative.widget.NhRefreshHeader
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class MyApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // already be loaded when onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        Realm.init(this)
        // Any Realm opened with this config uses a file named myrealm.realm; when its schema
        // differs from version 1, the stored data is discarded instead of migrated.
        config = RealmConfiguration.Builder().name("myrealm.realm")
            .deleteRealmIfMigrationNeeded() //删除旧数据库
            .schemaVersion(1)
            .build()


        Utils.init(this)
        // With CENTER gravity, the negative y offset moves every default toast 100 pixels above
        // the screen centre.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, -100)

        // The provider adds no interceptors, cookie jar or request handler and leaves the HTTPS
        // builder unchanged. It turns logging on and returns false from handleError.
        XApi.registerProvider(object : NetProvider {
            override fun configHttps(builder: OkHttpClient.Builder?) {
            }

            override fun configInterceptors(): Array<Interceptor> = arrayOf()

            override fun handleError(error: NetError?): Boolean = false

            override fun configCookie(): CookieJar? = null

            override fun configLogEnable(): Boolean = true

            override fun configReadTimeoutMills(): Long = 0L

            override fun configConnectTimeoutMills(): Long = 0L

            override fun configHandler(): RequestHandler? = null

        })

        // Both lambdas ignore the layout argument and return a new header or footer for each
        // SmartRefreshLayout that asks for one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            NhRefreshHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            NhRefreshFooter(context)
        }
    }

    companion object {
        lateinit var instance: MyApplication
        /**
         * Tasks submitted to this single shared thread run one at a time, in submission order.
         */
        val threadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        lateinit var config: RealmConfiguration

    }
}
