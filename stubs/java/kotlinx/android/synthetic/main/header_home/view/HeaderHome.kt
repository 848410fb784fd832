// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which has no Maven
// plugin: the views of layout header_home that HomeAdapter.kt names, found by plain lookups.
package kotlinx.android.synthetic.main.header_home.view

import android.view.View
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.ia.cinepolisklic.R

val View.slider: SliderLayout get() = findViewById(R.id.slider)
val View.custom_indicator: PagerIndicator get() = findViewById(R.id.custom_indicator)
