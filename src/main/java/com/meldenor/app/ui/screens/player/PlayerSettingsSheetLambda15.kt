package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.Composer

/**
 * Holds the values the settings sheet content captures, so each composition can pass them to
 * invokeLambda15.
 */
class PlayerSettingsSheetLambda15(
    private val options: List<TrackOption>,
    private val selected: Int?,
    private val onSelect: (TrackOption) -> Unit,
    private val sizes: List<Int>,
    private val sizeLabel: String,
    private val onSizeSelect: (Int) -> Unit,
    private val positions: List<Int>,
    private val positionLabel: String,
    private val onPositionSelect: (Int) -> Unit,
    private val colors: List<Int>,
    private val colorLabel: String,
    private val onColorSelect: (Int) -> Unit,
    private val currentColor: Int?,
    private val onBackgroundSelect: (Int) -> Unit,
    private val onEdgeSelect: (Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedSize: Int,
    private val selectedPosition: Int,
    private val selectedEdge: Int
) : Function2<Composer, Int, Any?> {
    /**
     * Arguments follow invokeLambda15's declared order, with composer and value last and
     * unchanged. Several share a type (the three labels, the Int callbacks, the selected Ints), so
     * swapping two would still compile.
     */
    override fun invoke(composer: Composer, value: Int): Any? = invokeLambda15(
        this.options,
        this.selected,
        this.onSelect,
        this.sizes,
        this.sizeLabel,
        this.onSizeSelect,
        this.positions,
        this.positionLabel,
        this.onPositionSelect,
        this.colors,
        this.colorLabel,
        this.onColorSelect,
        this.currentColor,
        this.onBackgroundSelect,
        this.onEdgeSelect,
        this.onDismiss,
        this.selectedSize,
        this.selectedPosition,
        this.selectedEdge,
        composer,
        value
    )
}
