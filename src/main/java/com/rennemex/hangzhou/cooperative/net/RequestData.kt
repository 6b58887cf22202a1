/*
 * Subscribes to network Observables on the io scheduler and delivers their results on the main
 * thread. Each subscription is tied to the screen's lifecycle, so it ends with the screen. getData
 * unwraps a BaseModel by its code. getFileData wraps a download body in ProgressBody, so that
 * reading the body reports percent progress. Errors from either path reach onFail with their
 * message.
 */
package com.rennemex.hangzhou.cooperative.net

import com.obreto.rennemex.cooperation.net.BaseModel
import com.rennemex.hangzhou.cooperative.myInterface.RequestCallBack
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Okio
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs a request off the main thread, bound to the screen's lifecycle, and answers on the main thread.
 */
object RequestData {
    /** The backend's success code. */
    const val SUCCESS = 1

    /**
     * Only code SUCCESS counts as success. setTotal receives the total before onSuccess receives
     * resultObj, so the callback can use the total while it handles the result. Any other code
     * passes the backend message to onFail. A thrown error passes its own message there, and that
     * message may be null.
     */
    fun <T> getData(observable: Observable<BaseModel<T>>, context: RxAppCompatActivity, callBack: RequestCallBack) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(context.bindToLifecycle<BaseModel<T>>())
                .subscribe({ model ->
                    if (model.getCode() == SUCCESS) {
                        callBack.setTotal(model.total)
                        callBack.onSuccess(model.resultObj)
                    } else {
                        callBack.onFail(model.message)
                    }
                }, { e -> callBack.onFail(e.message) })
    }

    /**
     * The body goes to onFileBody on the io thread, where it is read; progress in percent reaches
     * onProgress on the main thread as it is read, then onSuccess gets the finishing message.
     */
    fun getFileData(observable: Observable<ResponseBody>, context: RxAppCompatActivity, callBack: RequestCallBack) {
        // The map runs on the io thread, so onFileBody has to read the body there. The success
        // message is emitted only after onFileBody returns. An exception thrown inside it goes to
        // onFail instead.
        observable.subscribeOn(Schedulers.io())
                .map { body ->
                    callBack.onFileBody(ProgressBody(body) { progress ->
                        AndroidSchedulers.mainThread().createWorker().schedule { callBack.onProgress(progress) }
                    })
                    "下载完成"
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(context.bindToLifecycle<String>())
                .subscribe({ message -> callBack.onSuccess(message) }, { e -> callBack.onFail(e.message) })
    }

    /**
     * Delegates contentType and contentLength to the wrapped body and replaces only the source
     * with a counting one.
     */
    private class ProgressBody(val body: ResponseBody, val onProgress: (Int) -> Unit) : ResponseBody() {
        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        /**
         * Because the buffer pulls from the forwarding source, every underlying read passes
         * through read below, whatever amount the consumer asks for.
         */
        private val source = Okio.buffer(object : ForwardingSource(body.source()) {
            var read = 0L
            var percent = -1
            override fun read(sink: Buffer, byteCount: Long): Long {
                val count = super.read(sink, byteCount)
                if (count > 0) read += count
                // With contentLength 2000 and 500 bytes read, now is 500 * 100 / 2000 = 25. The
                // end of the stream (-1) or an unknown length (0 or below) gives 100.
                val now = if (count == -1L || contentLength() <= 0) 100 else (read * 100 / contentLength()).toInt()
                // Reports only when the whole percent changes. percent starts at -1, so the first
                // read always reports, and many small reads within one percent post nothing more
                // to the main thread.
                if (now != percent) {
                    percent = now
                    onProgress(now)
                }
                return count
            }
        })

        override fun source() = source
    }
}
