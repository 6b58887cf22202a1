package com.rennemex.hangzhou.cooperative.mode

/**
 * 通讯录
 */
data class MembersInfoMode (var memberName: String,
                            var memberPhone: String,
                            var memberId:String
)
