// Stand-in for the tag view library, which no reachable registry serves: one tag of a
// TagContainerLayout, with the click listener interface its callers implement.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    /**
     * @param colors background, border and text colour, in that order
     */
    public TagView(Context context, String text, int[] colors) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(colors[2]);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors[0]);
        background.setStroke((int) Math.max(1, density), colors[1]);
        background.setCornerRadius(12 * density);
        setBackground(background);
    }
}
