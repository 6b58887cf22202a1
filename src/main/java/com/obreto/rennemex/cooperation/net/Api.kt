package com.obreto.rennemex.cooperation.net

import com.base.velocity.net.XApi
import com.obreto.rennemex.cooperation.api.ApiService
import com.obreto.rennemex.cooperation.api.Constants

class Api {
    companion object {
        /**
         * Built once when the companion is first used; every caller shares this ApiService for
         * Constants.URL, or for the base URL in the system property "coop.url" where it is set.
         */
        var apiService: ApiService = XApi.getInstance().getRetrofit(System.getProperty("coop.url", Constants.URL), true)
                .create(ApiService::class.java)
    }
}
