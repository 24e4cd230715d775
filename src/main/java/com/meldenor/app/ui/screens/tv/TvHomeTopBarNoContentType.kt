package com.meldenor.app.ui.screens.tv

// Default contentType for the top bar chips: every item gets a null content type.
class TvHomeTopBarNoContentType : Function1<Any?, Any?> {
    public override fun invoke(it: Any?) = null

    companion object {
        /**
         * Holds no state, so one shared instance serves every caller.
         */
        @JvmField
        val INSTANCE = TvHomeTopBarNoContentType()
    }
}
