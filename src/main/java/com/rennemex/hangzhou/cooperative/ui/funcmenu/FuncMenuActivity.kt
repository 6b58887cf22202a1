/*
 * Builds a grid of function-menu tiles from a server-supplied list and routes each tile tap either
 * to a local screen or to a web view. `initData` sends the current user's phone, token, office id
 * and app type through `request`; its success callback appends one inflated row per four items to
 * `menu_ll` and fills the slot matching each item's index. Tiles whose `url_type` is "1" go
 * through `startMenuLocal`, which dispatches on the icon code. Some codes open
 * `ShareCapitalActivity` or `FixedCapitalActivity` (some only after `salesAuthCheck` succeeds),
 * and the rest show a fixed toast. `getFuncTaskIcon` maps the same icon codes to drawables.
 */
package com.rennemex.hangzhou.cooperative.ui.funcmenu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.BuildConfig
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.AgreementType
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.FuncMenu
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.request
import com.rennemex.hangzhou.cooperative.salesAuthCheck
import com.rennemex.hangzhou.cooperative.ui.WebViewActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.FixedCapitalActivity
import com.rennemex.hangzhou.cooperative.ui.sharecapital.ShareCapitalActivity
import com.rennemex.hangzhou.cooperative.user

class FuncMenuActivity : BaseActivity() {

