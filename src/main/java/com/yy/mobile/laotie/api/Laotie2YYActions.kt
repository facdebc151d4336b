/*
 * Declares what the Laotie partner app calls in this app: joining a channel, opening an H5 page,
 * and entering the follow-management and personal-setting screens.
 */
package com.yy.mobile.laotie.api

import android.app.Activity

/**
 * What the Laotie partner app calls in this app.
 */
interface Laotie2YYChannelAction {
    fun instance(sid: Long, ssid: Long): ChannelIntentBuilder

    /**
     * Every option setter returns the builder so the calls chain, and joinChannel, which returns
     * nothing, ends the chain.
     */
    interface ChannelIntentBuilder {
        fun templateId(templateId: String): ChannelIntentBuilder
        fun templateId(templateId: Long): ChannelIntentBuilder
        fun token(token: String): ChannelIntentBuilder
        fun recommend(recommend: Int): ChannelIntentBuilder
        fun anchorUid(anchorUid: Long): ChannelIntentBuilder
        fun thumb(thumb: String): ChannelIntentBuilder
        fun from(from: Int): ChannelIntentBuilder
        fun extendInfo(data: HashMap<String, String>): ChannelIntentBuilder
        fun joinChannel(activity: Activity?)
    }
}

interface Laotie2YYH5Action {
    fun openH5(url: String)
}

interface Laotie2YYManageFollowAction {
    fun enterManageFollow()
}

interface Laotie2YYPersonalSettingAction {
    fun enterPersonalSetting()
}
