package com.meldenor.app.ui.screens.tv

// Default contentType for the search results: every item gets a null content type.
class TvSearchNoContentType : Function1<Any?, Any?> {
    public override fun invoke(it: Any?) = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every caller.
         */
        @JvmField
        val INSTANCE = TvSearchNoContentType()
    }
}
