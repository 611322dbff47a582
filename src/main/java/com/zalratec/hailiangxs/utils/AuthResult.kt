/*
 * Reads three entries from the map and parses result_code out of the result string.
 */
package com.zalratec.hailiangxs.utils

/**
 * The map AuthTask.authV2 returns: resultStatus, memo, and "result" as "k=v&k=v" holding
 * result_code. removeBrackets strips the quotes around values.
 */
class AuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult["resultStatus"]
    val memo: String? = rawResult["memo"]
    private val result: String? = rawResult["result"]
    /**
     * For example, result "a=1&result_code=\"200\"" gives "\"200\"", or "200" with removeBrackets.
     * limit 2 keeps any '=' inside a value, and a missing key gives null.
     */
    val resultCode: String? = result?.split("&")?.map { it.split("=", limit = 2) }
        ?.firstOrNull { it[0] == "result_code" && it.size == 2 }?.get(1)
        ?.let { if (removeBrackets) it.trim('"') else it }

    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
