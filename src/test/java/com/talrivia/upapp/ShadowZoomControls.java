package com.talrivia.upapp;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's shadow leaves the zoom buttons unset, so osmdroid's setZoom would throw; these do
 * nothing instead.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
