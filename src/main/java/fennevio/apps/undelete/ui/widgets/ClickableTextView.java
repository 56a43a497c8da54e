package fennevio.apps.undelete.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class ClickableTextView extends AppCompatTextView {
   /**
    * <p>Simple constructor to use when creating a view from code.</p>
    *
    * @param context The Context the view is running in, through which it can access the current theme,
    *                resources, etc.
    */
   public ClickableTextView(Context context) {
      super(context);
   }

   /**
    * <p>
    * Constructor that is called when inflating a view from XML. This is called
    * when a view is being constructed from an XML file, supplying attributes
    * that were specified in the XML file. This version uses a default style of
    * 0, so the only attribute values applied are those in the Context's Theme
    * and the given AttributeSet.
    * </p>
    *
    * <p>
    * The method onFinishInflate() will be called after all children have been
    * added.
    * </p>
    *
    * @param context
    *           The Context the view is running in, through which it can
    *           access the current theme, resources, etc.
    * @param attrs
    *           The attributes of the XML tag that is inflating the view.
    * @see android.view.View#View(Context,
    *      AttributeSet)
    */
   public ClickableTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * <p>
    * Perform inflation from XML and apply a class-specific base style. This
    * constructor of View allows subclasses to use their own base style when
    * they are inflating. For example, a Button class's constructor would call
    * this version of the super class constructor and supply
    * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
    * theme's button style to modify all of the base view attributes (in
    * particular its background) as well as the Button class's attributes.
    * </p>
    *
    * <p>
    * The method onFinishInflate() will be called after all children have been
    * added.
    * </p>
    *
    * @param context
    *           The Context the view is running in, through which it can
    *           access the current theme, resources, etc.
    * @param attrs
    *           The attributes of the XML tag that is inflating the view.
    * @param defStyle
    *           The default style to apply to this view. If 0, no style will
    *           be applied (beyond what is included in the theme). This may
    *           either be an attribute resource, whose value will be
    *           retrieved from the current theme, or an explicit style
    *           resource.
    * @see android.view.View#View(Context,
    *      AttributeSet, int)
    */
   public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Returns the line number on which the given Y coordinate in the View
    * resides.
    */
   private int getLineForY(float y) {
      // get the y position offset by padding
      y = Math.max(0, y - getTotalPaddingTop());

      // do not return a line offset by the last line
      y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);

      // add in our current scroll position
      y += getScrollY();

      return getLayout().getLineForVertical((int) y);
   }

   /**
    * Returns the character offset for the given line number and x coordinates.
    * Will return the line offset if your x coordinate exceeds the line.
    */
   private int getOffsetForLineAndX(int line, float x) {
      x = getHorizontalOffset(x);

      return getLayout().getOffsetForHorizontal(line, x);
   }

   /**
    * Returns the x coordinate offset and takes into account the horizontal
    * scroll offset and padding.
    */
   private float getHorizontalOffset(float x) {
      x = Math.max(0, x - getTotalPaddingLeft());

      x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);

      x += getScrollX();

      return x;
   }

   /**
    * Returns the character offset for the given x,y coordinates. Will return
    * offsets in between lines.
    */
   public int getOffsetForXY(float x, float y) {
      Layout layout = getLayout();

      if (layout == null)
         return -1;

      return getOffsetForLineAndX(getLineForY(y), x);
   }

   @SuppressLint("NewApi")
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean linkClicked = super.onTouchEvent(event);

      int action = event.getAction();

      if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP)){
         float x = event.getX();
         float y = event.getY();

         CharSequence text = getText();

         if (text instanceof Spanned) {
            int offset;

            // android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
            if (Build.VERSION.SDK_INT >= 14)
               offset = getOffsetForPosition(x, y);
            else
               offset = this.getOffsetForXY(x, y);

            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);

            // return false, we are not actually interested in presses on text. just links
            linkClicked = spans != null && spans.length > 0;

            if (linkClicked && (action == MotionEvent.ACTION_UP)) {
               spans[0].onClick(this);
            }
         }
      }

      return linkClicked;
   }
}
