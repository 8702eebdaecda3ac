package com.elmemex

import com.elmemex.base.util.SPUtil
import com.elmemex.stubserver.BackendServer
import com.elmemex.utils.HttpUtils
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.TreeMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds, for answers that arrive from other threads. */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // This is checked before each pass, so a done() that never holds fails the test after the
        // given seconds instead of hanging.
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Idling runs the work other threads posted to the main looper. The sleep then gives those
        // threads time to post more.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

fun waitForToast(text: String) = waitFor { ShadowToast.showedToast(text) }

/** The backend stand-in on 127.0.0.1, with the app's settings pointed at it. */
fun startBackend(): BackendServer = BackendServer.start().also {
    SPUtil.getInstance().putString("backend_url", it.apiUrl())
    SPUtil.getInstance().putString("pay_url", it.payUrl())
}

/** Calls the backend through HttpUtils and returns its answer. */
fun call(service: String, vararg params: Pair<String, String>): String {
    val answer = CompletableFuture<String>()
    HttpUtils.getData(TreeMap(params.toMap()), service, object : HttpUtils.RequestCallback {
        override fun onSuccess(result: String) {
            answer.complete(result)
        }

        override fun onFailure(result: String?, e: Exception?) {
            answer.completeExceptionally(e ?: IllegalStateException(result))
        }
    })
    // get rethrows a failure wrapped in ExecutionException, and throws TimeoutException if neither
    // callback runs within 10 seconds.
    return answer.get(10, TimeUnit.SECONDS)
}

/** Registers [mobile] through the backend's SMS code, as a user would. */
fun register(server: BackendServer, mobile: String, password: String) {
    call("passport.regcode", "mobile" to mobile)
    call("passport.registerByMobile", "mobile" to mobile, "code" to server.codeFor(mobile), "password" to password)
}

/** Registers and logs in [mobile], storing what LoginActivity stores. */
fun loginAs(server: BackendServer, mobile: String, password: String) {
    register(server, mobile, password)
    // Login sends the MD5 of the password while registration sends it plain. userpwd stores that
    // same hash.
    val user = call("passport.loginMobile", "mobile" to mobile, "password" to com.elmemex.base.util.MD5Utlis.md5(password))
    with(SPUtil.getInstance()) {
        putBoolean("islogin", true)
        putString("username", mobile)
        putString("userpwd", com.elmemex.base.util.MD5Utlis.md5(password))
        putString("userbean", user)
    }
}
