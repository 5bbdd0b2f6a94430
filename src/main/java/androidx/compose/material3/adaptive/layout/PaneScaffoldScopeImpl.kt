package androidx.compose.material3.adaptive.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.RectRulers
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Default implementation of [PaneScaffoldScope]. */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
abstract class PaneScaffoldScopeImpl(final override val saveableStateHolder: SaveableStateHolder) :
  PaneScaffoldScope {
  /** A [Modifier] that sets the preferred width of pane to [width]. */
  public override fun Modifier.preferredWidth(width: Dp): Modifier {
    // Dp.Unspecified is accepted alongside positive widths; zero or negative widths throw
    // IllegalArgumentException.
    require(width == Dp.Unspecified || width > 0.dp) {
      "invalid width"
    }
    // The preferred-width element is appended after any modifiers already in this chain.
    return then(
      element = PreferredWidthElement(
        preferredWidth = PreferredSize(length = width)
      )
    )
  }

  /** A [Modifier] that sets the preferred width of pane to the available width
   * times the defined [proportion] (in the range of 0.0 to 1.0, inclusive). */
  public override fun Modifier.preferredWidth(proportion: Float): Modifier {
    // Both ends are inclusive, so 0 and 1 pass; NaN fails both comparisons and throws.
    require(value = proportion >= 0f && proportion <= 1f) {
      "invalid width proportion"
    }
    return then(
      element = PreferredWidthElement(
        preferredWidth = PreferredSize(proportion = proportion)
      )
    )
  }

  /** A [Modifier] that sets the preferred height of pane to [height]. */
  public override fun Modifier.preferredHeight(height: Dp): Modifier {
    // Same rule as width: Dp.Unspecified or a positive height, otherwise IllegalArgumentException.
    require(value = height == Dp.Unspecified || height > 0.dp) {
      "invalid height"
    }
    return then(
      element = PreferredHeightElement(
        preferredHeight = PreferredSize(length = height)
      )
    )
  }

  /** A [Modifier] that sets the preferred height of pane to the available height
   * times the defined [proportion] (in the range of 0.0 to 1.0, inclusive). */
  public override fun Modifier.preferredHeight(proportion: Float): Modifier {
    require(value = proportion >= 0f && proportion <= 1f) {
      "invalid width proportion"
    }
    return then(
      element = PreferredHeightElement(
        preferredHeight = PreferredSize(proportion = proportion)
      )
    )
  }

  @Composable
  override fun Modifier.paneMargins(vararg expectedRulersSatisfied: RectRulers): Modifier {
    // Delegates with zero padding on every side; the vararg rulers are copied into a list.
    return paneMargins(
      paddingValues = PaddingValues(
        horizontal = 0.dp, vertical = 0.dp
      ),
      expectedRuler = expectedRulersSatisfied.toList()
    )
  }

  @Composable
  override fun Modifier.paneMargins(paddingValues: PaddingValues, vararg expectedRulersSatisfied: RectRulers): Modifier {
    // The vararg rulers are copied into a list for the list-taking overload.
    return paneMargins(
      paddingValues = paddingValues,
      expectedRuler = expectedRulersSatisfied.toList()
    )
  }
}