    /**
     * Read once from the top-level `user` when the activity object is created, so later changes to
     * `user` are not seen here.
     */
    var mUser: User? = user

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("功能菜单")
        // Runs on every `initData`, and the rows it adds are appended after any children `menu_ll`
        // already has.
        initFuncMenuList()
    }

    private fun initFuncMenuList() {
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = mUser?.phone ?: ""
        map[Extra.ACCESSTOKEN] = mUser?.accessToken ?: ""
        // Unlike the two entries above, this reads the top-level `user` directly. A null user or
        // officeId yields the literal text "null" from the string template, not an empty string.
        map[Extra.OFFICEID] = "${user?.officeId}"
        map[Extra.APPTYPE] = BuildConfig.appType
        // Only `onSuccess` is overridden, so a failed request leaves the grid empty apart from
        // whatever the interface's default `onFail` does.
        request(map, this, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                // Each item's index decides its row and column. For six items, i=0 and i=4 each
                // start a new row, i=1..3 fill slots 1–3 of the first row, and i=5 lands in slot 1
                // of the second row.
                super.onSuccess(data)
                (data as List<FuncMenu>).forEachIndexed { i, menu ->
                    if (i % 4 == 0) {
                        // The row is inflated without a parent and then added to `menu_ll`, so it
                        // becomes the last child that the next line fetches.
                        val childLayout = LayoutInflater.from(this@FuncMenuActivity).inflate(R.layout.func_menu_row, null)
                        findViewById<LinearLayout>(R.id.menu_ll).addView(childLayout)
                    }
                    // The row being filled is always the last child of `menu_ll`, because a new
                    // one is appended exactly when i % 4 is 0. Second-row slots past the last item
                    // keep the visibility set by `func_menu_row`.
                    val childLayout: ViewGroup = findViewById<LinearLayout>(R.id.menu_ll).getChildAt(findViewById<LinearLayout>(R.id.menu_ll).childCount - 1) as ViewGroup
                    when (i % 4) {
                        0 -> {
                            // Slot 0 is made visible here. The four branches differ only in which
                            // view ids (`menu`/`name`/`icon` 0–3) they touch.
                            childLayout.findViewById<View>(R.id.menu0).visibility = View.VISIBLE
                            childLayout.findViewById<TextView>(R.id.name0).text = menu.name
                            childLayout.findViewById<ImageView>(R.id.icon0).setImageResource(getFuncTaskIcon(menu.icon))
                            childLayout.findViewById<View>(R.id.menu0).setOnClickListener {
                                // `String?.equals` is null-safe, so a null `url_type` goes to the
                                // web-view branch.
                                if (menu.url_type.equals("1")) {
                                    startMenuLocal(this@FuncMenuActivity, menu.icon)
                                } else {
                                    val intent = Intent(this@FuncMenuActivity, WebViewActivity::class.java)
                                    // The web view gets the FUNC action plus the item's url and
                                    // name as its title. A `url_type` other than "1" never
                                    // consults the icon code.
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, menu.url)
                                    intent.putExtra(Extra.TITLE, menu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        1 -> {
                            // Column 1, same behaviour as slot 0.
                            childLayout.findViewById<View>(R.id.menu1).visibility = View.VISIBLE
                            childLayout.findViewById<TextView>(R.id.name1).text = menu.name
                            childLayout.findViewById<ImageView>(R.id.icon1).setImageResource(getFuncTaskIcon(menu.icon))
                            childLayout.findViewById<View>(R.id.menu1).setOnClickListener {
                                if (menu.url_type.equals("1")) {
                                    startMenuLocal(this@FuncMenuActivity, menu.icon)
                                } else {
                                    val intent = Intent(this@FuncMenuActivity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, menu.url)
                                    intent.putExtra(Extra.TITLE, menu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        2 -> {
                            // Column 2, same behaviour as slot 0.
                            childLayout.findViewById<View>(R.id.menu2).visibility = View.VISIBLE
                            childLayout.findViewById<TextView>(R.id.name2).text = menu.name
                            childLayout.findViewById<ImageView>(R.id.icon2).setImageResource(getFuncTaskIcon(menu.icon))
                            childLayout.findViewById<View>(R.id.menu2).setOnClickListener {
                                if (menu.url_type.equals("1")) {
                                    startMenuLocal(this@FuncMenuActivity, menu.icon)
                                } else {
                                    val intent = Intent(this@FuncMenuActivity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, menu.url)
                                    intent.putExtra(Extra.TITLE, menu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                        3 -> {
                            // Column 3, the last slot of a row. The next item starts a new row.
                            childLayout.findViewById<View>(R.id.menu3).visibility = View.VISIBLE
                            childLayout.findViewById<TextView>(R.id.name3).text = menu.name
                            childLayout.findViewById<ImageView>(R.id.icon3).setImageResource(getFuncTaskIcon(menu.icon))
                            childLayout.findViewById<View>(R.id.menu3).setOnClickListener {
                                if (menu.url_type.equals("1")) {
                                    startMenuLocal(this@FuncMenuActivity, menu.icon)
                                } else {
                                    val intent = Intent(this@FuncMenuActivity, WebViewActivity::class.java)
                                    intent.putExtra(Extra.ACTION, AgreementType.FUNC)
                                    intent.putExtra(Extra.URL, menu.url)
                                    intent.putExtra(Extra.TITLE, menu.name)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
        }, Extra.GETFUNCMENULIST)
    }

    /**
     * An unknown or null code falls back to `menu_nzpg`. For example, "jfcx", which
     * `startMenuLocal` handles, has no entry here and so shows the `menu_nzpg` icon.
     */
    internal fun getFuncTaskIcon(name: String?) = when (name) {
        "yh" -> R.drawable.menu_yh
        "hzj" -> R.drawable.menu_hzj
        "gdgj" -> R.drawable.menu_gdgj
        "gjcx" -> R.drawable.menu_gjcx
        "jyfw" -> R.drawable.menu_jyfw
        "nhjr" -> R.drawable.menu_nhjr
        "npgq" -> R.drawable.menu_npgq
        "nzpg" -> R.drawable.menu_nzpg
        "rwzx" -> R.drawable.menu_rwzx
        "sygj" -> R.drawable.menu_sygj
        "syhz" -> R.drawable.menu_syhz
        "ylsc" -> R.drawable.menu_ylsc
        "ywsc" -> R.drawable.menu_ywsc
        "ywtz" -> R.drawable.menu_ywtz
        else -> R.drawable.menu_nzpg
    }

    /**
     * This layout must contain `menu_ll`, the container the menu rows are appended to.
     */
    override fun getLayoutId() = R.layout.activity_func_menu

    /**
     * Dispatches on the icon code, and the first matching branch wins. Branches that cast
     * `activity` need a non-null `BaseActivity`, otherwise the cast throws. Codes with no branch
     * do nothing.
     */
    internal fun startMenuLocal(activity: Activity?, name: String?) {
        when (name) {
            "yh" -> {
                // Shows a fixed short toast and nothing else. The other toast-only codes below
                // behave the same way.
                ToastUtils.showShort("此功能暂未开放")

            }
            "hzj" -> {
                // Gated by `salesAuthCheck`, called with the top-level user and a label. Only its
                // success callback opens `FixedCapitalActivity` with `FLAG_4`, and a failure shows
                // the message it returns.
                salesAuthCheck(com.rennemex.hangzhou.cooperative.user, "社员互助", activity as BaseActivity, object : RequestCallBack {
                    override fun onSuccess(data: Any?) {
                        FixedCapitalActivity.launcher(activity, FixedCapitalActivity.FLAG_4)
                    }

                    override fun onFail(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
            }
            "gdgj" -> {
                // "gdgj" and "sygj" open the same screen without an access check; "gjcx" opens it
                // only after salesAuthCheck, further down.
                val intent = Intent(activity, ShareCapitalActivity::class.java)
                (activity as BaseActivity).startActivity(intent)
            }
            "jfcx" -> {//积分查询
                // Same gate as "hzj", but success opens `FixedCapitalActivity` with `FLAG_5`.
                salesAuthCheck(com.rennemex.hangzhou.cooperative.user, "积分查询", activity as BaseActivity, object : RequestCallBack {
                    override fun onSuccess(data: Any?) {
                        FixedCapitalActivity.launcher(activity, FixedCapitalActivity.FLAG_5)
                    }

                    override fun onFail(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
            }
            "jyfw" -> {
                // Toast-only.
                ToastUtils.showShort("此功能暂未开放")
            }
            "nhjr" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "npgq" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "nzpg" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "rwzx" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "sygj" -> {
                // No check happens before the launch.
                val intent = Intent(activity, ShareCapitalActivity::class.java)
                (activity as BaseActivity).startActivity(intent)
            }
            "syhz" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "ylsc" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "ywsc" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "ywtz" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            // Unreachable: "hzj" and "jfcx" are already handled by earlier branches
            "hzj" -> {
                ToastUtils.showShort("此功能暂未开放")
            }
            "gjcx" -> {
                // The check runs first, and `ShareCapitalActivity` is started only from the
                // success callback.
                salesAuthCheck(com.rennemex.hangzhou.cooperative.user, "股金查询", activity as BaseActivity, object : RequestCallBack {
                    override fun onSuccess(data: Any?) {
                        val intent = Intent(activity, ShareCapitalActivity::class.java)
                        activity.startActivity(intent)
                    }

                    // The failure message from the check is shown as is. A null message goes
                    // straight to `ToastUtils.showShort`.
                    override fun onFail(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
            }
            "jfcx" -> {
                ToastUtils.showShort("此功能暂未开放")
            }


        }
    }

}
