/*
 * Lets the user capture both sides of an ID card, from the camera or the gallery, has each image
 * read by a remote OCR service, uploads it, and enables commit once both sides have passed. A tap
 * on a side sets tag (1 front, 2 back) and opens a bottom dialog. The chosen action goes through a
 * permission request to a capture or picker screen, and onActivityResult shrinks the image and
 * runs recognition on a pool thread. parseResult posts to the handler, which starts pushPhoto on
 * success or clears that side on failure. The recognized name, id and sex and the server file
 * names collect in mode, which commit hands on.
 */
package com.rennemex.hangzhou.cooperative.ui.apply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.cammer.TakePhotoActivity
import com.rennemex.hangzhou.cooperative.mode.IDCardInfo
import com.rennemex.hangzhou.cooperative.mode.UploadInfo
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.rennemex.hangzhou.cooperative.uploadFile
import com.rennemex.hangzhou.cooperative.util.BitmapUtils
import com.rennemex.hangzhou.cooperative.util.Util
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker
import com.youtu.Youtu
import me.shaohui.bottomdialog.BottomDialog
import org.json.JSONObject

class IDAuthorActivity : BaseActivity() {

    /**
     * Built in initYoutu. If it is still null, checkIdCard gets a null result, which parseResult
     * treats as a failed recognition.
     */
    var faceYoutu: Youtu? = null
    /**
     * Message codes the handler switches on: WHAT_0 starts the upload, while WHAT_1 and WHAT_2
     * reset the side just attempted.
     */
    val WHAT_0: Int = 0
    val WHAT_1: Int = 1
    val WHAT_2: Int = 2

    var dialog: BottomDialog? = null
    /**
     * 0 means camera and 1 means gallery. The dialog sets it just before checkPermission reads it
     * in onGranted.
     */
    var action: Int = 0
    /**
     * Shared by checkIdCard, parseResult and pushPhoto, which all read whichever pick came last.
     */
    var photoPath = "" // 身份证原图
    var facePhoto = "" //身份证识别的正面照片
    var backPhoto = "" // 身份证识别的反面照片
    var mode: IDCardInfo? = null
    /**
     * 1 for the front side, 2 for the back. The OCR side, the upload flag and the views that
     * change all branch on it, and any value other than 1 is treated as the back.
     */
    var tag: Int = 0

