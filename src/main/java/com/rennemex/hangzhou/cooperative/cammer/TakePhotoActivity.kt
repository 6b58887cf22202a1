/*
 * Shows the ClipCamera preview and, on a shutter press, takes a picture, crops a centred region
 * and saves it as a JPEG at filePath on external storage. initData reads the action extra, and
 * initView then wires the shutter button. The picture callback decodes, crops and writes the
 * image. Its finally block stops the preview, then either calls onComplete, which puts filePath in
 * a RESULT_OK intent, or calls defaultFinishActivity.
 */
package com.rennemex.hangzhou.cooperative.cammer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding.view.RxView
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.getVirtualBarHeight
import com.rennemex.hangzhou.cooperative.ui.apply.IDAuthorActivity
import com.rennemex.hangzhou.cooperative.ui.camera.ClipCamera
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import rx.Subscriber

class TakePhotoActivity : BaseActivity() {
    var action = 0//拍照标识 0：未定义 1：正面   2：反面

    /**
     * Built once when the activity is constructed, from the current millisecond time. Every shot
     * in one instance therefore uses the same path, which is passed to takePicture, checked in the
     * finally block and returned by onComplete.
     */
    val filePath: String = Environment.getExternalStorageDirectory().absolutePath + "/" + System.currentTimeMillis() + ".jpg"
    /**
     * Reads the action extra before wiring the shutter. The decor view's bottom padding is the
     * value getVirtualBarHeight gives for this activity.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        initData()
        initView()
        window.decorView.setPadding(0, 0, 0, getVirtualBarHeight(this))
    }

    private fun initData() {
        // A missing extra gives 0, which matches neither TAKE_FACE_PHOTO nor TAKE_BACK_PHOTO, so
        // onComplete then sets no target class.
        action = intent.getIntExtra(Extra.ACTION, 0)
    }

    private fun initView() {

        // throttleFirst lets the first click through and drops any other click within the next 3
        // seconds, so a quick double tap starts only one takePicture call.
        RxView.clicks(findViewById<Button>(R.id.btn_shoot)).throttleFirst(3, TimeUnit.SECONDS).subscribe(object : Subscriber<Any?>() {
            override fun onNext(o: Any?) {

                findViewById<ClipCamera>(R.id.surface_view).takePicture(filePath, object : Camera.PictureCallback {
                    override fun onPictureTaken(bytes: ByteArray, camera: Camera) {
                        var out: BufferedOutputStream? = null
                        var bitmap: Bitmap? = null
                        try {
                            // If the bytes cannot be decoded, the !! below throws, the catch logs
                            // it, and the finally block still decides the result.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            val width = bitmap!!.width
                            val height = bitmap.height
                            // The crop is 0.8 of the height tall and 1.6 times that wide, centred
                            // on the frame. For a 4000x3000 image: cropHeight=2400, cropWidth=3840,
                            // origin (80, 300).
                            val cropHeight = (height * 0.8).toInt()
                            val cropWidth = (cropHeight * 1.6).toInt()
                            val x = width / 2
                            val y = height / 2
                            val matrix = Matrix()
                            matrix.postRotate(360f, (width / 2).toFloat(), (height / 2).toFloat())
                            bitmap = Bitmap.createBitmap(bitmap, x - cropWidth / 2, y - cropHeight / 2, ((height * 0.8 * 1.6).toInt()), cropHeight, matrix, false)
                            // With no mounted storage nothing more is written; the finally block
                            // returns filePath only if the camera's shot stands there.
                            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                                ToastUtils.showShort("没有检测到内存卡")
                            } else {
                                val file = File(filePath)
                                if (!file.exists()) {
                                    file.createNewFile()
                                }
                                out = BufferedOutputStream(FileOutputStream(file))

                                // Quality 100 is the highest JPEG setting. The data goes through
                                // the buffered stream, which is flushed and closed in the finally
                                // block.
                                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()

                        } finally {
                            // This runs on success and on failure alike: the stream is closed, the
                            // bitmap recycled and the preview stopped before the result is
                            // returned, cancelled when no picture was written.
                            try {
                                if (out != null) {
                                    out.flush()
                                    out.close()
                                }
                                bitmap?.recycle()
                                camera.stopPreview()
                                // Only the existence of the file is tested here, not whether
                                // compress succeeded.
                                if (File(filePath).exists()) onComplete() else defaultFinishActivity()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            }

            // Both are left empty because capture failures are handled inside the picture
            // callback, not reported through this subscriber.
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Compared with action in onComplete; these are the codes 1 and 2 described on the action
     * field.
     */
    companion object {
        val TAKE_FACE_PHOTO = 1 //拍正面
        val TAKE_BACK_PHOTO = 2 //拍反面
    }

    /**
     * 返回拍摄的图片路径
     */
    fun onComplete() {
        // Both known action values set IDAuthorActivity as the intent's class, and any other value
        // leaves it unset. In every case the intent carries FILE_PATH back through setResult.
        val intent = Intent()
        intent.putExtra(Extra.FILE_PATH, filePath)
        if (action == TAKE_FACE_PHOTO) {
            intent.setClass(this, IDAuthorActivity::class.java)
        } else if (action == TAKE_BACK_PHOTO) {
            intent.setClass(this, IDAuthorActivity::class.java)
        }
        setResult(Activity.RESULT_OK, intent)
        defaultFinishActivity()
    }


    /**
     * Base class hooks: the layout to inflate, full-screen mode, and no toolbar.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_take_photo
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun showToolbar(): Boolean {
        return false
    }

}
