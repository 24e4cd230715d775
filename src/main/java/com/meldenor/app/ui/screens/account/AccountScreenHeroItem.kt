/*
 * Renders the profile header inside a lazy list item. It reads the current avatar URL and upload
 * flag from shared mutable state and gives ProfileHero a callback that launches the photo picker,
 * limited to images. Handling the picker's result and writing to those states are not done here;
 * this item only reads them.
 */
package com.meldenor.app.ui.screens.account

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.MeResponse

// Profile header item; tapping the avatar opens the image-only media picker.
internal class AccountScreenHeroItem(
    private val me: MeResponse,
    private val onPlans: () -> Unit,
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val avatarUrl: MutableState<String?>,
    private val uploadingAvatar: MutableState<Boolean>,
) {
    /**
     * The itemScope parameter is unused. Reading both states' values during composition means a
     * change to either one recomposes this item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Keying remember on picker keeps the same lambda instance across recompositions, so
        // ProfileHero gets a stable parameter. A different launcher produces a new lambda.
        val onPickAvatar =
            remember(picker) {
                {
                    // Each tap starts a new pick request. The result, a Uri or null on cancel, is
                    // delivered to the launcher's own callback and not to this code.
                    picker.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly,
                        ),
                    )
                }
            }
        ProfileHero(
            me = me,
            avatarUrl = avatarUrl.value,
            uploadingAvatar = uploadingAvatar.value,
            onPlans = onPlans,
            onPickAvatar = onPickAvatar,
        )
    }
}