    /**
     * Created with the activity, so it runs on the UI thread. The recognition worker posts here
     * because only this thread may touch the views.
     */
    private val handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            when (msg?.what) {
                WHAT_0 -> { // 识别成功
                    pushPhoto()
                }
                WHAT_1 -> { // 识别失败
                    ToastUtils.showShort("识别失败,请重新拍摄")
                    LoadDialogMaker.dismissProgressDialog()
                    // Only the failed side is cleared. Commit is disabled because both sides must
                    // be present again before it can be used.
                    if (tag == 1) {
                        facePhoto = ""
                        findViewById<ImageView>(R.id.iv_face_complete).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_commit).isEnabled = false
                    } else {
                        backPhoto = ""
                        findViewById<ImageView>(R.id.iv_back_complete).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_commit).isEnabled = false
                    }
                }
                WHAT_2 -> { //识别信息与输入信息不一致
                    ToastUtils.showShort("身份证信息与填写信息不一致,请重新拍摄")
                    LoadDialogMaker.dismissProgressDialog()
                    if (tag == 1) {
                        facePhoto = ""
                        findViewById<ImageView>(R.id.iv_face_complete).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_commit).isEnabled = false
                    } else {
                        backPhoto = ""
                        findViewById<ImageView>(R.id.iv_back_complete).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_commit).isEnabled = false
                    }
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initView()
        initYoutu()
    }

    /**
     * 初始化优图
     */
    private fun initYoutu() {
        faceYoutu = Youtu(Extra.APP_ID, // App id
                Extra.SECRET_ID, Extra.SECRET_KEY,
                "https://api.youtu.qq.com/youtu/")

    }

    override fun getLayoutId(): Int = R.layout.activity_id_author


    private fun initView() {
        // Blank record that recognition and upload fill in field by field before commit passes it
        // on.
        mode = IDCardInfo("", "", "", "", "")
        setFullBarStyle("身份认证")
        findViewById<LinearLayout>(R.id.ll_ID_face).setOnClickListener {// 身份证正面
            tag = 1
            showNBottomDialog()
        }

        findViewById<LinearLayout>(R.id.ll_ID_back).setOnClickListener {// 身份证反面
            tag = 2
            showNBottomDialog()
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {// 提交
            // Passes mode to the next screen. It is started without a result, so nothing comes back
            // here from it.
            CompleteInfoActivity.launcher(this, CompleteInfoActivity.FLAG1, mode)
        }

    }

    private fun showNBottomDialog() {
        if (dialog == null) { // 复用已创建的Dialog
            // Built once and reused. Its listeners read tag and action at click time, so the same
            // dialog serves both sides.
            dialog = BottomDialog.create(supportFragmentManager)
                    .setViewListener(object : BottomDialog.ViewListener {
                        override fun bindView(view: View) {
                            view.findViewById<View>(R.id.tv_camera).setOnClickListener {
                                dialog?.dismiss()
                                action = 0
                                checkPermission()
                            }
                            view.findViewById<View>(R.id.tv_album).setOnClickListener {
                                dialog?.dismiss()
                                action = 1
                                checkPermission()
                            }
                            view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog?.dismiss() }
                        }
                    })
                    .setLayoutRes(R.layout.dialog_getphoto_way)
                    .setDimAmount(0.4f) // Dialog window背景透明度
                    .setCancelOutside(true) // 点击外部空白处时是否消失
        }
        dialog?.show()
    }


    /**
     * Both permissions are requested whichever action was chosen. Only onGranted goes on, starting
     * the camera or the picker depending on action.
     */
    fun checkPermission() {
        val mPermissionUtils = PermissionUtils.permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                if (action == 0) {
                    val intent = Intent(this@IDAuthorActivity, TakePhotoActivity::class.java)
                    // Tells the capture screen which side to frame. It returns the file path under
                    // Extra.FILE_PATH, which onActivityResult reads.
                    intent.putExtra(Extra.ACTION,
                            if (tag == 1) TakePhotoActivity.TAKE_FACE_PHOTO
                            else TakePhotoActivity.TAKE_BACK_PHOTO)
                    startActivityForResult(intent, Extra.TAKE_PHOTO)
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_GET_CONTENT
                    intent.type = "image/*"//选择图片
                    startActivityForResult(intent, Extra.TAKE_PHOTO_ALBUM)
                }
            }

            override fun onDenied() {
                ToastUtils.showShort("为保证功能正常使用,请允许权限")
            }
        })
        mPermissionUtils.request()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the earlier state of that side stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Extra.TAKE_PHOTO) {
                photoPath = data?.getStringExtra(Extra.FILE_PATH)?:""
                // Replaces the path with the one BitmapUtils.getSmallImage returns, so OCR and
                // upload both work on that image.
                photoPath = BitmapUtils.getSmallImage(photoPath)
                checkIdCard()
            } else if (requestCode == Extra.TAKE_PHOTO_ALBUM) {
                // A missing URI or an unresolvable path becomes empty instead of null. The path is
                // then shrunk like a camera shot.
                val uri = data?.data?:Uri.parse("")
                photoPath = Util.getFileRealPathFromUri(this, uri)?:""
                photoPath = BitmapUtils.getSmallImage(photoPath)
                checkIdCard()
            } else if (requestCode == Extra.REQUEST_1) {
                defaultFinishActivity()
            }
        }
    }

    private fun checkIdCard() {
        // The progress dialog stays up until the handler or the upload callback dismisses it. OCR
        // is a blocking remote call, so it runs on the shared executor.
        LoadDialogMaker.showProgressDialog(this, "正在识别...")
        MyApplication.threadExecutor.execute {
            try {
                // The second argument picks the card side: 0 for the front (tag 1), 1 for the
                // back.
                val json = faceYoutu?.IdCardOcr(photoPath, if (tag == 1) 0 else 1)
                parseResult(json)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showShort(e.message)
                parseResult(null)
            }
        }

    }

    private fun parseResult(json: JSONObject?) {
        // Any nonzero errorcode, or no answer at all, is reported as a failed recognition and
        // skips the upload.
        if (json?.getInt("errorcode")?:-1 != 0) {
            handler.sendEmptyMessage(WHAT_1)
            return
        }
        // Only the front supplies name, id and sex; the back is just recorded as present. Example:
        // with tag 1 and errorcode 0, facePhoto takes photoPath and mode gets the three fields
        // before WHAT_0 queues the upload.
        if (tag == 1) {
            facePhoto = photoPath
            json?.let {
                var name = it.getString("name")
                var id = it.getString("id")
                var sex = it.getString("sex")
                mode?.name = name
                mode?.id = id
                mode?.sex = sex
            }
            handler.sendEmptyMessage(WHAT_0)
        } else {
            backPhoto = photoPath
            handler.sendEmptyMessage(WHAT_0)
        }
    }

    override fun onDestroy() {
        // Drops queued results so the handler does not touch the views of a destroyed activity.
        handler.removeMessages(WHAT_0)
        handler.removeMessages(WHAT_1)
        super.onDestroy()
    }

    private fun pushPhoto() {
        val map = HashMap<String, String>()
        map[Extra.USERPHONE] = currentUser?.phone?:""
        map[Extra.ACCESSTOKEN] = currentUser?.accessToken?:""
        // The server tells the sides apart by this flag: "2" for the front, "3" for the back.
        map[Extra.FLAG] = if (tag == 1) "2" else "3"
        // Keeps the text after the last slash, so /a/b/c.jpg gives c.jpg. A path with no slash
        // gives lastIndexOf -1, so the whole path is kept.
        map[Extra.FILENAME] = photoPath.substring(photoPath.lastIndexOf("/")+1, photoPath.length)

        uploadFile(map, photoPath, this, Extra.UPLOADIMAGE, object : RequestCallBack {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                LoadDialogMaker.dismissProgressDialog()
                if (tag == 1) {
                    findViewById<ImageView>(R.id.iv_face_complete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_back_complete).visibility = View.VISIBLE
                }
                // Commit opens only once both sides have passed. parseResult sets each side's path
                // before its upload, and any later failure clears it again.
                if (facePhoto.isNotEmpty() && backPhoto.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_commit).isEnabled = true
                }
                ToastUtils.showShort("上传照片成功")
                // The first entry's realName becomes this side's server-side name. If the list is
                // empty or null, an empty string is stored.
                val responseData = data as List<UploadInfo>?
                if (tag == 1) {
                    mode?.faceRealName = responseData?.getOrNull(0)?.realName ?: ""
                } else {
                    mode?.backRealName = responseData?.getOrNull(0)?.realName ?: ""
                }
            }

            override fun onFail(msg: String?) {
                super.onFail(msg)
                LoadDialogMaker.dismissProgressDialog()
                ToastUtils.showShort("上传照片失败")
                // An upload failure undoes the side just as a failed recognition does, even though
                // the image was read, so that side has to be captured again before commit unlocks.
                if (tag == 1) {
                    facePhoto = ""
                    findViewById<ImageView>(R.id.iv_face_complete).visibility = View.GONE
                } else {
                    backPhoto = ""
                    findViewById<ImageView>(R.id.iv_back_complete).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
            }
        })
    }

}
