/*
 * Checks BaseHttp's annotation-driven client against a MockWebServer on 127.0.0.1. TestApi
 * declares a form POST whose target URL is a default argument read from a mutable companion field,
 * plus a raw GET for outside pages. The tests cover how a POST is encoded and when its URL is
 * fixed, how GsonConverter parses or rejects a body, and which requests get a stored cookie back.
 */
package com.base.http

import android.os.Looper
import appbase.AppContextHolder
import com.base.http.annotation.ExternalRequest
import com.base.http.annotation.Get
import com.base.http.annotation.Param
import com.base.http.annotation.Post
import com.base.http.annotation.PostController
import com.base.http.annotation.PostMethod
import com.base.http.annotation.Url
import com.base.http.bean.Response
import com.base.http.exception.ConvertException
import com.base.http.wrap.ProxyResponseBody
import com.evtelix.http.bean.VerData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.InetAddress
import java.net.URLDecoder
import okhttp3.Headers.Companion.headersOf
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseHttpTest {

    /** Declared the way app.api.ApiService declares its calls. */
    interface TestApi {
        companion object {
            /**
             * Read when a call is created, as the default of fetchHistoryToday's url parameter;
             * changing it later does not move calls already made.
             */
            var baseUrl = ""
        }

        @Post
        @PostController("HistoryToday")
        @PostMethod("HistoryToday")
        fun fetchHistoryToday(
            @Param("month") month: String,
            @Param("day") day: String,
            @Url url: String = baseUrl
        ): Call<Response<Map<String, String>>>

        /**
         * This external GET returns the raw body as a String rather than a parsed Response.
         */
        @ExternalRequest
        @Get
        fun fetchExternalPage(@Url url: String): Call<String>
    }

    private val server = MockWebServer()
    /**
     * JUnit makes a new test-class instance per test, so each test gets its own server and client.
     */
    private val api = BaseHttp.Builder().build().create(TestApi::class.java)

    @Before
    fun setUp() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        // Port 0 takes any free port, and requests are addressed afterwards through server.url or
        // server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Splits a form body on & and each pair at its first =, then URL-decodes both sides, so +
     * reads as a space. A pair with no = makes the destructuring throw.
     */
    private fun form(body: String): Map<String, String> = body.split("&").associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    @Test
    fun aCallPostsControllerMethodAndParamsToTheUrlOfItsCallTime() {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"title":"first"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"title":"second"}}"""))
        TestApi.baseUrl = server.url("/first").toString()
        // The call is created while baseUrl points at /first, and baseUrl moves to /second before
        // the call is enqueued.
        val call = api.fetchHistoryToday("5", "1")
        TestApi.baseUrl = server.url("/second").toString()

        var answer: Response<Map<String, String>>? = null
        call.enqueue(object : AbsCallback<Response<Map<String, String>>>() {
            override fun onResponse(call: Call<Response<Map<String, String>>>, response: Response<Map<String, String>>) {
                answer = response
            }
        })
        val deadline = System.currentTimeMillis() + 10_000
        // Idling the main looper lets a callback posted there run. The loop gives up after 10 s,
        // leaving answer null.
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(BaseHttp.responseOK(answer))
        assertEquals("first", answer!!.data["title"])

        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        // The request went to /first because the URL was fixed when the call was made, not when it
        // ran.
        assertEquals("/first", sent.path)
        val fields = form(sent.body.readUtf8())
        assertEquals("HistoryToday", fields["postController"])
        assertEquals("HistoryToday", fields["postMethod"])
        // Method parameters travel as one JSON object in extraParamJson, keyed by their @Param
        // names.
        assertEquals(mapOf("month" to "5", "day" to "1"), Gson().fromJson(fields["extraParamJson"], Map::class.java))
        assertTrue(fields["commonParamJson"]!!.contains("\"osPlatform\":\"android\""))
        // The form carries no body field; everything travels in the named fields above.
        assertNull(fields["body"])

        // execute() runs synchronously, and this fresh call reads the updated baseUrl, so it goes
        // to /second.
        assertEquals("second", api.fetchHistoryToday("5", "2").execute().data["title"])
        assertEquals("/second", server.takeRequest().path)
    }

    @Test
    fun aResponseAnswerIsParsedAndAMalformedOneFailsWithItsText() {
        // The TypeToken subclass keeps the full generic type at runtime, which erasure would
        // otherwise drop.
        val type = object : TypeToken<Response<VerData<List<String>>>>() {}.type
        val good = ProxyResponseBody("""{"code":200,"data":{"ver":3,"data":["a","b"]}}""".toResponseBody(), headersOf())
        val parsed: Response<VerData<List<String>>> = GsonConverter().convert(good, type, false)
        assertEquals(200, parsed.code)
        assertEquals(3, parsed.data.ver)
        assertEquals(listOf("a", "b"), parsed.data.data)

        val text = """{"code":200,"data":{"ver":"""
        try {
            // The body is cut off inside the object, so Gson fails partway through parsing.
            GsonConverter().convert<Any>(ProxyResponseBody(text.toResponseBody(), headersOf()), type, false)
            fail()
        } catch (e: ConvertException) {
            assertTrue(e.cause is JsonSyntaxException)
            // The exception keeps the raw text it could not parse.
            assertEquals(text, e.response)
        }
    }

    @Test
    fun aCookieGoesBackOnlyToTheHostThatSetIt() {
        server.enqueue(MockResponse().setBody("set").addHeader("Set-Cookie", "sid=abc; Path=/"))
        server.enqueue(MockResponse().setBody("same host"))
        server.enqueue(MockResponse().setBody("other host"))
        // All three requests reach the same server; only the host name in the URL differs.
        val port = server.port

        assertEquals("set", api.fetchExternalPage("http://127.0.0.1:$port/a").execute())
        assertEquals("same host", api.fetchExternalPage("http://127.0.0.1:$port/b").execute())
        assertEquals("other host", api.fetchExternalPage("http://localhost:$port/c").execute())

        // takeRequest returns requests in arrival order. The first carried no cookie, the second
        // got sid back from the same host, and localhost counts as a different host from
        // 127.0.0.1.
        assertNull(server.takeRequest().getHeader("Cookie"))
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"))
        assertNull(server.takeRequest().getHeader("Cookie"))
    }
}
