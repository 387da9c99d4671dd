package com.belravex.store.statistics

/**
 * The user actions YOStatService.post reports; eventId is the id sent to the statistics gateway.
 */
enum class Key(val eventId: String) {
    StartApp("start_app"),
    EndApp("end_app"),
    Register("register"),
    Login("login"),
    Search("search"),
    Collect("collect"),
    CancelCollect("cancel_collect"),
    ShareGoods("share_goods"),
    ShareStore("share_store"),
    ShareLive("share_live"),
    SubmitOrder("submit_order"),
    Pay("pay"),
    CancelOrder("cancel_order"),
    TakeOrder("take_order"),
    CommentGoods("comment_goods"),
    ApplyAfter("apply_after"),
}
