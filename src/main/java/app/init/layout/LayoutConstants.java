/*
 * Shorthands for MATCH_PARENT and WRAP_CONTENT, and small builders that turn a width and a height
 * into layout params for views added in code. create, defaultParams and get return a
 * LinearParamsBuilder whose weight and margins can be chained before build. combine returns a
 * FrameParamsBuilder that carries only the two sizes.
 */
package app.init.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Layout sizes and a builder of layout params, for views added in code.
 */
public final class LayoutConstants {

	public static final int FILL = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
	/** The primary axis, width, fills; the secondary, height, wraps. */
	public static final int PRIMARY = FILL;
	public static final int SECONDARY = WRAP;
	public static final int width = PRIMARY;
	public static final int height = SECONDARY;

	private LayoutConstants() {
	}

	public static LinearParamsBuilder create(int width, int height) {
		return new LinearParamsBuilder(width, height);
	}

	/** Params for a child of a FrameLayout. */
	public static FrameParamsBuilder combine(int width, int height) {
		return new FrameParamsBuilder(width, height);
	}

	/** Fills its parent both ways. */
	public static LinearParamsBuilder defaultParams() {
		// Unlike the width and height constants, which fill only the width, this fills both
		// directions.
		return create(FILL, FILL);
	}

	public static LinearParamsBuilder get() {
		return defaultParams();
	}

	public static class ParamsBuilder {
		/**
		 * Weight and margins build up here across chained calls. build never hands this object
		 * out, only a new params object made from it, so chaining more calls later does not change
		 * params already built.
		 */
		protected final LinearLayout.LayoutParams params;

		ParamsBuilder(int width, int height) {
			params = new LinearLayout.LayoutParams(width, height);
		}

		public ParamsBuilder setWeight(float weight) {
			params.weight = weight;
			return this;
		}

		public ParamsBuilder margins(int left, int top, int right, int bottom) {
			params.setMargins(left, top, right, bottom);
			return this;
		}

		public LinearLayout.LayoutParams build() {
			return new LinearLayout.LayoutParams(params);
		}

		public LinearLayout.LayoutParams toLayoutParams() {
			return build();
		}
	}

	public static class LinearParamsBuilder extends ParamsBuilder {
		LinearParamsBuilder(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Keeps only the two sizes, so it offers no weight or margins; each build makes new
	 * FrameLayout params.
	 */
	public static class FrameParamsBuilder {
		private final int width;
		private final int height;

		FrameParamsBuilder(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public FrameLayout.LayoutParams build() {
			return new FrameLayout.LayoutParams(width, height);
		}
	}
}
