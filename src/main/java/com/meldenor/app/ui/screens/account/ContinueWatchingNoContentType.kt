package com.meldenor.app.ui.screens.account

// Items default: every element gets a null content type.
private object ContinueWatchingNoContentType : (Any?) -> Any? {
    /**
     * One shared answer, so every item shares one reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
