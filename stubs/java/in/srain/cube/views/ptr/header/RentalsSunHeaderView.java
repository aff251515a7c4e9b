// Stand-in for the ultra-ptr RentalsSunHeaderView (not in ultra-ptr 1.0.11): a pull-to-refresh header drawing a plain sun.
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The sun grows and rises while the header is pulled, up to its full size at the refresh line.
 */
public class RentalsSunHeaderView extends View implements PtrUIHandler {

	private static final int SUN_COLOR = 0xFFFFB300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxRadius;
	/** How far the pull went, 0 to 1. */
	private float mPercent;

	public RentalsSunHeaderView(Context context) {
		super(context);
		mPaint.setColor(SUN_COLOR);
		mMaxRadius = 20 * getResources().getDisplayMetrics().density;
	}

	/** Nothing to take from the frame: it reports the pull through the PtrUIHandler calls. */
	public void setUp(PtrFrameLayout ptrFrameLayout) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getPaddingTop() + (int) (2 * mMaxRadius) + getPaddingBottom();
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = mMaxRadius * mPercent;
		float cy = getPaddingTop() + mMaxRadius + (1 - mPercent) * mMaxRadius;
		canvas.drawCircle(getWidth() / 2f, cy, radius, mPaint);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		mPercent = 0;
		invalidate();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		mPercent = Math.min(1f, ptrIndicator.getCurrentPercent());
		invalidate();
	}
}
