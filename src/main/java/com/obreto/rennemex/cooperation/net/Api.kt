package com.obreto.rennemex.cooperation.net

import com.base.velocity.net.XApi
import com.obreto.rennemex.cooperation.api.ApiService
import com.obreto.rennemex.cooperation.api.Constants

class Api {
    companion object {
        /**
         * Built once when the companion is first used; every caller shares this ApiService for
         * Constants.URL.
         */
        var apiService: ApiService = XApi.getInstance().getRetrofit(Constants.URL, true)
                .create(ApiService::class.java)
    }
}
