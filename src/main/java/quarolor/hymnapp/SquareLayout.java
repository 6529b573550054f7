/*
 * A RelativeLayout that measures itself with the width constraint standing in for the height as
 * well, so under an exact width it lays out as a square.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class SquareLayout extends RelativeLayout {

        public SquareLayout(Context context) {
            super(context);
        }

        public SquareLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public SquareLayout(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed for both dimensions. For example, an exact width of 300px
            // measures this layout and its children at 300 by 300.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

    }
