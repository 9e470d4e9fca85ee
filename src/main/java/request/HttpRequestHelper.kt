package request

import app.util2.JsonParser

/**
 * Builds the bodies of the ad API's requests: a list of events goes as one JSON array text.
 */
object HttpRequestHelper {
    fun toRequestBody(body: Any?): String = JsonParser.toJson(body)
}
