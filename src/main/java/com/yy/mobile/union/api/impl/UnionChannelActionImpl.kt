/*
 * Builds and launches a channel-join request: instance() gives a fresh builder per sid/ssid pair,
 * chained setters store optional values, and joinChannel() packs them into a
 * MAIN_ACTIVITY_ON_NEW_INTENT intent for Small.startAction inside a PluginHelper.execute block.
 */
package com.yy.mobile.union.api.impl

import android.app.Activity
import android.content.Intent
import com.yy.android.small.Small
import com.yy.mobile.laotie.api.Laotie2YYChannelAction
import com.yy.mobile.plugin.PluginHelper
import tv.athena.ipc.api.annotation.ClassId

@ClassId("com.yy.mobile.laotie.api.Laotie2YYChannelAction")
object UnionChannelActionImpl : Laotie2YYChannelAction {

    /**
     * A new builder on each call keeps one join's values out of another, though this object is a
     * singleton.
     */
    override fun instance(sid: Long, ssid: Long): Laotie2YYChannelAction.ChannelIntentBuilder {
        return ChannelIntentBuilderImpl(sid, ssid)
    }

    @ClassId("com.yy.mobile.laotie.api.Laotie2YYChannelAction.ChannelIntentBuilder")
    open class ChannelIntentBuilderImpl(private val sid: Long, private val ssid: Long) :
        Laotie2YYChannelAction.ChannelIntentBuilder {
        private var templateIdValue: String? = null
        private var tokenValue: String? = null
        /**
         * Sent as recommed when recommend() is never called.
         */
        private var recommendValue: Int = 0
        /**
         * An unset uid stays null here; launchChannel sends 0L for it.
         */
        private var anchorUidValue: Long? = null
        private var thumbValue: String? = null
        /**
         * Sent as channel_from when from() is never called.
         */
        private var fromValue: Int = -1
        /**
         * Empty by default, so channel_stream_info is always put.
         */
        private var extendInfoValue = hashMapOf<String, String>()

        /**
         * Gives subclasses the same value that from() sets.
         */
        protected var currentFrom: Int
            get() = fromValue
            set(value) {
                fromValue = value
            }


        override fun templateId(templateId: String): ChannelIntentBuilderImpl {
            templateIdValue = templateId
            return this
        }

        /**
         * Stored as decimal text, e.g. 42L becomes "42".
         */
        override fun templateId(templateId: Long): ChannelIntentBuilderImpl {
            templateIdValue = templateId.toString()
            return this
        }


        override fun token(token: String): ChannelIntentBuilderImpl {
            tokenValue = token
            return this
        }

        override fun recommend(recommend: Int): ChannelIntentBuilderImpl {
            recommendValue = recommend
            return this
        }

        override fun anchorUid(anchorUid: Long): ChannelIntentBuilderImpl {
            anchorUidValue = anchorUid
            return this
        }

        override fun thumb(thumb: String): ChannelIntentBuilderImpl {
            thumbValue = thumb
            return this
        }

        override fun from(from: Int): ChannelIntentBuilderImpl {
            fromValue = from
            return this
        }

        /**
         * Replaces rather than merges, and keeps the caller's map object, so edits to it before
         * launch are sent.
         */
        override fun extendInfo(data: HashMap<String, String>): ChannelIntentBuilderImpl {
            extendInfoValue = data
            return this
        }


        /**
         * Fields are read when the PluginHelper block runs, not when this is called.
         */
        override fun joinChannel(activity: Activity?) {
            PluginHelper.execute(activity) {
                launchChannel(activity)
            }
        }


        private fun launchChannel(activity: Activity?) {
            // A null template id, thumb or token is put as a null string extra.
            val intent = Intent("MAIN_ACTIVITY_ON_NEW_INTENT")
                .putExtra("channel_sid", sid)
                .putExtra("channel_ssid", ssid)
                .putExtra("channel_templateId", templateIdValue)
                .putExtra("channel_screenshot_url", thumbValue)
                .putExtra("token", tokenValue)
                .putExtra("recommed", recommendValue)
                .putExtra("channel_anchor_uid", anchorUidValue ?: 0L)
                .putExtra("channel_from", fromValue)
                .putExtra("channel_stream_info", extendInfoValue)
                .putExtra("KEY", "Fuck")

            Small.startAction(intent, activity)
        }

        /**
         * Omits the extend-info map.
         */
        override fun toString(): String {
            return "ChannelIntentBuilderImpl(sid=$sid, ssid=$ssid, templateId=$templateIdValue, token=$tokenValue, " +
                    "recommend=$recommendValue, anchorUid=$anchorUidValue, thumb=$thumbValue, from=$fromValue)"
        }
    }
}
