/*
 * Serializable notification payload whose fields all default to null. It carries link, URL, video
 * id and type, plus optional pin and poll details.
 */
package com.evvotec.models

data class ObjectNotification(
    var uid: String? = null,
    var title: String? = null,
    var image: String? = null,
    var message: String? = null,
    var link: String? = null,
    var url: String? = null,
    var video_id: String? = null,
    var type: String? = null,
    var pin: PinNotification? = null,
    var poll: PollNotification? = null,
    var seen_at: String? = null


): java.io.Serializable
