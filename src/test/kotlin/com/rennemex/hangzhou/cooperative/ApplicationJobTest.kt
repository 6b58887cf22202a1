/*
 * Robolectric tests of the membership application, run with native graphics so that real JPEGs can
 * be encoded and decoded. Each test restarts the backend, signs in and grants storage and camera
 * permissions. The long test goes through the whole chain: the ID screen from the main screen,
 * each card side from the camera or the album, the industry and unit choices, the base-info form
 * with its SMS code, region and list pickers and photo, then submission and finding the
 * application in the member search. Screens are built from the intents their predecessors started.
 * Where Robolectric does not carry an activity's result back on its own, it is handed back with
 * receiveResult. Further tests cover failed recognition, a unit list with no data, recreating the
 * region picker, and a form left without a phone number.
 */
package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.cammer.TakePhotoActivity
import com.rennemex.hangzhou.cooperative.mode.IDCardInfo
import com.rennemex.hangzhou.cooperative.mode.RegionBean
import com.rennemex.hangzhou.cooperative.ui.apply.CompleteInfoActivity
import com.rennemex.hangzhou.cooperative.ui.apply.IDAuthorActivity
import com.rennemex.hangzhou.cooperative.ui.apply.UserBaseInfoActivity
import com.rennemex.hangzhou.cooperative.ui.camera.ClipCamera
import com.rennemex.hangzhou.cooperative.ui.common.ListSelectActivity
import com.rennemex.hangzhou.cooperative.ui.common.RegionSelectActivity
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity
import com.rennemex.hangzhou.cooperative.ui.member.MemberSearchActivity
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The membership application, from the apply tab through the ID card, the industry and the base-info form. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApplicationJobTest {

    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        backend = TestBackend.restart()
        signIn()
        // Granted after signing in, so the camera and album steps run without a permission prompt.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
    }

    /** A small real JPEG; with fields, the card's text lies beside the copy the app shrinks it to, where recognition looks. */
    private fun card(file: File, fields: String?): File {
        // The cache subfolders may not exist yet, so they are created first.
        file.parentFile.mkdirs()
        // A solid 160x100 image compressed as JPEG at quality 90, so the file holds real data that
        // can be decoded.
        val bitmap = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // For back.jpg the fields go to back_small.jpg.txt in the same folder. A null fields
        // argument writes no such file, so nothing is recognised.
        if (fields != null) File(file.parentFile, file.nameWithoutExtension + "_small.jpg.txt").writeText(fields)
        return file
    }

    /**
     * The activity class is read from the intent's component, so any screen that was started can
     * be built. T comes from the caller, and the cast is not checked.
     */
    private fun <T : Activity> open(intent: Intent): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Pops the next start, so repeated calls walk through the starts in order.
     */
    private fun next(activity: Activity): Intent {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Measure and layout create the view holders for the rows that fit in 480x800. A row outside
     * that area has none, and the !! then throws.
     */
    private fun RecyclerView.item(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens a list picker the screen started and taps its row; the picker answers the way it does in the app. */
    private fun pick(from: Activity, row: Int): Activity {
        val picker = open<Activity>(next(from))
        val list = picker.findViewById<RecyclerView>(R.id.recycleView)
        // Waits until the list has more rows than the index, e.g. row 2 needs at least three rows.
        waitUntil { (list.adapter?.itemCount ?: 0) > row }
        list.item(row).performClick()
        return picker
    }

    private fun View.texts(): String = when (this) {
        is TextView -> text.toString()
        is ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).texts() }
        else -> ""
    }

    /**
     * Returns an empty string rather than null, so it can be compared directly with the expected
     * text.
     */
    private fun toast(): String = ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: ShadowToast.getLatestToast()?.view?.texts() ?: ""

    /** The apply tab of the main screen, after the sales-rights check, opens the ID screen. */
    private fun idScreen(): IDAuthorActivity {
        // The main screen opens on the TAB_MINE tab. The wait for the service binding keeps that
        // binding inside this test.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(Extra.STRING, MainActivity.TAB_MINE)).setup().get()
        waitUntil { shadowOf(app).boundServiceConnections.isNotEmpty() }
        main.findViewById<View>(R.id.fl_member).performClick()
        return open(next(main))
    }

    /** Taps a side of the card and the way to get its picture in the bottom sheet; returns the request started. */
    private fun choose(screen: IDAuthorActivity, side: Int, way: Int): org.robolectric.shadows.ShadowActivity.IntentForResult {
        screen.findViewById<View>(side).performClick()
        // Idling lets the sheet's fragment transaction complete, so the sheet is among the
        // fragments when they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the last DialogFragment; last throws if none was added.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        sheet.dialog!!.findViewById<View>(way).performClick()
        // Pops the request, which holds both the intent and the request code needed to answer it.
        return shadowOf(screen).nextStartedActivityForResult
    }

    private fun album(screen: IDAuthorActivity, side: Int, picture: File) {
        val request = choose(screen, side, R.id.tv_album)
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The picture comes back as a file Uri with RESULT_OK, as a gallery picker would return
        // it.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    @Test
    fun applicationGoesFromTheIdCardThroughTheFormAndIsFound() {
        val screen = idScreen()
        val commit = screen.findViewById<TextView>(R.id.tv_commit)

        // front from the camera
        val shoot = choose(screen, R.id.ll_ID_face, R.id.tv_camera)
        // The front side of the card asks the camera screen for TAKE_FACE_PHOTO; 0 is read if the
        // extra is missing.
        assertEquals(TakePhotoActivity.TAKE_FACE_PHOTO, shoot.intent.getIntExtra(Extra.ACTION, 0))
        // Registers back-facing camera 0 so that the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val camera = Robolectric.buildActivity(TakePhotoActivity::class.java, shoot.intent).setup().get()
        val surface = camera.findViewById<ClipCamera>(R.id.surface_view)
        surface.surfaceCreated(surface.holder) // the phone's side: the preview surface comes up
        camera.findViewById<View>(R.id.btn_shoot).performClick()
        assertTrue(camera.isFinishing)
        // The result carries in FILE_PATH the path the shot was saved to.
        val shot = shadowOf(camera).resultIntent
        // the phone's side: Robolectric's camera takes empty pictures, so the card's picture is put where the shot went
        card(File(shot.getStringExtra(Extra.FILE_PATH)!!), "name=周晓梅\nid=330102199003071222\nsex=女")
        // The camera's own result code and intent are handed back to the ID screen.
        shadowOf(screen).receiveResult(shoot.intent, shadowOf(camera).resultCode, shot)
        waitUntil { screen.findViewById<View>(R.id.iv_face_complete).visibility == View.VISIBLE }
        // With only the front recognised, the commit button stays off.
        assertFalse(commit.isEnabled)

        // back from the album
        album(screen, R.id.ll_ID_back, card(File(app.cacheDir, "back.jpg"), "name=\nid=\nsex="))
        waitUntil { commit.isEnabled }
        commit.performClick()

        // industry, unit, scale
        val industry = open<CompleteInfoActivity>(next(screen))
        // The industry screen receives the name recognised from the front's fields.
        assertEquals("周晓梅", industry.idCardInfo.name)
        industry.findViewById<View>(R.id.ll_info).performClick()
        val levels = open<Activity>(next(industry))
        val rows = levels.findViewById<RecyclerView>(R.id.rv_content)
        waitUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        (rows.item(0).findViewById<ViewGroup>(R.id.flex_container)).getChildAt(1).performClick()
        assertEquals("种植业;粮食作物;谷物;小麦", industry.findViewById<TextView>(R.id.tv_info).text.toString())
        industry.findViewById<View>(R.id.tv_unit).performClick()
        // Peeked, not popped, so the request is still available when the picker's result is handed
        // back below, while pick pops the plain start of the same screen.
        val unitRequest = shadowOf(industry).peekNextStartedActivityForResult()
        val units = pick(industry, 0)
        // Robolectric does not pass a finished activity's result to its caller, so the unit
        // picker's result is handed back by hand.
        shadowOf(industry).receiveResult(unitRequest.intent, shadowOf(units).resultCode, shadowOf(units).resultIntent)
        industry.findViewById<EditText>(R.id.et_spec).setText("12")
        val next = industry.findViewById<TextView>(R.id.tv_complete)
        // The next button turns on only once industry, unit and scale are all set.
        waitUntil { next.isEnabled }
        next.performClick()

        // base info
        val form = open<UserBaseInfoActivity>(next(industry))
        assertEquals("周晓梅", form.findViewById<EditText>(R.id.et_name).text.toString())
        assertEquals("330102199003071222", form.findViewById<EditText>(R.id.et_IDCard).text.toString())
        // The sex comes from the front's fields and needs no input on the form.
        assertEquals("女", form.sex)
        form.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        form.findViewById<View>(R.id.btn_identifying_code).performClick()
        waitUntil { backend.lastSmsCode("13912345678") != null }
        // Types the code the backend recorded for this number.
        form.findViewById<EditText>(R.id.identifying_code).setText(backend.lastSmsCode("13912345678"))

        // The region picker reads regions from Realm, so it is opened only once that data is
        // stored.
        waitUntil { Realm.getInstance(MyApplication.config).where(RegionBean::class.java).findAll().isNotEmpty() }
        form.findViewById<View>(R.id.ll_address).performClick()
        val region = open<RegionSelectActivity>(next(form))
        // Three rounds choose province, city and district in turn. Each round lets the new level
        // settle, lays out the window so the current fragment's list has rows, and taps the first
        // row.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            region.window.decorView.run {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 800)
            }
            region.currentFragment.view!!.findViewById<RecyclerView>(R.id.rv_region).item(0).performClick()
        }
        // The last choice reaches the form only after the clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("浙江省 杭州市 西湖区", form.findViewById<TextView>(R.id.tv_address).text.toString())
        form.findViewById<EditText>(R.id.et_detail_address).setText("文三路 8 号")

        form.findViewById<View>(R.id.ll_teacher).performClick()
        // Rows 1, 0, 2 and 1 are chosen for the teacher, payment method, base amount and ethnic
        // group, in that order.
        pick(form, 1)
        form.findViewById<View>(R.id.ll_pay_way).performClick()
        pick(form, 0)
        form.findViewById<View>(R.id.ll_base_amount).performClick()
        pick(form, 2)
        form.findViewById<View>(R.id.ll_ethnic).performClick()
        pick(form, 1)

        form.findViewById<View>(R.id.ll_apply_photo).performClick()
        val photo = shadowOf(form).nextStartedActivityForResult
        // The photo has no fields file, since nothing has to be recognised from it.
        shadowOf(form).receiveResult(photo.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(card(File(app.cacheDir, "form.jpg"), null))))
        // The label reads 已上传 once the photo has been uploaded.
        waitUntil { form.findViewById<TextView>(R.id.tv_apply_photo).text.toString() == "已上传" }
        form.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        val submit = form.findViewById<TextView>(R.id.tv_next_step)
        // Submit turns on only when every field is filled and the agreement is ticked.
        waitUntil { submit.isEnabled }
        submit.performClick()
        waitUntil { toast() == "提交成功,请等待后台审核" }

        // the member query finds the application
        val search = Robolectric.buildActivity(MemberSearchActivity::class.java).setup().get()
        // The search bar's EditText is found among its touchable views; first throws if there is
        // none.
        val edit = search.findViewById<View>(R.id.search_bar).touchables.first { it is EditText } as EditText
        edit.setText("周晓梅")
        // The IME search action starts the search the same way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.rv_result)
        // Exactly one result is expected for this name.
        waitUntil { results.adapter?.itemCount == 1 }
        assertTrue(results.item(0).texts().contains("周晓梅"))
    }

    @Test
    fun pictureWithoutACardFailsRecognition() {
        val screen = idScreen()
        album(screen, R.id.ll_ID_face, card(File(app.cacheDir, "blank.jpg"), null))
        waitUntil { toast() == "识别失败,请重新拍摄" }
        // After a failed recognition the front is not marked complete and the recognised name
        // stays empty.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_face_complete).visibility)
        assertEquals("", screen.mode!!.name)
        // recognition that breaks off (here a card without a name) fails too and uploads nothing
        ShadowToast.reset()
        // The fields file lacks the name, so recognition stops partway and is reported as a
        // failure.
        album(screen, R.id.ll_ID_face, card(File(app.cacheDir, "part.jpg"), "id=330102199003071222\nsex=女"))
        waitUntil { toast() == "识别失败,请重新拍摄" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_face_complete).visibility)
        // a shot that can't be written, the memory card gone, comes back cancelled
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val camera = Robolectric.buildActivity(TakePhotoActivity::class.java, choose(screen, R.id.ll_ID_face, R.id.tv_camera).intent).setup().get()
        // External storage is reported unmounted and the photo's folder is deleted, so the shot
        // cannot be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        File(camera.filePath).parentFile!!.deleteRecursively()
        camera.findViewById<ClipCamera>(R.id.surface_view).run { surfaceCreated(holder) }
        camera.findViewById<View>(R.id.btn_shoot).performClick()
        assertTrue(camera.isFinishing)
        // A shot that could not be written comes back as RESULT_CANCELED, not as a picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
    }

    @Test
    fun unitListThatComesBackWithoutDataIsEmpty() {
        // The port is kept before the backend stops, so the new server listens where the app
        // already sends its requests.
        val port = backend.port()
        backend.stop()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { x ->
            val body = """{"success":1,"message":"成功","total":0}""".toByteArray()
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The list screen is opened directly with its action and string extras, not from a
            // form.
            val intent = Intent(app, ListSelectActivity::class.java).putExtra(Extra.ACTION, Extra.TYPEFLAG_2).putExtra(Extra.STRING, "")
            val units = Robolectric.buildActivity(ListSelectActivity::class.java, intent).setup().get()
            val alert = units.findViewById<TextView>(R.id.tv_alert)
            waitUntil { alert.text.isNotEmpty() }
            assertEquals("暂无数据", alert.text.toString())
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun regionPickerComesBackAfterRecreation() {
        val controller = Robolectric.buildActivity(RegionSelectActivity::class.java).setup()
        // Fragments must exist both before and after recreate, which destroys the activity and
        // builds it again from its saved state.
        settle { controller.get().supportFragmentManager.fragments.isNotEmpty() }
        controller.recreate()
        settle { controller.get().supportFragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun formWithoutAPhoneSaysSoAndCannotBeSubmitted() {
        // The form is opened directly with FLAG_IDCARD and a prepared ID info, skipping the
        // screens before it.
        val intent = Intent(app, UserBaseInfoActivity::class.java).putExtra(Extra.FLAG, UserBaseInfoActivity.FLAG_IDCARD)
                .putExtra(Extra.MODE, IDCardInfo("周晓梅", "女", "330102199003071222", "img1_a.jpg", "img2_b.jpg", "10,11,111,1112", "12", "亩"))
        val form = Robolectric.buildActivity(UserBaseInfoActivity::class.java, intent).setup().get()
        // Every field except the phone number is set directly, so the missing phone is the only
        // gap.
        form.findViewById<TextView>(R.id.tv_address).text = "浙江省 杭州市 西湖区"
        form.findViewById<EditText>(R.id.et_detail_address).setText("文三路 8 号")
        form.findViewById<TextView>(R.id.tv_teacher).text = "陈辅导"
        form.findViewById<TextView>(R.id.tv_pay_way).text = "现金入股"
        form.findViewById<TextView>(R.id.tv_base_amount).text = "1000"
        form.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        form.findViewById<View>(R.id.btn_identifying_code).performClick()
        // Checked without waiting, because the toast appears during the click itself.
        assertEquals("请填写正确的手机号码", toast())
        // A short real pause and an idle let any delayed work run; after that the submit button
        // must still be off.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(form.findViewById<View>(R.id.tv_next_step).isEnabled)
    }
}
