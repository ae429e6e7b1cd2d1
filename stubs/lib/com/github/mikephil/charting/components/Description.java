// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description. The screens give it
// no text, so it draws nothing; only its switch is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
